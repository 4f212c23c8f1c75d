/*
 * Wraps a context and answers, through ContextCompat.checkSelfPermission, whether given runtime
 * permissions are denied.
 */
package com.zenrinor.abcflashlight.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Tells which runtime permissions the app does not hold yet.
 */
public class PermissionsChecker {

    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context;
    }

    /**
     * True when at least one of the permissions is missing.
     */
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first missing permission. With no arguments the loop never runs and false
        // is returned.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    public boolean lacksPermission(String permission) {
        // Permissions granted at install time come back granted, so this is false for them.
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
    }
}
