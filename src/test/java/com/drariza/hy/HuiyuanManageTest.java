/*
 * Each test logs in, opens HuiyuanManage and waits for members in its list. openFromMenu taps a
 * menu item and opens the report screen it started, passing the started intent. todaysStatistics
 * reads the statistics screen's eight totals into one slash-joined string, which the tests compare
 * whole or take apart by position.
 */
package com.drariza.hy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.drariza.cnetshopcashier.R;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Members behind the licence check: HuiyuanManage opened with the Intent of the grid's "会员",
 * its menu opening the reports. The seed's waters of today are HY001's top-up 200, points +10
 * and -5, stored value used 8, redeemed 30 and consumption 8, and HY002's creation points 20
 * (HY002 joined today). Adding a member changes today's figures, so that test runs last.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HuiyuanManageTest {
	private HuiyuanManage manage;

	@Before
	public void openMembers() {
		// Login must answer "success"; otherwise the test stops here instead of at an empty list.
		assertEquals("success", Session.login(Session.OWNER));
		manage = Screens.open(HuiyuanManage.class);
		Session.waitFor(() -> manage.getListAdapter().getCount() > 0);
	}

	private Activity openFromMenu(int itemId) throws Exception {
		shadowOf(manage).clickMenuItem(itemId);
		// getNextStartedActivity takes the intent off Robolectric's queue, so each menu click is
		// matched by exactly one open.
		Intent intent = shadowOf(manage).getNextStartedActivity();
		// The class comes from the intent's component, so one helper opens whichever report the
		// item starts.
		return Screens.open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** The statistics of today as "count/top-up/used/consumption/+points/-points/creation/redeemed". */
	private String todaysStatistics() throws Exception {
		Activity report = openFromMenu(R.id.hy_tongji_item);
		int[] ids = {R.id.tv_hytr_registercounts, R.id.tv_hytr_chongzhiheji, R.id.tv_hytr_usedzhiheji,
				R.id.tv_hytr_paymentmoneysheji, R.id.tv_hytr_jiajifenheji, R.id.tv_hytr_jianjifenheji,
				R.id.tv_hytr_buildjifenheji, R.id.tv_hytr_duihuanjifenheji};
		// Only the first field is waited on; the other seven are read right after it has text.
		Session.waitFor(() -> ((TextView) report.findViewById(ids[0])).length() > 0);
		List<String> values = new ArrayList<>();
		for (int id : ids) {
			values.add(((TextView) report.findViewById(id)).getText().toString());
		}
		return String.join("/", values);
	}

	/** The report's range menu at 自定义日期, its dialog confirmed as it opens: today from 00:00:00 to its stop time. */
	private static void customDatesAsOffered(Activity report) {
		shadowOf(report).clickMenuItem(R.id.choosereports_item);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's listener is called directly with the query_thismydates item, as a tap on it
		// would do.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.query_thismydates));
		// The dialog's dates are left as offered before its positive button is pressed.
		Screens.press(Screens.dialog(), AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void customDatesAsOfferedCoverAllOfToday() throws Exception {
		Activity statistics = openFromMenu(R.id.hy_tongji_item);
		TextView topUps = statistics.findViewById(R.id.tv_hytr_chongzhiheji);
		Session.waitFor(() -> topUps.length() > 0);
		// Emptying the field makes the next wait end on the answer to the custom range, not on the
		// first load's.
		topUps.setText("");
		customDatesAsOffered(statistics);
		Session.waitFor(() -> topUps.length() > 0);
		assertEquals("200.0", topUps.getText().toString());

		Activity waters = openFromMenu(R.id.hy_chongzhi_item);
		customDatesAsOffered(waters);
		TextView total = waters.findViewById(R.id.tv_total);
		Session.waitFor(() -> total.length() > 0);
		// Runs of spaces are collapsed so that column padding does not matter.
		assertEquals("合计: 200 (1笔)", total.getText().toString().replaceAll(" +", " "));
	}

	@Test
	public void statisticsOfTodaySumTheSeedWatersPerKind() throws Exception {
		// The -points total is summed as a positive 5.0, although the water itself lists -5.
		assertEquals("1/200.0/8.0/8.0/10.0/5.0/20.0/30.0", todaysStatistics());
	}

	@Test
	public void waterReportOfEachTypeListsOnlyThatType() throws Exception {
		int[] items = {R.id.hy_chongzhi_item, R.id.hy_xiaofei_item, R.id.hy_jifen_item};
		String[] expected = {"陈会员 充值 200 充值|合计: 200 (1笔)", "陈会员 消费 8|合计: 8 (1笔)",
				"周会员 建会员积分 20|陈会员 加积分 10|陈会员 减积分 -5|陈会员 兑换商品 -30 兑换牙刷|合计: -5 (4笔)"};
		for (int i = 0; i < items.length; i++) {
			Activity report = openFromMenu(items[i]);
			TextView total = report.findViewById(R.id.tv_total);
			Session.waitFor(() -> total.length() > 0);
			LinearLayout rows = report.findViewById(R.id.ll_tablecontent);
			List<String> lines = new ArrayList<>();
			for (int r = 0; r < rows.getChildCount(); r++) {
				// without the date-time of the water
				lines.add(((TextView) rows.getChildAt(r)).getText().toString().substring(19).trim());
			}
			lines.add(total.getText().toString());
			assertEquals(expected[i], String.join("|", lines).replaceAll(" +", " "));
		}
	}

	@Test
	public void withAMemberAddedTheListAndTheNextStatisticsCountIt() throws Exception {
		// members is the count before adding, and the new member is expected at that index, the
		// end of the list.
		int members = manage.getListAdapter().getCount();
		String before = todaysStatistics();

		shadowOf(manage).clickMenuItem(R.id.addtion_item);
		AlertDialog dialog = Screens.dialog();
		((EditText) dialog.findViewById(R.id.et_hyname)).setText("吴会员");
		((EditText) dialog.findViewById(R.id.et_hyphone)).setText("13700000009");
		((EditText) dialog.findViewById(R.id.et_hyjifen)).setText("15");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Session.waitFor(() -> manage.getListAdapter().getCount() == members + 1);

		// The row text is name and phone, then balance 0 and the 15 points entered.
		assertEquals("吴会员  13700000009\n余额: 0  积分: 15", manage.getListAdapter().getItem(members));
		String[] was = before.split("/");
		String[] now = todaysStatistics().split("/");
		assertEquals(Integer.parseInt(was[0]) + 1, Integer.parseInt(now[0]));
		// Index 6 is the creation points: today's 20.0 becomes 35.0 with the new member's 15, just
		// as the count at index 0 goes from 1 to 2.
		assertEquals(Float.parseFloat(was[6]) + 15, Float.parseFloat(now[6]), 0);
	}
}
