package com.zh.bt.scale;

import com.zh.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.zh.bt.scale.servies.DevicesConnectUtls;

import org.robolectric.RuntimeEnvironment;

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
        if (DevicesConnectUtls.getInstance() != null) {
            DevicesConnectUtls.getInstance().onClose();
        }
        OrmliteDatabaseHandler handler = OrmliteDatabaseHandler.getInstance();
        if (handler != null) {
            handler.close();
            handler.ormliteUnRegister();
        }
    }
}
