/*
 * Requests the permissions named in the launching intent's "permissions" extra, then reruns push
 * setup through MiPushManager.reInitPush and closes. When the extra is missing or empty it closes
 * at once without touching push.
 */
package com.melsavio.ad86.push;

import android.app.Activity;
import android.os.Bundle;

/**
 * Asks for the permissions that the push service needs, then registers push again.
 */
public class PermissionActivity extends Activity {
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        if (permissions == null || permissions.length == 0) {
            finish();
            return;
        }
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This runs whatever the user chose, since grantResults is never read.
        MiPushManager.reInitPush(this);
        finish();
    }
}
