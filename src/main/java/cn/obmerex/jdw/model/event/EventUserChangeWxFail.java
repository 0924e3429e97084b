/*
 * Carries a failure message string, fixed at construction and read unchanged through the getter.
 */
package cn.obmerex.jdw.model.event;

/**
 * 更换微信失败
 */
public class EventUserChangeWxFail {
    private final String msg;

    public EventUserChangeWxFail(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
