/*
 * toString packs the 27 flags into a string in the order of its flags array; for example, a Power
 * with only goods turned off gives '0' followed by 26 '1's. putPower reads positions 0 to 26 of
 * such a string back into the same fields. The array order in toString and the index used for each
 * field in putPower must therefore stay in step, and adding a flag means extending both and the
 * size 27.
 */
package com.drariza.utils;

/**
 * A worker's permission flags. All are allowed by default, as for the shop owner. toString()
 * writes them as one '1' or '0' per flag in the fixed order below, and putPower reads that back;
 * a missing position counts as not allowed.
 */
public class Power {
	public boolean goods = true;
	public boolean goods_costbuy = true;
	public boolean supplier = true;
	public boolean unit = true;
	public boolean worker = true;
	public boolean huiyuan = true;
	public boolean buybill = true;
	public boolean buybillmanage = true;
	public boolean buyback = true;
	public boolean buybackmanage = true;
	public boolean pandian = true;
	public boolean pandianmanage = true;
	public boolean stockquery = true;
	public boolean settleaccount = true;
	public boolean payment = true;
	public boolean paymentbills = true;
	public boolean dayshouzhi = true;
	public boolean moneywaterreport = true;
	public boolean buyreport = true;
	public boolean profitreport = true;
	public boolean pos_salereport = true;
	public boolean pos_jinyingzhuangkuang = true;
	public boolean pos_yejireport = true;
	public boolean pos_shouyingreport = true;
	public boolean systembaseinfo = true;
	public boolean pospaytype = true;
	public boolean poswork = true;

	/**
	 * Starts with every flag allowed until putPower overwrites all 27.
	 */
	public Power() {
	}

	@Override
	public String toString() {
		boolean[] flags = new boolean[] { goods, goods_costbuy, supplier, unit, worker, huiyuan,
				buybill, buybillmanage, buyback, buybackmanage, pandian, pandianmanage, stockquery,
				settleaccount, payment, paymentbills, dayshouzhi, moneywaterreport, buyreport,
				profitreport, pos_salereport, pos_jinyingzhuangkuang, pos_yejireport,
				pos_shouyingreport, systembaseinfo, pospaytype, poswork };
		StringBuilder sb = new StringBuilder();
		for (boolean flag : flags)
			sb.append(flag ? '1' : '0');
		return sb.toString();
	}

	public void putPower(String power) {
		// Characters past index 26 are ignored; a null or shorter string turns the uncovered flags
		// off, e.g. "11" allows only goods and goods_costbuy.
		boolean[] f = new boolean[27];
		for (int i = 0; i < f.length; i++)
			f[i] = power != null && i < power.length() && power.charAt(i) == '1';
		goods = f[0];
		goods_costbuy = f[1];
		supplier = f[2];
		unit = f[3];
		worker = f[4];
		huiyuan = f[5];
		buybill = f[6];
		buybillmanage = f[7];
		buyback = f[8];
		buybackmanage = f[9];
		pandian = f[10];
		pandianmanage = f[11];
		stockquery = f[12];
		settleaccount = f[13];
		payment = f[14];
		paymentbills = f[15];
		dayshouzhi = f[16];
		moneywaterreport = f[17];
		buyreport = f[18];
		profitreport = f[19];
		pos_salereport = f[20];
		pos_jinyingzhuangkuang = f[21];
		pos_yejireport = f[22];
		pos_shouyingreport = f[23];
		systembaseinfo = f[24];
		pospaytype = f[25];
		poswork = f[26];
	}
}
