/*
 * Stand-in for the Xiaomi push SDK's receiver base (see MiPushClient): it hands what
 * PushServiceStandIn delivers to the app's callbacks.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // This stub never calls onNotificationMessageArrived or onNotificationMessageClicked,
        // unlike the Xiaomi push SDK, which calls them when a notification message arrives or is
        // tapped.
        switch (intent.getIntExtra(PushServiceStandIn.EXTRA_TYPE, 0)) {
            case PushServiceStandIn.TYPE_COMMAND: {
                MiPushCommandMessage message = (MiPushCommandMessage) intent.getSerializableExtra(PushServiceStandIn.EXTRA_PAYLOAD);
                onCommandResult(context, message);
                if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
                    onReceiveRegisterResult(context, message);
                }
                break;
            }
            case PushServiceStandIn.TYPE_PASS_THROUGH:
                onReceivePassThroughMessage(context, (MiPushMessage) intent.getSerializableExtra(PushServiceStandIn.EXTRA_PAYLOAD));
                break;
            case PushServiceStandIn.TYPE_PERMISSIONS:
                onRequirePermissions(context, intent.getStringArrayExtra(PushServiceStandIn.EXTRA_PAYLOAD));
                break;
            default:
                break;
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
