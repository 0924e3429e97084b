/*
 * Adds a single upUsercode string, null until set, to the shared fields from BaseRequestData.
 */
package cn.obmerex.jdw.net.request;

public class BindTeacherRequest extends BaseRequestData {
    public String upUsercode;

    public String getUpUsercode() {
        return this.upUsercode;
    }

    public void setUpUsercode(String upUsercode) {
        this.upUsercode = upUsercode;
    }
}
