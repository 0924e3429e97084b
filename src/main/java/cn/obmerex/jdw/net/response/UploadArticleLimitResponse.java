/*
 * Holds a count and a text from the response: limit starts at 10 and, as an int, keeps 10 when the
 * key is missing or null, while getUpdesc maps a null updesc to "".
 */
package cn.obmerex.jdw.net.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 上传文章限制
 */
public class UploadArticleLimitResponse extends BaseResponseData implements Serializable {

    @SerializedName("limit")
    public int limit = 10;
    @SerializedName("updesc")
    public String updesc;

    public int getLimit() {
        return limit;
    }

    public String getUpdesc() {
        return updesc == null ? "" : updesc;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setUpdesc(String updesc) {
        this.updesc = updesc;
    }
}
