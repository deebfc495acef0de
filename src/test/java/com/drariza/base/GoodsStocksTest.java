/*
 * Checks the stock screen: goods of one type in a list fragment under a stock total line, narrowed
 * by a search key, disabled goods in red, and loaded a hundred at a time. Each radio tap or search
 * replaces the fragment, so the helpers wait for a new fragment whose adapter is set before
 * reading rows or totals.
 */
package com.drariza.base;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.structs.GoodsItem;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GoodsStocksTest {
	private GoodsStocks screen;

	/** Logs in; every goods then has 10 in stock at a cost of 2 (the seed's are left to the bills). */
	@Before
	public void login() {
		assertEquals("success", Session.login(Session.OWNER));
		// So each goods adds 10 to the quantity and 20 to the money: five goods give 50 and 100.
		for (GoodsItem goods : GlobalVar._goodsItems) {
			goods.stock = 10;
			goods.cost_price = 2;
		}
	}

	private ListFragment fragment() {
		return (ListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.contentfragment);
	}

	/** Runs the tap and waits till the goods list it makes has loaded (its wait dialog is modal). */
	private void load(View tap) throws Exception {
		// Kept for comparison, since the old fragment already has an adapter and would end the
		// wait at once.
		ListFragment before = fragment();
		tap.performClick();
		Session.waitFor(() -> fragment() != before && fragment().getListAdapter() != null);
	}

	private void open() throws Exception {
		screen = Screens.open(GoodsStocks.class);
		Session.waitFor(() -> fragment() != null && fragment().getListAdapter() != null);
	}

	/** Taps the type's radio button (0 全部, 1 默认, 2.. the goods types); gives the totals. */
	private String show(int type) throws Exception {
		load(((RadioGroup) screen.findViewById(R.id.rg_projects)).getChildAt(type));
		return text(screen.findViewById(R.id.tv_total));
	}

	private ListView rows() {
		return fragment().getListView();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private String row(int position, int content) {
		ListAdapter adapter = rows().getAdapter();
		// A fresh view is built from the adapter, so rows off screen can be read too.
		return text(adapter.getView(position, null, rows()).findViewById(content));
	}

	@Test
	public void oneTypesGoodsAndTotalsBySearchKeyWithDisabledGoodsInRed() throws Exception {
		open();
		assertEquals("库存总量：50；库存总金额：100", text(screen.findViewById(R.id.tv_total)));
		// Index 2, the first goods type, holds two goods: 20 in stock and 40 in money.
		assertEquals("库存总量：20；库存总金额：40", show(2));
		assertEquals(2, rows().getAdapter().getCount());
		assertEquals("6901234500028 可乐;330ml 10", row(1, R.id.tv_content1) + " "
				+ row(1, R.id.tv_content2) + " " + row(1, R.id.tv_content3));

		((EditText) screen.findViewById(R.id.et_querykey)).setText("KQ");
		load(screen.findViewById(R.id.bt_search));
		assertEquals("库存总量：10；库存总金额：20", text(screen.findViewById(R.id.tv_total)));
		assertEquals(1, rows().getAdapter().getCount());

		((EditText) screen.findViewById(R.id.et_querykey)).setText("");
		load(screen.findViewById(R.id.bt_search));
		// With the key cleared, the default type holds one goods.
		assertEquals("库存总量：10；库存总金额：20", show(1));
		assertEquals("纸巾;10包", row(0, R.id.tv_content2));
		assertEquals(Color.RED, ((TextView) rows().getAdapter().getView(0, null, rows())
				.findViewById(R.id.tv_content2)).getCurrentTextColor());
	}

	@Test
	public void loadMoreAddsTheNextHundredAndTheirTotals() throws Exception {
		// With one seed goods of type T03 at 10, the first page of 100 holds it and 99 towels: 109
		// in stock and 218 in money, plus one row to tap for more.
		for (int i = 0; i < 150; i++) {
			GoodsItem goods = new GoodsItem();
			goods.number = "X" + i;
			goods.name = "毛巾" + i;
			goods.gtnumber = "T03";
			goods.stock = 1;
			goods.cost_price = 2;
			GlobalVar._goodsItems.add(goods);
		}
		open();
		assertEquals("库存总量：109；库存总金额：218", show(4));
		assertEquals(101, rows().getAdapter().getCount());
		// AsyncTask background work now runs inline during the tap.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Screens.tap(rows(), 100);
		// the loaded rows join the shown list only when the load is done, on the main thread
		assertEquals(101, rows().getAdapter().getCount());
		// All 150 towels at 1 plus the seed goods at 10 give 160 and 320, in 151 rows with no load
		// row left.
		Session.waitFor(() -> "库存总量：160；库存总金额：320".equals(text(screen.findViewById(R.id.tv_total))));
		assertEquals(151, rows().getAdapter().getCount());
		assertEquals("毛巾149;", row(150, R.id.tv_content2));
	}
}
