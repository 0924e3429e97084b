/*
 * Plain Serializable guide settings. It does not extend BaseResponseData, so it carries no result
 * code. The getters return fields unchanged, so missing image or text values stay null.
 */
package cn.obmerex.jdw.net.response;

import java.io.Serializable;

/**
 * 文章列表新手引导: isShowGuide 1 显示
 */
public class ShareGuideItem implements Serializable {
    public int isShowGuide;
    public String maskTopPic;
    public String maskBottomPic;
    public String userCenterPop;

    public int getIsShowGuide() {
        return isShowGuide;
    }

    public String getMaskTopPic() {
        return maskTopPic;
    }

    public String getMaskBottomPic() {
        return maskBottomPic;
    }

    public String getUserCenterPop() {
        return userCenterPop;
    }
}
