/*
 * Holds the fields of a pass-through push message, filled by Gson in PushMessageReceiver, where an
 * empty version, lang or channel matches any device.
 */
package com.melsavio.ad86.push;

public class PushMsgBean {
    String version;
    String lang;
    String channel;
    String pushUrl;
    String imgUrl;

    @Override
    public String toString() {
        return "PushMsgBean{" +
                "version='" + version + '\'' +
                ", lang='" + lang + '\'' +
                ", channel='" + channel + '\'' +
                ", pushUrl='" + pushUrl + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                '}';
    }
}
