/*
 * Exposes to React Native a module named DownloadApk that starts an APK download through the
 * system DownloadManager and reports the installed app's version name. downloading stores the
 * enqueued id in shared preferences, where DownLoadBroadcastReceiver reads it back to recognise
 * the matching completion and open the installer.
 */
package com.seldalio.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class DownloadApk extends ReactContextBaseJavaModule {
    private Context mContext;

    public DownloadApk(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
    }

    @Override
    public String getName() {
        return "DownloadApk";
    }

    @ReactMethod
    public void downloading(String url, String description) {
        DownloadManager downManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setMimeType("application/vnd.android.package-archive");
        request.setTitle("下载");

        // A null or empty description falls back to a default, because the same string is also the
        // file name under the app's external Downloads directory.
        if (description == null || "".equals(description)) {
            description = "目标apk正在下载";
        }

        request.setDescription(description);
        request.setAllowedOverRoaming(false);

        //设置文件存放目录
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS , description);
        // Only the latest id is kept, so after a second call the receiver ignores the earlier
        // download's completion.
        long downloadId = downManager.enqueue(request);

        SharedPreferences sPreferences = mContext.getSharedPreferences("ng_download", Context.MODE_PRIVATE);
        // commit writes synchronously, so the id is stored before this method returns.
        sPreferences.edit().putLong("ng_download_apk", downloadId).commit();
    }

    @ReactMethod
    public void getNowVersion(Callback callback) {
        // On any failure the exception is only printed and the callback is never invoked.
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            callback.invoke(info.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
