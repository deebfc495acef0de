/*
 * Adds, renames and deletes a settle account on the list screen. After each change the test logs
 * in again, so the name lookup and the account list come from a new load, not from the screen.
 */
package com.drariza.finance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettleAccountsFormTest {
	@Test
	public void anAccountAddedRenamedAndDeletedIsSoInTheNextSync() {
		Session.login(Session.OWNER);
		// as the grid "结算账户" sends it
		SettleAccountsForm screen = Screens.open(SettleAccountsForm.class);
		ListView list = screen.getListView();
		assertEquals(3, list.getCount());

		shadowOf(screen).clickMenuItem(R.id.addtion_item);
		Screens.ok("支付宝");
		Session.waitFor(() -> list.getCount() == 4);
		// The added account is the fourth; its id is kept so it can be looked up after the rename
		// and after the delete.
		String id = GlobalVar._settleaccountslist.get(3).id;
		// Choice 0 at a row renames it and choice 1 deletes it, each confirmed by Screens.ok.
		Screens.pick(list, 3, 0);
		Screens.ok("支付宝账户");
		Session.waitFor(() -> "支付宝账户".equals(list.getItemAtPosition(3)));

		Session.login(Session.OWNER);
		assertEquals("支付宝账户", PlatformFunc.getSettleAccountName(id));
		screen = Screens.open(SettleAccountsForm.class);
		ListView again = screen.getListView();
		Screens.pick(again, 3, 1);
		Screens.ok(null);
		Session.waitFor(() -> again.getCount() == 3);

		Session.login(Session.OWNER);
		assertEquals(3, GlobalVar._settleaccountslist.size());
		assertEquals("", PlatformFunc.getSettleAccountName(id));
	}
}
