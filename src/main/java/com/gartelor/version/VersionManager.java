/*
 * Checks for a newer app version, stores what it learns and drives download and install of the
 * update. Each instance registers for the system's once-a-minute time tick and calls api.request()
 * on every tick; the listener set on the api is this manager's onReceive(versionCode, ...), which
 * compares the code with the installed one, saves a VersionInfo in memory and in private
 * preferences, and posts a notification when the app is not in front. The static download() and
 * install() read that saved record, whose status moves from incomplete to complete download and
 * back on failure.
 */
package com.gartelor.version;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.gartelor.core.QApplication;
import com.gartelor.io.SerializeHelper;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public final class VersionManager extends BroadcastReceiver implements OnReceiveVersionListener {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, the least gap between two
     * reminders for the same version.
     */
    private static final long NOFITY_EXPIRE = 24 * 60 * 60 * 1000;
    private static final String PREF_STORE = "gartelor_version_pref";
    private static final String PREF_KEY_DATA = "gartelor_version_key_DATA";

    public static final int STATUS_INCOMPLETE_DOWNLOAD = 2;
    public static final int STATUS_COMPLETE_DOWNLOAD = 3;

    /**
     * Set only by the constructor, so static methods that use it, such as install() on newer APIs,
     * need a VersionManager to have been built first.
     */
    private static Context ctx;

    private IVersionApi api;

    /**
     * In-memory copy of the saved record, shared by all static methods; setVersionInfo keeps it
     * and the preference in step.
     */
    private static VersionInfo version_info;

    /**
     * -1 means not read yet; getVersionCode fills it once from the package manager.
     */
    private int version_code = -1;
    private Class<?> pending_intent_cls;

    public VersionManager(IVersionApi api, Class<?> pending_intent_cls) {
        this.pending_intent_cls = pending_intent_cls;
        ctx = QApplication.getInstance();
        this.api = api;
        this.api.setOnReceiveVersionListener(this);
        ctx.registerReceiver(this, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void onReceive(Context c, Intent i) {

        // ACTION_TIME_TICK arrives once a minute while the receiver is registered, so the api is
        // asked about once a minute.
        if (i.getAction().equals(Intent.ACTION_TIME_TICK)) {
            api.request();
        }
    }

    public int getVersionCode() throws PackageManager.NameNotFoundException {

        if (version_code == -1) {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo info;
            info = pm.getPackageInfo(ctx.getPackageName(), 0);
            version_code = info.versionCode;
        }

        return version_code;
    }

    public static VersionInfo getNewVersionInfo() {

        // The memory copy wins; preferences are read only when it is null, and a record found
        // there is cached for next time.
        if (version_info != null)
            return version_info;
        else {
            SharedPreferences pref = QApplication.getInstance().getSharedPreferences(PREF_STORE, Context.MODE_PRIVATE);
            String info = pref.getString(PREF_KEY_DATA, null);

            if (info != null) {
                Object obj = SerializeHelper.deserialize(info, "UTF-8");
                if (obj != null) {
                    version_info = (VersionInfo) obj;
                    return version_info;
                }
            }
        }

        // Null when nothing was stored or the stored string could not be deserialized.
        return null;

    }

    public static VersionInfo getNewVersionInfoWithUpdateStatus() {
        VersionInfo ret = getNewVersionInfo();
        // Hands out the record at most once per day using lastNotify: if it was last given out at
        // 1,000 ms, it is returned again only once the clock passes 86,401,000 ms, and the new
        // time is saved. Otherwise, or with no record, the result is null.
        if (ret != null && ((ret.getLastNotify() + NOFITY_EXPIRE) < System.currentTimeMillis())) {
            ret.setLastNotify(System.currentTimeMillis());
            setVersionInfo(ret);
        } else {
            ret = null;
        }

        return ret;
    }

    public static void download() {
        VersionInfo info = getNewVersionInfo();
        if (info != null) {
            // An incomplete record starts a download, a complete one goes straight to install, and
            // any other status, such as the default 1, does nothing.
            if (info.getStatus() == STATUS_INCOMPLETE_DOWNLOAD) {
                AppDownloader downloader = new AppDownloader(QApplication.getInstance());
                downloader.setAppDownloadListener(new AppDownloadListener() {

                    @Override
                    public void onSuccess(Uri fileUri) {

                        // Reads the record again rather than using the outer one, so the latest
                        // saved copy gets the uri and the complete status.
                        VersionInfo info = getNewVersionInfo();
                        info.setLocalUri(fileUri);
                        info.setStatus(STATUS_COMPLETE_DOWNLOAD);
                        setVersionInfo(info);

                        install();
                    }

                    @Override
                    public void onFail(Throwable arg1) {

                    }
                });
                // The file name is package name, underscore, version code, e.g. code 12 gives
                // "<package>_12.apk" in qilongdownload; install() rebuilds the same path, so both
                // must change together.
                downloader.download("qilongdownload", getPackageName() + "_" + info.getVersionCode() + ".apk", info.getUrl());
            } else if (info.getStatus() == STATUS_COMPLETE_DOWNLOAD) {
                install();
            }
        }
    }

    public static void install() {
        VersionInfo info = getNewVersionInfo();
        if (info != null && info.getStatus() == STATUS_COMPLETE_DOWNLOAD) {
            try {
                // Below API level M the stored download uri goes straight to the installer intent,
                // and the process then ends at once, so nothing after this branch runs.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(info.getLocalUri(), "application/vnd.android.package-archive");
                    QApplication.getInstance().startActivity(intent);

                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    // The download manager's uri is a content uri: the file lies where download() put it
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                            "qilongdownload/" + getPackageName() + "_" + info.getVersionCode() + ".apk");
                    // If the file is gone nothing happens and the status stays complete.
                    if (file.exists()) {
                        openFile(file, ctx);
                    }
                }
            } catch (Exception e) {

                // 文件安装失败时，修改状态为未下载
                info.setStatus(STATUS_INCOMPLETE_DOWNLOAD);
                // This sends the next download() back to fetching the file instead of retrying
                // install.
                setVersionInfo(info);
            }
        }
    }

    public static void openFile(File f, Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        String type = getMIMEType(f);
        intent.setDataAndType(Uri.fromFile(f), type);
        try {
            // With no app for the type, startActivity throws and the catch shows a short toast
            // instead.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
        }

    }

    public static String getMIMEType(File f) {
        String type = "";
        String fName = f.getName();
        // 取得扩展名
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);

        return type;
    }

    private static void setVersionInfo(VersionInfo info) {

        version_info = info;

        // If serializing yields null, only the memory copy changes and the preference keeps the
        // old record.
        String infos = SerializeHelper.serialize(info, "UTF-8");
        if (infos != null) {
            SharedPreferences tpref = QApplication.getInstance().getSharedPreferences(PREF_STORE, Context.MODE_PRIVATE);
            tpref.edit().putString(PREF_KEY_DATA, infos).commit();
        }

    }

    @Override
    public void onReceive(int vc, String vn, String url, String intro, boolean isForce) {
        int currentVserion = 0;

        try {
            currentVserion = getVersionCode();

            // The same code as installed means nothing to do; if the installed code can't be read,
            // the answer is ignored too.
            if (currentVserion == vc) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        VersionInfo version = getNewVersionInfo();

        // A stored record at or above the reported code is kept and only re-notifies once a day
        // through lastNotification; e.g. a report of 11 while 12 is stored keeps 12.
        if (version != null && version.getVersionCode() >= vc) {

            if ((version.getLastNotification() + NOFITY_EXPIRE) < System.currentTimeMillis()) {
                version.setLastNotification(System.currentTimeMillis());
                setVersionInfo(version);
                _notify();
            }
        } else {

            // A higher reported code, or no record at all, gets a fresh record in incomplete
            // status and a notification at once.
            version = new VersionInfo();
            version.setVersionCode(vc);
            version.setStatus(STATUS_INCOMPLETE_DOWNLOAD);
            version.setIsForce(isForce);
            version.setUrl(url);
            version.setIntro(intro);
            version.setVersionName(vn);
            version.setLastNotification(System.currentTimeMillis());

            setVersionInfo(version);
            _notify();
        }
    }

    private static String getPackageName() {
        return QApplication.getInstance().getPackageName();
    }

    private boolean _notify() {
        boolean ret = false;
        try {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);

            // getRunningTasks(1) gives the top task; when it belongs to this app no notification
            // is posted and false is returned.
            if ((!info.isEmpty()) && info.get(0).topActivity.getPackageName().equals(ctx.getPackageName())) {
                ret = false;
            } else {
                ApplicationInfo appInfo = ctx.getApplicationInfo();
                NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = new Notification(appInfo.icon, "发现新的版本啦，赶紧更新吧！", System.currentTimeMillis());
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

                // Tapping opens the activity class given to the constructor.
                notification.contentIntent = PendingIntent.getActivity(ctx, 0, new Intent(ctx, pending_intent_cls), 0);

                // The fixed id makes each new notice replace the previous one instead of stacking.
                manager.notify(705214, notification);
                ret = true;
            }
        } catch (Exception e) {

        }

        // True only when a notification was posted; any exception ends in false.
        return ret;
    }

    /**
     * Record of the newest known version, serialized into preferences; status starts at 1, then
     * becomes STATUS_INCOMPLETE_DOWNLOAD or STATUS_COMPLETE_DOWNLOAD.
     */
    public static class VersionInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private int status = 1;
        private int versionCode = -1;
        private String versionName;
        private String url;
        private String intro;

        /**
         * Two separate timestamps: lastNotification limits notifications in onReceive, lastNotify
         * limits getNewVersionInfoWithUpdateStatus, each to one event per day.
         */
        private long lastNotification;
        private long lastNotify;

        /**
         * Held as a String and parsed back on read, so the serialized form stores only text; null
         * until a download succeeds.
         */
        private String localUri;

        private boolean isForce;
        
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setLastNotification(long lastNotification) {
            this.lastNotification = lastNotification;
        }

        public long getLastNotification() {
            return lastNotification;
        }

        public void setLastNotify(long lastNotify) {
            this.lastNotify = lastNotify;
        }

        public long getLastNotify() {
            return lastNotify;
        }

        public void setLocalUri(Uri uri) {
            localUri = uri.toString();
        }

        public Uri getLocalUri() {
            return localUri == null ? null : Uri.parse(localUri);
        }

        public void setIsForce(boolean isForce) {
            this.isForce = isForce;
        }

        public boolean getIsForce() {
            return isForce;
        }
    }
}
