// Stand-in for the TopOn SDK (not served): what TopOn reports about one shown ad.
package com.anythink.core.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ATAdInfo {
    private final String placementId;
    private final String adFormat;
    private final String networkName;
    private final Double publisherRevenue;
    private final String currency;

    public ATAdInfo(String placementId, String adFormat, String networkName, Double publisherRevenue, String currency) {
        this.placementId = placementId;
        this.adFormat = adFormat;
        this.networkName = networkName;
        this.publisherRevenue = publisherRevenue;
        this.currency = currency;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getTopOnPlacementId() {
        return placementId;
    }

    /** The stand-in fills from TopOn itself, so there is no mediated network's own placement. */
    public String getNetworkPlacementId() {
        return null;
    }

    public String getTopOnAdFormat() {
        return adFormat;
    }

    public String getNetworkName() {
        return networkName;
    }

    /** No mediated network: 0. */
    public int getNetworkFirmId() {
        return 0;
    }

    public Double getPublisherRevenue() {
        return publisherRevenue;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        try {
            // The JSON text here carries only these five fields, while the TopOn SDK's
            // ATAdInfo.toString gives a longer JSON with many more, such as the network firm id.
            return new JSONObject().put("placement_id", placementId).put("adunit_format", adFormat)
                    .put("network_name", networkName).put("publisher_revenue", publisherRevenue)
                    .put("currency", currency).toString();
        } catch (JSONException e) {
            return placementId;
        }
    }
}
