/*
 * Edits one order line in a dialog-style screen that touches outside cannot close. It takes a
 * PosItem from the "congitem" extra and fills the title, count, rebate, price and a
 * discounted-price field from it. A watcher on the discounted-price field rewrites the rebate as a
 * percentage of the price; the rebate field has no watcher of its own. Confirm checks the count
 * and rebate, writes them into the same PosItem and returns it under "congitem" with result code
 * 4098. Cancel finishes without setting a result.
 */
package com.drariza.pos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.structs.PosItem;

public class PosItemConfigDlg extends Activity {
	
	/**
	 * Set once in onCreate from the intent and read by the watcher and slotOkay; the edited object
	 * is also what gets sent back.
	 */
	private PosItem chooseItem = null;
	
	private EditText etyouhui;
	private EditText etrebate;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.positemconfig_dialog);
		setFinishOnTouchOutside(false);
		LinearLayout ll_mainpractice = (LinearLayout) findViewById(R.id.ll_mainpractice);
		int dimension = 0;
		// 设置特殊屏幕的宽度
		dimension = (int) getResources().getDimension(R.dimen.popupdialog_width);
		// Narrows the dialog only on screens smaller than the configured popup width, e.g. screen
		// 600 against a width of 700 gives 500.
		if (GlobalVar.screen_width < dimension) {
			ViewGroup.LayoutParams params = ll_mainpractice.getLayoutParams();
			params.width = GlobalVar.screen_width - 100;
			ll_mainpractice.setLayoutParams(params);
		}
		
		// 取消按钮
		Button bt_dialog_cancel = (Button) findViewById(R.id.bt_dialog_cancel);
		bt_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyboard();
				finish();
			}
		});
		
		// 确认按钮
		Button bt_dialog_okay = (Button) findViewById(R.id.bt_dialog_okay);
		bt_dialog_okay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyboard();
				slotOkay();
			}
		});

		// 父界面传过来的参数
		chooseItem = (PosItem) getIntent().getSerializableExtra("congitem");
        
        // 初始化数据
        TextView tv_practicetitle = (TextView) findViewById(R.id.tv_practicetitle);
        // The caller must put a PosItem under "congitem"; without it chooseItem is null and this
        // line throws.
        tv_practicetitle.setText(chooseItem.gooditem.name);
        EditText et_count = (EditText) findViewById(R.id.et_count);
        et_count.setText(GlobalVar.getSmartF(chooseItem.count));
        etrebate = (EditText) findViewById(R.id.et_rebate);
        etrebate.setText(GlobalVar.getSmartF(chooseItem.rebate));
        EditText et_price = (EditText) findViewById(R.id.et_price);
        et_price.setText(GlobalVar.getSmartF(chooseItem.price));
        etyouhui = (EditText) findViewById(R.id.et_youhui);
        // Shows the price after the rebate, e.g. price 20 at rebate 75 shows 15.
        etyouhui.setText(GlobalVar.getSmartF(
				(chooseItem.price * chooseItem.rebate) / 100));
        // Attached after the initial setText, so filling the field does not run the watcher and
        // rewrite the rebate loaded from the item.
        etyouhui.addTextChangedListener(textWatcher);
        
        et_count.setOnClickListener(new OnSelectAllWhenFocus());
        etrebate.setOnClickListener(new OnSelectAllWhenFocus());
        etyouhui.setOnClickListener(new OnSelectAllWhenFocus());
        
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			String youhui = arg0.toString();
			float youhuiff = convertToFloat(youhui.trim());
			// Empty, unparsable, zero or above-price input gives no update, so the rebate keeps
			// its last value. Because youhuiff > 0 and youhuiff <= price, the price is positive
			// here and the division is defined. Example: price 20, typed 15 gives 15 / 20 * 100 =
			// 75.
			if (youhuiff > 0.0f && youhuiff <= chooseItem.price) {
				float rebateff = (youhuiff / chooseItem.price) * 100;
				// Writing etrebate does not loop back here, since only etyouhui carries this
				// watcher.
				etrebate.setText(GlobalVar.getSmartF(rebateff));
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}
		
		@Override
		public void afterTextChanged(Editable arg0) {

		}
	};
	
	/**
	 * Runs on click, not on focus change. Selecting all lets the next keystroke replace the old
	 * value. The text is set again with the watcher off, so tapping the discount field does not
	 * recompute a rebate typed since.
	 */
	private class OnSelectAllWhenFocus implements android.view.View.OnClickListener {
		public void onClick(View view) {
			EditText editText = (EditText) view;
			etyouhui.removeTextChangedListener(textWatcher);
			editText.setText(editText.getText().toString());
			etyouhui.addTextChangedListener(textWatcher);
			// Selects on the Editable that setText just installed, so the selection applies to the
			// text now shown.
			Selection.selectAll(editText.getText());
		}
	};
	
	/**
	 * Returns 0 for any parse failure, including empty text, so callers read 0 as invalid input.
	 */
	private float convertToFloat(String str) {
		float count_float = 0f;
		try {
			count_float = Float.parseFloat(str);
		} catch(Exception e) {
			e.printStackTrace();
			count_float = 0f;
		}
		return count_float;
	}

	/**
	 * 确认按钮
	 */
	private void slotOkay() {
		EditText et_count = (EditText) findViewById(R.id.et_count);
		String countStr = et_count.getText().toString();
		// Empty or non-numeric text becomes 0 and is rejected by the check below.
		float count_float = convertToFloat(countStr);
		if (count_float <= 0f) {
			Toast.makeText(this, "数量必须大于零", Toast.LENGTH_LONG).show();
			return;
		}
		EditText et_rebate = (EditText) findViewById(R.id.et_rebate);
		String rebateStr = et_rebate.getText().toString();
		float rebate_float = convertToFloat(rebateStr);
		// Accepts 1 to 100 inclusive; 0 from bad input also fails here.
		if (rebate_float < 1f || rebate_float > 100f) {
			Toast.makeText(this, "折扣必须大于等于1小于等于100", Toast.LENGTH_LONG).show();
			return;
		}
		// Only count and rebate are copied back; the price field's text is not read.
		chooseItem.count = count_float;
		chooseItem.rebate = rebate_float;
		
		Intent intent = new Intent();
		intent.putExtra("congitem", chooseItem);
		this.setResult(4098, intent);
		this.finish();
	}
	
	/**
	 * Hides the soft keyboard only when a focused view with a window token exists, so a press with
	 * nothing focused does nothing.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {    
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
