package com.calsanex.common.ad;

/**
 * Base of the MaxAd back ends; records when an interstitial was last shown.
 */
public class MaxAd extends AdSdkInterfaceBase {
    public long showInsertAdTime = 0;
}
