/*
 * Turns ad lifecycle events into a single name string and sends it two ways: to NativeGameLog's
 * batched counters under type 49, and as an "ad_event_49" analytics event carrying the individual
 * fields. Every public entry point funnels into the ten-argument logAdEvent49. That method
 * lowercases and trims every token and maps ad types onto five short categories. parseLegacyAdInfo
 * separately decodes '#'-packed channel strings into channel, ad type and revenue.
 */
package com.calsanex.common.net;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.calsanex.common.utils.AnalyticsHaiwi;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import wendu.dsbridge.ifc.AdEventPayload;

/**
 * ad_event_49 日志收敛封装。
 *
 * 约定:
 * - type 必须为 49
 * - log name: sdk&event
 * - 当检测到广告大类别 ad_type 时, 延伸为 sdk&event&channel&ad_type(&revenue_usd)
 *
 * ad_type 取值(大类别):
 * - banner
 * - int
 * - nat
 * - rew
 * - splash
 */
public final class AdEvent49Logger {

    /**
     * Used both as the NativeGameLog type bucket and as the "type" field in the analytics payload.
     */
    private static final int TYPE_ID = 49;
    private static final AdEvent49Logger INSTANCE = new AdEvent49Logger();

    public static AdEvent49Logger getInstance() {
        return INSTANCE;
    }

    private AdEvent49Logger() {}

    /**
     * The channel argument is ignored and no ad type is given, so init events always produce the
     * short name sdk&init.
     */
    public void logAdSdkInitStart(String channel, String sdk) {
        logAdEvent49(sdk, "init", "", "", "");
    }

    public void logAdSdkInitSuccess(String channel, String sdk) {
        logAdEvent49(sdk, "init_success", "", "", "");
    }

    /**
     * The scene argument is accepted but not passed on. Only logAdEvent forwards scene, ad unit id
     * and error details.
     */
    public void logAdLoad(String adType, String scene, String sdk, String channel) {
        logAdEvent49(sdk, "load", channel, adType, "");
    }

    public void logAdLoadSuccess(String adType, String scene, String sdk, String channel) {
        logAdEvent49(sdk, "load_success", channel, adType, "");
    }

    public void logAdShow(String adType, String scene, String sdk, String channel, String revenueUsd) {
        logAdEvent49(sdk, "show", channel, adType, revenueUsd);
    }

    public void logAdClick(String adType, String sdk, String channel) {
        logAdEvent49(sdk, "click", channel, adType, "");
    }

    public void logAdFinish(String adType, String sdk, String channel) {
        logAdEvent49(sdk, "finish", channel, adType, "");
    }

    public void logAdError(String adType, String sdk, String channel) {
        logAdEvent49(sdk, "error", channel, adType, "");
    }

    /**
     * 统一入口: 传入结构化 payload.
     */
    public void logAdEvent(AdEventPayload payload) {
        if (payload == null) {
            return;
        }
        // Only this path fills in the extra analytics fields. The other entry points pass empty
        // strings for them.
        logAdEvent49(
                payload.getSdk(),
                payload.getEvent(),
                payload.getChannel(),
                payload.getAdType(),
                payload.getRevenueUsd(),
                payload.getAdUnitId(),
                payload.getErrorCode(),
                payload.getErrorMsg(),
                payload.getScene(),
                payload.getRaw()
        );
    }

    /**
     * Accepts two '#' layouts. "2#0.0015#Banner#AdMob" (marker 0 or 2 first) gives channel
     * "admob", adType "banner", revenue "0.0015". "AdMob#0.5#Native" gives channel "admob", adType
     * "native", revenue "0.5". The ad type is only normalized, not mapped, so "native" stays
     * "native". Any other input yields an empty channel and revenue.
     */
    public LegacyAdInfo parseLegacyAdInfo(String channel, String adType) {
        String normalizedChannel = "";
        String normalizedAdType = adType != null ? adType : "";
        String normalizedRevenue = "";
        if (!TextUtils.isEmpty(channel)) {
            String[] parts = channel.split("#");
            // The marker layout is tested first. "0#1.5#rewarded#x" would also match the second
            // layout and be read as channel "0".
            if (parts.length >= 4 && isMarker(parts[0])) {
                double revenue = parseDouble(parts[1]);
                normalizedRevenue = formatUsdRevenue(revenue);
                normalizedAdType = parts[2];
                normalizedChannel = parts[3];
            } else if (parts.length >= 3 && looksNumeric(parts[1])) {
                normalizedChannel = parts[0];
                double revenue = parseDouble(parts[1]);
                normalizedRevenue = formatUsdRevenue(revenue);
                normalizedAdType = parts[2];
            }
        }
        return new LegacyAdInfo(normalizeToken(normalizedChannel), normalizeToken(normalizedAdType), normalizeToken(normalizedRevenue));
    }

    private boolean isMarker(String token) {
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        String t = token.trim();
        return "0".equals(t) || "2".equals(t);
    }

    private boolean looksNumeric(String token) {
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        try {
            // Anything Double.parseDouble accepts counts as numeric, including "NaN" or "1e3". A
            // NaN revenue later formats to "".
            Double.parseDouble(token.trim());
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Empty or unparsable text becomes 0, which formatUsdRevenue turns into "0".
     */
    private double parseDouble(String token) {
        if (TextUtils.isEmpty(token)) {
            return 0d;
        }
        try {
            return Double.parseDouble(token.trim());
        } catch (Exception ignored) {
            return 0d;
        }
    }

    public void logAdEvent49(String sdk, String event, String channel, String adType, String revenueUsd) {
        logAdEvent49(sdk, event, channel, adType, revenueUsd, "", "", "", "", "");
    }

    private void logAdEvent49(
            String sdk,
            String event,
            String channel,
            String adType,
            String revenueUsd,
            String adUnitId,
            String errorCode,
            String errorMsg,
            String scene,
            String raw
    ) {
        String normalizedSdk = normalizeToken(sdk);
        String normalizedEvent = normalizeToken(event);
        // Events missing an sdk or event are dropped entirely: neither the log nor analytics sees
        // them.
        if (TextUtils.isEmpty(normalizedSdk) || TextUtils.isEmpty(normalizedEvent)) {
            return;
        }

        String normalizedChannel = normalizeToken(channel);
        // channel=unknown 不写入 channel 字段
        if ("unknown".equals(normalizedChannel)) {
            // The token is already lowercased here, so "Unknown" or " UNKNOWN " is cleared too.
            normalizedChannel = "";
        }

        // Unrecognized types map to "", which keeps the name at sdk&event and leaves out channel
        // and revenue.
        String mappedAdType = mapAdType(adType);
        String normalizedRevenue = normalizeToken(revenueUsd);

        // Example: sdk "Max", event "Show", channel "AdMob", adType "interstitial", revenue
        // "0.002" gives "max&show&admob&int&0.002". An empty channel leaves a double ampersand, as
        // in "max&load&&banner".
        String name = normalizedSdk + "&" + normalizedEvent;
        if (!TextUtils.isEmpty(mappedAdType)) {
            name = name + "&" + normalizedChannel + "&" + mappedAdType;
            if (!TextUtils.isEmpty(normalizedRevenue)) {
                name = name + "&" + normalizedRevenue;
            }
        }
        Log.d("logAdEvent49","logAdEvent49: " + name);
        // Channel is passed as null, so the whole name string acts as NativeGameLog's event key.
        NativeGameLog.getInstance().newAddLog(TYPE_ID, name, null);

        // 同步上报到 analytics
        JSONObject data = new JSONObject();
        data.put("type", TYPE_ID);
        data.put("name", name);
        data.put("sdk", normalizedSdk);
        data.put("event", normalizedEvent);
        if (!TextUtils.isEmpty(normalizedChannel)) {
            data.put("channel", normalizedChannel);
        }
        if (!TextUtils.isEmpty(mappedAdType)) {
            data.put("ad_type", mappedAdType);
        }
        if (!TextUtils.isEmpty(normalizedRevenue)) {
            data.put("revenue_usd", normalizedRevenue);
        }
        String normalizedAdUnitId = normalizeToken(adUnitId);
        if (!TextUtils.isEmpty(normalizedAdUnitId)) {
            data.put("ad_unit_id", normalizedAdUnitId);
        }
        String normalizedErrorCode = normalizeToken(errorCode);
        if (!TextUtils.isEmpty(normalizedErrorCode)) {
            data.put("error_code", normalizedErrorCode);
        }
        String normalizedErrorMsg = normalizeToken(errorMsg);
        if (!TextUtils.isEmpty(normalizedErrorMsg)) {
            data.put("error_msg", normalizedErrorMsg);
        }
        String normalizedScene = normalizeToken(scene);
        if (!TextUtils.isEmpty(normalizedScene)) {
            data.put("scene", normalizedScene);
        }
        String normalizedRaw = normalizeToken(raw);
        if (!TextUtils.isEmpty(normalizedRaw)) {
            data.put("raw", normalizedRaw);
        }
        AnalyticsHaiwi.getInstance().addCustomEvent("ad_event_49", data);
    }

    /**
     * Matching runs on the trimmed, lowercased value, so "Rewarded" and "VIDEO" both give "rew".
     */
    private String mapAdType(String adType) {
        String t = normalizeToken(adType);
        if ("banner".equals(t)) {
            return "banner";
        }
        if ("interstitial".equals(t)) {
            return "int";
        }
        if ("native".equals(t)) {
            return "nat";
        }
        if ("rewarded".equals(t) || "videoad".equals(t) || "video".equals(t) || "reward".equals(t)) {
            return "rew";
        }
        if ("splash".equals(t)) {
            return "splash";
        }
        return "";
    }

    private String normalizeToken(String value) {
        if (value == null) {
            return "";
        }
        String v = value.trim().toLowerCase(Locale.US);
        return v.isEmpty() ? "" : v;
    }

    private String formatUsdRevenue(double revenue) {
        if (Double.isNaN(revenue) || Double.isInfinite(revenue)) {
            return "";
        }
        if (revenue == 0d) {
            return "0";
        }
        // Rounds half-up to 10 decimal places and drops trailing zeros. For example,
        // 0.00123456789012 gives "0.0012345679" and 1.50 gives "1.5". toPlainString keeps 100 as
        // "100" instead of "1E+2".
        BigDecimal bd = BigDecimal.valueOf(revenue)
                .setScale(10, RoundingMode.HALF_UP)
                .stripTrailingZeros();
        String out = bd.toPlainString();
        return ("-0".equals(out) || "-0.0".equals(out)) ? "0" : out;
    }

    /**
     * Immutable result of parseLegacyAdInfo. When built there, every field is lowercase and
     * non-null, possibly empty.
     */
    public static final class LegacyAdInfo {
        public final String channel;
        public final String adType;
        public final String revenueUsd;

        public LegacyAdInfo(String channel, String adType, String revenueUsd) {
            this.channel = channel;
            this.adType = adType;
            this.revenueUsd = revenueUsd;
        }
    }
}
