package com.drariza.cnetshopcashier;

import android.content.Context;
import android.os.Environment;

import com.drariza.server.MultiJabberServer;
import com.drariza.structs.CTypeItem;
import com.drariza.structs.CustomerItem;
import com.drariza.structs.GTypeItem;
import com.drariza.structs.GoodsItem;
import com.drariza.structs.PosPayItem;
import com.drariza.structs.STypeItem;
import com.drariza.structs.SettleAccountItem;
import com.drariza.structs.SubjectItem;
import com.drariza.structs.SupplierItem;
import com.drariza.structs.UnitItem;
import com.drariza.structs.WorkerItem;
import com.drariza.utils.Power;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The program's shared state: the login, the device, the shop's master data read from the synced
 * SQLite file, and small formatting helpers.
 */
public class GlobalVar {
	// 蓝牙串口服务
	public static final UUID SPP_UUID_XY = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static Context applicationContext = null;
	public static MultiJabberServer jabberserver = null;

	// 设备
	public static String versionString = "";
	public static String programpath = "";
	public static float scrren_density = 1;
	public static int scrrenDpis = 0;
	public static double screenInches = 0;
	public static int screen_width = 0;
	public static int screen_height = 0;

	// 登录
	public static String current_phone = "";
	public static String _staff_phone = "";
	public static String _staff_name = "";
	public static boolean _login_administrator = false;
	public static Power _power = new Power();
	public static int left_used_days = 0;
	public static boolean is_one_machine = false;
	public static String oemhao = "";

	// 帮助
	public static String tel = "";
	public static String mainpage_url = "";
	public static String taobao_url = "";
	public static String bluetooth_print_url = "";
	public static String qqhao = "";
	public static String weixinhao = "";
	public static String see_video_url = "";

	// 基本数据
	public static SubjectItem _subjectItem = new SubjectItem();
	public static List<GoodsItem> _goodsItems = new ArrayList<GoodsItem>();
	public static List<GTypeItem> _gtypesItems = new ArrayList<GTypeItem>();
	public static List<CustomerItem> _customerItems = new ArrayList<CustomerItem>();
	public static List<CTypeItem> _ctypesItems = new ArrayList<CTypeItem>();
	public static List<SupplierItem> _supplierItems = new ArrayList<SupplierItem>();
	public static List<STypeItem> _stypesItems = new ArrayList<STypeItem>();
	public static List<UnitItem> _unitItems = new ArrayList<UnitItem>();
	public static List<WorkerItem> _workerlist = new ArrayList<WorkerItem>();
	public static List<SettleAccountItem> _settleaccountslist = new ArrayList<SettleAccountItem>();
	public static List<PosPayItem> _pospayItems = new ArrayList<PosPayItem>();

	/**
	 * 退出登录时清除登录和店铺数据
	 */
	public static void resetGlobal() {
		jabberserver = null;
		current_phone = "";
		_staff_phone = "";
		_staff_name = "";
		_login_administrator = false;
		_power = new Power();
		left_used_days = 0;
		is_one_machine = false;
		oemhao = "";
		_subjectItem = new SubjectItem();
		_goodsItems.clear();
		_gtypesItems.clear();
		_customerItems.clear();
		_ctypesItems.clear();
		_supplierItems.clear();
		_stypesItems.clear();
		_unitItems.clear();
		_workerlist.clear();
		_settleaccountslist.clear();
		_pospayItems.clear();
	}

	public static String getCorporateName() {
		return _subjectItem.ztname;
	}

	/**
	 * 最多两位小数，去掉末尾的0：3 → "3"，2.5 → "2.5"
	 */
	public static String getSmartF(float f) {
		return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(f);
	}

	/**
	 * 两位小数：20 → "20.00"
	 */
	public static String getF2(float f) {
		return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(f);
	}

	/**
	 * 两位数字：5 → "05"
	 */
	public static String formatZero(int i) {
		return (i < 10 ? "0" : "") + i;
	}

	// yyyy-MM-dd HH:mm:ss
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
	}

	// 今天加dayoffset天的日期 yyyy-MM-dd
	public static String getCurrentDt(int dayoffset) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, dayoffset);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
	}

	/**
	 * 缓存目录，没有外部存储时用内部缓存目录；不带末尾的/
	 */
	public static String getDiskCacheDir(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			dir = context.getExternalCacheDir();
		if (dir == null)
			dir = context.getCacheDir();
		return dir.getPath();
	}

	/**
	 * 表单值按UTF-8进行URL编码
	 */
	public static String encodeUtf8(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 去掉会破坏上传数据格式的字符（/ 是商品列表的分隔符）和首尾空白
	 */
	public static String clearSpecialSymbols(String str) {
		return str.replaceAll("[/\\\\'\"&=?#%+<>|`\\r\\n\\t]", "").trim();
	}
}
