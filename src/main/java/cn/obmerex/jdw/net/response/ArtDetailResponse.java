/*
 * Article detail answer filled by Gson: title, URL, content and a stored flag, on top of the base
 * result fields. The string getters return "" instead of null, and isStore stays 0 when the key is
 * absent.
 */
package cn.obmerex.jdw.net.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 文章详情. sppId is not sent by the server: WebDetailViewModel keeps the request's signature here.
 */
public class ArtDetailResponse extends BaseResponseData implements Serializable {
    @SerializedName("artTitle")
    public String artTitle;
    @SerializedName("artUrl")
    public String artUrl;
    @SerializedName("artContent")
    public String artContent;
    /**
     * 1 收藏了
     */
    @SerializedName("isStore")
    public int isStore;

    /**
     * With no annotation, Gson maps this field by its own name; otherwise only setSppId sets it,
     * and being non-transient it is serialized with the rest.
     */
    public String sppId;

    public String getArtTitle() {
        return artTitle == null ? "" : artTitle;
    }

    public String getArtUrl() {
        return artUrl == null ? "" : artUrl;
    }

    public String getArtContent() {
        return artContent == null ? "" : artContent;
    }

    public int getIsStore() {
        return isStore;
    }

    public void setSppId(String sppId) {
        this.sppId = sppId;
    }
}
