/*
 * Carries the identifiers for loading one article's details, on top of the shared fields from
 * BaseRequestData. BaseRequestData is not Serializable, so Java serialization writes only the five
 * fields declared here. On reading, the base fields are rebuilt by its no-arg constructor and take
 * fresh values.
 */
package cn.obmerex.jdw.net.request;

import java.io.Serializable;

public class ArtDetailRequest extends BaseRequestData implements Serializable {
    /**
     * Boxed Integer, so it is null when unset, unlike the int fields of CollectArtRequest.
     */
    public Integer artClassify;
    public String artId;
    public Integer artTypeId;
    public String ctxData;
    public String requestId;

    public Integer getArtClassify() {
        return this.artClassify;
    }

    public String getArtId() {
        return this.artId;
    }

    public Integer getArtTypeId() {
        return this.artTypeId;
    }

    public String getCtxData() {
        return this.ctxData;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public void setArtClassify(Integer artClassify) {
        this.artClassify = artClassify;
    }

    public void setArtId(String artId) {
        this.artId = artId;
    }

    public void setArtTypeId(Integer artTypeId) {
        this.artTypeId = artTypeId;
    }

    public void setCtxData(String ctxData) {
        this.ctxData = ctxData;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
