/*
 * Holds one ad event as ten plain string fields. Each setter returns the same instance, so a
 * caller can build the event in one chained expression and read it back through the matching
 * getters. No field is checked, parsed or defaulted, so any field that is not set stays null and
 * whatever reads the payload must handle that.
 */
package wendu.dsbridge.ifc;

/**
 * 广告事件上行报文模型。
 *
 * <p>字段语义：</p>
 * <ul>
 *   <li>{@code event}：事件名。</li>
 *   <li>{@code sdk}：广告 SDK 标识。</li>
 *   <li>{@code adType}：广告形态。</li>
 *   <li>{@code channel}：广告位/渠道标识。</li>
 *   <li>{@code adUnitId}：广告位 ID。</li>
 *   <li>{@code revenueUsd}：收益金额（USD 字符串）。</li>
 *   <li>{@code errorCode / errorMsg}：广告错误码与错误描述。</li>
 *   <li>{@code scene}：业务场景标识。</li>
 *   <li>{@code raw}：原始透传字段。</li>
 * </ul>
 */
public class AdEventPayload {
    private String event;
    private String sdk;
    private String adType;
    private String channel;
    private String adUnitId;
    /**
     * Kept as text with no numeric parsing here, so its format and precision are whatever the
     * caller wrote, and readers must parse it themselves.
     */
    private String revenueUsd;
    private String errorCode;
    private String errorMsg;
    private String scene;
    /**
     * Stored and returned exactly as given, with no parsing of its contents.
     */
    private String raw;

    public String getEvent() {
        return event;
    }

    /**
     * Returns this rather than void so setters chain, e.g. new
     * AdEventPayload().setEvent(e).setSdk(s); a later call on the same field overwrites the
     * earlier value.
     */
    public AdEventPayload setEvent(String event) {
        this.event = event;
        return this;
    }

    public String getSdk() {
        return sdk;
    }

    public AdEventPayload setSdk(String sdk) {
        this.sdk = sdk;
        return this;
    }

    public String getAdType() {
        return adType;
    }

    public AdEventPayload setAdType(String adType) {
        this.adType = adType;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public AdEventPayload setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdEventPayload setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public String getRevenueUsd() {
        return revenueUsd;
    }

    public AdEventPayload setRevenueUsd(String revenueUsd) {
        this.revenueUsd = revenueUsd;
        return this;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public AdEventPayload setErrorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public AdEventPayload setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    public String getScene() {
        return scene;
    }

    public AdEventPayload setScene(String scene) {
        this.scene = scene;
        return this;
    }

    public String getRaw() {
        return raw;
    }

    public AdEventPayload setRaw(String raw) {
        this.raw = raw;
        return this;
    }
}
