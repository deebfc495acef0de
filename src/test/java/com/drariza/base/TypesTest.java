/*
 * Covers three type lists against the next sync. Goods types are added, renamed through the
 * filtered list and deleted. A customer type's delete is refused while customers use it. Units are
 * renamed, which carries into the goods that use them, and a unit's delete is refused while it is
 * in use.
 */
package com.drariza.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TypesTest {
	@Before
	public void login() {
		assertEquals("success", Session.login(Session.OWNER));
	}

	@Test
	public void goodsTypeAddedRenamedAndDeletedReachesTheNextSync() throws Exception {
		GoodsTypeActivity screen = Screens.open(GoodsTypeActivity.class);
		shadowOf(screen).clickMenuItem(R.id.addtion_item);
		Screens.ok("冷冻食品");
		// Three seed goods types plus the new one.
		Session.waitFor(() -> screen.getListAdapter().getCount() == 4);
		// the row found by typing its name is the one renamed, and the whole list then shows again
		screen.getListView().setFilterText("冷");
		Session.waitFor(() -> screen.getListAdapter().getCount() == 1);
		Screens.pick(screen.getListView(), 0, 0);
		Screens.ok("速冻食品");
		// Once the filter is gone the renamed type is back at row 3, still numbered T04.
		Session.waitFor(() -> screen.getListAdapter().getCount() == 4 && Screens.item(screen, 3).equals("速冻食品"));
		assertEquals("饮料T01,零食T02,日用品T03,速冻食品T04",
				Session.synced(GlobalVar._gtypesItems, t -> t.name + t.number));

		Screens.pick(screen.getListView(), 3, 1);
		Screens.ok(null);
		Session.waitFor(() -> screen.getListAdapter().getCount() == 3);
		assertEquals("饮料,零食,日用品", Session.synced(GlobalVar._gtypesItems, t -> t.name));
	}

	@Test
	public void customerTypeInUseIsRefusedWithQuote() throws Exception {
		CustTypeActivity screen = Screens.open(CustTypeActivity.class);
		Screens.pick(screen.getListView(), 0, 1);
		Screens.ok(null);
		Session.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("此分类有引用，请先删除其下的所有客户!", ShadowToast.getTextOfLatestToast());
		// After the refusal both customer types stay listed and synced.
		assertEquals(2, screen.getListAdapter().getCount());
		assertEquals("零售客户,批发客户", Session.synced(GlobalVar._ctypesItems, t -> t.name));
	}

	@Test
	public void unitRenameFollowsInTheGoodsAndAUnitInUseIsNotDeleted() throws Exception {
		UnitActivity screen = Screens.open(UnitActivity.class);
		shadowOf(screen).clickMenuItem(R.id.addtion_item);
		Screens.ok("箱");
		// Four seed units plus the new one.
		Session.waitFor(() -> screen.getListAdapter().getCount() == 5);
		Screens.pick(screen.getListView(), 0, 0);
		Screens.ok("支");
		Session.waitFor(() -> Screens.item(screen, 0).equals("支"));
		// Renaming row 0 also renames the unit of the two goods that used it, both in memory and
		// in the next sync.
		assertEquals("支", GlobalVar._goodsItems.get(0).unit);
		assertEquals("支,袋,个,盒,箱", Session.synced(GlobalVar._unitItems, u -> u.name));
		assertEquals("支,支,袋,个,袋", Session.synced(GlobalVar._goodsItems, g -> g.unit));

		// Row 0 is in use, so its delete gets the notice below; row 4, the new unused unit, is
		// then deleted.
		Screens.pick(screen.getListView(), 0, 1);
		Screens.ok(null);
		Session.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("此单位有商品使用，请先修改这些商品的单位!", ShadowToast.getTextOfLatestToast());
		Screens.pick(screen.getListView(), 4, 1);
		Screens.ok(null);
		Session.waitFor(() -> screen.getListAdapter().getCount() == 4);
		// Row 0 is renamed once more, to 瓶, and the two goods follow again.
		Screens.pick(screen.getListView(), 0, 0);
		Screens.ok("瓶");
		Session.waitFor(() -> Screens.item(screen, 0).equals("瓶"));
		assertEquals("瓶,袋,个,盒", Session.synced(GlobalVar._unitItems, u -> u.name));
		assertEquals("瓶,瓶,袋,个,袋", Session.synced(GlobalVar._goodsItems, g -> g.unit));
	}
}
