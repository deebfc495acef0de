package com.drariza.business;

/** 进货退货单管理: BuyBillsForm for the purchase returns (edited in BuyBack, black-out-buyback). */
public class BuyBacksForm extends BuyBillsForm {
	{
		title = "进货退货单管理";
		backs = true;
		billkind = "buyback";
	}
}
