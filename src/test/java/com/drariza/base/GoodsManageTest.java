/*
 * Drives the goods screen's add, edit and delete dialogs. After each step it logs in again to read
 * the goods list of the next sync, so every change is checked on the server's copy as well as in
 * the list rows.
 */
package com.drariza.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.structs.GoodsItem;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoodsManageTest {
	private static void text(View form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** The goods of the next sync: number, barcode, name, format, unit, type, prices, stock, state. */
	private static String synced(int index) {
		Session.login(Session.OWNER);
		// Past the end it gives the count instead; after the delete, index 5 yields "5 goods".
		if (index >= GlobalVar._goodsItems.size()) {
			return GlobalVar._goodsItems.size() + " goods";
		}
		GoodsItem g = GlobalVar._goodsItems.get(index);
		return String.join("/", g.number, g.barcode, g.name, g.format, g.unit, g.gtnumber,
				"" + g.cost_price, "" + g.retailprice, "" + g.tradeprice, "" + g.stock, "" + g.state);
	}

	@Test
	public void goodsAddedEditedAndDeletedReachTheNextSync() throws Exception {
		assertEquals("success", Session.login(Session.OWNER));
		GoodsManage screen = Screens.open(GoodsManage.class);
		// Only the prefix is fixed, so the seed's stock figure is not asserted.
		assertTrue(Screens.item(screen, 0).startsWith("6901234500011    矿泉水(550ml)    瓶    2元    库存："));

		shadowOf(screen).clickMenuItem(R.id.addtion_item);
		View form = shadowOf(Screens.dialog()).getView();
		text(form, R.id.et_barcode, "6901234500066");
		text(form, R.id.et_name, "酸奶");
		text(form, R.id.et_format, "200g");
		text(form, R.id.et_cost, "2.5");
		text(form, R.id.et_retail, "4");
		text(form, R.id.et_trade, "3.2");
		((Spinner) form.findViewById(R.id.sp_unit)).setSelection(3);
		((Spinner) form.findViewById(R.id.sp_gtype)).setSelection(1);
		Screens.ok(null);
		// The save is asynchronous, so the test waits for the sixth row before reading it.
		Session.waitFor(() -> screen.getListAdapter().getCount() == 6);
		assertEquals("6901234500066    酸奶(200g)    盒    4元    库存：0", Screens.item(screen, 5));
		// The goods is numbered G0006, after the five seed goods; unit index 3 shows as 盒, type
		// index 1 syncs as T01, stock starts at 0 and state at 1.
		assertEquals("G0006/6901234500066/酸奶/200g/盒/T01/2.5/4.0/3.2/0.0/1", synced(5));

		// Row menu choice 0 opens the edit form filled from the goods; choice 1, further down,
		// deletes the goods once confirmed.
		Screens.pick(screen.getListView(), 5, 0);
		form = shadowOf(Screens.dialog()).getView();
		assertEquals("酸奶", ((EditText) form.findViewById(R.id.et_name)).getText().toString());
		text(form, R.id.et_retail, "4.5");
		((CheckBox) form.findViewById(R.id.cb_state)).setChecked(false);
		Screens.ok(null);
		Session.waitFor(() -> Screens.item(screen, 5).contains("4.5元"));
		// The cleared state box syncs as 0 beside the new retail price of 4.5.
		assertEquals("G0006/6901234500066/酸奶/200g/盒/T01/2.5/4.5/3.2/0.0/0", synced(5));

		Screens.pick(screen.getListView(), 5, 1);
		Screens.ok(null);
		Session.waitFor(() -> screen.getListAdapter().getCount() == 5);
		assertEquals("5 goods", synced(5));
	}
}
