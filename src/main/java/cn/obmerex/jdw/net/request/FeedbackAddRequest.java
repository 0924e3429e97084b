/*
 * Bundles feedback text and image references with the shared fields from BaseRequestData. The
 * constructor fills four of the five fields declared here.
 */
package cn.obmerex.jdw.net.request;

public class FeedbackAddRequest extends BaseRequestData {
    public String content;
    public String images;
    public String pid;
    public String title;
    public int typevalue;

    /**
     * Argument order is pid, title, content, images. All are Strings, so a swap compiles silently.
     * typevalue is not set here and stays 0 until setTypevalue is called.
     */
    public FeedbackAddRequest(String pid, String title, String content, String images) {
        this.pid = pid;
        this.title = title;
        this.content = content;
        this.images = images;
    }

    public String getContent() {
        return this.content;
    }

    public String getImages() {
        return this.images;
    }

    public String getPid() {
        return this.pid;
    }

    public String getTitle() {
        return this.title;
    }

    public int getTypevalue() {
        return this.typevalue;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTypevalue(int typevalue) {
        this.typevalue = typevalue;
    }
}
