package com.drariza.manager;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drariza.cnetshopcashier.R;
import com.drariza.wxpay.WXPayActivity;

/**
 * 续费：选择续费期限，用微信扫码支付
 */
public class RenewActivity extends ListActivity {
	private static final int REQUESTCODE_WXPAY = 1;

	private String[] renewterms = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("续费");
		final ActionBar ab = getActionBar();
		ab.setDisplayOptions(ab.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
		renewterms = getResources().getStringArray(R.array.renew_terms);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, renewterms));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, WXPayActivity.class);
		intent.putExtra("paymoney", getResources().getStringArray(R.array.renew_fees)[position]);
		intent.putExtra("body", renewterms[position]);
		startActivityForResult(intent, REQUESTCODE_WXPAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUESTCODE_WXPAY != requestCode) {
			return;
		}
		String message = null;
		if (WXPayActivity.RESULTCODE_WXPAY_OKAY == resultCode) {
			message = "续费成功!";
		} else if (WXPayActivity.RESULTCODE_WXPAY_CANCEL == resultCode && data != null) {
			message = data.getStringExtra("errorstring");
		}
		if (message != null) {
			new AlertDialog.Builder(this).setMessage(message)
					.setPositiveButton(R.string.okay, null).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
