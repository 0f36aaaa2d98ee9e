/*
 * Holds the request payload for a native ad: ids, device, network, location and package fields
 * under short JSON keys, plus a nested ExParamsBean for extra parameters. As in LyRequestBody,
 * there are setters only and no value is checked.
 */
package com.ly.adpoymer.model;

import com.ly.adpoymer.json.JsonKey;

public class LyRequestNativeInfo {

    @JsonKey(name = "aid")
    private String aid;
    @JsonKey(name = "ver")
    private String ver;
    /**
     * appid is an int while aid and ver are Strings, so callers holding the id as text must parse
     * it before calling setAppid.
     */
    @JsonKey(name = "appid")
    private int appid;
    @JsonKey(name = "bn")
    private String bn;
    @JsonKey(name = "mn")
    private String mn;

    @JsonKey(name = "os")
    private int os;
    @JsonKey(name = "dw")
    private int dw;
    @JsonKey(name = "dh")
    private int dh;
    @JsonKey(name = "mac")
    private String mac;
    @JsonKey(name = "anid")
    private String anid;
    /**
     * density is a String here, not a double as in LyRequestBody.
     */
    @JsonKey(name = "density")
    private String density;
    @JsonKey(name = "screen")
    private int screen;
    @JsonKey(name = "net")
    private int net;
    @JsonKey(name = "mnc")
    private int mnc;
    @JsonKey(name = "longitude")
    private double longitude;
    @JsonKey(name = "latitude")
    private double latitude;
    /**
     * The OS version key here is os_version with setter setOs_version, whereas LyRequestBody uses
     * an osver key.
     */
    @JsonKey(name = "os_version")
    private String os_version;
    @JsonKey(name = "pk")
    private String pk;
    /**
     * Holds an ExParamsBean under the ex_params key. It stays null until setEx_params is called.
     */
    @JsonKey(name = "ex_params")
    private ExParamsBean ex_params;
    /**
     * Declared last but set through setImei like the others. This payload has no imei2 or meid
     * fields, unlike LyRequestBody.
     */
    @JsonKey(name = "imei")
    private String imei;

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setBn(String bn) {
        this.bn = bn;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setDw(int dw) {
        this.dw = dw;
    }

    public void setDh(int dh) {
        this.dh = dh;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }


    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setAnid(String anid) {
        this.anid = anid;
    }

    public void setDensity(String density) {
        this.density = density;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public void setNet(int net) {
        this.net = net;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }


    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public void setEx_params(ExParamsBean ex_params) {
        this.ex_params = ex_params;
    }

    /**
     * A nested holder for the two ex_params values. Both are Strings with setters only, and each
     * stays null until set.
     */
    public static class ExParamsBean {

        @JsonKey(name = "xiaomi_tokenid")
        private String xiaomi_tokenid;
        @JsonKey(name = "miui_version")
        private String miui_version;


        public void setXiaomi_tokenid(String xiaomi_tokenid) {
            this.xiaomi_tokenid = xiaomi_tokenid;
        }

        public void setMiui_version(String miui_version) {
            this.miui_version = miui_version;
        }

    }
}
