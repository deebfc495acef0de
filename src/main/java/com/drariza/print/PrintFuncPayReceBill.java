/*
 * Each constructor copies one bill's fields into a shared set of fields, so a single writeContents
 * prints both kinds. The supplier or customer name is looked up when the job is built, and the
 * settle account and handler names are looked up while printing. isPayment switches the labels.
 */
package com.drariza.print;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.structs.PaymentBillItem;
import com.drariza.structs.ReceviableBillItem;

import java.io.IOException;
import java.io.OutputStream;

/** Prints a payment to a supplier (付款单) or a receipt from a customer (收款单). */
public class PrintFuncPayReceBill extends PrintFunction {
	private final boolean isPayment;
	private final String number;
	private final String partyName;
	private final float paymoney;
	private final float youhui;
	private final String settleaccountid;
	private final String dt;
	private final String businessman;
	private final String info;

	public PrintFuncPayReceBill(PaymentBillItem bill) {
		isPayment = true;
		number = bill.number;
		// The party's name is fixed when the job is created, not when it prints.
		partyName = PlatformFunc.getSupplierName(bill.suppliernumber);
		paymoney = bill.paymoney;
		youhui = bill.youhui;
		settleaccountid = bill.settleaccountid;
		dt = bill.dt;
		businessman = bill.businessman;
		info = bill.info;
	}

	public PrintFuncPayReceBill(ReceviableBillItem bill) {
		isPayment = false;
		number = bill.number;
		partyName = PlatformFunc.getCustomerName(bill.customernumber);
		paymoney = bill.paymoney;
		youhui = bill.youhui;
		settleaccountid = bill.settleaccountid;
		dt = bill.dt;
		businessman = bill.businessman;
		info = bill.info;
	}

	@Override
	protected void writeContents(OutputStream out) throws IOException {
		// The header prints the shop name above this title.
		writeHeader(out, isPayment ? "付款单" : "收款单");
		writeLine(out, "单号：" + number);
		writeLine(out, "日期：" + dt);
		writeLine(out, (isPayment ? "供应商：" : "客户：") + partyName);
		writeSeparator(out);
		// Amounts print with two decimals, pushed to the right edge by writeTwoColumns.
		writeTwoColumns(out, isPayment ? "付款金额" : "收款金额", GlobalVar.getF2(paymoney));
		writeTwoColumns(out, "优惠", GlobalVar.getF2(youhui));
		writeLine(out, "结算账户：" + PlatformFunc.getSettleAccountName(settleaccountid));
		writeLine(out, "经办人：" + PlatformFunc.getWorkerName(businessman));
		// The remark line appears only when info is non-empty.
		if (info.length() > 0) {
			writeLine(out, "备注：" + info);
		}
		writeFooter(out);
	}
}
