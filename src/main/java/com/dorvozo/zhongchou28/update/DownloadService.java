package com.dorvozo.zhongchou28.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.dorvozo.zhongchou28.util.HttpUtil;
import com.dorvozo.zhongchou28.util.Logger;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

/**
 * 下载新版本apk并交给系统安装
 * Started with the extra "apkUrl". Downloads the file into the app's external files dir (the
 * internal one when there is no external storage), opens the package installer on it when the
 * download succeeds, and stops itself once the download has finished either way.
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String apkUrl = intent.getStringExtra("apkUrl");
        // The file name is fixed, so each download overwrites the previous apk.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        File apkFile = new File(dir, "zhongchou28.apk");
        Logger.e("下载新版本--->", apkUrl);
        HttpUtil.downFile(apkUrl, new FileAsyncHttpResponseHandler(apkFile) {
            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                // 安装apk
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // A Service is not an activity, so starting an activity from it needs a new task.
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
            }

            @Override
            public void onFailure(Throwable error, File file) {
                super.onFailure(error, file);
                Logger.e("下载新版本出错", error.toString());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops only if this is the latest start request. A newer start that is still
                // downloading keeps the service running.
                stopSelf(startId);
            }
        });
        // If the process is killed, the service is not restarted and the download is not resumed.
        return START_NOT_STICKY;
    }
}
