/*
 * Helpers shared by the Robolectric tests: opening and closing the app's singletons around each
 * test, polling for work that finishes off the test thread, and storing sample orders.
 */
package com.zh.bt.scale;

import com.zh.bt.scale.common.constants.ScaleConstants;
import com.zh.bt.scale.common.utils.TimeUlit;
import com.zh.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.zh.bt.scale.common.utils.ormlite.dao.OrmliteOrderDao;
import com.zh.bt.scale.servies.DevicesConnectUtls;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * The app keeps its database and device links in process-wide singletons, which outlive one
 * Robolectric test: each test opens them on its own application and closes them after.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Registers the database as MainActivity does. */
    public static void openDatabase() {
        OrmliteDatabaseHandler.ormliteRegister(RuntimeEnvironment.getApplication(), "com.zh.bt.scale.db");
    }

    /** Closes what MainActivity's logout closes, if a test left it open. */
    public static void closeAll() {
        // Device links are closed before the database, and each step is skipped when its singleton
        // was never created.
        if (DevicesConnectUtls.getInstance() != null) {
            DevicesConnectUtls.getInstance().onClose();
        }
        OrmliteDatabaseHandler handler = OrmliteDatabaseHandler.getInstance();
        if (handler != null) {
            handler.close();
            handler.ormliteUnRegister();
        }
    }

    /** Runs the main looper while background work goes on, until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any sleep, so a condition that already holds returns at
        // once. Otherwise 500 rounds of 20 ms bound the wait, and idling the main looper each
        // round delivers what background threads posted to it.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The condition is checked once more so that a timeout fails with this message rather than
        // returning quietly.
        assertTrue("condition not reached", condition.call());
    }

    /** Stores an order as the weighing screen does, dated by its timestamp. */
    public static void saveOrder(String device, String name, long timestamp) throws Exception {
        OrmliteOrder order = new OrmliteOrder();
        order.setId(device);
        order.setName(name);
        order.setWeight("1.5");
        order.setSender("Ann");
        order.setRecipient("Bob");
        order.setWeigher("Cid");
        // Date and time strings are both formatted from the one timestamp, so the three stored
        // fields agree.
        order.setDate(TimeUlit.timeMillisToDateStr(timestamp, ScaleConstants.DATE_FORMAT));
        order.setTime(TimeUlit.timeMillisToDateStr(timestamp, "HH:mm:ss"));
        order.setTimestamp(timestamp);
        new OrmliteOrderDao().orderAdd(order);
    }
}
