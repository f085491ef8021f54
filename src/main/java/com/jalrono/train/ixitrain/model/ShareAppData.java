package com.jalrono.train.ixitrain.model;

/**
 * What the invite screen shows: its title, subtitle and picture, and the text and subject that go
 * out with the invite link (a format with one %s for the link).
 */
public class ShareAppData {

    private String title;
    private String subTitle;
    private String imageUrl;
    private String referalText;
    private String referalSubject;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getReferalText() {
        return referalText;
    }

    public void setReferalText(String referalText) {
        this.referalText = referalText;
    }

    public String getReferalSubject() {
        return referalSubject;
    }

    public void setReferalSubject(String referalSubject) {
        this.referalSubject = referalSubject;
    }
}
