package cn.obmerex.jdw.model.event;

/**
 * 手机号绑定成功后刷新
 */
public class EventRefreshTxBind {
}
