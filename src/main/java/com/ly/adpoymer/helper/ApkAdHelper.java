/*
 * Downloads and installs advertised APK files. downloadApk makes sure the name ends in ".apk",
 * reports tracking event "1" and calls startDownload. startDownload builds a path under the public
 * Downloads directory and rejects any name that resolves outside the chosen folder. It then
 * installs a file that already exists, or queues a Wi-Fi-only DownloadManager request. installApk
 * reports the install and launches the system package installer, but only for a package not yet
 * installed. The static maps are shared across the process, and this class only ever adds entries
 * to them.
 */
package com.ly.adpoymer.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.ly.adpoymer.util.DensityUtil;
import com.ly.adpoymer.util.LogUtil;
import com.ly.adpoymer.model.ApkBean;
import com.ly.adpoymer.view.AdDisplayHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ApkAdHelper {
        private static Map<String, String> mUndoAppInfo = new HashMap<>();
    //下载中的app
    public static Map<String, ApkBean> downloadingApks = new HashMap<>();
    //按包名保存的apk
    public static Map<String, ApkBean> apksByPackage = new HashMap<>();

    // 上报下载开始并下载apk
    public static void downloadApk(Context context , final ApkBean apkBean) {
          String apkName = apkBean.getAppName();

            // A null or empty app name stops here, with no tracking report and no download.
            if (!TextUtils.isEmpty(apkName)){
                // For example "game" becomes "game.apk", while "game.apk" stays as it is.
                if (!apkName.endsWith(".apk")) apkName += ".apk";
                DensityUtil.reportTracking(apkBean.getTrackingList(),"1",context);
                startDownload(context,"AdPoymerDownLoad",apkName,apkBean);
                }
            }

    private static void startDownload(Context context, String folderName, String apkName, final ApkBean apkBean) {
        String filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                + "/" + folderName + "/"
                + apkName;
        File file = new File(filepath);
        File baseDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + folderName);
        // Canonical paths resolve "..", so a name like "../x.apk" points at Downloads/x.apk, falls
        // outside the folder and is rejected before any state changes.
        if (!isInsideFolder(baseDir, file)) {
            LogUtil.logError("apk文件名无效");
            return;
        }
        // The bean is recorded by package name before the existence check, so both the install
        // path and the download path register it.
        apksByPackage.put(apkBean.getPkName(), apkBean);
        // A file already on disk is installed without downloading again, and its path is stored as
        // localUrl first, because installApk needs it.
        if (file.exists()) {
            apkBean.setLocalUrl(filepath);
            installApk(context, apkBean);
        } else {
            // Keyed by the normalized file name. localUrl is not set on this path.
            downloadingApks.put(apkName, apkBean);
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + folderName;
            File filedir = new File(path);
            if (!filedir.exists()) {
                filedir.mkdirs();
            }

            try {
                DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkBean.getDownLoadUrl()));

                request.setTitle(apkName);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, folderName + "/" + apkName);
                // Wi-Fi only, so the system holds the download until a Wi-Fi connection is
                // available.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                // 系统版本兼容
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }
                mgr.enqueue(request);
            } catch (Exception e){
                LogUtil.logError("缺少必要的权限，点击无效");
            }
        }
    }

    private static boolean isInsideFolder(File dir, File file) {
        try {
            // The trailing separator stops a sibling folder such as "AdPoymerDownLoadX" from
            // passing the prefix test.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public static void installApk(final Context context, final ApkBean apkBean) {
        String packageName = apkBean.getPkName();
        String localUrl = apkBean.getLocalUrl();
        // A bean without a local path cannot be installed, so nothing is reported.
        if (TextUtils.isEmpty(localUrl)) {
                LogUtil.log("sd卡找不到本地路径，安装失败");
            return;
        }
        boolean install = DensityUtil.isInstalled(context, packageName);

        // Already installed packages get no report and no installer screen.
        if (!install) {
            AdDisplayHelper.report(context, apkBean.getConfig(), 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null);
            DensityUtil.reportTracking(apkBean.getTrackingList(), "3", context);
            final Intent intent = new Intent();
            // NEW_TASK is needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // From Android N on, file URIs cannot be shared with another app, so the file is
            // exposed through a FileProvider. Its authority is the host package plus
            // ".fileprovider", and read permission is granted for the installer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri packageUri= FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()+".fileprovider", new File(localUrl));
                intent.setDataAndType(packageUri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            } else {
                intent.setDataAndType(Uri.fromFile(new File(localUrl)), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        }
    }
}
