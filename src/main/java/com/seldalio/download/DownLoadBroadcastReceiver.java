/*
 * Handles a broadcast carrying a DownloadManager download id and acts only when that id matches
 * the one DownloadApk.downloading saved under "ng_download_apk" in the "ng_download" preferences.
 * It queries DownloadManager for that id. A status other than successful shows a toast and removes
 * the download. A successful one yields a local file path, which is opened with the APK MIME type
 * so the system installer takes over.
 */
package com.seldalio.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class DownLoadBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1 and a missing preference gives 0, so a broadcast without an id
        // never matches an empty preference.
        long myDownloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        SharedPreferences sPreferences = context.getSharedPreferences("ng_download", Context.MODE_PRIVATE);
        long reference = sPreferences.getLong("ng_download_apk", 0);
        if (reference == myDownloadID) {
            // 下载的的文档位置
            String downloadFileLocation = null;
            //下载管理器
            DownloadManager dManager = (DownloadManager)
                    context.getSystemService(Context.DOWNLOAD_SERVICE);
            //安装APP
            Intent install = new Intent(Intent.ACTION_VIEW);
            DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
            //筛选下载任务，传入任务ID，可变参数
            myDownloadQuery.setFilterById(myDownloadID);
            Cursor myDownload = dManager.query(myDownloadQuery);
            // An empty cursor leaves downloadFileLocation null, so no install screen is launched.
            if (myDownload.moveToFirst()) {
                //下载状态
                int status = myDownload
                        .getInt(myDownload.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Any status other than successful, including pending or running, takes this
                // branch and removes the download by its id.
                if (status != DownloadManager.STATUS_SUCCESSFUL) {
                    Toast.makeText(context , "下载失败，删除残留文件" , Toast.LENGTH_LONG).show();
                    dManager.remove(myDownloadID);
                    myDownload.close();
                    return;
                }
                //下载文档位置
                int columnIndex = myDownload
                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                downloadFileLocation = myDownload.getString(columnIndex);
            }
            // The cursor is closed on both paths, the early return above closing it itself.
            myDownload.close();
            if (downloadFileLocation != null) {
                File file = new File(downloadFileLocation);
                //跳转安装页面
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // The receiver's context is not an Activity, so starting an activity from it needs
                // the new-task flag.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(install);
            }
        }
    }
}
