/*
 * An event carrying the index of the forward-module sub-tab to select.
 */
package cn.obmerex.jdw.model.event;

/**
 * 切换转发模块的子tab
 */
public class EventChooseZfTab {
    private final int position;

    public EventChooseZfTab(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
