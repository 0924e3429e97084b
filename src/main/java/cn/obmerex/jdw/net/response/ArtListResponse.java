/*
 * One page from Gson, with the base result fields. getArtlist returns the list as parsed, so it is
 * null when the key is missing; listDesc and showupMsg read as "" in that case, and showup reads
 * as 0.
 */
package cn.obmerex.jdw.net.response;

import cn.obmerex.jdw.model.ArticleModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One page of articles, with the list footer text and the upload tips.
 */
public class ArtListResponse extends BaseResponseData implements Serializable {
    @SerializedName("artlist")
    public List<ArticleModel> artlist;
    @SerializedName("listDesc")
    public String listDesc;
    @SerializedName("showup")
    public int showup;
    @SerializedName("showupMsg")
    public String showupMsg;

    public List<ArticleModel> getArtlist() {
        return artlist;
    }

    public String getListDesc() {
        return listDesc == null ? "" : listDesc;
    }

    public int getShowup() {
        return showup;
    }

    public String getShowupMsg() {
        return showupMsg == null ? "" : showupMsg;
    }
}
