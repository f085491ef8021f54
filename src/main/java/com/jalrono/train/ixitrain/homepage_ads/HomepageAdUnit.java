/*
 * Carries one homepage ad or promo tile: its text, image, call-to-action label and colours, and
 * the package, web and deep-link targets it can point to. Every instance field is a String or a
 * boolean, so the whole object passes through Java serialization.
 */
package com.jalrono.train.ixitrain.homepage_ads;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's shape. Adding or removing
 * a field makes previously serialized copies fail to deserialize.
 */
public class HomepageAdUnit implements Serializable {

    /**
     * Static, so it is not part of the serialized state. It holds the simple class name for
     * logging.
     */
    public static final String TAG = HomepageAdUnit.class.getSimpleName();

    private String mText;

    private String mTitle;

    private String mPackageId;

    private String mWebUrl;

    private String mDeeplinkUrl;

    private String mImageUrl;

    private String mTextCTA;

    private String mForegroundColorCTA;

    private String mBackgroundColorCTA;

    private String mWebhookUrl;

    private boolean isSponsored;

    private String referrer;

    private boolean packagePresentConsider;

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getPackageId() {
        return mPackageId;
    }

    public void setPackageId(String packageId) {
        this.mPackageId = packageId;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public void setWebUrl(String webUrl) {
        this.mWebUrl = webUrl;
    }

    public String getDeeplinkUrl() {
        return mDeeplinkUrl;
    }

    public void setDeeplinkUrl(String deeplinkUrl) {
        this.mDeeplinkUrl = deeplinkUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public void setWebhookUrl(String webhookURL) {
        mWebhookUrl = webhookURL;
    }

    public String getTextCTA() {
        return mTextCTA;
    }

    public void setTextCTA(String textCTA) {
        mTextCTA = textCTA;
    }

    public void setForegroundColorCTA(String foregroundColorCTA) {
        mForegroundColorCTA = foregroundColorCTA;
    }

    public void setBackgroundColorCTA(String backgroundColorCTA) {
        mBackgroundColorCTA = backgroundColorCTA;
    }

    public void setSponsored(boolean sponsored) {
        isSponsored = sponsored;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public boolean isPackagePresentConsider() {
        return packagePresentConsider;
    }

    public void setPackagePresentConsider(boolean packagePresentConsider) {
        this.packagePresentConsider = packagePresentConsider;
    }
}
