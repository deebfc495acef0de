/*
 * Tests the report screens on the bills the class comment lists. Each test logs in; open starts a
 * report and waits for its query. Assertions then match figures as substrings of the screen's
 * texts or of the chart's points. Figures that depend on the date are worked out from today, so
 * they hold on the first of a month and in January.
 */
package com.drariza.mpcharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.widget.PopupMenu;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.DataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;
import java.util.Locale;

/**
 * The reports behind the licence check, on the seed's bills. Today's POS bills P0001-P0005 take
 * 31.80 in four sales and give 2.00 back in one refund, at a cost of 17.00 net; P0006 (6.00, cost
 * 3.00) is yesterday, P0007 (17.50, cost 10.00) and P0008 (24.00, cost 14.00) in past months.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
	/**
	 * TODAY is fixed when the class loads, in yyyy-MM-dd form.
	 */
	private static final String TODAY = LocalDate.now().toString();

	@Before
	public void login() {
		Session.login(Session.OWNER);
	}

	private static <T extends Activity> T open(Class<T> type) {
		T activity = Screens.open(type);
		waitForQuery();
		return activity;
	}

	// the query runs while its progress dialog shows
	private static void waitForQuery() {
		Session.idle(); // a dialog button's click runs on the looper: the query's wait dialog shows then
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog is captured once, after idle; if none was ever shown, the wait ends at once.
		Session.waitFor(() -> dialog == null || !dialog.isShowing());
	}

	// every text of the screen in order, each followed by |
	private static String texts(Activity activity) {
		return Screens.texts(activity.getWindow().getDecorView());
	}

	// each x label with the values of the data sets there
	private static String chart(Activity activity, int id) {
		BarLineChartBase<?> chart = activity.findViewById(id);
		StringBuilder points = new StringBuilder();
		// x runs over the first data set's entries and every set is read at the same x, so all
		// sets need at least that many entries.
		for (int x = 0; x < chart.getData().getDataSets().get(0).getEntries().size(); x++) {
			points.append(chart.getXAxis().getValueFormatter().getFormattedValue(x));
			for (DataSet set : chart.getData().getDataSets())
				points.append(String.format(Locale.US, " %.2f", set.getEntries().get(x).getY()));
			points.append(",");
		}
		return points.toString();
	}

	@Test
	public void posDayReportGivesTodaysFiguresPerBill() {
		Activity day = open(POSJinYinZhuangKuangFormDay.class);

		// Sales of 31.80 less the 2.00 refund is 29.80, and cost 17.00 leaves 12.80. Four sales
		// less one refund is 3 bills, so 29.80 / 3 = 9.93, 12.80 / 3 = 4.27 and 12.80 / 29.80 =
		// 42.95%.
		assertTrue(texts(day).contains("日期\n[" + TODAY + "]|销售总额|29.80元|销售毛利|12.80元|销售单数|3|"
				+ "单均销售额|9.93元|单均毛利|4.27元|毛利率|42.95%|"));
	}

	@Test
	public void posMonthReportGivesADayAPointAndPerDayAverages() {
		YearMonth month = YearMonth.now();
		boolean withYesterday = LocalDate.now().getDayOfMonth() > 1; // P0006
		// On the first of the month P0006 falls in last month; on other days it adds 6.00 to the
		// total, 3.00 to the profit and one bill.
		float total = withYesterday ? 35.8f : 29.8f;
		float profit = withYesterday ? 15.8f : 12.8f;

		Activity report = open(POSJinYinZhuangKuangFormMonth.class);

		assertTrue(texts(report).contains(String.format(Locale.US, "月份\n[%d年%02d月]|", month.getYear(),
				month.getMonthValue())));
		assertTrue(texts(report).contains(String.format(Locale.US, "%s元|销售毛利|%s元|销售单数|%d|日均销售额|%s元|"
				+ "日均毛利|%s元|", GlobalVar.getF2(total), GlobalVar.getF2(profit), withYesterday ? 4 : 3,
				GlobalVar.getF2(total / month.lengthOfMonth()), GlobalVar.getF2(profit / month.lengthOfMonth()))));
		String[] points = chart(report, R.id.line_chart).split(",");
		assertEquals(month.lengthOfMonth(), points.length);
		// Points are indexed by day minus 1, and today's point holds 29.80 and 12.80.
		assertEquals(TODAY.substring(8) + "日 29.80 12.80", points[LocalDate.now().getDayOfMonth() - 1]);

		shadowOf(report).clickMenuItem(R.id.choosereports_item);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		YearMonth last = month.minusMonths(1); // P0007
		// updateDate counts months from 0, hence the minus 1.
		picker.updateDate(last.getYear(), last.getMonthValue() - 1, 1);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitForQuery();

		assertTrue(texts(report).contains(String.format(Locale.US, "[%d年%02d月]|销售总额|%s元|", last.getYear(),
				last.getMonthValue(), withYesterday ? "17.50" : "23.50")));
	}

	@Test
	public void posYearReportGivesTheYearsMonthsTotalAndMargin() {
		LocalDate today = LocalDate.now();
		LocalDate[] past = { today.minusDays(1), today.withDayOfMonth(1).minusMonths(1).plusDays(9),
				today.withDayOfMonth(1).minusMonths(2).plusDays(14) }; // P0006, P0007, P0008
		float[] money = { 6, 17.5f, 24 };
		float[] cost = { 3, 10, 14 };
		float total = 29.8f;
		float profit = 12.8f;
		for (int i = 0; i < past.length; i++) {
			// Only bills of this year count. With all three inside, the total is 29.8 + 6 + 17.5 +
			// 24 = 77.3 and the profit 12.8 + 3 + 7.5 + 10 = 33.3, a margin of 33.3 * 100 / 77.3 =
			// 43.08.
			if (past[i].getYear() == today.getYear()) {
				total += money[i];
				profit += money[i] - cost[i];
			}
		}

		Activity year = open(POSJinYinZhuangKuangFormYear.class);

		String texts = texts(year);
		assertTrue(texts.contains("年份\n[" + today.getYear() + "年]|销售总额|" + GlobalVar.getF2(total) + "元|"));
		assertTrue(texts.contains("毛利率|" + GlobalVar.getF2(profit * 100 / total) + "%|"));
		String[] points = chart(year, R.id.line_chart).split(",");
		assertEquals(12, points.length);
		assertTrue(points[0].startsWith("01月 "));

		shadowOf(year).clickMenuItem(R.id.choosereports_item);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // last year
		waitForQuery();

		total = 0;
		// Last year holds only past bills from an earlier year, so from March to December this
		// total is 0.00.
		for (int i = 0; i < past.length; i++)
			total += past[i].getYear() < today.getYear() ? money[i] : 0;
		assertTrue(texts(year).contains("年份\n[" + (today.getYear() - 1) + "年]|销售总额|" + GlobalVar.getF2(total) + "元|"));
	}

	@Test
	public void failedQueryClearsTheFiguresAndSaysSo() {
		GlobalVar.current_phone = "13000000000"; // no such account: the server answers error

		Activity year = open(POSJinYinZhuangKuangFormYear.class);

		// On a failed query the figures read 0.00 without the 元 unit, and the chart has no data.
		assertTrue(texts(year).contains("销售总额|0.00|销售毛利|0.00|"));
		assertEquals(null, ((BarLineChartBase<?>) year.findViewById(R.id.line_chart)).getData());
		assertEquals("查询失败?", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sliderTabsShowTheChosenTabsPage() {
		Activity tabs = Screens.open(SliderTabActivity.class);
		Session.idle();
		assertTrue(texts(tabs).startsWith("头条|娱乐|体育|"));
		assertTrue(texts(tabs).contains("|CCC|这是Fragment-0|"));

		// Choosing tab 3 replaces page 0 with page 3 below the same CCC text.
		Screens.tab(tabs, R.id.ll_slidetabs, 3);

		assertTrue(texts(tabs).contains("|CCC|这是Fragment-3|"));
	}

	@Test
	public void tabbedScreensComeBackAfterRotation() {
		for (Class<? extends Activity> type : List.of(POSWorkerShouyinForm.class, POSWorkerYejiForm.class,
				WorkerYejiForm.class, SliderTabActivity.class)) {
			// setup takes each screen through create, start and resume; recreate then runs it
			// through a configuration change, and the texts must match before and after.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
			waitForQuery();
			String shown = Screens.texts(screen.get().findViewById(android.R.id.content));

			screen.recreate(); // the fragment manager re-creates the tab pages
			waitForQuery();

			assertEquals(shown, Screens.texts(screen.get().findViewById(android.R.id.content)));
		}
	}

	@Test
	public void rangeMenuQueriesYesterday() {
		Activity report = open(POSSaleTongjiForm.class);

		shadowOf(report).clickMenuItem(R.id.choosereports_item);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.query_yesterday));
		waitForQuery();

		// only P0006: three G0001 at 2.00, cost 1.00
		String yesterday = LocalDate.now().minusDays(1).toString();
		// The yesterday range spans the whole day, from 00:00:00 to 23:59:59.
		assertTrue(texts(report).contains("昨日\n[" + yesterday + " 00:00:00 至 " + yesterday + " 23:59:59]|"));
		assertTrue(texts(report).contains("|1|G0001|6901234500011|矿泉水|550ml|瓶|3.0|6.0|0.0|0.0|3.0|6.0|2|3|50|100|合计|"));
	}

	@Test
	public void posSaleReportByGoodsAndByDate() {
		Activity report = open(POSSaleTongjiForm.class);

		// P0001's G0001 comes back in P0003; P0005 sells two G0002 at 90%
		assertTrue(texts(report).contains("|1|G0001|6901234500011|矿泉水|550ml|瓶|1.0|2.0|1.0|2.0|0.0|0.0|0|0|0|0|"
				+ "2|G0002|6901234500028|可乐|330ml|瓶|3.0|9.8|0.0|0.0|3.0|9.8|3.27|3.8|38.78|93.33|"));
		Screens.tab(report, R.id.segmentControlView, 1);
		// By date, today's row repeats the day report: 4 sales of 31.8, 1 refund of 2.0 and 3
		// bills of 29.8.
		assertTrue(texts(report).contains("|1|" + TODAY + "|4|31.8|1|2.0|3|29.8|9.93|12.8|42.95|合计|"));
	}

	@Test
	public void posWorkerYejiGivesABarGroupAndATabASalesperson() {
		Activity report = open(POSWorkerYejiForm.class);

		// 王小明 sold P0001, P0002, P0005 and refunded P0003; the owner sold P0004
		assertEquals("王小明 21.80 8.80,管理员 8.00 4.00,", chart(report, R.id.bar_chart));
		// Three sales less one refund give 2 bills.
		assertTrue(texts(report).contains("|员工名称|王小明|销售笔数|2|销售额(元)|21.80|销售毛利(元)|8.80|折扣额(元)|0.70|"));
		Screens.tab(report, R.id.ll_slidetabs, 1);
		assertTrue(texts(report).contains("|员工名称|管理员|销售笔数|1|销售额(元)|8.00|销售毛利(元)|4.00|折扣额(元)|0.00|"
				+ "优惠额(元)|0.50|"));
	}

	@Test
	public void posWorkerShouyinGivesACashiersTakingsByPayType() {
		Activity report = open(POSWorkerShouyinForm.class);

		// The sales total of 19.50 is the 17.50 taken plus the 2.00 refunded, over 2 takings and 1
		// refund.
		assertTrue(texts(report).contains("|收银员|王小明|销售笔数|3|销售总金额(元)|19.50|收银笔数|2|收银总金额(元)|17.50|"
				+ "退货笔数|1|退货总金额(元)|2.00|现金支付(元)|3.50|扫码支付(元)|12.00|会员支付(元)|0.00|美团（元）|0.00|"
				+ "饿了么（元）|0.00|"));
		Screens.tab(report, R.id.ll_slidetabs, 1);
		// P0004 on a member card, P0005 by 美团 (pay type 30)
		assertTrue(texts(report).contains("|收银员|管理员|销售笔数|2|销售总金额(元)|14.30|"));
		assertTrue(texts(report).contains("|会员支付(元)|8.00|美团（元）|6.30|饿了么（元）|0.00|"));
	}

	@Test
	public void buyReportByGoodsAndBySupplierWithReturnsTakenOff() {
		Activity report = open(BuyTongjiForm.class);

		// JH0001 buys 48 G0001 and 24 G0002 from V001, JT0001 returns 5 G0003 to it
		assertTrue(texts(report).contains("|实进单数：|0|实进金额：|￥77.5|进货单数：|1|进货金额：|￥95.0|进货退货单数：|1|"
				+ "进货退货金额：|￥17.5|"));
		assertTrue(texts(report).contains("|3|G0003|6901234500035|薯片|70g|袋|-5.0|-17.5|3.5|合计||||||67.0|78.5|1.17|"));
		Screens.tab(report, R.id.segmentControlView, 1);
		assertTrue(texts(report).contains("|1|V001|华东食品批发|0|77.5|1.0|合计|"));
	}

	@Test
	public void saleReportByCustomerLeavesOutTheVoidedBill() {
		Activity report = open(SaleTongjiForm.class);

		// XS0003 is voided; XT0001 returns one G0001 of K001's XS0001
		assertTrue(texts(report).contains("|实销单数：|1|实销金额：|￥67.0|销售单数：|2|销售金额：|￥69.0|"));
		Screens.tab(report, R.id.segmentControlView, 1);
		assertTrue(texts(report).contains("|1|K001|张三|0|8.0|3.5|0.0|0.0|2|K002|李四商行|1|59.0|11|3.12|0.28|"
				+ "合计|||1|67.0|14.5|3.12|0.28|"));
	}

	@Test
	public void workerYejiGivesTheRebatesDiscountOfTheGoodsMoney() {
		Activity report = open(WorkerYejiForm.class);

		assertEquals("王小明 8.00 3.50,管理员 59.00 11.00,", chart(report, R.id.bar_chart));
		Screens.tab(report, R.id.ll_slidetabs, 1);
		// XS0002: 62.40 of goods at 95% is 3.12 off, then 0.28 youhui
		assertTrue(texts(report).contains("|员工名称|管理员|销售笔数|1|销售额(元)|59.00|销售毛利(元)|11.00|退货额(元)|0.00|"
				+ "折扣额(元)|3.12|优惠额(元)|0.28|"));
	}

	@Test
	public void profitReportGivesTodaysFiguresAndPrintsThem() throws Exception {
		InputStream printer = Screens.printer();
		Activity profit = open(ProfitForm.class);

		// sales 4.50 + 11.00 - 1.00 returned; PD0001 counts G0001 2 under (cost 1.00) and G0004 1
		// over (cost 4.00); POS as in the day report
		assertTrue(texts(profit).contains("|收入类|79.30|销售毛利|14.50|日常收入|50.00|盘盈|2.00|POS销售毛利|12.80|"
				+ "支出类|30.00|日常支出|30.00|盘亏|0.00|利润合计|49.30|"));

		profit.findViewById(R.id.tv_printreports).performClick();

		// printed is given the last line expected, the total padded to a fixed width.
		String printed = Screens.printed(printer, "利润合计                   49.30\n");
		assertTrue(printed.contains("利润报表\n"));
		assertTrue(printed.contains("今日\n[" + TODAY + " 00:00:00 至 " + TODAY + " 23:59:59]\n"));
		assertTrue(printed.contains("\n[收入类]                   79.30\n销售毛利                   14.50\n"));
		assertTrue(printed.contains("\n盘亏                        0.00\n利润合计                   49.30\n"));
	}
}
