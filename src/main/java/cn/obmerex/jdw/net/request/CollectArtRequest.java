/*
 * Identifies an article and a store value for a collect action, using the same identifier fields
 * as ArtDetailRequest.
 */
package cn.obmerex.jdw.net.request;

/**
 * Not Serializable, unlike ArtDetailRequest.
 */
public class CollectArtRequest extends BaseRequestData {
    /**
     * The ints here are primitives, so unset values are sent as 0 rather than null, unlike
     * ArtDetailRequest's Integer fields.
     */
    public int artClassify;
    public String artId;
    public int artTypeId;
    public String ctxData;
    public int store;

    public int getArtClassify() {
        return this.artClassify;
    }

    public String getArtId() {
        return this.artId;
    }

    public int getArtTypeId() {
        return this.artTypeId;
    }

    public String getCtxData() {
        return this.ctxData;
    }

    public int getStore() {
        return this.store;
    }

    public void setArtClassify(int artClassify) {
        this.artClassify = artClassify;
    }

    public void setArtId(String artId) {
        this.artId = artId;
    }

    public void setArtTypeId(int artTypeId) {
        this.artTypeId = artTypeId;
    }

    public void setCtxData(String ctxData) {
        this.ctxData = ctxData;
    }

    public void setStore(int store) {
        this.store = store;
    }
}
