/*
 * Plain mutable holder for app and device descriptors (language, network, app and open ids,
 * channel, idfa, MAC, SDK and OS versions, model, brand), with one getter and one setter per field
 * and no logic. All values are strings and stay null until set.
 */
package com.calsanex.common.model;

public class User {

    private String language;
    private String net;
    private String app_id;
    private String openid;
    private String channel;
    private String idfa;
    private String mac;
    private String sdkver;
    private String osver;
    private String model;
    private String brand;

    public String getLanguage() {return language;}
    public void setLanguage(String language) { this.language = language;}

    public void setNet(String net) { this.net = net; }
    public String getNet() { return net; }

    /**
     * The accessors keep the underscore, so a mapper that derives property names from getters and
     * setters sees app_id rather than appId.
     */
    public void setApp_id(String app_id) { this.app_id = app_id; }
    public String getApp_id() { return app_id; }

    public void setOpenid(String openid) { this.openid = openid; }
    public String getOpenid() { return openid; }

    public void setChannel(String channel) { this.channel = channel; }
    public String getChannel() { return channel; }

    public void setIdfa(String idfa) { this.idfa = idfa; }
    public String getIdfa() { return idfa; }

    public void setMac(String mac) { this.mac = mac; }
    public String getMac() { return mac; }

    public void setSdkver(String sdkver) { this.sdkver = sdkver; }
    public String getSdkver() { return sdkver; }

    public void setOsver(String osver) { this.osver = osver; }
    public String getOsver() { return osver; }

    public void setModel(String model) { this.model = model; }
    public String getModel() { return model; }

    public void setBrand(String brand) { this.brand = brand; }
    public String getBrand() { return brand; }


}
