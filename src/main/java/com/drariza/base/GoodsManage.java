package com.drariza.base;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.GTypeItem;
import com.drariza.structs.GoodsItem;
import com.drariza.structs.UnitItem;

import java.util.ArrayList;
import java.util.List;

/*
 * 商品管理--条码、名称规格、单位、零售价、库存；增删改
 * */
public class GoodsManage extends BaseDataListActivity<GoodsItem> {

	public GoodsManage() {
		super("商品管理", "商品", WebPostAndroidWorker.weburl_goods_page, "正在保存数据...");
	}

	@Override
	protected List<GoodsItem> items() {
		return GlobalVar._goodsItems;
	}

	@Override
	protected String rowText(GoodsItem item) {
		return item.barcode + "    " + item.nameformatString() + "    " + item.unit + "    "
				+ GlobalVar.getSmartF(item.retailprice) + "元    库存：" + GlobalVar.getSmartF(item.stock);
	}

	@Override
	protected String nameOf(GoodsItem item) {
		return item.name;
	}

	@Override
	protected void delete(GoodsItem item) {
		new GoodsToServerTask("delete-goods", item, null).execute();
	}

	private static float toFloat(EditText et) {
		try {
			return Float.parseFloat(et.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// 添加(item为null)或修改商品；分类第一项"默认"为未分类，库存由单据改变
	@Override
	protected void input(final GoodsItem item) {
		final View view = getLayoutInflater().inflate(R.layout.goodsedit, null);
		final EditText etbarcode = (EditText) view.findViewById(R.id.et_barcode);
		final EditText etname = (EditText) view.findViewById(R.id.et_name);
		final EditText etformat = (EditText) view.findViewById(R.id.et_format);
		final EditText etcost = (EditText) view.findViewById(R.id.et_cost);
		final EditText etretail = (EditText) view.findViewById(R.id.et_retail);
		final EditText ettrade = (EditText) view.findViewById(R.id.et_trade);
		final Spinner spunit = (Spinner) view.findViewById(R.id.sp_unit);
		final Spinner spgtype = (Spinner) view.findViewById(R.id.sp_gtype);
		final CheckBox cbstate = (CheckBox) view.findViewById(R.id.cb_state);
		final ArrayList<String> units = new ArrayList<String>();
		for (UnitItem unit : GlobalVar._unitItems)
			units.add(unit.name);
		ArrayList<String> types = new ArrayList<String>();
		types.add("默认");
		for (GTypeItem gt : GlobalVar._gtypesItems)
			types.add(gt.name);
		spunit.setAdapter(new ArrayAdapter<String>(this, R.layout.dropdown_stytle, units));
		spgtype.setAdapter(new ArrayAdapter<String>(this, R.layout.dropdown_stytle, types));
		cbstate.setChecked(item == null || item.state == 1);
		if (item != null) {
			etbarcode.setText(item.barcode);
			etname.setText(item.name);
			etformat.setText(item.format);
			etcost.setText(GlobalVar.getSmartF(item.cost_price));
			etretail.setText(GlobalVar.getSmartF(item.retailprice));
			ettrade.setText(GlobalVar.getSmartF(item.tradeprice));
			spunit.setSelection(Math.max(units.indexOf(item.unit), 0));
			spgtype.setSelection(GlobalVar._gtypesItems.indexOf(PlatformFunc.getGTypeItem(item.gtnumber)) + 1);
		}
		inputDialog("请输入商品", view, item == null ? R.drawable.a_content_new2 : R.drawable.android_edit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GoodsItem g = new GoodsItem();
						g.barcode = GlobalVar.clearSpecialSymbols(etbarcode.getText().toString());
						g.name = GlobalVar.clearSpecialSymbols(etname.getText().toString());
						g.format = GlobalVar.clearSpecialSymbols(etformat.getText().toString());
						g.unit = spunit.getSelectedItemPosition() >= 0 ? units.get(spunit.getSelectedItemPosition()) : "";
						int type = spgtype.getSelectedItemPosition();
						g.gtnumber = type > 0 ? GlobalVar._gtypesItems.get(type - 1).number : "";
						g.cost_price = toFloat(etcost);
						g.retailprice = toFloat(etretail);
						g.tradeprice = toFloat(ettrade);
						g.state = cbstate.isChecked() ? 1 : 0;
						if (item != null) {
							g.number = item.number;
							g.helpcode = item.helpcode;
							g.stock = item.stock;
						}
						if (!g.name.isEmpty())
							new GoodsToServerTask(item == null ? "insert-goods" : "update-goods", item, g).execute();
					}
				});
	}

	// insert-goods 返回新商品编号，update-goods、delete-goods 返回 success
	private class GoodsToServerTask extends SaveTask {
		GoodsToServerTask(String code, GoodsItem item, GoodsItem goods) {
			super(code, item, goods, (item == null ? "" : "&number=" + item.number) + (goods == null ? ""
					: "&barcode=" + GlobalVar.encodeUtf8(goods.barcode) + "&name=" + GlobalVar.encodeUtf8(goods.name)
							+ "&format=" + GlobalVar.encodeUtf8(goods.format) + "&unit=" + GlobalVar.encodeUtf8(goods.unit)
							+ "&gtnumber=" + goods.gtnumber + "&cost_price=" + goods.cost_price
							+ "&retailprice=" + goods.retailprice + "&tradeprice=" + goods.tradeprice
							+ "&state=" + goods.state));
		}

		@Override
		protected void setNumber(GoodsItem goods, String number) {
			goods.number = number;
		}

		@Override
		protected void changed(GoodsItem item, GoodsItem goods) {
			GlobalVar._goodsItems.set(GlobalVar._goodsItems.indexOf(item), goods);
		}
	}
}
