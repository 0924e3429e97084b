/*
 * Article type list filled by Gson. The fields have no annotations, so the JSON keys must equal
 * the field names. getTypelist and getTypename return null when a key is absent, and the int
 * fields default to 0.
 */
package cn.obmerex.jdw.net.response;

import java.io.Serializable;
import java.util.List;

/**
 * 文章类型列表 (/type/list)
 */
public class ArtTypeListResponse extends BaseResponseData implements Serializable {

    public List<ArtTypeModel> typelist;

    public List<ArtTypeModel> getTypelist() {
        return typelist;
    }

    public static class ArtTypeModel implements Serializable {
        public int typeid;
        public String typename;
        public int classify;
        // 1: 本地(同城)类型
        public int isbendi;

        public int getTypeid() {
            return typeid;
        }

        public String getTypename() {
            return typename;
        }

        public int getClassify() {
            return classify;
        }

        public int getIsbendi() {
            return isbendi;
        }
    }
}
