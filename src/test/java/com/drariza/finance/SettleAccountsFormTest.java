package com.drariza.finance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.testsupport.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettleAccountsFormTest {
	private static void enterName(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void anAccountAddedRenamedAndDeletedIsSoInTheNextSync() {
		Application app = RuntimeEnvironment.getApplication();
		Session.login(app, Session.OWNER);
		// as the grid "结算账户" sends it
		SettleAccountsForm screen = Screens.open(SettleAccountsForm.class, null);
		ListView list = screen.getListView();
		assertEquals(3, list.getCount());

		shadowOf(screen).clickMenuItem(R.id.addtion_item);
		enterName("支付宝");
		Screens.waitFor(() -> list.getCount() == 4);
		String id = GlobalVar._settleaccountslist.get(3).id;
		list.performItemClick(null, 3, 3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		enterName("支付宝账户");
		Screens.waitFor(() -> "支付宝账户".equals(list.getItemAtPosition(3)));

		Session.login(app, Session.OWNER);
		assertEquals("支付宝账户", PlatformFunc.getSettleAccountName(id));
		screen = Screens.open(SettleAccountsForm.class, null);
		ListView again = screen.getListView();
		again.performItemClick(null, 3, 3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> again.getCount() == 3);

		Session.login(app, Session.OWNER);
		assertEquals(3, GlobalVar._settleaccountslist.size());
		assertEquals("", PlatformFunc.getSettleAccountName(id));
	}
}
