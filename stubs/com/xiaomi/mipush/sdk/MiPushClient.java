/*
 * Stand-in for the Xiaomi push SDK: only the members that the app calls. The push service is not
 * rebuilt: PushServiceStandIn delivers to the app's declared receiver what the service would.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    private static final List<String> sAccounts = new ArrayList<>();

    /** Answers the app's receiver with a register result: a registration id, or an error code. */
    public static void registerPush(Context context, String appId, String appKey) {
        boolean ok = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
        // The id is made locally from the package name and app id, while the Xiaomi service
        // assigns it itself.
        String regId = ok ? Integer.toHexString((context.getPackageName() + appId).hashCode()) : null;
        PushServiceStandIn.deliver(context, PushServiceStandIn.TYPE_COMMAND,
                new MiPushCommandMessage(COMMAND_REGISTER, ok ? Arrays.asList(regId) : new ArrayList<String>(), ok ? 0L : 70000001L));
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        synchronized (sAccounts) {
            if (!sAccounts.contains(userAccount)) {
                sAccounts.add(userAccount);
            }
        }
    }

    public static List<String> getAllUserAccount(Context context) {
        synchronized (sAccounts) {
            return new ArrayList<>(sAccounts);
        }
    }
}
