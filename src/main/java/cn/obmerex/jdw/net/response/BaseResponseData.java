package cn.obmerex.jdw.net.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Fields every answer carries: ret_code "1" is success; ret_action tells NetActionHelper what to do
 * otherwise (login, toast, fenghao).
 */
public class BaseResponseData implements Serializable {
    /**
     * Kept as a string. Callers compare it with "1" using equals, so a null code counts as
     * failure.
     */
    @SerializedName("ret_code")
    public String ret_code;
    @SerializedName("ret_action")
    public String ret_action;
    @SerializedName("msg_desc")
    public String msg_desc;

    public String getRet_code() {
        return ret_code;
    }

    public String getRet_action() {
        return ret_action;
    }

    public String getMsg_desc() {
        return msg_desc;
    }
}
