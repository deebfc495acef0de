/*
 * Part of the shop-server stand-in: tablet-jialianpay-page.aspx, the JiaLian payment service
 * (WeChat or Alipay payment codes). A billing service, not rebuilt: as WxpayPage, the order made
 * stays unpaid (NOTPAY).
 */
package shopserver;

import org.json.JSONObject;

public class JialianpayPage extends Page {
	/**
	 * phone, totalfee (fen), authcode (Alipay's codes begin 25..30). {"state":"success", "status"
	 * (2 paid, else waiting), "transaction_id", "pay_type" (alipay or weixin), "total_fee", "out_trade_no"}
	 */
	public String jialian_payment_authcode(Request r) throws Exception {
		String payType = r.get("authcode").matches("(2[5-9]|30).*") ? "alipay" : "weixin";
		return new JSONObject().put("state", "success").put("status", "1").put("transaction_id", "")
				.put("pay_type", payType).put("total_fee", r.get("totalfee"))
				.put("out_trade_no", WxpayPage.order(r, "jialian")).toString();
	}

	/** phone, totalfee, out_trade_no, transaction_id. As wx-pay-query. */
	public String jialian_pay_query(Request r) throws Exception {
		return WxpayPage.queryOrder(r);
	}
}
