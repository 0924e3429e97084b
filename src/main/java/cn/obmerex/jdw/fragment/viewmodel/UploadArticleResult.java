/*
 * An immutable outcome of one upload attempt: status 1 for success or 0 for failure, plus the
 * message to show.
 */
package cn.obmerex.jdw.fragment.viewmodel;

/**
 * 上传文章的结果: status 1 成功, 0 失败
 */
public class UploadArticleResult {
    private final int status;
    private final String msg;

    public UploadArticleResult(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // Provides a readable form for logging.
        return "UploadArticleResult{status=" + status + ", msg='" + msg + "'}";
    }
}
