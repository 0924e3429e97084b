/*
 * Profile answer filled by Gson: nickname, head image, user id, bindname and a list of active
 * entries. The four string getters return "" for missing values, so MineJavaFragment can treat a
 * missing value like an empty one and fall back on saved values. The active list itself is
 * returned as parsed, so it and each of its entries' fields may be null.
 */
package cn.obmerex.jdw.net.response;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.List;

/**
 * 个人中心
 */
public class MineInfoResponse extends BaseResponseData implements Serializable {
    public String nickname;
    public String headimg;
    public String userid;
    public String bindname;
    @SerializedName("active")
    public List<ActiveBean> active;

    public String getNickname() {
        return nickname == null ? "" : nickname;
    }

    public String getHeadimg() {
        return headimg == null ? "" : headimg;
    }

    public String getUserid() {
        return userid == null ? "" : userid;
    }

    public String getBindname() {
        return bindname == null ? "" : bindname;
    }

    public List<ActiveBean> getActive() {
        return active;
    }

    /** A field the answer leaves out stays null; Kotlin callers see them as nullable. */
    public static class ActiveBean implements Serializable {
        @Nullable
        public String activeName;
        @Nullable
        public String activeDes;
        @Nullable
        public String openType;
        @Nullable
        public String url;

        public String getActiveName() {
            return activeName;
        }

        public String getActiveDes() {
            return activeDes;
        }

        public String getOpenType() {
            return openType;
        }

        public String getUrl() {
            return url;
        }
    }
}
