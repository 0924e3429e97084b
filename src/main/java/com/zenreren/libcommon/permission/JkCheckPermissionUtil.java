/*
 * Checks runtime permissions against the application context and, when any is missing, requests
 * them through a headless fragment added to the given activity. requestPermissions hands the array
 * and callback to a new PermissionFragment by plain field assignment. The fragment launches the
 * system request in onCreate, and its result handler removes the fragment before reporting. Those
 * fields are not saved, so a fragment the system recreates finds them null and removes itself
 * without calling back.
 */
package com.zenreren.libcommon.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenreren.libcommon.AppGlobals;
import com.zenreren.libcommon.permission.callback.IJkPermissionCallback;

import java.util.Map;

/**
 * 权限检查与申请
 */
public class JkCheckPermissionUtil {

    private static final String FRAGMENT_TAG = "jk_permission_fragment";

    /**
     * 是否已拥有全部权限
     */
    public static boolean checkPermission(String[] permissions) {
        Context context = AppGlobals.Companion.getApplication();
        // Stops at the first permission not granted; an empty array counts as fully granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请权限，全部授予回调 onReqGranted，否则回调 onReqDenied
     */
    public static void requestPermissions(FragmentActivity activity, String[] permissions, IJkPermissionCallback callback) {
        // When every permission is already held, the callback fires at once on the calling thread
        // and no fragment is added.
        if (checkPermission(permissions)) {
            callback.onReqGranted();
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        // The add is committed asynchronously, so the request starts only when the fragment
        // reaches onCreate. Allowing state loss lets the add go through even after the activity
        // has saved its state.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * 无界面的 Fragment，负责发起申请并接收结果
     */
    public static class PermissionFragment extends Fragment {

        private String[] permissions;
        private IJkPermissionCallback callback;

        /**
         * The launcher is registered in the field initializer because registration must happen
         * before the fragment is created.
         */
        private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // 重建后已没有回调
                remove();
                return;
            }
            launcher.launch(permissions);
        }

        private void onResult(Map<String, Boolean> result) {
            // The callback is read before remove() clears the field, so the caller still gets the
            // result.
            IJkPermissionCallback cb = callback;
            // Granted only if at least one answer came back and none is false; an empty result map
            // counts as denied.
            boolean granted = !result.isEmpty() && !result.containsValue(false);
            remove();
            if (cb != null) {
                if (granted) {
                    cb.onReqGranted();
                } else {
                    cb.onReqDenied();
                }
            }
        }

        private void remove() {
            callback = null;
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
