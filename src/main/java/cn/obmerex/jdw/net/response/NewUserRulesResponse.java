/*
 * Gson-filled rule answer; contents reads as "" when absent, and isShowRule reads as 0, so the
 * rule is not shown.
 */
package cn.obmerex.jdw.net.response;

import java.io.Serializable;

/**
 * 新用户转发规则: isShowRule 1 显示
 */
public class NewUserRulesResponse extends BaseResponseData implements Serializable {
    public int isShowRule;
    public String contents;

    public int getIsShowRule() {
        return isShowRule;
    }

    public String getContents() {
        return contents == null ? "" : contents;
    }
}
