package com.calsanex.common.ad;

/**
 * Max + AdMob back end; its lib is not part of this build.
 */
public class MaxAdAndAdmob extends MaxAd {
    public MaxAdAndAdmob() {
        ClassesName = "com.calsanex.libs.maxadAndAdmob.AdHelper";
    }
}
