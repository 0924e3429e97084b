/*
 * Adapts the raw-string callback to a typed one: onReqSuccess parses the text with Gson into the
 * type argument declared by the subclass. Both success and failure end in the abstract onReqSuc or
 * onReqFail.
 */
package com.zenreren.libnetwork.callback;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 把返回的 JSON 解析成 T 的回调，T 取自子类声明的泛型参数；T 为 String 时直接回调原文
 */
public abstract class JkHttpCallback<T> implements IJkHttpCallback {

    public JkHttpCallback() {
    }

    public abstract void onReqSuc(T data);

    public abstract void onReqFail(String errMsg);

    @Override
    @SuppressWarnings("unchecked")
    public void onReqSuccess(String result) {
        T data;
        try {
            Type type = getDataType();
            // When T cannot be resolved, or is String, the raw text is passed on through an
            // unchecked cast.
            if (type == null || type == String.class) {
                data = (T) result;
            } else {
                data = new Gson().fromJson(result, type);
            }
        } catch (Exception e) {
            // A parse failure goes to onReqFail, so onReqSuc is not called for that response.
            onReqFail("数据解析失败: " + e.getMessage());
            return;
        }
        onReqSuc(data);
    }

    @Override
    public void onReqFailed(String errMsg) {
        onReqFail(errMsg);
    }

    private Type getDataType() {
        Class<?> clazz = getClass();
        // Walks up to the class directly below JkHttpCallback; an anonymous subclass declaring
        // JkHttpCallback<User> stops at itself.
        while (clazz.getSuperclass() != null && clazz.getSuperclass() != JkHttpCallback.class) {
            clazz = clazz.getSuperclass();
        }
        Type superType = clazz.getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            Type type = ((ParameterizedType) superType).getActualTypeArguments()[0];
            // A bare type variable, as in class Base<T> extends JkHttpCallback<T>, is neither
            // kind, so null is returned and the raw text is used.
            if (type instanceof Class || type instanceof ParameterizedType) {
                return type;
            }
        }
        return null;
    }
}
