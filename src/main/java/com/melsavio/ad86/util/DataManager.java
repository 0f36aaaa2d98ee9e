/*
 * Lists the apps that the package manager resolves for a main-launcher intent. Each launcher
 * activity becomes one AppInfoBean holding its label, package name and icon. The one shared
 * instance is reached through get().
 */
package com.melsavio.ad86.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.melsavio.ad86.App;
import com.melsavio.ad86.event.AppInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed apps that have a launcher entry.
 */
public class DataManager {
    private static final DataManager sInstance = new DataManager();

    public static DataManager get() {
        return sInstance;
    }

    public List<AppInfoBean> loadAllApp() {
        PackageManager pm = App.mApp.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfoBean> apps = new ArrayList<>();
        // A package with two launcher activities yields two entries with the same package name.
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            apps.add(new AppInfoBean(info.loadLabel(pm), info.activityInfo.packageName, info.loadIcon(pm)));
        }
        return apps;
    }
}
