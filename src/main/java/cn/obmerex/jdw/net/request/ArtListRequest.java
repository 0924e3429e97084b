/*
 * Describes one page of an article list query, with paging defaults set when the object is created
 * and the shared fields inherited from BaseRequestData.
 */
package cn.obmerex.jdw.net.request;

import java.io.Serializable;

public class ArtListRequest extends BaseRequestData implements Serializable {
    public int classify;
    public int pageNo;
    public int pageSize;
    /**
     * Set to "up" by its initializer before the constructor body runs; the setter accepts any
     * string, including null.
     */
    public String pullAction = "up";
    public String sceneType;
    public int typeid;

    /**
     * A new request asks for page 1 with 10 items, while classify and typeid stay at 0 until set.
     * Moving to page 2 needs only setPageNo(2), but the inherited optime and token keep the values
     * captured at construction.
     */
    public ArtListRequest() {
        this.pageNo = 1;
        this.pageSize = 10;
    }

    public int getClassify() {
        return this.classify;
    }

    public int getPageNo() {
        return this.pageNo;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public String getPullAction() {
        return this.pullAction;
    }

    public String getSceneType() {
        return this.sceneType;
    }

    public int getTypeid() {
        return this.typeid;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPullAction(String pullAction) {
        this.pullAction = pullAction;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }
}
