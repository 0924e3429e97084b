/*
 * Receives the outcome of a permission request: all granted, or not.
 */
package com.zenreren.libcommon.permission.callback;

/**
 * 权限申请结果回调
 */
public interface IJkPermissionCallback {

    void onReqGranted();

    void onReqDenied();
}
