// A small replacement for the TakePhoto library's PermissionManager (com.jph.takephoto), only the members this app uses:
// which permissions a TakePhoto call needs (camera for the camera, storage below Android 10), asking for the missing
// ones, reading the answer and then running the held-back call or reporting the failure.
package com.jph.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    public enum TPermissionType {
        GRANTED, DENIED, WAIT, NOT_NEED, ONLY_CAMERA_DENIED, ONLY_STORAGE_DENIED
    }

    /** The request code of TakePhoto's permission requests. */
    public static final int REQUEST_CODE = 2000;

    private PermissionManager() {
    }

    /**
     * Whether calls of this TakePhoto method go through the permission check.
     */
    static boolean isChecked(Method method) {
        return method.getName().startsWith("onPick");
    }

    /**
     * The permissions this TakePhoto method needs on this device.
     */
    static String[] permissionsFor(Method method) {
        List<String> permissions = new ArrayList<>();
        if (method.getName().startsWith("onPickFromCapture")) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (isChecked(method) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissions.toArray(new String[0]);
    }

    /**
     * NOT_NEED when the method needs no permission, GRANTED when all are granted, else asks for the missing ones
     * (answer in onRequestPermissionsResult) and gives WAIT.
     */
    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        String[] needed = permissionsFor(method);
        if (needed.length == 0) {
            return TPermissionType.NOT_NEED;
        }
        Activity activity = contextWrap.getActivity();
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return TPermissionType.GRANTED;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return TPermissionType.WAIT;
    }

    /**
     * The outcome of TakePhoto's own permission request; NOT_NEED for every other request code.
     */
    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return TPermissionType.NOT_NEED;
        }
        if (permissions == null || grantResults == null || grantResults.length == 0) {
            return TPermissionType.DENIED;
        }
        boolean cameraDenied = false;
        boolean storageDenied = false;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (Manifest.permission.CAMERA.equals(permissions[i])) {
                    cameraDenied = true;
                } else {
                    storageDenied = true;
                }
            }
        }
        if (cameraDenied && storageDenied) {
            return TPermissionType.DENIED;
        }
        if (cameraDenied) {
            return TPermissionType.ONLY_CAMERA_DENIED;
        }
        if (storageDenied) {
            return TPermissionType.ONLY_STORAGE_DENIED;
        }
        return TPermissionType.GRANTED;
    }

    /**
     * GRANTED runs the held-back call; a denial is reported to the listener as a failure.
     */
    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam,
                                               TakePhoto.TakeResultListener listener) {
        switch (type) {
            case GRANTED:
                if (invokeParam != null) {
                    try {
                        invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        // The activity argument is not used in this stub, so a failure reaches the
                        // app only through takeFail; the TakePhoto library also shows the failure
                        // text in a Toast on that activity.
                        listener.takeFail(TResult.of(TImage.of()), String.valueOf(e.getCause()));
                    }
                }
                break;
            case DENIED:
            case ONLY_CAMERA_DENIED:
            case ONLY_STORAGE_DENIED:
                // The activity argument is not used in this stub, so a denial reaches the app only
                // through takeFail; the TakePhoto library also shows its permission tip in a Toast
                // on that activity.
                listener.takeFail(TResult.of(TImage.of()), "Permission denied: " + type);
                break;
            default:
                break;
        }
    }
}
