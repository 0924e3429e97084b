/*
 * Receives a request's raw response text on success, or an error message on failure.
 */
package com.zenreren.libnetwork.callback;

/**
 * 网络请求回调，在主线程回调
 */
public interface IJkHttpCallback {

    void onReqSuccess(String result);

    void onReqFailed(String errMsg);
}
