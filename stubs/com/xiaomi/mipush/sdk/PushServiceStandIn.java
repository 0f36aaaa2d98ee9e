/*
 * Stand-in for the Xiaomi push service, which is not rebuilt: it sends to the app's declared
 * receiver, as a broadcast, what the service would deliver. The start and the tests use it to
 * deliver a pass-through message or a permission request.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public class PushServiceStandIn {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_TYPE = "type";
    static final String EXTRA_PAYLOAD = "payload";
    static final int TYPE_COMMAND = 1;
    static final int TYPE_PASS_THROUGH = 2;
    static final int TYPE_PERMISSIONS = 3;

    public static void deliverPassThrough(Context context, String content) {
        deliver(context, TYPE_PASS_THROUGH, new MiPushMessage(content));
    }

    public static void requirePermissions(Context context, String[] permissions) {
        deliver(context, TYPE_PERMISSIONS, permissions);
    }

    static void deliver(Context context, int type, Serializable payload) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_PAYLOAD, payload);
        context.sendBroadcast(intent);
    }
}
