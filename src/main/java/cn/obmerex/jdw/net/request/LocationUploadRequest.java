/*
 * Sends one gps_info string with the shared fields. It is the only field added here, unlike
 * UserLoginRequest, where a field of the same name sits among many others.
 */
package cn.obmerex.jdw.net.request;

import java.io.Serializable;

public class LocationUploadRequest extends BaseRequestData implements Serializable {
    public String gps_info;

    public String getGps_info() {
        return this.gps_info;
    }

    public void setGps_info(String gps_info) {
        this.gps_info = gps_info;
    }
}
