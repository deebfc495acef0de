package com.drariza.base;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.GoodsItem;
import com.drariza.structs.UnitItem;

import java.util.List;

/*
 * 单位--增删改，商品以单位名称记录单位
 * */
public class UnitActivity extends BaseDataListActivity<UnitItem> {

	public UnitActivity() {
		super("单位", "单位", WebPostAndroidWorker.weburl_unit_page, "正在保存数据...");
	}

	@Override
	protected List<UnitItem> items() {
		return GlobalVar._unitItems;
	}

	@Override
	protected String rowText(UnitItem item) {
		return item.name;
	}

	@Override
	protected void delete(UnitItem item) {
		new UnitToServerTask("delete-unit", item, null).execute();
	}

	// 添加(item为null)或修改单位名称
	@Override
	protected void input(final UnitItem item) {
		final EditText et = new EditText(this);
		if (item != null)
			et.setText(item.name);
		inputDialog("请输入单位名称", et, item == null ? R.drawable.a_content_new2 : R.drawable.android_edit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UnitItem unit = new UnitItem();
						unit.name = GlobalVar.clearSpecialSymbols(et.getText().toString());
						if (!unit.name.isEmpty())
							new UnitToServerTask(item == null ? "insert-unit" : "update-unit", item, unit).execute();
					}
				});
	}

	// insert-unit 返回新单位编号；update-unit、delete-unit 返回 success，delete-unit 有商品使用时返回 quote
	private class UnitToServerTask extends SaveTask {
		UnitToServerTask(String code, UnitItem item, UnitItem unit) {
			super(code, item, unit, (item == null ? "" : "&number=" + item.number)
					+ (unit == null ? "" : "&name=" + GlobalVar.encodeUtf8(unit.name)));
		}

		@Override
		protected void setNumber(UnitItem unit, String number) {
			unit.number = number;
		}

		@Override
		protected void changed(UnitItem item, UnitItem unit) {
			for (GoodsItem goods : GlobalVar._goodsItems)
				if (goods.unit.equals(item.name))
					goods.unit = unit.name;
			item.name = unit.name;
		}

		@Override
		protected void failed(String result) {
			if (result.equals("quote"))
				Toast.makeText(UnitActivity.this, "此单位有商品使用，请先修改这些商品的单位!", Toast.LENGTH_LONG).show();
			else
				super.failed(result);
		}
	}
}
