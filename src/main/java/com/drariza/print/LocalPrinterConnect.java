/*
 * Registers with ActivityCollector on create and removes itself on destroy. It shows the saved
 * printer's name and address and hides all five printer buttons, so the screen only reports
 * status. It then runs checkOpenBluetoothDevice on a new thread and posts the result back to the
 * UI thread, which shows a toast and closes the activity.
 */
package com.drariza.print;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drariza.alipush.ActivityCollector;
import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.utils.PreferenceUtils;

/**
 * Connects the saved Bluetooth printer through the print queue, off the UI thread, says whether
 * it worked and closes. While it is open the queue sends no reconnect prompt.
 */
public class LocalPrinterConnect extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		setContentView(R.layout.localprinter);
		setTitle("连接蓝牙打印机");

		PreferenceUtils prefUtils = new PreferenceUtils(this);
		((TextView) findViewById(R.id.tv_printername)).setText("打印机名称：" + prefUtils.readBlutToothName()
				+ "\n" + "打印机地址：" + prefUtils.readBlutToothAddress());
		((TextView) findViewById(R.id.tv_printerstatus)).setText("正在连接打印机...");
		int[] buttons = { R.id.bt_addprinter, R.id.bt_clearprinter, R.id.bt_connectprinter,
				R.id.bt_printcheck, R.id.bt_opencashbox };
		for (int id : buttons) {
			findViewById(id).setVisibility(View.GONE);
		}

		final LocalPrintQunueBt queue = GlobalVar.jabberserver.getLocalQunueBT();
		new Thread(new Runnable() {
			public void run() {
				final boolean linked = queue.checkOpenBluetoothDevice();
				// The toast and finish must run on the UI thread; the application context keeps
				// the toast showing after the activity has finished.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), linked ? "打印机连接成功!" : "打印机连接失败?",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}
}
