package com.drariza.business;

/** 进货退货单: BuyForm for a purchase return (put-buy-back, change-buy-back). */
public class BuyBack extends BuyForm {
	{
		title = "进货退货单";
		code = "buy-back";
	}
}
