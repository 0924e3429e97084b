package cn.obmerex.jdw.net.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * change_bendi is 1 when the user's city changed; bendi_name is then the new city.
 */
public class LocationUploadResponse extends BaseResponseData implements Serializable {
    /**
     * A boxed Integer, so an absent field stays null instead of 0. Unboxing it directly would
     * throw.
     */
    @SerializedName("change_bendi")
    public Integer change_bendi;
    @SerializedName("bendi_name")
    public String bendi_name;

    public Integer getChange_bendi() {
        return change_bendi;
    }

    public String getBendi_name() {
        return bendi_name == null ? "" : bendi_name;
    }
}
