/*
 * Logs in as the shop owner through Session and checks that the login's sync fills every GlobalVar
 * list, the subject item and the jabber connection from the seed data. Each expected string lists
 * the mapped values in list order, separated by commas, so a missing, extra or reordered record
 * fails. Some mappers join two fields, such as name and state or id and name, so one string checks
 * both.
 */
package com.drariza.cnetshopcashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.drariza.testsupport.Session.names;

import com.drariza.testsupport.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginSyncTest {
	@Test
	public void syncFillsEveryListFromTheShopsFile() {
		assertEquals("success", Session.login(Session.OWNER));

		assertEquals("矿泉水,可乐,薯片,牙刷,纸巾", names(GlobalVar._goodsItems, g -> g.name));
		// The delta of 0 demands exactly 6.0, which a float holds exactly; the third goods record
		// must also belong to type T02.
		assertEquals(6.0f, GlobalVar._goodsItems.get(2).retailprice, 0);
		assertEquals("T02", GlobalVar._goodsItems.get(2).gtnumber);
		assertEquals("饮料,零食,日用品", names(GlobalVar._gtypesItems, t -> t.name));
		assertEquals("张三1,李四商行1,王五0", names(GlobalVar._customerItems, c -> c.name + c.state));
		assertEquals("零售客户,批发客户", names(GlobalVar._ctypesItems, t -> t.name));
		assertEquals("华东食品批发,日用百货公司", names(GlobalVar._supplierItems, s -> s.name));
		assertEquals("食品供应商,日用品供应商", names(GlobalVar._stypesItems, t -> t.name));
		assertEquals("1现金,2银行卡,3微信", names(GlobalVar._settleaccountslist, a -> a.id + a.name));
		assertEquals("美团1,饿了么1,储值卡0", names(GlobalVar._pospayItems, p -> p.alias + p.state));
		assertEquals("王小明,李大姐,赵六", names(GlobalVar._workerlist, w -> w.name));
		assertEquals("阳光便利店", GlobalVar._subjectItem.ztname);
		assertEquals("1", GlobalVar._subjectItem.settleaccountid);
		assertNotNull(GlobalVar.jabberserver);
	}
}
