/*
 * Carries one class-name string in a final field, fixed at construction and read through the
 * getter.
 */
package cn.obmerex.jdw.model.event;

/**
 * 刷新网页
 */
public class EventRefreshWeb {
    private final String clazzName;

    public EventRefreshWeb(String clazzName) {
        this.clazzName = clazzName;
    }

    public String getClazzName() {
        return clazzName;
    }
}
