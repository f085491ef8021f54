// Stand-in for the link and referral SDK: the share sheet's channels. The stand-in's sheet is the
// system chooser, which lists every app that takes text.
package io.branch.referral;

public class SharingHelper {

    public enum SHARE_WITH {
        WHATS_APP, FACEBOOK, TWITTER, MESSAGE, EMAIL
    }
}
