// Stand-in for the Google Mobile Ads SDK (not served): the state of the mediation adapters after initialization.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, Object> getAdapterStatusMap();
}
