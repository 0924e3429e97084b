/*
 * Serializable data for one invite image. Several getters replace null: the WeChat id, package
 * name, share target and code string become "", and the code colour defaults to "#000000".
 * ctxData, shareUrl, bgImgName and bgImgUrl return the raw field, so callers must expect null from
 * them.
 */
package cn.obmerex.jdw.model;

import java.io.Serializable;

/**
 * One invite image: background, QR link and colour, and the WeChat id and package (AES encoded,
 * empty for the app's own).
 */
public class InvCodeModel implements Serializable {
    public String shareWxId;
    public String shareWxPkgName;
    public String shareTarget;
    public String ctxData;
    public String shareUrl;
    public String bgImgName;
    public String bgImgUrl;
    public String codeColor;
    public String codeString;

    public String getShareWxId() {
        return shareWxId == null ? "" : shareWxId;
    }

    public String getShareWxPkgName() {
        return shareWxPkgName == null ? "" : shareWxPkgName;
    }

    public String getShareTarget() {
        return shareTarget == null ? "" : shareTarget;
    }

    public String getCtxData() {
        // Unlike the WeChat fields, this returns null as-is.
        return ctxData;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getBgImgName() {
        return bgImgName;
    }

    public String getBgImgUrl() {
        return bgImgUrl;
    }

    public String getCodeColor() {
        // A missing colour falls back to a fixed default, so a colour parser never receives null.
        return codeColor == null ? "#000000" : codeColor;
    }

    public String getCodeString() {
        return codeString == null ? "" : codeString;
    }
}
