/*
 * Turns raw POS bills into per-day totals. For each bill the decoded goods list gives a cost of
 * count times unit cost, and the bill's paid amount, that cost and a count of one are added to the
 * row for its day, which is created the first time that day appears. Rows stay in the order their
 * days first appear.
 */
package com.drariza.mpcharts;

import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.structs.PosBillItem;
import com.drariza.structs.PosItem;

import java.util.ArrayList;
import java.util.List;

public class POSJinYinZhuangKuangUtils {
	
	private static void diejiaOneDayToOnlyList(List<reportDayItem> reportdata, PosBillItem pbilltemp, float costmoneys){ 

		// The first ten characters of the bill time, "yyyy-MM-dd", form the day key.
		String day = pbilltemp.dt.substring(0, 10);
		
		reportDayItem itemfind = null;
		
		
		for (reportDayItem reportitem : reportdata) {
			
			if(reportitem.day.compareTo(day) == 0){
				itemfind = reportitem;
				break;
			}
			
		}// end for
		
		if(itemfind == null){
			
			itemfind = new reportDayItem();
			itemfind.day = day;
			reportdata.add(itemfind);
		}
		
		int model = pbilltemp.model;
		
		// a bill with model -1 is counted negatively
		if(-1 != model){
			// Any model other than -1 counts positively: a model -1 bill paying 50 with cost 30
			// takes one bill, 50 and 30 off its day.
			model = 1;
		}else{
			model = -1;
		}
		
		float paymoney = pbilltemp.paymoney;
		
		itemfind.realbillcounts += model * 1;
		itemfind.realmoneys += model * paymoney;
		itemfind.costmoneys += model * costmoneys;
	}
	
	
	public static List<reportDayItem> jiexiDayListDatas(List<PosBillItem> posbillItems){
		
		List<reportDayItem> reportdata = new ArrayList<reportDayItem>();

		for (PosBillItem posbillItem : posbillItems) {
			
			List<PosItem> goodsList = PlatformFunc.decodeGoodsListFromPosBill(posbillItem.goodslist);
			
			float costmoneys = 0;// 计算销售成本
			
			for (int j=0; j<goodsList.size(); ++j)
			{
				PosItem sldetalitem = goodsList.get(j);
				float thiscostzongjia = sldetalitem.count * sldetalitem.cost;
				costmoneys += thiscostzongjia;
			}// end for j
			
			diejiaOneDayToOnlyList(reportdata, posbillItem, costmoneys);
		}
		
		
		return reportdata;
	}
}
