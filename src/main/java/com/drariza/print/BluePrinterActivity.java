/*
 * Settings screen for the Bluetooth receipt printer. It shows the stored printer name and address
 * from PreferenceUtils and the link state of the shared LocalPrintQunueBt. It lets the user pick a
 * paired device, forget it, connect or disconnect, print a test page and open the cash box.
 * Picking a device runs through startActivityForResult and onActivityResult: Bluetooth is enabled
 * first if needed, then BluetoothDeviceList is shown. Connecting runs on a worker thread, which
 * reports back through mHandler; printing and the cash box only enqueue jobs on the shared queue.
 */
package com.drariza.print;

import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.utils.PreferenceUtils;

public class BluePrinterActivity extends Activity {
	// Intent request codes
	public static final int REQUEST_ENABLE_BT_SCAN = 0;
	public static final int REQUEST_ENABLE_BT_CONNECT = 1;
	public static final int REQUEST_CONNECT_DEVICE = 2;

	private TextView tv_printernameView = null;
	private TextView tv_printerlinkView = null;
	private Button bt_addprinter = null;
	private Button bt_connectprinter = null;
	private Button bt_delprinter = null;
	private Button bt_checkprint = null;
	private Button opencashbutton = null;

	/**
	 * Built on the main thread during construction, so handleMessage runs on the UI thread. 70012
	 * carries the connect result from the worker thread in connectOrDisconnectBtPrinter: arg1 1
	 * means a stream was opened.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 70012) {
				if (msg.arg1 == 1) {
					tv_printerlinkView.setTextColor(Color.WHITE);
					tv_printerlinkView.setText("打印机连接成功!");
					bt_connectprinter.setText("断开打印机");
				} else {
					tv_printerlinkView.setTextColor(Color.RED);
					tv_printerlinkView.setText("打印机连接失败?");
					bt_connectprinter.setText("连接打印机");
					messageBox("请打开蓝牙打印机?");
				}
				// Re-enabled on success and on failure, undoing the disable done before the worker
				// thread started.
				bt_connectprinter.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localprinter);
		setTitle("蓝牙打印机");
		
		ActionBar bar = getActionBar();
		// With the mask set to DISPLAY_HOME_AS_UP, the XOR flips only that bit and turns the up
		// arrow on if it was off; presses on it are handled in onOptionsItemSelected.
		bar.setDisplayOptions(bar.getDisplayOptions()^ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

		tv_printernameView = (TextView) findViewById(R.id.tv_printername);
		bt_addprinter = (Button) findViewById(R.id.bt_addprinter);
		bt_delprinter = (Button) findViewById(R.id.bt_clearprinter);

		bt_addprinter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getBluetoothDevice();
			}
		});

		bt_delprinter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearPrinter();
			}
		});

		// 显示当前打印机
		PreferenceUtils prefUtils = new PreferenceUtils(this);
		String btname = prefUtils.readBlutToothName();
		String btaddress = prefUtils.readBlutToothAddress();
		// Both name and address must be stored for the printer to be shown as added.
		if (btname != null && btaddress != null) {
			tv_printernameView.setTextColor(Color.WHITE);
			tv_printernameView.setText("打印机名称：" + btname + "\n" + "打印机地址：" + btaddress);
		} else {
			tv_printernameView.setText("还没有添加蓝牙打印机");
		}

		tv_printerlinkView = (TextView) findViewById(R.id.tv_printerstatus);
		bt_connectprinter = (Button) findViewById(R.id.bt_connectprinter);
		bt_checkprint = (Button) findViewById(R.id.bt_printcheck);
		opencashbutton = (Button) findViewById(R.id.bt_opencashbox);

		// Captured by the listeners below; the status shown here is read once, and the later text
		// comes from the handler and the button actions.
		final LocalPrintQunueBt localPrintQunueBt = GlobalVar.jabberserver
				.getLocalQunueBT();
		if (localPrintQunueBt.isLinkedPerinter()) {
			tv_printerlinkView.setTextColor(Color.WHITE);
			tv_printerlinkView.setText("打印机已经连接!");
			bt_connectprinter.setText("断开打印机");
		} else {
			tv_printerlinkView.setTextColor(Color.RED);
			tv_printerlinkView.setText("打印机未连接?");
			bt_connectprinter.setText("连接打印机");

		}

		bt_connectprinter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				connectOrDisconnectBtPrinter();
			}
		});

		bt_checkprint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The state is checked again at click time, since the link can drop after the
				// screen was drawn.
				if (localPrintQunueBt.isLinkedPerinter()) {

					StringBuffer strBuff = new StringBuffer();
					strBuff.append("测试打印页\n");
					strBuff.append("如果你能看到这样的打印，表示蓝牙打印机工作正常\n");

					// The text is only enqueued; the queue thread prints it later, so the toast
					// confirms submission, not output.
					PrintFuncSilence printFuncContents = new PrintFuncSilence(
							strBuff.toString());
					LocalPrintQunueBt localPrintQunueBt = GlobalVar.jabberserver
							.getLocalQunueBT();
					if (localPrintQunueBt != null) {
						localPrintQunueBt.addToQunue(printFuncContents);
						Toast.makeText(BluePrinterActivity.this, "测试打印已经提交",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(BluePrinterActivity.this, "请先连接打印机",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		opencashbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opening the cash box needs both a live link and a stored address; either missing
				// gives a different message.
				if (localPrintQunueBt.isLinkedPerinter()) {
					PreferenceUtils prefUtils = new PreferenceUtils(
							BluePrinterActivity.this);
					String btaddress = prefUtils.readBlutToothAddress();
					if (btaddress != null) {
						PrintFuncOpenCb printFuncOpenCb = new PrintFuncOpenCb();
						LocalPrintQunueBt localPrintQunueBt = GlobalVar.jabberserver
								.getLocalQunueBT();
						if (localPrintQunueBt != null) {
							localPrintQunueBt.addToQunue(printFuncOpenCb);
							Toast.makeText(BluePrinterActivity.this, "已打开钱箱",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						messageBox("请先选择蓝牙打印机");
					}

				} else {
					Toast.makeText(BluePrinterActivity.this, "请先连接打印机",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Toggles on the queue's current state. Disconnect passes false so the queue thread does not
	 * send a reconnect prompt. Connect needs a stored address and runs checkOpenBluetoothDevice
	 * off the UI thread, because the socket connect there blocks.
	 */
	private void connectOrDisconnectBtPrinter() {
		final LocalPrintQunueBt localPrintQunueBt = GlobalVar.jabberserver
				.getLocalQunueBT();
		if (localPrintQunueBt.isLinkedPerinter()) {
			localPrintQunueBt.destroyPrintFunction(false);
			tv_printerlinkView.setTextColor(Color.RED);
			tv_printerlinkView.setText("打印机未连接?");
			bt_connectprinter.setText("连接打印机");
		} else {
			PreferenceUtils prefUtils = new PreferenceUtils(this);
			String btaddress = prefUtils.readBlutToothAddress();
			if (btaddress != null) {
				// Disabled so a second tap cannot start another attempt before mHandler reports
				// this one.
				bt_connectprinter.setEnabled(false);
				tv_printerlinkView.setText("正在连接打印机...");
				new Thread(new Runnable() {
					public void run() {
						boolean isopen = localPrintQunueBt
								.checkOpenBluetoothDevice();
						int openflag = isopen ? 1 : 0;
						Message msg = new Message();
						msg.what = 70012;
						msg.arg1 = openflag;
						mHandler.sendMessage(msg);
					}
				}).start();
			} else {
				messageBox("请先选择蓝牙打印机");
			}
		}
	}

	/**
	 * Three outcomes: no adapter gives a message; a disabled adapter raises the system enable
	 * request, which comes back as REQUEST_ENABLE_BT_SCAN; an enabled adapter opens the
	 * paired-device list directly.
	 */
	public void getBluetoothDevice() {
		// Get the local Bluetooth adapter
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			messageBox("Bluetooth is not supported by the device");
		} else {
			// If BT is not on, request that it be enabled.
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT_SCAN);
			} else {
				Intent serverIntent = new Intent(this, BluetoothDeviceList.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			}
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// After the user enables Bluetooth, the flow continues to the device list as if the
		// adapter had been on.
		case REQUEST_ENABLE_BT_SCAN: // 请求后返回
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so pick a device
				Intent serverIntent = new Intent(this, BluetoothDeviceList.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);

			} else {
				// User did not enable Bluetooth or an error occurred
				Toast.makeText(this, R.string.bluetooth_is_not_enabled,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case REQUEST_CONNECT_DEVICE: // 选择蓝牙页面返回
			if (resultCode == Activity.RESULT_OK) {
				// BluetoothDeviceList returns the keys "btname" and "btaddress". Saving them does
				// not change the current link; it takes effect on the next connect.
				String btname = data.getExtras().getString("btname");
				String btaddress = data.getExtras().getString("btaddress");
				PreferenceUtils prefUtils = new PreferenceUtils(this);
				prefUtils.saveBlutToothName(btname);
				prefUtils.saveBlutToothAddress(btaddress);
				tv_printernameView.setTextColor(Color.WHITE);
				tv_printernameView.setText("打印机名称：" + btname + "\n" + "打印机地址："
						+ btaddress);
			}
			break;

		}

	}

	/**
	 * Uses the application context, so the toast does not depend on this activity staying alive.
	 */
	private void messageBox(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Forgets the stored printer and closes any live link; false keeps the queue thread from
	 * sending a reconnect prompt.
	 */
	private void clearPrinter() {
		PreferenceUtils prefUtils = new PreferenceUtils(this);
		prefUtils.saveBlutToothName(null);
		prefUtils.saveBlutToothAddress(null);
		tv_printernameView.setTextColor(Color.RED);
		tv_printernameView.setText("还没有添加蓝牙打印机");

		LocalPrintQunueBt localPrintQunueBt = GlobalVar.jabberserver
				.getLocalQunueBT();
		localPrintQunueBt.destroyPrintFunction(false);
		tv_printerlinkView.setTextColor(Color.RED);
		tv_printerlinkView.setText("打印机未连接?");
		bt_connectprinter.setText("连接打印机");
	}


	/**
	 * Nothing is closed here, so a printer link made on this screen stays open after it finishes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Handles the up arrow enabled in onCreate by closing the screen.
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
