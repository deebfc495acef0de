package com.drariza.business;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.query.PublicQuery;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.ChooseItem;
import com.drariza.structs.PdianBillItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 盘点单管理: the stock-take bills of a range, voided ones too, through
 * PublicQuery.getPandianReportByDt, one row a goods line with its gain or loss ((counted - book)
 * * cost); tapping a line offers to void its bill (black-out-pandianbill).
 */
public class PandianBillsForm extends BuyBillsForm {
	private List<PdianBillItem> pdbillItems = new ArrayList<PdianBillItem>();
	private final Integer[] TBWIDTH = {100, 200, 200, 250, 120, 120, 120, 150, 200};

	{
		title = "盘点单管理";
		billkind = "pandianbill";
		page = WebPostAndroidWorker.weburl_pandian_page;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		radioGroup.setVisibility(View.GONE);
	}

	@Override
	protected boolean queryBills(String startdt, String stopdt) {
		List<PdianBillItem> items = new ArrayList<PdianBillItem>();
		boolean ok = PublicQuery.getPandianReportByDt(startdt, stopdt, true, items);
		if (ok)
			pdbillItems = items;
		return ok;
	}

	@Override
	protected void showBusinessItems() {
		ll_linearLayout.removeAllViews();
		appendOnceToTable(this, ll_linearLayout, new Object[] {"序号", "单据编号", "业务日期", "商品名称/规格", "账面数量",
				"盘点数量", "盈亏数量", "盈亏金额(元)", "备注"}, TBWIDTH, false,
				getResources().getColor(R.color.steelblue), Color.WHITE, "");
		for (int i = 0; i < pdbillItems.size(); i++) {
			final PdianBillItem bill = pdbillItems.get(i);
			for (ChooseItem ci : PlatformFunc.decodeGoodsFromString(bill.goodslist)) {
				appendOnceToTable(this, ll_linearLayout, new Object[] {bill.state == -1 ? "作废" : String.valueOf(i + 1),
						bill.number, bill.dt, ci.gooditem.nameformatString(), GlobalVar.getSmartF(ci.count),
						GlobalVar.getSmartF(ci.price), GlobalVar.getSmartF(ci.price - ci.count),
						GlobalVar.getSmartF((ci.price - ci.count) * ci.cost), bill.info}, TBWIDTH, false, -1,
						bill.state == -1 ? Color.MAGENTA : -1, bill.number).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (bill.state == -1)
									Toast.makeText(PandianBillsForm.this, "已作废单据不能再次作废", Toast.LENGTH_SHORT).show();
								else
									blankOut(bill.number);
							}
						});
			}
		}
	}

	@Override
	protected void setBlankedOut(String number) {
		for (PdianBillItem bill : pdbillItems)
			if (bill.number.equals(number))
				bill.state = -1;
	}
}
