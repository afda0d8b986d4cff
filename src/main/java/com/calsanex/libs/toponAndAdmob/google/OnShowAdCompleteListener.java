/*
 * Callback contract for signalling that an ad display has finished.
 */
package com.calsanex.libs.toponAndAdmob.google;

public interface OnShowAdCompleteListener {
    void onShowAdComplete();
}
