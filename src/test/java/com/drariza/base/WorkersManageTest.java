/*
 * Adds a worker through the dialog, then grants powers on the power screen that a row tap opens
 * and hands that result back to the list. Finally it deletes the worker by a long press, checking
 * the next sync's worker list after each step.
 */
package com.drariza.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.structs.WorkerItem;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkersManageTest {
	private static String synced() {
		return Session.synced(GlobalVar._workerlist, w -> w.name);
	}

	@Test
	public void workerAddedGivenPowersAndDeletedOnTheServer() throws Exception {
		assertEquals("success", Session.login(Session.OWNER));
		WorkersManage screen = Screens.open(WorkersManage.class);
		// The third seed worker's row ends with its disabled state.
		assertEquals("赵六    13900000003    停用", Screens.item(screen, 2));
		shadowOf(screen).clickMenuItem(R.id.addtion_item);
		View form = shadowOf(Screens.dialog()).getView();
		((EditText) form.findViewById(R.id.et_name)).setText("孙七");
		((EditText) form.findViewById(R.id.et_phone)).setText("13900000009");
		((EditText) form.findViewById(R.id.et_password)).setText("999999");
		((CheckBox) form.findViewById(R.id.cb_isoperator)).setChecked(true);
		Screens.ok(null);
		Session.waitFor(() -> screen.getListAdapter().getCount() == 4);
		// The new worker is the fourth row, shown as enabled.
		assertEquals("孙七    13900000009    启用", Screens.item(screen, 3));

		ListView list = screen.getListView();
		Screens.tap(list, 3);
		Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("孙七", started.getStringExtra("name"));
		PowerActivity power = Screens.open(PowerActivity.class, started);
		assertEquals("员工权限分配 [孙七]", power.getTitle().toString());
		CheckBox goods = (CheckBox) power.findViewById(R.id.cb_p_goods);
		CheckBox costbuy = (CheckBox) power.findViewById(R.id.cb_p_costbuyprice);
		// The cost-buy-price box stays disabled until the goods box is ticked.
		assertFalse(goods.isChecked() || costbuy.isEnabled());
		goods.setChecked(true);
		assertTrue(costbuy.isEnabled());
		costbuy.setChecked(true);
		((CheckBox) power.findViewById(R.id.cb_p_querystock)).setChecked(true);
		shadowOf(power).clickMenuItem(R.id.save_item);
		// The result is handed to the list by hand, because Robolectric does not pass one
		// activity's result to another.
		assertEquals(4099, shadowOf(power).getResultCode());
		shadowOf(screen).receiveResult(started, 4099, shadowOf(power).getResultIntent());
		String expected = "110000000000100000000000000";
		// The wait ends once the sync has four workers and the fourth carries exactly this power
		// string.
		Session.waitFor(() -> GlobalVar._workerlist.size() == 4 && GlobalVar._workerlist.get(3).power.equals(expected));

		assertEquals("王小明,李大姐,赵六,孙七", synced());
		WorkerItem worker = GlobalVar._workerlist.get(3);
		// The ticked operator box syncs as 1, and so does the state.
		assertEquals("13900000009/1/1/" + expected, worker.phone + "/" + worker.isoperator + "/" + worker.state
				+ "/" + worker.power);

		// The long-click listener is called directly at position and id 3, with no row view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
		Screens.ok(null);
		Session.waitFor(() -> screen.getListAdapter().getCount() == 3);
		assertEquals("王小明,李大姐,赵六", synced());
	}
}
