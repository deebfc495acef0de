/*
 * Opens YtMainActivity after Session.login on a freshly restored seed, as the owner or as a
 * cashier. The tests check the title, today's POS summary, which grid entries a staff member's
 * power enables, and that each grid tile, popup menu item and printer broadcast starts the
 * expected activity. entry() finds a grid tile by its label, and opened() takes the next started
 * activity's class name. tearDown stops the jabber connection that login sets in GlobalVar, so it
 * does not carry into the next test.
 */
package com.drariza.cnetshopcashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.drariza.base.GoodsManage;
import com.drariza.base.GoodsStocks;
import com.drariza.base.GoodsTypeActivity;
import com.drariza.base.SupplierManage;
import com.drariza.base.UnitActivity;
import com.drariza.base.WorkersManage;
import com.drariza.business.BuyBack;
import com.drariza.business.BuyBacksForm;
import com.drariza.business.BuyBillsForm;
import com.drariza.business.BuyForm;
import com.drariza.business.PandianBillsForm;
import com.drariza.business.PandianForm;
import com.drariza.finance.AccountWaterForm;
import com.drariza.finance.DailyShouzhiForm;
import com.drariza.finance.PaymentBillsForm;
import com.drariza.finance.PaymentForm;
import com.drariza.finance.SettleAccountsForm;
import com.drariza.hy.HuiyuanManage;
import com.drariza.manager.MessageActivity;
import com.drariza.manager.PosPayTypeActivity;
import com.drariza.manager.RenewActivity;
import com.drariza.manager.SettingActivity;
import com.drariza.mpcharts.BuyTongjiForm;
import com.drariza.mpcharts.POSJinYinZhuangKuangFormDay;
import com.drariza.mpcharts.POSJinYinZhuangKuangFormMonth;
import com.drariza.mpcharts.POSJinYinZhuangKuangFormYear;
import com.drariza.mpcharts.POSSaleTongjiForm;
import com.drariza.mpcharts.POSWorkerShouyinForm;
import com.drariza.mpcharts.POSWorkerYejiForm;
import com.drariza.mpcharts.ProfitForm;
import com.drariza.pos.PosForm;
import com.drariza.print.BluePrinterActivity;
import com.drariza.print.LocalPrinterConnect;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;
import com.drariza.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;

/** The main screen behind the licence check: the seed shop logged in as LogoActivity's sync does. */
@RunWith(RobolectricTestRunner.class)
public class YtMainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		GlobalVar.jabberserver.destoryJabber();
	}

	private YtMainActivity open(String phone) throws Exception {
		// Restores the seed first so that records changed by earlier tests cannot alter the totals
		// asserted here.
		Session.restoreSeed();
		assertEquals("success", Session.login(phone));
		return Screens.open(YtMainActivity.class);
	}

	/** The grid entry of that label, as GridControlView shows it. */
	private static View entry(View grid, String label) {
		ViewGroup rows = (ViewGroup) grid;
		// The loop starts at child 1, so child 0 of the grid is never searched; each later child
		// is a row of tiles.
		for (int r = 1; r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) {
				View item = row.getChildAt(i);
				// A tile is a ViewGroup whose second child is its label TextView; any other kind
				// of child in a row is skipped.
				if (item instanceof ViewGroup && label.equals(((TextView) ((ViewGroup) item).getChildAt(1)).getText().toString())) {
					return item;
				}
			}
		}
		// Names the missing label, so a renamed tile fails with a clear message rather than a
		// null.
		throw new AssertionError("no entry " + label);
	}

	private static String opened(YtMainActivity main) {
		// getNextStartedActivity removes the intent it returns, so each call sees only starts
		// since the previous call, and null means nothing opened.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void ownerSeesTodaysPosSummaryWithRefundsSubtracted() throws Exception {
		YtMainActivity main = open(Session.OWNER);
		assertEquals("店铺收银：阳光便利店", main.getTitle().toString());
		assertEquals("当前登录:管理员[13800000000]", main.getActionBar().getSubtitle().toString());
		TextView maoli = main.findViewById(R.id.tv_main_maoli);
		Session.waitFor(() -> maoli.getText().length() > 0);
		// today: P0001 5.5 (cost 3), P0002 12 (7), P0004 8 (4), P0005 6.3 (4); refund P0003 2 (1)
		assertEquals("今日POS销售毛利(元)\n12.8", maoli.getText().toString());
		assertEquals("POS销售额(元)\n29.8", ((TextView) main.findViewById(R.id.tv_main_money)).getText().toString());
		assertEquals("POS销售笔数\n3", ((TextView) main.findViewById(R.id.tv_main_billcounts)).getText().toString());
	}

	@Test
	public void staffSeesOnlyTheEntriesTheirPowerAllows() throws Exception {
		YtMainActivity main = open(Session.CASHIER);
		// The cashier does not get the summary panel that the owner sees.
		assertEquals(View.GONE, main.findViewById(R.id.ll_toast).getVisibility());
		assertEquals("当前登录:王小明[13900000001]", main.getActionBar().getSubtitle().toString());
		View grid0 = main.findViewById(R.id.gridControlView0);
		// The tile is disabled, and the click below must open nothing.
		assertFalse(entry(grid0, "供应商管理").isEnabled());
		entry(grid0, "供应商管理").performClick();
		assertNull(opened(main));
		entry(grid0, "会员").performClick();
		assertEquals(HuiyuanManage.class.getName(), opened(main));
		assertFalse(entry(main.findViewById(R.id.gridControlView6), "系统设置").isEnabled());
	}

	@Test
	public void everyGridEntryOpensItsScreen() throws Exception {
		YtMainActivity main = open(Session.OWNER);
		// Each row lists a grid id, a tile label and the activity that the tile must open.
		Object[][] entries = {
				{R.id.gridControlView0, "商品管理", GoodsManage.class}, {R.id.gridControlView0, "商品分类", GoodsTypeActivity.class},
				{R.id.gridControlView0, "供应商管理", SupplierManage.class}, {R.id.gridControlView0, "单位", UnitActivity.class},
				{R.id.gridControlView0, "员工管理", WorkersManage.class}, {R.id.gridControlView0, "会员", HuiyuanManage.class},
				{R.id.gridControlView1, "进货单", BuyForm.class}, {R.id.gridControlView1, "进货退货单", BuyBack.class},
				{R.id.gridControlView1, "盘点单", PandianForm.class}, {R.id.gridControlView1, "进货单管理", BuyBillsForm.class},
				{R.id.gridControlView1, "进货退货单管理", BuyBacksForm.class},
				{R.id.gridControlView1, "盘点单管理", PandianBillsForm.class}, {R.id.gridControlView1, "库存查询", GoodsStocks.class},
				{R.id.gridControlView2, "结算账户", SettleAccountsForm.class}, {R.id.gridControlView2, "付款单", PaymentForm.class},
				{R.id.gridControlView2, "收支管理", DailyShouzhiForm.class}, {R.id.gridControlView2, "供应商应付款", PaymentBillsForm.class},
				{R.id.gridControlView2, "资金流水", AccountWaterForm.class},
				{R.id.gridControlView4, "进货报表", BuyTongjiForm.class}, {R.id.gridControlView4, "利润报表", ProfitForm.class},
				{R.id.gridControlView4, "POS销售报表", POSSaleTongjiForm.class},
				{R.id.gridControlView4, "POS业绩报表", POSWorkerYejiForm.class},
				{R.id.gridControlView4, "POS收银报表", POSWorkerShouyinForm.class},
				{R.id.gridControlView5, "POS收银", PosForm.class},
				{R.id.gridControlView6, "系统设置", SettingActivity.class},
				{R.id.gridControlView6, "前台收银支付方式", PosPayTypeActivity.class}};
		for (Object[] e : entries) {
			entry(main.findViewById((Integer) e[0]), (String) e[1]).performClick();
			// The label is the assertion message, so a failure names the tile.
			assertEquals((String) e[1], ((Class<?>) e[2]).getName(), opened(main));
		}
		// Password management stays disabled even for the owner.
		assertFalse(entry(main.findViewById(R.id.gridControlView6), "密码管理").isEnabled());

		entry(main.findViewById(R.id.gridControlView0), "标签打印").performClick();
		// Label printing shows a message dialog instead of opening a screen.
		assertEquals("标签暂时只能用电脑版打印!", Screens.message());

		Class<?>[] reports = {POSJinYinZhuangKuangFormDay.class, POSJinYinZhuangKuangFormMonth.class,
				POSJinYinZhuangKuangFormYear.class};
		for (int i = 0; i < reports.length; i++) {
			// This tile opens a chooser; choices 0, 1 and 2 open the day, month and year reports,
			// so it is clicked again for each choice.
			entry(main.findViewById(R.id.gridControlView4), "POS经营状况").performClick();
			Screens.choose(i);
			assertEquals(reports[i].getName(), opened(main));
		}
	}

	@Test
	public void thePopupMenuOpensItsScreensAndLogsOut() throws Exception {
		YtMainActivity main = open(Session.OWNER);
		Class<?>[] screens = {BluePrinterActivity.class, RenewActivity.class, MessageActivity.class};
		// Menu item ids 0 to 2 open the three screens in this order; id 3 opens the
		// customer-service dialog and id 100 logs out.
		for (int id = 0; id < screens.length; id++) {
			PopupMenu popup = popup(main);
			shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
			assertEquals(screens[id].getName(), opened(main));
		}
		PopupMenu help = popup(main);
		shadowOf(help).getOnMenuItemClickListener().onMenuItemClick(help.getMenu().findItem(3));
		assertTrue(String.valueOf(shadowOf(Screens.dialog()).getTitle()).startsWith("联系客服"));
		PopupMenu popup = popup(main);
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(100));
		// Confirms the logout; the result set here is the one LogoActivity's logout test feeds
		// back.
		Screens.ok(null);
		assertEquals(2, shadowOf(main).getResultCode());
		assertTrue(shadowOf(main).getResultIntent().getBooleanExtra("clearpass", false));
		assertTrue(main.isFinishing());
	}

	private static PopupMenu popup(YtMainActivity main) {
		// Selecting the settings action item shows the popup, and the latest popup is the one just
		// shown.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.setting_item));
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	@Test
	public void thePrinterBroadcastOpensThePrinterSettingsOrTheConnectScreen() throws Exception {
		YtMainActivity main = open(Session.OWNER);
		// No printer address is saved yet, so the broadcast opens the Bluetooth printer settings.
		app.sendBroadcast(new Intent("com.drariza.broadcast.msg.tryconnectprinter"));
		// peekNextStartedActivity leaves the intent in place, so opened() can still take it.
		Session.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(BluePrinterActivity.class.getName(), opened(main));

		// With an address saved and the adapter enabled, the same broadcast opens the connect
		// screen instead.
		new PreferenceUtils(app).saveBlutToothAddress("00:11:22:33:44:55");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		app.sendBroadcast(new Intent("com.drariza.broadcast.msg.tryconnectprinter"));
		Session.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(LocalPrinterConnect.class.getName(), opened(main));
	}
}
