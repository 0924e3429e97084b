/*
 * Adds one long position to the shared fields; it stays 0 until setPosition is called.
 */
package cn.obmerex.jdw.net.request;

public class CheckVersionRequest extends BaseRequestData {
    public long position;

    public long getPosition() {
        return this.position;
    }

    public void setPosition(long position) {
        this.position = position;
    }
}
