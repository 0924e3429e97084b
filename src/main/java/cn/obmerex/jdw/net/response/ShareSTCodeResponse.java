/*
 * Carries the InvCodeModel list decoded from the JSON key images; getImages returns the field
 * itself, which is null when the key is absent.
 */
package cn.obmerex.jdw.net.response;

import cn.obmerex.jdw.model.InvCodeModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ShareSTCodeResponse extends BaseResponseData implements Serializable {
    @SerializedName("images")
    public List<InvCodeModel> images;

    public List<InvCodeModel> getImages() {
        return images;
    }

    public void setImages(List<InvCodeModel> images) {
        this.images = images;
    }
}
