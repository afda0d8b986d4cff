// Stand-in for Google Play Billing's ProxyBillingActivity, the activity that hosts the Play purchase screen. The billing
// stand-in shows no purchase screen, so it is never started here.
package com.android.billingclient.api;

import android.app.Activity;

public class ProxyBillingActivity extends Activity {
}
