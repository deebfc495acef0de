/*
 * Each copy repeats the header, bill number, time, cashier, goods lines, totals, pay name and
 * optional member line. The goods are decoded from the bill's goods list once, before the copy
 * loop.
 */
package com.drariza.print;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.structs.PosBillItem;
import com.drariza.structs.PosItem;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Prints a POS bill as a receipt, copies times; with openCashBox the cash drawer opens after
 * it. A goods line's amount is count x price x rebate%.
 */
public class PrintFuncPosBill extends PrintFunction {
	private final PosBillItem bill;
	private final int copies;
	private final boolean openCashBox;

	public PrintFuncPosBill(PosBillItem bill, int copies, boolean openCashBox) {
		this.bill = bill;
		this.copies = copies;
		this.openCashBox = openCashBox;
	}

	@Override
	protected void writeContents(OutputStream out) throws IOException {
		// Model -1 is a return, 1 a 小程序 bill, and any other value a POS sale; a return also labels
		// the amount 退款.
		String title = bill.model == -1 ? "POS退货帐单" : (bill.model == 1 ? "小程序帐单" : "POS销售帐单");
		List<PosItem> goods = PlatformFunc.decodeGoodsListFromPosBill(bill.goodslist);
		for (int i = 0; i < copies; i++) {
			writeHeader(out, title);
			writeLine(out, "帐单号：" + bill.billnumber);
			writeLine(out, "时间：" + bill.dt);
			writeLine(out, "收银员：" + PlatformFunc.getWorkerName(bill.workerid));
			writeSeparator(out);
			for (PosItem item : goods) {
				writeLine(out, item.gooditem.nameformatString());
				// The rebate suffix shows only below 100; for example, 2 × 3.5 at rebate 80 gets a
				// 折扣 suffix and an amount of 2 × 3.5 × 80 / 100 = 5.60.
				String rebate = item.rebate < 100 ? " 折扣" + GlobalVar.getSmartF(item.rebate) + "%" : "";
				writeTwoColumns(out, "  " + GlobalVar.getSmartF(item.count) + " x "
						+ GlobalVar.getF2(item.price) + rebate,
						GlobalVar.getF2(item.count * item.price * item.rebate / 100));
			}
			writeSeparator(out);
			writeTwoColumns(out, "优惠", GlobalVar.getF2(bill.youhui));
			writeTwoColumns(out, bill.model == -1 ? "退款" : "实收", GlobalVar.getF2(bill.paymoney));
			writeLine(out, "支付方式：" + PlatformFunc.getPayName(bill.paytype));
			// The member line prints only when the bill carries a member code.
			if (bill.hymagic.length() > 0) {
				writeLine(out, "会员：" + bill.hymagic + "  本次积分：" + bill.jifen);
			}
			writeFooter(out);
		}
		// The drawer opens once, after all copies.
		if (openCashBox) {
			writeOpenCashBox(out);
		}
	}
}
