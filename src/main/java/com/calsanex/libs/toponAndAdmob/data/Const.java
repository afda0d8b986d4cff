/*
 * Shared ad configuration read by the ad managers: TopOn app credentials and placement IDs, AdMob
 * unit IDs for each format, and a 0/1 relation flag. Interface fields are implicitly public,
 * static and final.
 */
package com.calsanex.libs.toponAndAdmob.data;

public interface Const {
    public   String TOPON_APP_ID = "YOUR_TOPON_APP_ID";
    public   String TOPON_APP_KEY = "YOUR_TOPON_APP_KEY";
    public   String TOPON_INTERSTITIAL = "YOUR_TOPON_INTERSTITIAL_PLACEMENT_ID";
    public   String TOPON_REWARDED = "YOUR_TOPON_REWARDED_PLACEMENT_ID";
    public   String ADMOB_BANNER = "YOUR_ADMOB_BANNER_UNIT_ID";
    public   String ADMOB_INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public   String ADMOB_NATIVE = "YOUR_ADMOB_NATIVE_UNIT_ID";
    public   String ADMOB_SPLASH = "YOUR_ADMOB_SPLASH_UNIT_ID";
    public   String ADMOB_VIDEO = "YOUR_ADMOB_VIDEO_UNIT_ID";



    //change 0/1
    public int ADMOB_FIREBASE_RELATION = parseIntOrDefault("1",0) ;

    /**
     * Catches every exception, so null or malformed input also returns defaultValue.
     */
    static int parseIntOrDefault(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue; // Handle invalid inputs here
        }
    }
}
