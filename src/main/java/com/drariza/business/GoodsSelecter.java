package com.drariza.business;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.structs.GoodsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists GlobalVar._goodsItems (name, format, barcode, price, stock), filtered by name, barcode or
 * help code as typed; tapping a goods returns result code 4097 with its number under "goodsnumber".
 */
public class GoodsSelecter extends ListActivity {

	private List<GoodsItem> showItems = new ArrayList<GoodsItem>();
	private GoodsAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodsselecter);
		setTitle("选择商品");

		//切换返回图标显示
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

		adapter = new GoodsAdapter();
		setListAdapter(adapter);

		EditText etquerykey = (EditText) findViewById(R.id.et_querykey);
		etquerykey.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				loadGoods(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		loadGoods("");
	}

	//按名称、条码或助记码筛选商品
	private void loadGoods(String querykey) {
		showItems.clear();
		for (int i = 0; i < GlobalVar._goodsItems.size(); i++) {
			GoodsItem gitem = GlobalVar._goodsItems.get(i);
			if (gitem.name.contains(querykey)
					|| gitem.barcode.contains(querykey)
					|| gitem.helpcode.contains(querykey)) {
				showItems.add(gitem);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("goodsnumber", showItems.get(position).number);
		setResult(4097, intent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private class GoodsAdapter extends ArrayAdapter<GoodsItem> {

		GoodsAdapter() {
			super(GoodsSelecter.this, android.R.layout.simple_list_item_2, android.R.id.text1, showItems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			GoodsItem gitem = getItem(position);
			TextView tv_name = (TextView) view.findViewById(android.R.id.text1);
			tv_name.setText(gitem.nameformatString());
			TextView tv_info = (TextView) view.findViewById(android.R.id.text2);
			tv_info.setText("条码：" + gitem.barcode
					+ "  单价：" + GlobalVar.getSmartF(gitem.retailprice)
					+ "  库存：" + GlobalVar.getSmartF(gitem.stock));
			return view;
		}
	}
}
