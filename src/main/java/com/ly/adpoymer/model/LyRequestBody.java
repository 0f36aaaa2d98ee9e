/*
 * Holds a request payload of device, network, location and app fields, each bound by JsonKey to a
 * short key of the same name. The class has setters only and no getters. Each setter stores its
 * argument as given, so null Strings and out-of-range numbers pass through unchanged.
 */
package com.ly.adpoymer.model;

import com.ly.adpoymer.json.JsonKey;

public class LyRequestBody {


    @JsonKey(name = "bn")
    private String bn;

    @JsonKey(name = "mn")
    private String mn;

    /**
     * os, dw, dh, net, mnc, screen, dpi and appv are ints, so any of them that is never set reads
     * 0 by Java's default. That default cannot be told apart from a real zero.
     */
    @JsonKey(name = "os")
    private int os;

    @JsonKey(name = "osver")
    private String osver;

    @JsonKey(name = "dw")
    private int dw;

    @JsonKey(name = "dh")
    private int dh;

    /**
     * imei, imei2 and meid are three separate String fields. Setting one does not fill the others,
     * and each stays null until its own setter runs.
     */
    @JsonKey(name = "imei")
    private String imei;

    @JsonKey(name = "imei2")
    private String imei2;

    @JsonKey(name = "meid")
    private String meid;


    @JsonKey(name = "mac")
    private String mac;

    @JsonKey(name = "anid")
    private String anid;


    @JsonKey(name = "net")
    private int net;


    @JsonKey(name = "mnc")
    private int mnc;


    /**
     * Coordinates are doubles. If neither is set the pair stays 0.0 and 0.0, which looks the same
     * as a real reading at that point.
     */
    @JsonKey(name = "longitude")
    private double longitude;

    @JsonKey(name = "latitude")
    private double latitude;

    @JsonKey(name = "screen")
    private int screen;

    /**
     * density is a double here, while LyRequestNativeInfo keeps density as a String, so moving a
     * value between the two needs a conversion.
     */
    @JsonKey(name = "density")
    private double density;

    @JsonKey(name = "manu")
    private String manu;

    @JsonKey(name = "cpu")
    private String cpu;

    @JsonKey(name = "dpi")
    private int dpi;

    @JsonKey(name = "hardware")
    private String hardware;

    @JsonKey(name = "finger")
    private String finger;

    @JsonKey(name = "serial")
    private String serial;

    /**
     * btime is the only long in this body.
     */
    @JsonKey(name = "btime")
    private long btime;

    @JsonKey(name = "user")
    private String user;

    @JsonKey(name = "host")
    private String host;


    @JsonKey(name = "pk")
    private String pk;

    @JsonKey(name = "pk2")
    private String pk2;

    @JsonKey(name = "pk3")
    private String pk3;

    @JsonKey(name = "sdkv")
    private String sdkv;


    /**
     * appv is an int while sdkv is a String, so the two are filled from different kinds of value.
     */
    @JsonKey(name = "appv")
    private int appv;

    @JsonKey(name = "routeIp")
    private String routeIp;

    @JsonKey(name = "gatewayMac")
    private String gatewayMac;

    /**
     * first is the only boolean, and it reads false until setFirst(true) is called.
     */
    @JsonKey(name = "first")
    private boolean first;

    public void setBn(String bn) {
        this.bn = bn;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setOsver(String osver) {
        this.osver = osver;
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

    public void setImei2(String imei2) {
        this.imei2 = imei2;
    }

    public void setMeid(String meid) {
        this.meid = meid;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setAnid(String anid) {
        this.anid = anid;
    }

    public void setNet(int net) {
        this.net = net;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public void setDensity(double density) {
        this.density = density;
    }

    public void setManu(String manu) {
        this.manu = manu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setFinger(String finger) {
        this.finger = finger;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setBtime(long btime) {
        this.btime = btime;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public void setPk2(String pk2) {
        this.pk2 = pk2;
    }

    public void setPk3(String pk3) {
        this.pk3 = pk3;
    }

    public void setSdkv(String sdkv) {
        this.sdkv = sdkv;
    }

    public void setAppv(int appv) {
        this.appv = appv;
    }

    public void setRouteIp(String routeIp) {
        this.routeIp = routeIp;
    }

    public void setGatewayMac(String gatewayMac) {
        this.gatewayMac = gatewayMac;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }
}
