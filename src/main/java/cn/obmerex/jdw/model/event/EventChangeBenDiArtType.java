/*
 * An event carrying the located place name, used to update the local article type's label.
 */
package cn.obmerex.jdw.model.event;

/**
 * 定位后更新本地文章类型名称
 */
public class EventChangeBenDiArtType {
    private final String bendiName;

    public EventChangeBenDiArtType(String bendiName) {
        this.bendiName = bendiName;
    }

    public String getBendiName() {
        return bendiName;
    }
}
