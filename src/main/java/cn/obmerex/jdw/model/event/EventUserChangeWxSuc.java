/*
 * Carries the new head image and nickname as two final strings. The constructor takes the image
 * first and the nickname second, and both are plain Strings, so swapped arguments still compile.
 */
package cn.obmerex.jdw.model.event;

/**
 * 更换微信成功
 */
public class EventUserChangeWxSuc {
    private final String changeHeaderImg;
    private final String changeUserNick;

    public EventUserChangeWxSuc(String changeHeaderImg, String changeUserNick) {
        this.changeHeaderImg = changeHeaderImg;
        this.changeUserNick = changeUserNick;
    }

    public String getChangeHeaderImg() {
        return changeHeaderImg;
    }

    public String getChangeUserNick() {
        return changeUserNick;
    }
}
