/*
 * Checks Android runtime permissions, which exist only from API 23 (M); on older systems every
 * check reports granted. hasBasicPermission collects which of phone-state, read-storage and
 * write-storage are missing. When any are missing, it shows DHPermissionDialog and returns false.
 * A static isChecking flag is set before the dialog opens and cleared only by the dialog's
 * onGranted callback, so a second call meanwhile opens no other dialog. The remaining methods are
 * thin wrappers over the platform permission calls.
 */
package com.dh.framework.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.widget.DHPermissionDialog;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.M)
public abstract class DHPermissionUtils {


    /**
     * Shared by all callers; while true, hasBasicPermission returns true without checking.
     */
    private static boolean isChecking = false;

    static ArrayList<String> checkBasicPermission(Context context) {
        ArrayList<String> needPermissions = new ArrayList<>();
        // Below M the list stays empty, so callers see nothing to request.
        if (isMNC()) {
            if (!DHPermissionUtils.hasSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                needPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (!DHPermissionUtils.hasSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                needPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!DHPermissionUtils.hasSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                needPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        return needPermissions;
    }

    public static boolean hasBasicPermission(Activity context, final DHPermissionDialog.IPermissionListener permissionListener) {
        boolean result = true;
        // The check runs only when the cached "do_not_check_permission" value is exactly "false";
        // a missing value or any other text skips it and gives true.
        if ("false".equals(CacheManager.getString("do_not_check_permission")) && !isChecking && isMNC()) {
            ArrayList<String> lackPermissions = checkBasicPermission(context);
            if (lackPermissions.size() > 0) {
                isChecking = true;
                result = false;
                DHPermissionDialog mDialog = DHPermissionDialog.newInstance(lackPermissions);
                // Wraps the caller's listener so the flag is cleared on grant before the caller is
                // told; the caller's listener may be null.
                mDialog.setPermissionListener(new DHPermissionDialog.IPermissionListener() {
                    @Override
                    public void onShow() {
                        if (permissionListener != null) {
                            permissionListener.onShow();
                        }
                    }

                    @Override
                    public void onGranted() {
                        isChecking = false;
                        if (permissionListener != null) {
                            permissionListener.onGranted();
                        }
                    }
                });
                // With a null activity the flag is still set and false is returned, but no dialog
                // appears.
                if (context != null) {
                    mDialog.showDialog(context.getFragmentManager(), "permission_dialog");
                }
            }
        }
        return result;
    }

    public static boolean hasPermission(Context context, String permission) {
        return false;
    }

    public static boolean hasSelfPermission(Context context, String permission) {
        // A null context on M or later counts as not granted.
        if (!isMNC() || (context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)) {
            return true;
        }
        return false;
    }

    public static boolean hasSelfPermission(Context context, final String[] permissions) {
        if (isMNC()) {
            for (String permission : permissions) {
                // Here a null context is skipped, so the array overload reports granted; an empty
                // array also gives true.
                if (context != null && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isMNC() {
        return (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT);
    }

    public static void requestPermissions(final android.app.Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void requestPermissions(final android.app.Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowPermissionRational(final android.app.Activity activity, final String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static boolean verifyPermission(int permissionResult) {
        return permissionResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only if every result is PERMISSION_GRANTED; an empty array gives true.
     */
    public static boolean verifyPermissions(int[] permissionResult) {
        boolean result = true;
        for (int permission : permissionResult) {
            if (permission != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        return result;
    }
}
