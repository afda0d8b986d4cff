/*
 * Implementers must supply the five state callbacks, while onAdEvent alone may be left
 * unoverridden.
 */
package wendu.dsbridge.ifc;

/**
 * 广告状态与上行事件回调接口。
 */
public interface AdStatusListener {
    void onAdLoaded();
    void onAdShow();
    void onAdClick(String channel);
    void onAdClose();
    void onAdError();

    /**
     * 广告上行事件回调（默认空实现）。
     */
    default void onAdEvent(AdEventPayload payload) {
    }
}
