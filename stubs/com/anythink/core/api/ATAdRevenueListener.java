// Stand-in for the TopOn SDK (not served): told what an impression earned.
package com.anythink.core.api;

public interface ATAdRevenueListener {
    void onAdRevenuePaid(ATAdInfo atAdInfo);
}
