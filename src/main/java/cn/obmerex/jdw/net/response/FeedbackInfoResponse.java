/*
 * Messages of one feedback thread, filled by Gson. msglist is returned as parsed and may be null,
 * which FeedbackEditorActivity.showMessages checks. content and time read as "" when absent, and
 * isReply defaults to 0, the user's side.
 */
package cn.obmerex.jdw.net.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 反馈详情: 一个问题下的全部消息, 按时间先后
 */
public class FeedbackInfoResponse extends BaseResponseData implements Serializable {
    @SerializedName("msglist")
    public List<FeedbackMsg> msglist;

    public List<FeedbackMsg> getMsglist() {
        return msglist;
    }

    public static class FeedbackMsg implements Serializable {
        public String content;
        public String time;
        /**
         * 1 客服回复, 0 用户提问
         */
        public int isReply;

        public String getContent() {
            return content == null ? "" : content;
        }

        public String getTime() {
            return time == null ? "" : time;
        }

        public int getIsReply() {
            return isReply;
        }
    }
}
