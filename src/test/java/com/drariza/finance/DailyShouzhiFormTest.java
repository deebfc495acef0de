/*
 * Opens DailyShouzhiForm as the owner and waits for its table, then tests adding and deleting an
 * income entry through AddShouZhiForm, printing the table to Screens.printer, and adding, renaming
 * and deleting projects in ShouZhiProjectActivity. Two tests hold the server's project query with
 * HeldNotepadPage to check screen behaviour while the projects reload. The entries are also read
 * back through PublicQuery, so both the screen and the stored data are checked. After each test,
 * overrides are cleared and the jabber connection from login is stopped.
 */
package com.drariza.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.query.PublicQuery;
import com.drariza.structs.ShouZhiWater;
import com.drariza.structs.ShouzhiItem;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import shopserver.NotepadPage;
import shopserver.Page;
import shopserver.Request;

@RunWith(RobolectricTestRunner.class)
public class DailyShouzhiFormTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private DailyShouzhiForm screen;
	private LinearLayout table;

	@Before
	public void openAsTheGridDoes() {
		Session.login(Session.OWNER);
		screen = Screens.open(DailyShouzhiForm.class);
		table = screen.findViewById(R.id.ll_tablecontent);
		// Every test starts only after the table has more than two children.
		Session.waitFor(() -> table.getChildCount() > 2);
	}

	@After
	public void tearDown() {
		Page.overrides.clear();
		GlobalVar.jabberserver.destoryJabber();
	}

	/** The projects' page, holding its answer to the project query until held is counted down once more. */
	public static class HeldNotepadPage extends NotepadPage {
		/**
		 * The server thread's countDown lowers the count to 1, which tells the test that the query
		 * has arrived; the test's own countDown then releases the reply.
		 */
		final CountDownLatch held = new CountDownLatch(2);

		@Override
		public String query_inout_types(Request r) throws Exception {
			held.countDown();
			// The 30 s limit keeps a test that never releases the latch from blocking the server
			// thread forever.
			held.await(30, TimeUnit.SECONDS);
			return super.query_inout_types(r);
		}
	}

	private static CountDownLatch holdProjects() {
		HeldNotepadPage page = new HeldNotepadPage();
		Page.overrides.put("notepad-page", page);
		return page.held;
	}

	private static List<ShouZhiWater> thisMonth() {
		List<ShouZhiWater> waters = new ArrayList<>();
		String today = GlobalVar.getCurrentDt(0);
		// The first eight characters of today's date followed by 01 give the first day of the
		// month, so the query covers the whole current month.
		assertTrue(PublicQuery.getShouZhiWatersByDt(today.substring(0, 8) + "01 00:00:00", today + " 23:59:59", waters));
		return waters;
	}

	private static ShouZhiWater find(List<ShouZhiWater> waters, int id) {
		for (ShouZhiWater water : waters)
			if (water.id == id)
				return water;
		return null;
	}

	@Test
	public void anEntryAddedIsStoredAndShownAndDeletedGoes() {
		screen.findViewById(R.id.bt_add).performClick();
		AddShouZhiForm add = Screens.openStarted(screen, AddShouZhiForm.class);
		assertEquals("新增收入", add.getTitle().toString());
		Spinner projects = add.findViewById(R.id.sp_subject);
		Session.waitFor(() -> projects.getAdapter() != null);
		// Spinner position 1 is stored as project 2, as the stored entry shows below.
		projects.setSelection(1);
		((EditText) add.findViewById(R.id.edit_money)).setText("12.5");
		((EditText) add.findViewById(R.id.edit_info)).setText("卖纸板");
		shadowOf(add).clickMenuItem(R.id.done_item);
		Session.waitFor(add::isFinishing);
		// The add screen ends with code 4097 and returns the new entry, which is passed back to
		// the table screen below.
		assertEquals(4097, shadowOf(add).getResultCode());
		ShouZhiWater added = (ShouZhiWater) shadowOf(add).getResultIntent().getSerializableExtra("wateritem");

		ShouZhiWater stored = find(thisMonth(), added.id);
		assertEquals(12.5f, stored.money, 0);
		assertEquals(2, stored.project);
		assertEquals("卖纸板", stored.info);
		// Robolectric does not deliver activity results by itself, so the add screen's result is
		// passed back by hand.
		shadowOf(screen).receiveResult(shadowOf(screen).peekNextStartedActivity(), 4097,
				shadowOf(add).getResultIntent());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("2", "废品回收", "12.5", "现金", added.waterdt, "卖纸板"),
				Screens.cells(table.findViewById(added.id)));
		// The second-to-last child is the total row: the seed's 50 plus the new 12.5 gives 62.5.
		assertEquals(List.of("合计", "", "62.5", "", "", ""), Screens.cells(table.getChildAt(table.getChildCount() - 2)));

		table.findViewById(added.id).performClick();
		// Choice 0 on the tapped row is delete, confirmed by the OK that follows.
		Screens.choose(0);
		Screens.ok(null);
		Session.waitFor(() -> table.findViewById(added.id) == null);
		assertEquals(null, find(thisMonth(), added.id));
	}

	@Test
	public void printsTheTableShown() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		InputStream sink = Screens.printer();

		screen.findViewById(R.id.bt_print).performClick();
		String today = GlobalVar.getCurrentDt(0);
		// The table body that must be printed: the seed's single 50.0 entry and a total of 50.
		String printed = Screens.printed(sink, "1 废品回收 50.0 现金 " + today + " 10:00:00 纸箱\n合计 50\n");
		assertTrue(printed, printed.contains("日常收入"));
		assertTrue(printed, printed.contains("[" + today.substring(0, 8) + "01 00:00:00 至 " + today + " 23:59:59]"));
		assertTrue(printed, printed.contains("序号 收入项目 金额(元) 结算账户 业务日期 备注\n"));
	}

	@Test
	public void incomeProjectAddedRenamedAndDeleted() {
		screen.findViewById(R.id.button).performClick();
		ShouZhiProjectActivity projects = Screens.openStarted(screen, ShouZhiProjectActivity.class);
		ListView incomes = projects.findViewById(R.id.listview1);
		Session.waitFor(() -> incomes.getAdapter() != null);
		// The seed has two income projects.
		assertEquals(2, incomes.getCount());

		projects.findViewById(R.id.bt_add1).performClick();
		Screens.ok("利息");
		Session.waitFor(() -> incomes.getCount() == 3);

		// Position 2 is the project just added; action 0 renames it and, below, action 1 deletes
		// it.
		Screens.pick(incomes, 2, 0);
		Screens.ok("存款利息");
		Session.waitFor(() -> "存款利息".equals(incomes.getItemAtPosition(2)));
		List<ShouzhiItem> in = new ArrayList<>();
		assertTrue(PublicQuery.getInOutProjects(in, new ArrayList<>()));
		assertEquals("存款利息", in.get(2).name);

		Screens.pick(incomes, 2, 1);
		Screens.ok(null);
		Session.waitFor(() -> incomes.getCount() == 2);
		assertTrue(PublicQuery.getInOutProjects(in, new ArrayList<>()));
		assertEquals(2, in.size());

		projects.onBackPressed();
		// Back ends the project screen with 4099, the code the table screen receives to reload its
		// projects.
		assertEquals(4099, shadowOf(projects).getResultCode());
		assertTrue(projects.isFinishing());
	}

	@Test
	public void aProjectTappedWhileProjectsReloadFiltersTheTable() {
		CountDownLatch held = holdProjects();
		screen.findViewById(R.id.button).performClick();
		// Passing back 4099 starts the project reload, which the held page keeps waiting.
		shadowOf(screen).receiveResult(shadowOf(screen).peekNextStartedActivity(), 4099, new Intent());
		Session.waitFor(() -> held.getCount() == 1);
		RadioGroup projects = screen.findViewById(R.id.rg_projects);
		// Checking button 2 while the reload is held filters the table to that project's rows.
		projects.check(2);
		assertEquals("废品回收", Screens.cells(table.getChildAt(2)).get(1));
		held.countDown();
		// Once the held reply arrives, the project buttons are rebuilt and the checked id becomes
		// 0.
		Session.waitFor(() -> projects.getCheckedRadioButtonId() == 0);
	}

	@Test
	public void doneBeforeTheProjectsShowAsksForOne() throws Exception {
		CountDownLatch held = holdProjects();
		screen.findViewById(R.id.bt_add).performClick();
		AddShouZhiForm add = Screens.openStarted(screen, AddShouZhiForm.class);
		Session.waitFor(() -> held.getCount() == 1);
		held.countDown();
		// the projects are read, their spinner not yet filled
		for (int i = 0; i < 3000 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(10);
		shadowOf(add).clickMenuItem(R.id.done_item);
		// With no project selected, done asks for one instead of saving.
		assertEquals("未选择项目，请先添加收支项目!", ShadowToast.getTextOfLatestToast());
		Spinner spinner = add.findViewById(R.id.sp_subject);
		Session.waitFor(() -> spinner.getAdapter() != null);
	}
}
