/*
 * An event asking for the new-user guide of a given int type.
 */
package cn.obmerex.jdw.model.event;

/**
 * 显示新手引导
 */
public class EventGuideShow {
    private final int type;

    public EventGuideShow(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
