package com.drariza.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.structs.PosBillItem;
import com.drariza.testsupport.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PublicQueryTest {
	@Test
	public void posReportGivesTheBillsOfTheRangeAndNoneOutside() {
		Session.login(Session.OWNER);
		String today = GlobalVar.getCurrentDt(0);
		List<PosBillItem> bills = new ArrayList<>();
		bills.add(new PosBillItem());

		assertTrue(PublicQuery.getPOSSaleTongjiReport(today + " 00:00:00", today + " 23:59:59", bills));

		// P0006 is a second before the range, P0007 and P0008 in past months
		assertEquals("P0001,P0002,P0003,P0004,P0005",
				Session.names(bills, b -> b.billnumber));
		PosBillItem refund = bills.get(2);
		assertEquals(-1, refund.model);
		assertEquals(2f, refund.paymoney, 0);
		assertEquals("G0001/1.0/2.0/100.0/1.0", refund.goodslist);
		assertEquals(today + " 10:30:00", refund.dt);
		assertEquals("HY001", bills.get(3).hymagic);
	}
}
