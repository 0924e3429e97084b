package cn.obmerex.jdw.net.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 文章详情. sppId is not sent by the server: WebDetailViewModel keeps the request's signature here.
 */
public class ArtDetailResponse extends BaseResponseData implements Serializable {
    @SerializedName("artId")
    public String artId;
    @SerializedName("artTitle")
    public String artTitle;
    @SerializedName("artUrl")
    public String artUrl;
    @SerializedName("artContent")
    public String artContent;
    @SerializedName("artCover")
    public String artCover;
    /**
     * 1 收藏了
     */
    @SerializedName("isStore")
    public int isStore;
    @SerializedName("shareTarget")
    public String shareTarget;

    public String sppId;

    public String getArtId() {
        return artId;
    }

    public String getArtTitle() {
        return artTitle == null ? "" : artTitle;
    }

    public String getArtUrl() {
        return artUrl == null ? "" : artUrl;
    }

    public String getArtContent() {
        return artContent == null ? "" : artContent;
    }

    public String getArtCover() {
        return artCover == null ? "" : artCover;
    }

    public int getIsStore() {
        return isStore;
    }

    public String getShareTarget() {
        return shareTarget == null ? "" : shareTarget;
    }

    public String getSppId() {
        return sppId;
    }

    public void setSppId(String sppId) {
        this.sppId = sppId;
    }
}
