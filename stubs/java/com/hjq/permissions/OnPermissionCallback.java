/*
 * Stand-in for the permission library com.hjq.permissions, which no registry here serves.
 * Only the members that the app calls.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** permissions: those granted; all: every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** permissions: those denied; never: the system will not ask for one of them again. */
    void onDenied(List<String> permissions, boolean never);
}
