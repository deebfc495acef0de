package com.drariza.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.structs.ChooseItem;

/**
 * Dialog-styled activity that edits the count, price and note of the ChooseItem passed under
 * "congitem" and returns it with result code 4098.
 */
public class SaleConfigDlg extends Activity {

	private ChooseItem chooseItem = null;

	private EditText etcount;
	private EditText etprice;
	private EditText etinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.saleconfig_dialog);
		setFinishOnTouchOutside(false);

		// 父界面传过来的参数
		chooseItem = (ChooseItem) getIntent().getSerializableExtra("congitem");
		setTitle(chooseItem.gooditem.nameformatString());

		// 初始化数据
		etcount = (EditText) findViewById(R.id.et_count);
		etcount.setText(GlobalVar.getSmartF(chooseItem.count));
		etprice = (EditText) findViewById(R.id.et_price);
		etprice.setText(GlobalVar.getSmartF(chooseItem.price));
		etinfo = (EditText) findViewById(R.id.et_info);
		etinfo.setText(chooseItem.info);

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
	 * Text that Float.parseFloat rejects, empty included, yields -1, which both checks refuse.
	 */
	private float convertToFloat(String str) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return -1f;
		}
	}

	/**
	 * 确认按钮
	 */
	private void slotOkay() {
		float count_float = convertToFloat(etcount.getText().toString());
		if (count_float <= 0f) {
			Toast.makeText(this, "数量必须大于零", Toast.LENGTH_LONG).show();
			return;
		}
		float price_float = convertToFloat(etprice.getText().toString());
		if (price_float < 0f) {
			Toast.makeText(this, "单价必须大于等于零", Toast.LENGTH_LONG).show();
			return;
		}
		chooseItem.count = count_float;
		chooseItem.price = price_float;
		chooseItem.info = etinfo.getText().toString().trim();

		Intent intent = new Intent();
		intent.putExtra("congitem", chooseItem);
		this.setResult(4098, intent);
		this.finish();
	}
}
