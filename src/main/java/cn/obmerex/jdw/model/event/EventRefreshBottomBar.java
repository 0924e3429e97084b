/*
 * Carries one class-name string in a final field, set by the constructor and read through the
 * getter.
 */
package cn.obmerex.jdw.model.event;

/**
 * 再次点击底部栏刷新
 */
public class EventRefreshBottomBar {
    private final String className;

    public EventRefreshBottomBar(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}
