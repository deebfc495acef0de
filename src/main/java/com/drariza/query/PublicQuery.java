/*
 * Every query builds a form body from a request code, the current phone and URL-encoded dates,
 * posts it synchronously through WebPostAndroidWorker.doInBackground and parses the reply in post;
 * a failed call, or a reply that is not a JSON object, becomes null and so false. decodeList reads
 * one named array from the reply, clears the target list and refills it with objects built by
 * decode, which copies JSON values into same-named public fields by reflection. The two-list
 * reports chain their queries with &&, so they run in order. getAllSupplierDebts writes debts onto
 * supplier records found through PlatformFunc instead of filling a list.
 */
package com.drariza.query;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.BuyBillItem;
import com.drariza.structs.HyWaterRItem;
import com.drariza.structs.PaymentBillItem;
import com.drariza.structs.PdianBillItem;
import com.drariza.structs.PosBillItem;
import com.drariza.structs.ReceviableBillItem;
import com.drariza.structs.SaleBillItem;
import com.drariza.structs.ShouZhiWater;
import com.drariza.structs.ShouzhiItem;
import com.drariza.structs.SupplierItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * The report queries: each asks the shop server for the bills or entries of a date range
 * (startdt..stopdt, yyyy-MM-dd HH:mm:ss, both included) and puts them into the caller's list in
 * place of what it held; true when the server answered. The bills of the reports leave out
 * voided ones; the withvoid flag of the others takes them in. JSON keys are the field names of
 * the structs.
 */
public class PublicQuery {
	/**
	 * Adds no extra parameters, unlike the sale and buy reports, which send withvoid=0.
	 */
	public static boolean getPOSSaleTongjiReport(String startdt, String stopdt, List<PosBillItem> posbillItems) {
		return queryList(WebPostAndroidWorker.weburl_pos_page, "query-pos-bills-by-dt", startdt, stopdt, "",
				"posbills", PosBillItem.class, posbillItems);
	}

	public static boolean getSaleTongjiReport(String startdt, String stopdt, List<SaleBillItem> salebillItems,
			List<SaleBillItem> backbillItems) {
		// When the bills query fails, && skips the backs query, so backbillItems keeps its old
		// contents.
		return queryList(WebPostAndroidWorker.weburl_sale_page, "query-sale-bills-by-dt", startdt, stopdt,
				"&withvoid=0", "salebills", SaleBillItem.class, salebillItems)
				&& queryList(WebPostAndroidWorker.weburl_sale_page, "query-sale-backs-by-dt", startdt, stopdt,
						"&withvoid=0", "salebacks", SaleBillItem.class, backbillItems);
	}

	public static boolean getBuyTongjiReport(String startdt, String stopdt, List<BuyBillItem> buybillItems,
			List<BuyBillItem> backbillItems) {
		return queryList(WebPostAndroidWorker.weburl_buy_page, "query-buy-bills-by-dt", startdt, stopdt,
				"&withvoid=0", "buybills", BuyBillItem.class, buybillItems)
				&& queryList(WebPostAndroidWorker.weburl_buy_page, "query-buy-backs-by-dt", startdt, stopdt,
						"&withvoid=0", "buybacks", BuyBillItem.class, backbillItems);
	}

	public static boolean getShouZhiWatersByDt(String startdt, String stopdt, List<ShouZhiWater> waterItems) {
		return queryList(WebPostAndroidWorker.weburl_notepad_page, "query-water-items-by-dt", startdt, stopdt, "",
				"waters", ShouZhiWater.class, waterItems);
	}

	// 收入项目和支出项目
	public static boolean getInOutProjects(List<ShouzhiItem> inItems, List<ShouzhiItem> outItems) {
		// Takes no date range, so it posts directly; both arrays come from the one reply.
		JSONObject json = post(WebPostAndroidWorker.weburl_notepad_page,
				"code=query-inout-types&phone=" + GlobalVar.current_phone);
		// If intypes decodes but outtypes does not, inItems has already been replaced while false
		// is returned.
		return json != null && decodeList(json, "intypes", ShouzhiItem.class, inItems)
				&& decodeList(json, "outtypes", ShouzhiItem.class, outItems);
	}

	public static boolean getPandianReportByDt(String startdt, String stopdt, boolean withvoid,
			List<PdianBillItem> pdbillItems) {
		return queryList(WebPostAndroidWorker.weburl_pandian_page, "query-pandian-bills-by-dt", startdt, stopdt,
				"&withvoid=" + (withvoid ? 1 : 0), "pandianbills", PdianBillItem.class, pdbillItems);
	}

	// suppliernumber为""时查询所有供应商
	public static boolean getPaymentReport(String startdt, String stopdt, String suppliernumber, boolean withvoid,
			List<PaymentBillItem> paymentItems) {
		// The supplier number is URL-encoded like the dates, since it joins the same form body.
		return queryList(WebPostAndroidWorker.weburl_recepay_page, "query-payment-bills-by-dt", startdt, stopdt,
				"&suppliernumber=" + GlobalVar.encodeUtf8(suppliernumber) + "&withvoid=" + (withvoid ? 1 : 0),
				"paymentbills", PaymentBillItem.class, paymentItems);
	}

	// customernumber为""时查询所有客户
	public static boolean getReceviableReport(String startdt, String stopdt, String customernumber, boolean withvoid,
			List<ReceviableBillItem> receviableItems) {
		return queryList(WebPostAndroidWorker.weburl_recepay_page, "query-receivable-bills-by-dt", startdt, stopdt,
				"&customernumber=" + GlobalVar.encodeUtf8(customernumber) + "&withvoid=" + (withvoid ? 1 : 0),
				"receivablebills", ReceviableBillItem.class, receviableItems);
	}

	// 会员充值流水
	public static boolean getWaterReport_ChongZhi(String startdt, String stopdt, List<HyWaterRItem> hywaterItems) {
		return queryList(WebPostAndroidWorker.weburl_huiyuanpage, "query-huiyuan-waters-by-dt", startdt, stopdt,
				"&magic=0", "waters", HyWaterRItem.class, hywaterItems);
	}

	// 各供应商的当前欠款，写入GlobalVar._supplierItems；true when the server answered
	public static boolean getAllSupplierDebts() {
		JSONObject json = post(WebPostAndroidWorker.weburl_recepay_page,
				"code=get-all-supplier-debt&phone=" + GlobalVar.current_phone);
		// On failure every supplier's debt stays as it was.
		if (json == null)
			return false;
		try {
			JSONArray debts = json.getJSONArray("contents");
			for (int i = 0; i < debts.length(); i++) {
				// An entry missing number or debt throws and returns false after the earlier
				// suppliers were already updated; numbers not found locally are skipped.
				SupplierItem supplier = PlatformFunc.getSupplierItem(debts.getJSONObject(i).getString("number"));
				if (supplier != null)
					supplier.debt = (float) debts.getJSONObject(i).getDouble("debt");
			}
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Appends one bill without clearing the list, unlike decodeList.
	 */
	public static void decodePOSSaleBillsFromJson(JSONObject json, List<PosBillItem> posbillItems)
			throws JSONException {
		posbillItems.add(decode(json, PosBillItem.class));
	}

	/**
	 * The list is not cleared first, so repeated calls accumulate entries.
	 */
	public static void decodeSaleBacksFromJson(JSONArray jsonArray, List<SaleBillItem> backbillItems)
			throws JSONException {
		for (int i = 0; i < jsonArray.length(); i++)
			backbillItems.add(decode(jsonArray.getJSONObject(i), SaleBillItem.class));
	}

	private static <T> boolean queryList(String url, String code, String startdt, String stopdt, String more,
			String key, Class<T> type, List<T> list) {
		// The phone goes in unencoded; more must already start with & and hold encoded values,
		// e.g. "&withvoid=0" lands right after the stopdt value.
		JSONObject json = post(url, "code=" + code + "&phone=" + GlobalVar.current_phone + "&startdt="
				+ GlobalVar.encodeUtf8(startdt) + "&stopdt=" + GlobalVar.encodeUtf8(stopdt) + more);
		return json != null && decodeList(json, key, type, list);
	}

	// 服务器的回答不是JSON对象时返回null
	private static JSONObject post(String url, String body) {
		try {
			// nextValue gives a JSONObject only for a reply starting with '{'; an array or plain
			// text fails the cast and is caught here.
			return (JSONObject) new JSONTokener(WebPostAndroidWorker.doInBackground(url, body)).nextValue();
		} catch (Exception e) {
			return null;
		}
	}

	private static <T> boolean decodeList(JSONObject json, String key, Class<T> type, List<T> list) {
		try {
			// Read before the clear, so a missing or non-array key leaves the list untouched.
			JSONArray jsonArray = json.getJSONArray(key);
			list.clear();
			for (int i = 0; i < jsonArray.length(); i++)
				list.add(decode(jsonArray.getJSONObject(i), type));
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	// 按JSON的键填充同名的字段
	private static <T> T decode(JSONObject json, Class<T> type) throws JSONException {
		try {
			T item = type.getDeclaredConstructor().newInstance();
			// getFields sees only public fields, inherited ones included; private fields are never
			// filled.
			for (Field field : type.getFields()) {
				// isNull is also true for a missing key, so such fields keep their initial values,
				// e.g. a SaleBillItem's rebate stays 100.
				if (Modifier.isStatic(field.getModifiers()) || json.isNull(field.getName()))
					continue;
				// Only String, int and float fields are copied; a field of any other type keeps
				// its initial value.
				if (field.getType() == String.class)
					field.set(item, json.getString(field.getName()));
				else if (field.getType() == int.class)
					field.setInt(item, json.getInt(field.getName()));
				else if (field.getType() == float.class)
					field.setFloat(item, (float) json.getDouble(field.getName()));
			}
			return item;
		} catch (ReflectiveOperationException e) {
			// Rethrown unchecked, so it passes the JSONException handlers in decodeList and
			// reaches the caller.
			throw new IllegalStateException(e);
		}
	}
}
