/*
 * Holds the WeChat id for a rebind in a final field, set once by the constructor.
 */
package cn.obmerex.jdw.model.event;

/**
 * 重新绑定微信
 */
public class EventRebindWxData {
    private final String bandWxId;

    public EventRebindWxData(String bandWxId) {
        this.bandWxId = bandWxId;
    }

    public String getBandWxId() {
        return bandWxId;
    }
}
