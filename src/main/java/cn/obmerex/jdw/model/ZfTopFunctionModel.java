package cn.obmerex.jdw.model;

import java.io.Serializable;

/**
 * One tab of the forward page: sceneType list, uplist, upload, hot, share, store or "" (网页), show 1 显示.
 */
public class ZfTopFunctionModel implements Serializable {
    public String sceneType;
    public int show;
    public String title;

    public String getSceneType() {
        // sceneType is returned unchanged, so callers may see null as well as "".
        return sceneType;
    }

    public int getShow() {
        return show;
    }

    public String getTitle() {
        return title;
    }
}
