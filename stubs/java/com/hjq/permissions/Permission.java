/*
 * Stand-in for the permission library com.hjq.permissions, which no registry here serves.
 * Only the members that the app calls.
 */
package com.hjq.permissions;

public final class Permission {

    public static final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";

    private Permission() {
    }

    public static final class Group {
        public static final String[] BLUETOOTH = new String[]{
                "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};

        private Group() {
        }
    }
}
