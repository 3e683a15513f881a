/*
 * Runs the device and order DAOs against a database that TestSupport opens before each test and
 * closes after it. One test checks the return codes for adding and renaming devices when an
 * address or a name is already taken. The other stores orders with known timestamps and checks
 * paging by time range, newest first, along with counting and grouping by device id.
 */
package com.zh.bt.scale.common.utils.ormlite;

import static org.junit.Assert.assertEquals;

import com.zh.bt.scale.TestSupport;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteDev;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.zh.bt.scale.common.utils.ormlite.dao.OrmliteDevDao;
import com.zh.bt.scale.common.utils.ormlite.dao.OrmliteOrderDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrmliteDaoTest {

    @Before
    public void register() {
        TestSupport.openDatabase();
    }

    @After
    public void unregister() {
        TestSupport.closeAll();
    }

    @Test
    public void devicesKeepMacAndNameUnique() throws Exception {
        OrmliteDevDao dao = new OrmliteDevDao();
        // addDevice gives 0 when the device is stored; a later device with an address already held
        // gets 1 and is not stored, so the count at the end stays 2.
        assertEquals(0, dao.addDevice(new OrmliteDev("Scale A", "AA:00", "Scale A", "btScale")));
        assertEquals(0, dao.addDevice(new OrmliteDev("Scale B", "BB:00", "Scale B", "btScale")));
        assertEquals(1, dao.addDevice(new OrmliteDev("Other", "AA:00", "Other", "btScale")));
        // Renaming to a name another device holds gives -1, an address with no device gives -2,
        // and a free name gives 0; none of these adds a row.
        assertEquals(-1, dao.updateDeviceForAddress("AA:00", "Scale B"));
        assertEquals(-2, dao.updateDeviceForAddress("CC:00", "Scale C"));
        assertEquals(0, dao.updateDeviceForAddress("AA:00", "Scale C"));
        assertEquals(2, dao.queryAllDevices().size());
    }

    @Test
    public void ordersPageNewestFirstAndGroupByDevice() throws Exception {
        OrmliteOrderDao dao = new OrmliteOrderDao();
        // Timestamps 1000 to 1011 lie in the queried window from 1000 to 2000; the Scale B order
        // at 1005 has another id and the one at 5000 lies outside, so only these twelve count for
        // Scale A.
        for (int i = 0; i < 12; i++) {
            dao.orderAdd(order("Scale A", 1000 + i));
        }
        dao.orderAdd(order("Scale B", 1005));
        dao.orderAdd(order("Scale A", 5000));

        // Arguments are start, end, page size, page index and device id; page 0 holds the ten
        // newest (1011 down to 1002) and page 1 the last two, 1001 then 1000, so second.get(1) is
        // 1000.
        List<OrmliteOrder> first = dao.queryOnTimeOrderTotalByPage(1000, 2000, 10, 0, "Scale A");
        List<OrmliteOrder> second = dao.queryOnTimeOrderTotalByPage(1000, 2000, 10, 1, "Scale A");
        assertEquals(10, first.size());
        assertEquals(2, second.size());
        assertEquals(1011, first.get(0).getTimestamp());
        assertEquals(1000, second.get(1).getTimestamp());
        OrmliteOrder newest = first.get(0);
        // Every column filled by order() must come back unchanged from the paged query.
        assertEquals("Cargo 1011", newest.getName());
        assertEquals("1.5", newest.getWeight());
        assertEquals(1, newest.getUnit());
        assertEquals("Ann", newest.getSender());
        assertEquals("Bob", newest.getRecipient());
        assertEquals("Cid", newest.getWeigher());
        assertEquals("Scale A", newest.getId());
        assertEquals("2026-01-01", newest.getDate());
        assertEquals("10:00:00", newest.getTime());
        assertEquals(12, dao.queryShowOrdersCount(1000, 2000, "Scale A"));
        // Both Scale A and Scale B have orders in the window, giving two groups; the order at 5000
        // adds none.
        assertEquals(2, dao.groupShowDevice(1000, 2000).size());
    }

    /**
     * Fills every field, so a column that the DAO fails to store shows up in the asserts of the
     * paging test.
     */
    private static OrmliteOrder order(String device, long timestamp) {
        OrmliteOrder order = new OrmliteOrder();
        order.setId(device);
        order.setName("Cargo " + timestamp);
        order.setWeight("1.5");
        order.setUnit(1);
        order.setSender("Ann");
        order.setRecipient("Bob");
        order.setWeigher("Cid");
        order.setDate("2026-01-01");
        order.setTime("10:00:00");
        order.setTimestamp(timestamp);
        return order;
    }
}
