package com.drariza.cnetshopcashier;

import com.drariza.structs.CTypeItem;
import com.drariza.structs.ChooseItem;
import com.drariza.structs.CustomerItem;
import com.drariza.structs.GTypeItem;
import com.drariza.structs.GoodsItem;
import com.drariza.structs.PosItem;
import com.drariza.structs.STypeItem;
import com.drariza.structs.SettleAccountItem;
import com.drariza.structs.SupplierItem;
import com.drariza.structs.WorkerItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Lookups in the GlobalVar lists (the shared instances, or null / "" when unknown) and the
 * decoders of the goods lists that bills carry.
 */
public class PlatformFunc {

	public static GoodsItem getGoodsItem(String number) {
		for (GoodsItem item : GlobalVar._goodsItems) {
			if (item.number.equals(number))
				return item;
		}
		return null;
	}

	public static GoodsItem getGoodsItemByBarcode(String barcode) {
		for (GoodsItem item : GlobalVar._goodsItems) {
			if (item.barcode.equals(barcode))
				return item;
		}
		return null;
	}

	public static GTypeItem getGTypeItem(String number) {
		for (GTypeItem item : GlobalVar._gtypesItems) {
			if (item.number.equals(number))
				return item;
		}
		return null;
	}

	public static CTypeItem getCTypeItem(String number) {
		for (CTypeItem item : GlobalVar._ctypesItems) {
			if (item.number.equals(number))
				return item;
		}
		return null;
	}

	public static STypeItem getSTypeItem(String number) {
		for (STypeItem item : GlobalVar._stypesItems) {
			if (item.number.equals(number))
				return item;
		}
		return null;
	}

	public static CustomerItem getCustomerItem(String number) {
		for (CustomerItem item : GlobalVar._customerItems) {
			if (item.number.equals(number))
				return item;
		}
		return null;
	}

	public static SupplierItem getSupplierItem(String number) {
		for (SupplierItem item : GlobalVar._supplierItems) {
			if (item.number.equals(number))
				return item;
		}
		return null;
	}

	public static String getCustomerName(String number) {
		CustomerItem item = getCustomerItem(number);
		return (item == null) ? "" : item.name;
	}

	public static String getSupplierName(String number) {
		SupplierItem item = getSupplierItem(number);
		return (item == null) ? "" : item.name;
	}

	public static String getSettleAccountName(String id) {
		for (SettleAccountItem item : GlobalVar._settleaccountslist) {
			if (item.id.equals(id))
				return item.name;
		}
		return "";
	}

	/**
	 * 员工名称；店主本人为"管理员"
	 */
	public static String getWorkerName(String phone) {
		for (WorkerItem item : GlobalVar._workerlist) {
			if (item.phone.equals(phone))
				return item.name;
		}
		if (GlobalVar.current_phone != null && GlobalVar.current_phone.equals(phone))
			return "管理员";
		return "";
	}

	/**
	 * POS支付方式：0现金，1扫码，11微信，12支付宝，2会员，30..39为_pospayItems中的扩展方式
	 */
	public static String getPayName(int paytype) {
		switch (paytype) {
		case 0:
			return "现金";
		case 1:
			return "扫码支付";
		case 11:
			return "微信支付";
		case 12:
			return "支付宝";
		case 2:
			return "会员支付";
		default:
			if (paytype >= 30 && paytype - 30 < GlobalVar._pospayItems.size())
				return GlobalVar._pospayItems.get(paytype - 30).alias;
			return "";
		}
	}

	// 商品编号不在本地商品中时，以编号代替名称
	private static GoodsItem findOrNameGoods(String number) {
		GoodsItem item = getGoodsItem(number);
		if (item == null) {
			item = new GoodsItem();
			item.number = number;
			item.name = number;
		}
		return item;
	}

	/**
	 * 销售、进货、盘点单的商品列表：goodsnumber/count/price/info[/cost]，以//分隔
	 */
	public static List<ChooseItem> decodeGoodsFromString(String goodslist) {
		List<ChooseItem> items = new ArrayList<ChooseItem>();
		if (goodslist == null || goodslist.length() == 0)
			return items;
		for (String line : goodslist.split("//")) {
			String[] parts = line.split("/");
			ChooseItem item = new ChooseItem();
			item.gooditem = findOrNameGoods(parts[0]);
			item.count = Float.parseFloat(parts[1]);
			item.price = Float.parseFloat(parts[2]);
			item.info = (parts.length > 3) ? parts[3].trim() : "";
			item.cost = (parts.length > 4) ? Float.parseFloat(parts[4]) : 0;
			items.add(item);
		}
		return items;
	}

	/**
	 * POS单的商品列表：goodsnumber/count/price/rebate/cost，以//分隔
	 */
	public static List<PosItem> decodeGoodsListFromPosBill(String goodslist) {
		List<PosItem> items = new ArrayList<PosItem>();
		if (goodslist == null || goodslist.length() == 0)
			return items;
		for (String line : goodslist.split("//")) {
			String[] parts = line.split("/");
			PosItem item = new PosItem();
			item.gooditem = findOrNameGoods(parts[0]);
			item.count = Float.parseFloat(parts[1]);
			item.price = Float.parseFloat(parts[2]);
			item.rebate = Float.parseFloat(parts[3]);
			item.cost = (parts.length > 4) ? Float.parseFloat(parts[4]) : 0;
			items.add(item);
		}
		return items;
	}

	/**
	 * 单据保存后服务器返回的最新库存：goodsnumber/stock，以//分隔
	 */
	public static void updateNsbcDatsToGoods(String nsbc) {
		if (nsbc == null || nsbc.length() == 0)
			return;
		for (String line : nsbc.split("//")) {
			String[] parts = line.split("/");
			GoodsItem item = getGoodsItem(parts[0]);
			if (item != null && parts.length > 1)
				item.stock = Float.parseFloat(parts[1]);
		}
	}

	// yyyy-MM-dd
	public static String getDateStr(Calendar calendar) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
	}

	// yyyy-MM-dd HH:mm:ss → Calendar
	public static Calendar string2Calendar(String dt) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dt));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}
}
