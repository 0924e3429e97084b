/*
 * Carries the JSON key active as a list of the ActiveBean type nested in MineInfoResponse;
 * getActive returns the field as is, null when the key is absent.
 */
package cn.obmerex.jdw.net.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TaskUserPopResponse extends BaseResponseData implements Serializable {

    @SerializedName("active")
    public List<MineInfoResponse.ActiveBean> active;

    public List<MineInfoResponse.ActiveBean> getActive() {
        return active;
    }

    public void setActive(List<MineInfoResponse.ActiveBean> active) {
        this.active = active;
    }
}
