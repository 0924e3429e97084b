/*
 * Carries one article URL string, fixed at construction; the constructor does not check for null.
 */
package cn.obmerex.jdw.model.event;

/**
 * 搜狗搜索选中的公众号文章地址
 */
public class EventSGWxArtUrl {
    private final String wxUrl;

    public EventSGWxArtUrl(String wxUrl) {
        this.wxUrl = wxUrl;
    }

    public String getWxUrl() {
        return wxUrl;
    }
}
