/*
 * Downloads an APK named by the start intent into the app's download cache, then opens the system
 * installer on it. onStartCommand records the file name, the URL and the hasPermission flag, shows
 * either the floating update window or a progress notification, and starts DownloadThread, which
 * calls download. download streams the body to disk and posts LOADING, SUCCESS or FAILED messages
 * to mHandler. mHandler runs on the main thread and updates the window or the notification. The
 * hasPermission flag chosen at start decides which of the two displays every later message drives.
 */
package com.selnevel.www.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.selnevel.www.R;
import com.selnevel.www.app.MyApplication;
import com.selnevel.www.utils.FileUtil;
import com.selnevel.www.widget.UpdateVersionWindowUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class UpdateService extends Service implements OnPermissionListener {
    /**
     * Every notify call uses this same id, so each update replaces the one download notification
     * instead of adding another.
     */
    private static final int DOWNLOAD_ID = 0;
    /**
     * SUCCESS, FAILED and LOADING are the msg.what codes that the download thread sends to
     * mHandler.
     */
    protected static final int SUCCESS = 1;
    protected static final int FAILED = -1;
    private static final int LOADING = 2;
    private final String TAG = UpdateService.class.getSimpleName();

    /**
     * remoteViews, builder and mNotificationManager are set only in showNotificatioin, so the
     * notification paths in setNotify and mHandler rely on hasPermission being false, which is
     * exactly when showNotificatioin ran.
     */
    private RemoteViews remoteViews;
    private NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private String apkName, downloadUrl;
    private Uri uri;
    /**
     * Read only as the bar's starting value in showNotificatioin; nothing assigns it, so that
     * start is 0.
     */
    private int progress;// 下载进度
    /**
     * Set once per start command; true routes every later message to the floating window, false to
     * the notification.
     */
    private boolean hasPermission;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the service after killing it; nothing is
        // downloaded in that case.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        apkName = intent.getStringExtra("apkName");
        downloadUrl = intent.getStringExtra("downloadUrl");
        hasPermission = intent.getBooleanExtra("hasPermission", false);
        // If FileUtil cannot prepare the APK file, the service stops at once without downloading.
        if (FileUtil.createNewApk(getApplicationContext(), apkName)) {
            if (hasPermission) {
                // The service passes itself as the OnPermissionListener, so the window can reach
                // showPermissionDialog.
                UpdateVersionWindowUtil.getInstance().showUpdateWindow(this, this);
            } else {
                showNotificatioin();
                Toast.makeText(MyApplication.Companion.getApplication(), "后台正在下载中，请勿中途退出App", Toast.LENGTH_SHORT).show();
            }
            // The download runs off the main thread and reports back only through mHandler
            // messages.
            new DownloadThread().start();
        } else {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showPermissionDialog() {
        // Posts a null value on the "show_permission_dialog" LiveEventBus key; whoever observes
        // that key shows the actual dialog.
        LiveEventBus.get().with("show_permission_dialog").postValue(null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: returning null refuses binding.
        return null;
    }

    @SuppressLint("NewApi")
    private void showNotificatioin() {
        // The channel id comes from the clock, so on API 26+ each call creates a new channel.
        String CHANNEL_ID = System.currentTimeMillis() + "";
        // PendingIntent work as a bridge between service and activity
        Intent intentActivity = new Intent();
        // The empty Intent gives the notification a tap target until success replaces it with the
        // install intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, intentActivity, PendingIntent.FLAG_CANCEL_CURRENT);

        remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.forum_setting_app_update);
        remoteViews.setImageViewResource(R.id.iv_logo, R.mipmap.icon_app_logo);
        remoteViews.setTextViewText(io.rong.imkit.R.id.tv_title, getString(R.string.app_name));
        remoteViews.setTextViewText(R.id.tv_content, "下载中...");
        remoteViews.setProgressBar(R.id.pb_load, 100, progress, false);

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);// get Manager
        builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setTicker("开始下载");
        builder.setChannelId(CHANNEL_ID);
        builder.setContent(remoteViews);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.mipmap.icon_app_logo);
        mNotification = builder.build();
        // The same RemoteViews is also set directly on the built notification, alongside
        // setContent.
        mNotification.contentView = remoteViews;

        // Notification channels exist only from API 26; IMPORTANCE_LOW posts the notification
        // without sound.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID, "down_load_apk", NotificationManager.IMPORTANCE_LOW);
            // 配置通知渠道的属性
            mChannel.enableLights(false);
            // 设置通知出现时的闪光灯（如果 android 设备支持的话）
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(false);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        mNotificationManager.notify(DOWNLOAD_ID, mNotification);
    }

    private void setNotify(int progress, long totalSize) {
        // Rebuilding from builder with the shared remoteViews redraws the same DOWNLOAD_ID
        // notification; download sends progress in steps of 5, 10, 15 and so on.
        remoteViews.setTextViewText(R.id.tv_content, "下载了 " + progress + " %");
        remoteViews.setProgressBar(R.id.pb_load, 100, progress, false);
        builder.setContent(remoteViews);
        mNotificationManager.notify(DOWNLOAD_ID, builder.build());
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, the main
     * thread, so handleMessage may touch windows and notifications.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:// 下载完成
                    // In window mode, success only dismisses the window, and the service is not
                    // stopped here.
                    if (hasPermission) {
                        UpdateVersionWindowUtil.getInstance().dismissWindow();
                    } else {
                        // The new text reaches the notification because builder still holds this
                        // same remoteViews object.
                        remoteViews.setTextViewText(R.id.tv_content, getString(R.string.click_to_install));
                        Notification notify2 = builder.build();
                        notify2.defaults = Notification.DEFAULT_VIBRATE;
                        mNotificationManager.notify(DOWNLOAD_ID, notify2);
                        if (Build.VERSION.SDK_INT >= 24) {
                            // The path must match the one DownloadThread wrote: the cache
                            // directory, a separator, then apkName.
                            uri = FileProvider.getUriForFile(getApplicationContext(), "com.selnevel.www.FileProvider", new File(FileUtil.getFileCacheDirectory(getApplicationContext(), FileUtil.getDownloadCachePath()).toString() + File.separator + apkName));
                            Intent i2 = new Intent(Intent.ACTION_VIEW);
                            i2.setDataAndType(uri, "application/vnd.android.package-archive");
                            i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // Tapping the notification now opens the installer, and
                            // setOngoing(false) lets the user swipe it away.
                            PendingIntent contentIntent = PendingIntent.getActivity(UpdateService.this, 0, i2, Intent.FLAG_ACTIVITY_NEW_TASK);
                            builder.setContentIntent(contentIntent);
                            builder.setOngoing(false);
                            mNotificationManager.notify(DOWNLOAD_ID, builder.build());

                        } else {
                            uri = Uri.fromFile(new File(FileUtil.getFileCacheDirectory(getApplicationContext(), FileUtil.getDownloadCachePath()).toString() + File.separator + apkName));
                            Intent i2 = new Intent(Intent.ACTION_VIEW);
                            i2.setDataAndType(uri, "application/vnd.android.package-archive");
                            i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PendingIntent contentIntent = PendingIntent.getActivity(UpdateService.this, 0, i2, Intent.FLAG_ACTIVITY_NEW_TASK);
                            builder.setContentIntent(contentIntent);
                            builder.setOngoing(false);
                            mNotificationManager.notify(DOWNLOAD_ID, builder.build());
                        }
                        // Stops the service once the final notification is posted.
                        stopSelf();
                    }
                    break;
                case FAILED:
                    if (hasPermission) {
                        UpdateVersionWindowUtil.getInstance().dismissWindow();
                    } else {
                        remoteViews.setTextViewText(R.id.tv_content, getString(R.string.download_error_please_retry));
                        mNotificationManager.notify(DOWNLOAD_ID, builder.build());
                        // This applies only to notifications built after this point; the one just
                        // posted was built before it.
                        builder.setAutoCancel(true);
                        stopSelf();
                    }
                    break;
                case LOADING:
                    if (hasPermission) {
                        // arg1 carries the stepped percentage computed in download.
                        UpdateVersionWindowUtil.getInstance().setProgress(msg.arg1);
                    } else {
                        setNotify(msg.arg1, msg.arg2);
                    }
                    break;
            }
        }
    };

    class DownloadThread extends Thread {
        @Override
        public void run() {
            try {
                // Same path expression that download and mHandler rebuild for the install URI.
                String apkPath = FileUtil.getFileCacheDirectory(getApplicationContext(), FileUtil.getDownloadCachePath()).toString() + File.separator + apkName;
                download(downloadUrl, apkPath);
            } catch (Exception e) {
                e.printStackTrace();
                Message.obtain(mHandler, FAILED).sendToTarget();
            }
        }
    }

    private final static HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Delegates every check to the platform default verifier captured when the class loads.
     */
    public final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
        }
    };

    /**
     * Returns the last reported step, not the byte count; DownloadThread ignores the value.
     */
    protected long download(String path, String fileNamel) throws Exception {
        int process = 0;
        URL url = new URL(path);
        HttpURLConnection conn;
        // HTTPS URLs are opened as HttpsURLConnection, and both branches then share the same
        // HttpURLConnection setup.
        if (url.getProtocol().toUpperCase().equals("HTTPS")) {
            HttpsURLConnection https = (HttpsURLConnection) url
                    .openConnection();
            conn = https;
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }

        conn.setRequestMethod("GET");
        // Asking for identity keeps the body unencoded, so Content-Length matches the bytes read
        // and the percentages add up.
        conn.setRequestProperty("Accept-Encoding", "identity");
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        // Any status other than 200 skips the body entirely: no file is written, no message is
        // posted and 0 is returned.
        int responseCode = conn.getResponseCode();
        if (responseCode == 200) {
            long length;
            InputStream is = conn.getInputStream();
            // getContentLength gives -1 when the length is unknown; process1 then stays negative,
            // and only the first step of 5 is sent.
            length = conn.getContentLength();
            if (null == is) {
                throw new RuntimeException("InputStream is null!");
            }
            FileOutputStream fos = null;
            long total = 0;
            try {
                // Passing false truncates any earlier file with the same name.
                fos = new FileOutputStream(fileNamel, false);

                byte[] buf = new byte[1024];
                int ch = 0;
                long process1 = 0;
                boolean a = true;
                int count = 0;
                // Each read writes exactly ch bytes, so total is the running byte count.
                while ((ch = is.read(buf)) != -1) {
                    total += ch;
                    fos.write(buf, 0, ch);
                    // Example: 5,120 of 102,400 bytes gives 512,000 / 102,400 = 5.
                    process1 = (total * 100 / length);
                    int s = 5;
                    // report progress in steps of 5 percent
                    if (count != 0) {
                        // The first chunk always reports 5. After that, a step is sent once
                        // process1 reaches count + 5: with count 5 and process1 12, 12 - 5 >= 5,
                        // so count becomes 10 and 10 is sent. Only one step is added per read, so
                        // a jump of several steps is caught up over later reads.
                        a = (int) process1 - s >= count;
                        if (a) {
                            count = count + 5;
                            Message msg = Message.obtain(mHandler, LOADING, count, 0);
                            msg.sendToTarget();
                        }
                    } else {
                        count = count + 5;
                        Message msg = Message.obtain(mHandler, LOADING, count, 0);
                        msg.sendToTarget();
                    }
                }
                process = count;
            } finally {
                fos.close();
            }
            // The installer is opened straight from the service after the file is closed;
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context.
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(getApplicationContext(), "com.selnevel.www.FileProvider", new File(FileUtil.getFileCacheDirectory(getApplicationContext(), FileUtil.getDownloadCachePath()).toString() + File.separator + apkName));
                Intent i2 = new Intent(Intent.ACTION_VIEW);
                i2.setDataAndType(uri, "application/vnd.android.package-archive");
                i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(i2);
            } else {
                uri = Uri.fromFile(new File(FileUtil.getFileCacheDirectory(getApplicationContext(), FileUtil.getDownloadCachePath()).toString() + File.separator + apkName));
                Intent i2 = new Intent(Intent.ACTION_VIEW);
                i2.setDataAndType(uri, "application/vnd.android.package-archive");
                i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i2);
            }
            // SUCCESS is posted after the installer has already started, so the handler's install
            // notification is a second way to reach it.
            Message.obtain(mHandler, SUCCESS).sendToTarget();
            // Posts a null value on "update_apk_success" for observers elsewhere in the app.
            LiveEventBus.get().with("update_apk_success").postValue(null);
        }
        return process;
    }

    /**
     * Makes a socket factory, from an "SSL" context initialised with null managers (meaning the
     * platform's default key and trust managers), the default for all later HttpsURLConnections in
     * the process; failures are only printed.
     */
    public static void trustAllHosts() {
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
