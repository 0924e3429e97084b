/*
 * Singleton front for the default EventBus instance, so every register, unregister and post here
 * goes through that one shared bus.
 */
package com.zenreren.libcommon.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus 封装
 */
public class JkEventBus {

    private static volatile JkEventBus sInstance;

    private JkEventBus() {
    }

    public static JkEventBus get() {
        if (sInstance == null) {
            synchronized (JkEventBus.class) {
                if (sInstance == null) {
                    sInstance = new JkEventBus();
                }
            }
        }
        return sInstance;
    }

    public void registerEvent(Object subscriber) {
        // EventBus throws if the same subscriber registers twice, so a repeated call is skipped.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unRegisterEvent(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    public void postStickyEvent(Object event) {
        // The bus keeps the last sticky event of each type and also delivers it to sticky
        // subscribers registered later.
        EventBus.getDefault().postSticky(event);
    }
}
