/*
 * An event reporting whether generating the invite QR code succeeded or failed.
 */
package cn.obmerex.jdw.model.event;

/**
 * 邀请码二维码生成结果
 */
public class EventCreateQrCodeResult {
    private final boolean createCodeSuccess;

    public EventCreateQrCodeResult(boolean createCodeSuccess) {
        this.createCodeSuccess = createCodeSuccess;
    }

    public boolean isCreateCodeSuccess() {
        return createCodeSuccess;
    }
}
