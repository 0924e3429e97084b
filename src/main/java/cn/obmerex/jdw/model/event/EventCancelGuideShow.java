package cn.obmerex.jdw.model.event;

/**
 * 取消新手引导
 */
public class EventCancelGuideShow {
}
