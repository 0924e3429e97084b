/*
 * Builds on UserLoginRequest by adding wxcode, a free-form comment and clipBoardInfo. One object
 * carries these together with all login device fields and the base user fields.
 */
package cn.obmerex.jdw.net.request;

public class BindWXRequest extends UserLoginRequest {
    public String clipBoardInfo;
    public String comment;
    public String wxcode;

    public String getClipBoardInfo() {
        return this.clipBoardInfo;
    }

    public String getComment() {
        return this.comment;
    }

    public String getWxcode() {
        return this.wxcode;
    }

    public void setClipBoardInfo(String clipBoardInfo) {
        this.clipBoardInfo = clipBoardInfo;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setWxcode(String wxcode) {
        this.wxcode = wxcode;
    }
}
