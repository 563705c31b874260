/*
 * Corrects RxPermissions results on one manufacturer's phones. A permission reported as granted is
 * checked again and turned into a denial when its app operation is not allowed. Results that are
 * already denials, and all results on other phones, pass through unchanged.
 */
package com.mivira.framework.utils.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.v4.content.ContextCompat;

import com.tbruyelle.rxpermissions.Permission;

import rx.functions.Func1;

/**
 * MIUI can report a runtime permission as granted while its app operation is denied. Mapped over
 * RxPermissions results, this turns such a "granted" into a denial on Xiaomi devices.
 */
public class XiaomiPermissionFunc implements Func1<Permission, Permission> {

    @Override
    public Permission call(Permission permission) {
        // Uses the context from AppUtils, so AppUtils.init must have run before results are
        // mapped.
        if (permission.granted && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                && !isPermissionGranted(com.mivira.framework.utils.AppUtils.getContext(), permission.name)) {
            // The new Permission keeps the name and the rationale flag; only granted changes.
            return new Permission(permission.name, false, permission.shouldShowRequestPermissionRationale);
        }
        return permission;
    }

    /**
     * Granted only when the runtime permission is granted and, from API 23, its app operation is
     * allowed.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String op = AppOpsManager.permissionToOp(permission);
            if (op == null) {
                // A permission with no app operation has nothing more to check.
                return true;
            }
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // A missing AppOpsManager counts as allowed; any mode other than MODE_ALLOWED, such as
            // ignored or errored, denies.
            return appOps == null || appOps.checkOpNoThrow(op, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        }
        return true;
    }
}
