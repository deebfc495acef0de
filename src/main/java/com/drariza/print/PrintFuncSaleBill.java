/*
 * Prints the header, customer and sale type, then each goods line at count × price. The bill
 * totals, debt, settle account, salesman and an optional remark follow. When isSale is false,
 * every sale label is swapped for its return counterpart.
 */
package com.drariza.print;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.structs.ChooseItem;
import com.drariza.structs.SaleBillItem;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/** Prints a sale bill (isSale true) or a sale-return bill as a receipt. */
public class PrintFuncSaleBill extends PrintFunction {
	private final SaleBillItem bill;
	private final boolean isSale;

	public PrintFuncSaleBill(SaleBillItem bill, boolean isSale) {
		this.bill = bill;
		this.isSale = isSale;
	}

	@Override
	protected void writeContents(OutputStream out) throws IOException {
		writeHeader(out, isSale ? "销售单" : "销售退货单");
		writeLine(out, "单号：" + bill.number);
		writeLine(out, "日期：" + bill.dt);
		writeLine(out, "客户：" + PlatformFunc.getCustomerName(bill.customernumber));
		// Sale type 0 prints as retail, and any other value as wholesale.
		writeLine(out, "类型：" + (bill.saletype == 0 ? "零售" : "批发"));
		writeSeparator(out);
		List<ChooseItem> goods = PlatformFunc.decodeGoodsFromString(bill.goodslist);
		for (ChooseItem item : goods) {
			writeLine(out, item.gooditem.nameformatString());
			// A line amount is count × price with no rebate, so 3 × 2.00 prints 6.00; a bill
			// rebate appears only as its own line below.
			writeTwoColumns(out, "  " + GlobalVar.getSmartF(item.count) + " x " + GlobalVar.getF2(item.price),
					GlobalVar.getF2(item.count * item.price));
		}
		writeSeparator(out);
		writeTwoColumns(out, "数量合计", GlobalVar.getSmartF(bill.goodscount));
		writeTwoColumns(out, "商品金额", GlobalVar.getF2(bill.goodsmoney));
		// The rebate line is skipped at 100, which means no discount.
		if (bill.rebate != 100) {
			writeTwoColumns(out, "折扣", bill.rebate + "%");
		}
		writeTwoColumns(out, "优惠", GlobalVar.getF2(bill.youhui));
		writeTwoColumns(out, isSale ? "应收金额" : "应退金额", GlobalVar.getF2(bill.money));
		writeTwoColumns(out, isSale ? "实收金额" : "实退金额", GlobalVar.getF2(bill.paymoney));
		// The bill's own debt field, printed as given rather than worked out from the amounts
		// above.
		writeTwoColumns(out, "本单欠款", GlobalVar.getF2(bill.thisqianmoney));
		writeLine(out, "结算账户：" + PlatformFunc.getSettleAccountName(bill.settleaccountid));
		writeLine(out, "业务员：" + PlatformFunc.getWorkerName(bill.businessman));
		// The remark prints only when non-empty.
		if (bill.info.length() > 0) {
			writeLine(out, "备注：" + bill.info);
		}
		writeFooter(out);
	}
}
