/*
 * Carries the ZfTopFunctionModel list decoded from the JSON key sceneList next to
 * BaseResponseData's members; getSceneList returns the field unchanged, so callers must handle
 * null when the key is absent.
 */
package cn.obmerex.jdw.net.response;

import cn.obmerex.jdw.model.ZfTopFunctionModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ZfTopFunctionResponse extends BaseResponseData implements Serializable{

    @SerializedName("sceneList")
    public List<ZfTopFunctionModel> sceneList;

    public List<ZfTopFunctionModel> getSceneList() {
        return sceneList;
    }

    public void setSceneList(List<ZfTopFunctionModel> sceneList) {
        this.sceneList = sceneList;
    }
}
