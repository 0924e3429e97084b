/*
 * Records the details of a share action as five free-form strings, with the shared user and device
 * fields inherited from BaseRequestData.
 */
package cn.obmerex.jdw.net.request;

/**
 * Has no constructor of its own, so every share field starts null and the inherited fields are
 * captured when new runs. It is not Serializable, unlike ShareInvCodeUploadRequest.
 */
public class ShareInfoRequest extends BaseRequestData {
    public String shareArtId;
    public String shareExtra;
    public String sharePackage;
    public String shareTarget;
    public String shareType;

    public String getShareArtId() {
        return this.shareArtId;
    }

    public String getShareExtra() {
        return this.shareExtra;
    }

    public String getSharePackage() {
        return this.sharePackage;
    }

    public String getShareTarget() {
        return this.shareTarget;
    }

    public String getShareType() {
        return this.shareType;
    }

    public void setShareArtId(String shareArtId) {
        this.shareArtId = shareArtId;
    }

    public void setShareExtra(String shareExtra) {
        this.shareExtra = shareExtra;
    }

    public void setSharePackage(String sharePackage) {
        this.sharePackage = sharePackage;
    }

    public void setShareTarget(String shareTarget) {
        this.shareTarget = shareTarget;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }
}
