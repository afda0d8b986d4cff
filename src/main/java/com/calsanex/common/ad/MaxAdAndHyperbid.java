package com.calsanex.common.ad;

/**
 * Max + Hyperbid back end; its lib is not part of this build.
 */
public class MaxAdAndHyperbid extends MaxAd {
    public MaxAdAndHyperbid() {
        ClassesName = "com.calsanex.libs.maxadAndHyperbid.AdHelper";
    }
}
