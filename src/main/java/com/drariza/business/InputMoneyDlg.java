package com.drariza.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;

/**
 * Dialog-styled activity that shows the amount due (float extra "money") and returns the amount
 * paid as float extra "money" with result code 4099.
 */
public class InputMoneyDlg extends Activity {

	private EditText etpaymoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.inputmoney_dialog);
		setFinishOnTouchOutside(false);
		setTitle("收款");

		// 父界面传过来的应收金额，实收金额默认等于应收
		float money = getIntent().getFloatExtra("money", 0);
		TextView tv_duemoney = (TextView) findViewById(R.id.tv_duemoney);
		tv_duemoney.setText("应收金额：" + GlobalVar.getSmartF(money));
		etpaymoney = (EditText) findViewById(R.id.et_paymoney);
		etpaymoney.setText(GlobalVar.getSmartF(money));

		// 取消按钮
		Button bt_dialog_cancel = (Button) findViewById(R.id.bt_dialog_cancel);
		bt_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 确认按钮
		Button bt_dialog_okay = (Button) findViewById(R.id.bt_dialog_okay);
		bt_dialog_okay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				slotOkay();
			}
		});
	}

	/**
	 * 确认按钮：空或无法识别的金额按无效处理
	 */
	private void slotOkay() {
		float paymoney = -1f;
		try {
			paymoney = Float.parseFloat(etpaymoney.getText().toString().trim());
		} catch (Exception e) {
			paymoney = -1f;
		}
		if (paymoney < 0f) {
			Toast.makeText(this, "金额必须大于等于0", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("money", paymoney);
		this.setResult(4099, intent);
		this.finish();
	}
}
