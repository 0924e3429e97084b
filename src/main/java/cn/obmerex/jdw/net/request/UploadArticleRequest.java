/*
 * Wraps one article URL. The field has no getter or setter, so it is set through the constructor
 * or the public field.
 */
package cn.obmerex.jdw.net.request;

import java.io.Serializable;

public class UploadArticleRequest extends BaseRequestData implements Serializable {
    public String arturl;

    public UploadArticleRequest(String arturl) {
        this.arturl = arturl;
    }
}
