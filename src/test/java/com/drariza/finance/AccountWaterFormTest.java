package com.drariza.finance;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountWaterFormTest {
	@Test
	public void listsTodaysBillOfEveryKindInItsColumn() {
		Session.login(Session.OWNER);
		// as the grid "资金流水" sends it
		LinearLayout table = Screens.open(AccountWaterForm.class).findViewById(R.id.ll_tablecontent);
		Session.waitFor(() -> table.getChildCount() > 4);
		List<List<String>> rows = rows(table);
		String today = GlobalVar.getCurrentDt(0);

		// bill or object, project, account, in, out
		assertRow(rows, "XS0001", "销售收入", "现金", "10.00", "0.00");
		assertRow(rows, "XT0001", "销售退货", "现金", "0.00", "2.00");
		assertRow(rows, "JH0001", "进货支出", "银行卡", "0.00", "95.00");
		assertRow(rows, "JT0001", "进货退货", "现金", "17.50", "0.00");
		assertRow(rows, "SK0001", "收回欠款", "银行卡", "9.00", "0.00");
		assertRow(rows, "陈会员", "会员充值", "现金", "200.00", "0.00");
		assertRow(rows, "P0003", "POS退货", "现金", "0.00", "2.00");
		// model 1, a mini-program bill, is a sale
		assertRow(rows, "P0004", "POS销售", "现金", "8.00", "0.00");
		assertRow(rows, "日常收入-废品回收", "日常收入-废品回收", "现金", "50.00", "0.00");
		assertRow(rows, "日常支出-员工餐", "日常支出-员工餐", "现金", "0.00", "30.00");
		// FK0001 pays V002 from the cash account; its amount is what the bills screen test leaves
		List<String> payment = row(rows, "FK0001");
		assertEquals(List.of("支出欠款", "现金", "0.00"), payment.subList(4, 7));
		// voided XS0003 and last month's bills are left out
		assertEquals(null, row(rows, "XS0003"));
		assertEquals(null, row(rows, "XS0004"));
		assertEquals(today, row(rows, "XS0001").get(1));
	}

	/** The rows of the table, each as its cells; the rules under rows left out. */
	private static List<List<String>> rows(ViewGroup table) {
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; i < table.getChildCount(); i++) {
			if (table.getChildAt(i) instanceof ViewGroup)
				rows.add(Screens.cells(table.getChildAt(i)));
		}
		return rows;
	}

	private static List<String> row(List<List<String>> rows, String key) {
		for (List<String> row : rows)
			if (row.get(2).equals(key) || row.get(3).equals(key) || row.get(4).equals(key))
				return row;
		return null;
	}

	private static void assertRow(List<List<String>> rows, String key, String project, String account, String in,
			String out) {
		List<String> row = row(rows, key);
		assertEquals(key, List.of(project, account, in, out), row.subList(4, 8));
	}
}
