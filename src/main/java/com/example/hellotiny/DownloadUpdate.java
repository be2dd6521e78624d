/*
 * Downloads an app update package through the system DownloadManager and hands the finished file
 * to an install-permission flow. Once init() subscribes the singleton to the default EventBus, a
 * "download" message whose payload is "version;url" reaches onMessage. That method builds and
 * enqueues the request, keeps its id in lastDownloadId, and registers a completion broadcast
 * receiver and a content observer on the downloads table. Both callbacks lead to
 * queryDownloadStatus, which posts progress, failure or success events back on the same EventBus.
 * When the download succeeds, releaseSome unregisters both listeners; destroy drops the EventBus
 * subscription.
 */
package com.example.hellotiny;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.message.Message;
import cn.valbetor.tiny.ui.permission.InstallRationale;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 云端金融 apk 更新下载
 */
public class DownloadUpdate {

    /**
     * 下载 api
     */
    private DownloadManager downManager = null;
    /**
     * 广播接收者是否注册
     */
    private int registerFlag = 0;
    /**
     * 类型
     */
    private final int downloadType = 1;
    /**
     * 缓存上一个下载任务的 id
     */
    private long lastDownloadId = 0;
    /**
     * 下载表名称
     */
    public final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
    /**
     * 日志 TAG
     */
    private String TAG = "MainActivity";
    /**
     * 监听更新 Flag
     */
    public final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";
    /**
     * 下载的 apk 名称
     */
    private String downloadFileName;
    /**
     * 上下文
     */
    private Context context = null;

    /**
     * The holder class is loaded on the first getInstance call, so that first call must come after
     * the application has stored its context; otherwise context stays null here.
     */
    private DownloadUpdate() {
        context = OctoTinyApplication.getAppContext();
    }

    /**
     * 单例实现
     */
    public static final DownloadUpdate getInstance() {
        // The JVM initializes holder, and so constructs the one instance, only on the first call,
        // and class loading guarantees a single instance across threads.
        return holder.instance;
    }

    private static class holder {
        private static final DownloadUpdate instance = new DownloadUpdate();
    }

    /**
     * The isRegistered check makes repeated init calls harmless, because EventBus throws when the
     * same subscriber is registered twice.
     */
    public void init() {
        //注册订阅者
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 注销
     */
    public synchronized void releaseSome() {
        // registerFlag becomes 1 only in onMessage after the receiver is registered, so this guard
        // keeps unregisterReceiver from running for a receiver that is not registered, which the
        // platform rejects with an exception.
        if (registerFlag == 1) {
            if (receiver != null)
                context.unregisterReceiver(receiver);

            if (downloadObserver != null)
                context.getContentResolver().unregisterContentObserver(
                        downloadObserver);
            // Resetting the flag lets a later download message register both listeners again.
            registerFlag = 0;
        }
    }

    /**
     * Counterpart of init; after this the singleton no longer sees download messages until init is
     * called again.
     */
    public void destroy() {
        //反注册订阅者
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * 更新同步接口
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(Message message) {
        // Only messages named "download" start a download; any other message on the bus, including
        // the ones this class posts itself, has no effect here.
        if (message.messageName.equals("download")) {
            //更新必须下载
            String path = message.message.toString().split(";")[1];

            // The payload is split on ";": part 0 is the version and part 1 the URL, so
            // "3.2;<url>" gives a file name ending in "V3.2.apk". A payload without ";" throws on
            // the path split before anything is enqueued.
            downloadFileName = "云端金融V" + ((String) message.message).split(";")[0] + ".apk";

            // This event goes to every subscriber of the default bus; this class ignores it
            // because its name is not "download".
            postNotification("openDownLoadProgress", "1");

            // queryDownloadStatus uses this field, so status queries only work after at least one
            // download message has set it.
            downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.allowScanningByMediaScanner();
            request.setMimeType("application/vnd.android.package-archive");
            request.setVisibleInDownloadsUi(true);
            request.setAllowedOverRoaming(false);
            request.setTitle("云端金融V" + ((String) message.message).split(";")[0] + ".apk");
            request.setDescription("请耐心等待...");
            // The file goes to the app-specific external Downloads directory; queryDownloadStatus
            // rebuilds the same directory plus downloadFileName to find the file for install, so
            // the two must stay in step.
            request.setDestinationInExternalFilesDir(context,
                    Environment.DIRECTORY_DOWNLOADS, downloadFileName);
            try {
                // If enqueue throws, lastDownloadId keeps its previous value (0 at first), and the
                // listeners below are still registered.
                lastDownloadId = downManager.enqueue(request);
            } catch (Exception e) {
                e.printStackTrace();
                TinyLog.e(TAG, "调用downManager异常....");
            }

            //注册广播接收者，监听下载状态
            try {
                // The completion broadcast and the observer both run queryDownloadStatus. The
                // observer fires on changes under the downloads table, which gives progress
                // updates; the broadcast covers completion.
                context.registerReceiver(receiver, new IntentFilter(
                        DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                // The flag is set before the observer is registered, so releaseSome still removes
                // the receiver if observer registration throws.
                registerFlag = 1;

                // register download observer
                context.getContentResolver().registerContentObserver(
                        CONTENT_URI, true,
                        downloadObserver);
            } catch (Exception e) {
                e.printStackTrace();
                TinyLog.e(TAG, "调用downloadObserver异常....");
            }
        }

    }


    /**
     * 接收下载完毕后的广播
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id from the broadcast is only logged; the status query always uses
            // lastDownloadId.
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            TinyLog.v(TAG, "" + downloadId);
            queryDownloadStatus();
        }
    };


    /**
     * 下载状态监听
     */
    private DownloadChangeObserver downloadObserver = new DownloadChangeObserver(null);

    /**
     * 自定义的ContentObserver，监听数据库变化，它监听的是Uri
     */
    class DownloadChangeObserver extends ContentObserver {

        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // selfChange is ignored; every change under the URI and its descendants re-queries
            // lastDownloadId. With a null Handler this runs on the notifying thread, not the main
            // thread.
            queryDownloadStatus();
        }

    }

    /**
     * 查询状态
     */
    private void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(lastDownloadId);
        Cursor c = downManager.query(query);
        // An empty cursor, for example after the entry was removed, skips all reporting, but the
        // cursor is still closed below.
        if (c != null && c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            c.getColumnIndex(DownloadManager.COLUMN_REASON);
            int titleColumn = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
            int totalSizeBytesColumn = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int dlBytesCurColumn = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

            String title = c.getString(titleColumn);
            int size = c.getInt(totalSizeBytesColumn);
            int downloadSize = c.getInt(dlBytesCurColumn);

            // Progress is downloaded/total as a double string: 512000 of 2048000 gives "0.25".
            // Because the division is floating point, a total of 0 gives "NaN" or "Infinity"
            // instead of throwing. This is posted on every query, before the status is checked.
            postNotification("downloadProgress", Double.parseDouble("" + downloadSize) / size + "");


            TinyLog.v(TAG, title + "\nDownloaded " + downloadSize + " / " + size);
            switch (status) {
                case DownloadManager.STATUS_FAILED:
                    TinyLog.v(TAG, "STATUS_FAILED");
                    // The failed entry is removed from DownloadManager, and the failure event is
                    // posted 3.5 s later on the main looper, giving the download page time to
                    // open.
                    downManager.remove(lastDownloadId);
                    try {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                postNotification("downloadFail", "1");
                            }
                        }, 3500);
                    } catch (Exception e) {
                        TinyLog.e(TAG, "操作失败(open下载页面需要时间，所以延时3.5s抛出'下载失败'状态通知)...");
                    }

                    break;
                // PAUSED and PENDING have no break, so each falls through and also logs the later
                // states up to RUNNING's break; none of them posts anything beyond the progress
                // above.
                case DownloadManager.STATUS_PAUSED:
                    TinyLog.v(TAG, "STATUS_PAUSED");
                case DownloadManager.STATUS_PENDING:
                    TinyLog.v(TAG, "STATUS_PENDING");
                case DownloadManager.STATUS_RUNNING:
                    TinyLog.v(TAG, "STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //完成
                    TinyLog.v(TAG, "下载完成");
                    // Listeners are removed before install, so later changes to the table do not
                    // run another status query and start the install again.
                    releaseSome();
                    try {
                        // getExternalFilesDir can return null when external storage is
                        // unavailable; the resulting exception is caught and logged below.
                        installApk(context.getExternalFilesDir(
                                Environment.DIRECTORY_DOWNLOADS).toString() + File.separator + downloadFileName);//拼接得到文件路径
                    } catch (Exception e) {
                        e.printStackTrace();
                        TinyLog.e(TAG, "下载文件安装失败...");
                    }
                    break;
            }
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * 安装下载完成的文件
     */
    private void installApk(final String apkPath) {
        try {
            // Asks AndPermission for the install-packages permission, showing InstallRationale
            // when needed, then installs the file; both result callbacks are empty, so the outcome
            // is not reported to anyone.
            AndPermission.with(context)
                    .install()
                    .file(new File(apkPath))
                    .rationale(new InstallRationale())
                    .onGranted(new Action<File>() {
                        @Override
                        public void onAction(File data) {

                        }
                    })
                    .onDenied(new Action<File>() {
                        @Override
                        public void onAction(File data) {

                        }
                    })
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * event post
     */
    public void postNotification(String messageName, Object message) {
        // Events go out on the default EventBus with messageType 0; the application class has a
        // method with the same name that sends through MessageManager instead.
        Message msg = new Message();
        msg.messageType = 0;
        msg.messageName = messageName;
        msg.message = message;
        EventBus.getDefault().post(msg);
    }

}
