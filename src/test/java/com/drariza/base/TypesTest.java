package com.drariza.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.testsupport.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TypesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void login() {
		assertEquals("success", Session.login(app, Session.OWNER));
	}

	/** The names the next sync gives. */
	private <T> String synced(List<T> list, Function<T, String> name) {
		Session.login(app, Session.OWNER);
		return list.stream().map(name).collect(Collectors.joining(","));
	}

	@Test
	public void goodsTypeAddedRenamedAndDeletedReachesTheNextSync() throws Exception {
		GoodsTypeActivity screen = Robolectric.buildActivity(GoodsTypeActivity.class,
				new Intent(app, GoodsTypeActivity.class)).setup().get();
		shadowOf(screen).clickMenuItem(R.id.addtion_item);
		Screens.ok("冷冻食品");
		Screens.until(() -> screen.getListAdapter().getCount() == 4);
		Screens.pick(screen, 3, 0);
		Screens.ok("速冻食品");
		Screens.until(() -> Screens.row(screen, 3).equals("速冻食品"));
		assertEquals("饮料T01,零食T02,日用品T03,速冻食品T04",
				synced(GlobalVar._gtypesItems, t -> t.name + t.number));

		Screens.pick(screen, 3, 1);
		Screens.ok(null);
		Screens.until(() -> screen.getListAdapter().getCount() == 3);
		assertEquals("饮料,零食,日用品", synced(GlobalVar._gtypesItems, t -> t.name));
	}

	@Test
	public void customerTypeInUseIsRefusedWithQuote() throws Exception {
		CustTypeActivity screen = Robolectric.buildActivity(CustTypeActivity.class).setup().get();
		Screens.pick(screen, 0, 1);
		Screens.ok(null);
		Screens.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("此分类有引用，请先删除其下的所有客户!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, screen.getListAdapter().getCount());
		assertEquals("零售客户,批发客户", synced(GlobalVar._ctypesItems, t -> t.name));
	}

	@Test
	public void unitRenameFollowsInTheGoodsAndAUnitInUseIsNotDeleted() throws Exception {
		UnitActivity screen = Robolectric.buildActivity(UnitActivity.class,
				new Intent(app, UnitActivity.class)).setup().get();
		shadowOf(screen).clickMenuItem(R.id.addtion_item);
		Screens.ok("箱");
		Screens.until(() -> screen.getListAdapter().getCount() == 5);
		Screens.pick(screen, 0, 0);
		Screens.ok("支");
		Screens.until(() -> Screens.row(screen, 0).equals("支"));
		assertEquals("支", GlobalVar._goodsItems.get(0).unit);
		assertEquals("支,袋,个,盒,箱", synced(GlobalVar._unitItems, u -> u.name));
		assertEquals("支,支,袋,个,袋", synced(GlobalVar._goodsItems, g -> g.unit));

		Screens.pick(screen, 0, 1);
		Screens.ok(null);
		Screens.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("此单位有商品使用，请先修改这些商品的单位!", ShadowToast.getTextOfLatestToast());
		Screens.pick(screen, 4, 1);
		Screens.ok(null);
		Screens.until(() -> screen.getListAdapter().getCount() == 4);
		Screens.pick(screen, 0, 0);
		Screens.ok("瓶");
		Screens.until(() -> Screens.row(screen, 0).equals("瓶"));
		assertEquals("瓶,袋,个,盒", synced(GlobalVar._unitItems, u -> u.name));
		assertEquals("瓶,瓶,袋,个,袋", synced(GlobalVar._goodsItems, g -> g.unit));
	}
}
