package cn.obmerex.jdw.model.event;

/**
 * 更换绑定的微信
 */
public class EventChangeWxData {
}
