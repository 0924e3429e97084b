/*
 * Feedback thread list filled by Gson into FeedbackBean rows, and list is null when the key is
 * missing. The title, content and time getters fall back to "". getPid has no fallback, so a
 * missing id stays null.
 */
package cn.obmerex.jdw.net.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The user's feedback threads, newest first.
 */
public class FeedbackListResponse extends BaseResponseData implements Serializable {
    @SerializedName("list")
    public List<FeedbackBean> list;

    public List<FeedbackBean> getList() {
        return list;
    }

    public static class FeedbackBean implements Serializable {
        public String pid;
        public String title;
        public String content;
        public String time;

        public String getPid() {
            return pid;
        }

        public String getTitle() {
            return title == null ? "" : title;
        }

        public String getContent() {
            return content == null ? "" : content;
        }

        public String getTime() {
            return time == null ? "" : time;
        }
    }
}
