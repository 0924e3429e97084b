/*
 * Uploads the details of an invitation share (background image name, context data, target and URL)
 * alongside the shared fields.
 */
package cn.obmerex.jdw.net.request;

import java.io.Serializable;

/**
 * Serializable, but Java serialization does not write its BaseRequestData fields; the base
 * constructor rebuilds them on reading.
 */
public class ShareInvCodeUploadRequest extends BaseRequestData implements Serializable {
    public String bgImgName;
    public String ctxData;
    public String shareTarget;
    public String shareUrl;

    public String getBgImgName() {
        return this.bgImgName;
    }

    public String getCtxData() {
        return this.ctxData;
    }

    public String getShareTarget() {
        return this.shareTarget;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public void setBgImgName(String bgImgName) {
        this.bgImgName = bgImgName;
    }

    public void setCtxData(String ctxData) {
        this.ctxData = ctxData;
    }

    public void setShareTarget(String shareTarget) {
        this.shareTarget = shareTarget;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
