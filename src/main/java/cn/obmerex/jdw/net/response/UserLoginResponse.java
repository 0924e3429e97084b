/*
 * Holds the login result that Gson decodes from JSON, with the token, user identity, link, notice
 * and flag fields. Fields without @SerializedName take their JSON key from the field name itself.
 * Most getters return the raw field, so a String can come back null even where an initializer sets
 * "". Only getBindMobileType and getFeedback_desc substitute a value for null.
 */
package cn.obmerex.jdw.net.response;

import cn.obmerex.jdw.model.ArticleCityType;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserLoginResponse extends BaseResponseData implements Serializable {

    @SerializedName("shareGuideItem")
    public ShareGuideItem shareGuideItem;
    /**
     * Boxed Integer, so an absent or null key stays null and can be told apart from an explicit 0;
     * the getter then reports 1.
     */
    @SerializedName("bindMobileType")
    public Integer bindMobileType;
    /**
     * These Strings have no default; when the key is missing they stay null and their getters
     * return null.
     */
    public String token;
    public String userid;
    public String username;
    public String usercode;
    public String userpic;
    public String packageName;
    /**
     * Int flags default to 0 when the key is missing or null, so an absent islogin reads the same
     * as 0.
     */
    public int islogin;
    public int isMustLogin;
    public int isNeedBindPhone;
    public String agreementurl;
    public String privacyurl;
    /**
     * jump defaults to 0 and jumpurl to "", but a JSON null on jumpurl replaces "" with null, and
     * getJumpurl does not guard against that.
     */
    public int jump = 0;
    public String jumpurl = "";

    /**
     * Notice Strings start as "", and a JSON null can still overwrite each with null because their
     * getters return the field unchanged.
     */
    public String noticeTitle = "";
    public String noticeSecondTitle = "";
    public String noticeContent = "";
    /**
     * A long, so a missing key leaves 0.
     */
    public long countDown = 0;
    @SerializedName("feedback_desc")
    public String feedback_desc;
    @SerializedName("userupTypeinfo")
    public ArticleCityType userupTypeinfo;
    /**
     * Like token and the other plain Strings, apprenticeurl is null when absent, and
     * getApprenticeurl passes that through.
     */
    public String apprenticeurl;

    public String getAgreementurl() {
        return agreementurl;
    }

    public String getApprenticeurl() {
        return apprenticeurl;
    }

    /**
     * null becomes 1, while any sent value passes through: an absent key gives 1 and a sent 0
     * gives 0.
     */
    public Integer getBindMobileType() {
        return bindMobileType == null ? 1 : bindMobileType;
    }

    public long getCountDown() {
        return countDown;
    }

    /**
     * Maps a null feedback_desc to "", unlike the other String getters of this class.
     */
    public String getFeedback_desc() {
        return feedback_desc == null ? "" : feedback_desc;
    }

    public int getIsMustLogin() {
        return isMustLogin;
    }

    public int getIsNeedBindPhone() {
        return isNeedBindPhone;
    }

    public int getIslogin() {
        return islogin;
    }

    public int getJump() {
        return jump;
    }

    /**
     * Returns the field directly, so this can be null if the JSON held null even though the
     * initializer is "".
     */
    public String getJumpurl() {
        return jumpurl;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public String getNoticeSecondTitle() {
        return noticeSecondTitle;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPrivacyurl() {
        return privacyurl;
    }

    public ShareGuideItem getShareGuideItem() {
        return shareGuideItem;
    }

    public String getToken() {
        return token;
    }

    public String getUsercode() {
        return usercode;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getUserpic() {
        return userpic;
    }

    public ArticleCityType getUserupTypeinfo() {
        return userupTypeinfo;
    }

    /**
     * Setters store their argument unchecked; only the two getters above convert null on read.
     */
    public void setAgreementurl(String agreementurl) {
        this.agreementurl = agreementurl;
    }

    public void setApprenticeurl(String apprenticeurl) {
        this.apprenticeurl = apprenticeurl;
    }

    public void setBindMobileType(Integer bindMobileType) {
        this.bindMobileType = bindMobileType;
    }

    public void setCountDown(long countDown) {
        this.countDown = countDown;
    }

    public void setFeedback_desc(String feedback_desc) {
        this.feedback_desc = feedback_desc;
    }

    public void setIsMustLogin(int isMustLogin) {
        this.isMustLogin = isMustLogin;
    }

    public void setIsNeedBindPhone(int isNeedBindPhone) {
        this.isNeedBindPhone = isNeedBindPhone;
    }

    public void setIslogin(int islogin) {
        this.islogin = islogin;
    }

    public void setJump(int jump) {
        this.jump = jump;
    }

    public void setJumpurl(String jumpurl) {
        this.jumpurl = jumpurl;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public void setNoticeSecondTitle(String noticeSecondTitle) {
        this.noticeSecondTitle = noticeSecondTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPrivacyurl(String privacyurl) {
        this.privacyurl = privacyurl;
    }

    public void setShareGuideItem(ShareGuideItem shareGuideItem) {
        this.shareGuideItem = shareGuideItem;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserpic(String userpic) {
        this.userpic = userpic;
    }

    public void setUserupTypeinfo(ArticleCityType userupTypeinfo) {
        this.userupTypeinfo = userupTypeinfo;
    }

}
