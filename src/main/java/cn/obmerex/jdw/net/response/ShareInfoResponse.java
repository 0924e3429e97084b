/*
 * Holds the share settings of one response, which Gson fills from the JSON keys named in
 * @SerializedName, along with whatever BaseResponseData adds. The String getters turn null into
 * "", and the int getters return the raw value. An explicit JSON null replaces a field's ""
 * default with null, so callers should read through the getters rather than the public fields.
 * Setters store what they are given, null included, and the getters apply the fallback when the
 * value is read.
 */
package cn.obmerex.jdw.net.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShareInfoResponse extends BaseResponseData implements Serializable {

    /**
     * Integer codes compared against shareType; they are plain ints, so renumbering one changes
     * what an existing payload means, and no code is defined for 5.
     */
    public static final int SHARE_TYPE_LINK = 0;
    public static final int SHARE_TYPE_IMAGE = 1;
    public static final int SHARE_TYPE_TEXT = 2;
    public static final int SHARE_TYPE_VIDEO = 3;
    public static final int SHARE_TYPE_MINIPROGRAM = 4;// 小程序
    public static final int SHARE_TYPE_ARTICLE_IMAGE = 6;//文章图片

    /**
     * copy_content and copy_msg have no initializer, so they stay null until JSON or a setter
     * fills them; their getters still return "".
     */
    @SerializedName("copy_content")
    public String copy_content;
    @SerializedName("copy_msg")
    public String copy_msg;
    @SerializedName("popShareDialog")
    public int popShareDialog = 0;
    @SerializedName("shareType")
    public int shareType;
    @SerializedName("shareTarget")
    public String shareTarget = "";
    @SerializedName("shareWxAppId")
    public String shareWxAppId = "";
    @SerializedName("shareWxPackageName")
    public String shareWxPackageName = "";
    @SerializedName("shareTitle")
    public String shareTitle = "";
    @SerializedName("shareContent")
    public String shareContent = "";
    @SerializedName("shareImageUrl")
    public String shareImageUrl = "";
    @SerializedName("shareUrl")
    public String shareUrl = "";
    @SerializedName("miniProgramId")
    public String miniProgramId = "";
    @SerializedName("miniProgramPath")
    public String miniProgramPath = "";

    /**
     * Starts null, unlike its neighbours; getPopShareDialogImage maps that to "".
     */
    @SerializedName("popShareDialogImage")
    public String popShareDialogImage;


    /**
     * Each String getter below returns "" in place of null, for example copy_content null gives
     * "". Callers can call methods on the result without a null check.
     */
    public String getCopy_content() {
        return copy_content == null ? "" : copy_content;
    }

    public String getCopy_msg() {
        return copy_msg == null ? "" : copy_msg;
    }

    public String getMiniProgramId() {
        return miniProgramId == null ? "" : miniProgramId;
    }

    public String getMiniProgramPath() {
        return miniProgramPath == null ? "" : miniProgramPath;
    }

    /**
     * Primitive getters need no fallback; the value is 0 unless the JSON or a setter gave another.
     */
    public int getPopShareDialog() {
        return popShareDialog;
    }

    public String getPopShareDialogImage() {
        return popShareDialogImage == null ? "" : popShareDialogImage;
    }

    public String getShareContent() {
        return shareContent == null ? "" : shareContent;
    }

    public String getShareImageUrl() {
        return shareImageUrl == null ? "" : shareImageUrl;
    }

    public String getShareTarget() {
        return shareTarget == null ? "" : shareTarget;
    }

    public String getShareTitle() {
        return shareTitle == null ? "" : shareTitle;
    }

    public int getShareType() {
        return shareType;
    }

    public String getShareUrl() {
        return shareUrl == null ? "" : shareUrl;
    }

    public String getShareWxAppId() {
        return shareWxAppId == null ? "" : shareWxAppId;
    }

    public String getShareWxPackageName() {
        return shareWxPackageName == null ? "" : shareWxPackageName;
    }

    /**
     * Setters accept null unchanged; the matching getter converts it on read.
     */
    public void setCopy_content(String copy_content) {
        this.copy_content = copy_content;
    }

    public void setCopy_msg(String copy_msg) {
        this.copy_msg = copy_msg;
    }

    public void setMiniProgramId(String miniProgramId) {
        this.miniProgramId = miniProgramId;
    }

    public void setMiniProgramPath(String miniProgramPath) {
        this.miniProgramPath = miniProgramPath;
    }

    public void setPopShareDialog(int popShareDialog) {
        this.popShareDialog = popShareDialog;
    }

    public void setPopShareDialogImage(String popShareDialogImage) {
        this.popShareDialogImage = popShareDialogImage;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public void setShareTarget(String shareTarget) {
        this.shareTarget = shareTarget;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShareWxAppId(String shareWxAppId) {
        this.shareWxAppId = shareWxAppId;
    }

    public void setShareWxPackageName(String shareWxPackageName) {
        this.shareWxPackageName = shareWxPackageName;
    }
}
