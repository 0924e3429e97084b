/*
 * Serialises any object to JSON text with a new Gson instance on each call.
 */
package com.zenreren.libnetwork.convert.impl;

import com.google.gson.Gson;

/**
 * 对象转 JSON
 */
public class JsonConvertImpl<T> {

    public String toJson(T data) {
        return new Gson().toJson(data);
    }
}
