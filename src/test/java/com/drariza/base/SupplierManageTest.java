/*
 * Logs in and opens the supplier screen through a controller before each test. One test adds,
 * edits and deletes a supplier and compares the next sync's list. The other opens the supplier
 * types from the menu and renames the first type twice, checking the supplier rows after a pause
 * and resume and the server's copy after a fresh login.
 */
package com.drariza.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SupplierManageTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<SupplierManage> controller;
	private SupplierManage screen;

	@Before
	public void open() throws Exception {
		assertEquals("success", Session.login(Session.OWNER));
		// The controller is kept as well as the activity, since a test pauses and resumes this
		// same screen.
		controller = Robolectric.buildActivity(SupplierManage.class, new Intent(app, SupplierManage.class)).setup();
		screen = controller.get();
		Session.waitFor(() -> screen.getListAdapter().getCount() == 2);
	}

	private static String synced() {
		// Each supplier becomes its number, name and type number run together, joined by commas as
		// the assertions show.
		return Session.synced(GlobalVar._supplierItems, s -> s.number + s.name + s.stnumber);
	}

	private static void enter(String name, int type) {
		View form = shadowOf(Screens.dialog()).getView();
		((EditText) form.findViewById(R.id.et_name)).setText(name);
		((Spinner) form.findViewById(R.id.sp_stype)).setSelection(type);
		Screens.ok(null);
	}

	@Test
	public void supplierAddedEditedAndDeletedReachesTheNextSync() throws Exception {
		assertTrue(Screens.item(screen, 0).startsWith("华东食品批发    食品供应商    欠款："));
		shadowOf(screen).clickMenuItem(R.id.addtion_item);
		enter("城南蔬菜", 1);
		Session.waitFor(() -> screen.getListAdapter().getCount() == 3);
		Screens.pick(screen.getListView(), 2, 0);
		// Type selection 2 syncs as S02 and sets the type label that the row shows next.
		enter("城南果蔬", 2);
		Session.waitFor(() -> Screens.item(screen, 2).startsWith("城南果蔬    日用品供应商"));
		// The added supplier took V003, after the two seed ones.
		assertEquals("V001华东食品批发S01,V002日用百货公司S02,V003城南果蔬S02", synced());

		Screens.pick(screen.getListView(), 2, 1);
		Screens.ok(null);
		Session.waitFor(() -> screen.getListAdapter().getCount() == 2);
		assertEquals("V001华东食品批发S01,V002日用百货公司S02", synced());
	}

	@Test
	public void menuOpensSupplierTypesWhoseRenameTheListShows() throws Exception {
		shadowOf(screen).clickMenuItem(1);
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(SuppTypeActivity.class.getName(), started.getComponent().getClassName());
		SuppTypeActivity types = Screens.open(SuppTypeActivity.class, started);
		Screens.pick(types.getListView(), 0, 0);
		Screens.ok("副食供应商");
		Session.waitFor(() -> Screens.item(types, 0).equals("副食供应商"));
		// The list shows the renamed type only after the pause and resume.
		controller.pause().resume();
		assertTrue(Screens.item(screen, 0).startsWith("华东食品批发    副食供应商"));

		Screens.pick(types.getListView(), 0, 0);
		Screens.ok("食品供应商");
		Session.waitFor(() -> Screens.item(types, 0).equals("食品供应商"));
		// The fresh login reads the types back from the server, where the seed name is restored.
		Session.login(Session.OWNER);
		assertEquals("食品供应商", GlobalVar._stypesItems.get(0).name);
	}
}
