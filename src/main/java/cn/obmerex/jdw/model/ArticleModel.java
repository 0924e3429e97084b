package cn.obmerex.jdw.model;

import java.io.Serializable;

/**
 * One article of a list. artstatus is the review state of an upload: 0 审核中, 1 通过, 2 未通过.
 */
public class ArticleModel implements Serializable {
    public String artId;
    public int artTypeId;
    public int artClassify;
    public String requestId;
    public String ctxData;
    public String shareTarget;
    /**
     * ArtListHotAdapter treats every value except 0 and 2 as approved and hides the label.
     */
    public int artstatus;
    public String shareDate;
    public String canClick;
    public String artTitle;
    public String artCover;
    public String artDesc;
    public String artUrl;
    /**
     * Set on the client only: the share list shows the date above the first item of each day.
     */
    public boolean showShareDate;

    public String getArtId() {
        return artId;
    }

    public int getArtTypeId() {
        return artTypeId;
    }

    public int getArtClassify() {
        return artClassify;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getCtxData() {
        return ctxData;
    }

    public String getShareTarget() {
        return shareTarget;
    }

    public int getArtstatus() {
        return artstatus;
    }

    public String getShareDate() {
        return shareDate;
    }

    /**
     * canClick is a string, not a boolean, and is returned raw, so it may be null.
     */
    public String getCanClick() {
        return canClick;
    }

    public String getArtTitle() {
        // The text getters turn null into "", so adapters can call isEmpty and setText without
        // null checks. getShareDate, getCanClick and getRequestId return raw values.
        return artTitle == null ? "" : artTitle;
    }

    public String getArtCover() {
        return artCover == null ? "" : artCover;
    }

    public String getArtDesc() {
        return artDesc == null ? "" : artDesc;
    }

    public String getArtUrl() {
        return artUrl == null ? "" : artUrl;
    }

    public boolean isShowShareDate() {
        return showShareDate;
    }

    /**
     * Only the client sets this. The field is not transient, so it is also serialized with the
     * model.
     */
    public void setShowShareDate(boolean showShareDate) {
        this.showShareDate = showShareDate;
    }
}
