/*
 * Reports one search_url under fixed event, logtype and postion values. Field initializers preset
 * those values, and setters can replace them.
 */
package cn.obmerex.jdw.net.request;

import java.io.Serializable;

public class EventUploadSgWxUrlRequest extends BaseRequestData implements Serializable {
    public String event = "search";
    public String logtype = "in_userup_search";
    public String postion = "in";
    /**
     * The "" initializer is always overwritten by the constructor, so passing null leaves
     * search_url null.
     */
    public String search_url = "";

    public EventUploadSgWxUrlRequest(String search_url) {
        this.search_url = search_url;
    }

    public String getEvent() {
        return this.event;
    }

    public String getLogtype() {
        return this.logtype;
    }

    public String getPostion() {
        return this.postion;
    }

    public String getSearch_url() {
        return this.search_url;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setLogtype(String logtype) {
        this.logtype = logtype;
    }

    public void setPostion(String postion) {
        this.postion = postion;
    }

    public void setSearch_url(String search_url) {
        this.search_url = search_url;
    }
}
