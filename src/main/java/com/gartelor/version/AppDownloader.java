/*
 * Downloads a file through the system DownloadManager into a folder under the public Downloads
 * directory and reports the result to one listener. download() cancels any earlier download it
 * recorded, enqueues the new one and saves its id in private preferences; the receiver, registered
 * in the constructor for download-complete broadcasts, reads that id back to check the status.
 * Only one download is tracked at a time, since a single preference key holds the id.
 */
package com.gartelor.version;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public final class AppDownloader extends BroadcastReceiver {
    /**
     * Preference key for the id of the tracked download; it is present only between enqueue and a
     * success or failure result.
     */
    static final String DOWNLOAD_ID = "DOWNLOAD_ID";
    private Context ctx;
    private DownloadManager manager;
    private SharedPreferences prefs;
    private AppDownloadListener listener;

    public void setAppDownloadListener(AppDownloadListener l) {
        listener = l;
    }

    public AppDownloader(Context ctx) {
        this.ctx = ctx;
        this.prefs = ctx.getSharedPreferences("DOWNLOAD_DATA_STORE", Context.MODE_PRIVATE);
        this.manager = (DownloadManager) this.ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        ctx.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onReceive(Context c, Intent i) {
        Cursor c2 = null;
        try {

            // Uses the id saved by download(), not the one carried by the intent; 0 is read when
            // none is stored.
            long id = prefs.getLong(DOWNLOAD_ID, 0);
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(id);
            c2 = manager.query(q);
            if (c2.moveToFirst()) {
                int status = c2.getInt(c2.getColumnIndex(DownloadManager.COLUMN_STATUS));

                switch (status) {

                    case DownloadManager.STATUS_SUCCESSFUL:
                        // The id is cleared so the next download() finds nothing to cancel.
                        prefs.edit().remove(DOWNLOAD_ID).commit();
                        if (listener != null) {
                            listener.onSuccess(manager.getUriForDownloadedFile(id));
                        }
                        break;
                    case DownloadManager.STATUS_FAILED:

                        if (listener != null) {
                            listener.onFail(new Exception());
                        }
                        manager.remove(prefs.getLong(DOWNLOAD_ID, 0));
                        prefs.edit().remove(DOWNLOAD_ID).commit();
                        break;

                    // Pending, running or paused downloads keep their stored id, so a later
                    // broadcast checks them again.
                    default:
                        break;

                }
            }
        } catch (Exception e) {

        } finally {
            if (c2 != null) {
                c2.close();
            }
        }

    }

    public void download(String dir, String name, String url) {
        // A previously recorded download is cancelled and forgotten, so only the new one can
        // complete into the listener.
        if (prefs.contains(DOWNLOAD_ID)) {
            manager.remove(prefs.getLong(DOWNLOAD_ID, 0));
            prefs.edit().remove(DOWNLOAD_ID).commit();
        }

        Uri uri = Uri.parse(url);
        Request r = new Request(uri);

        r.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
        r.setAllowedOverRoaming(false);
        r.setShowRunningNotification(true);
        r.setVisibleInDownloadsUi(true);
        r.setNotificationVisibility(Request.VISIBILITY_VISIBLE);

        // If the folder can't be made, the request is never enqueued and no id is stored.
        if (!createDir(dir)) {
            if (listener != null) {
                listener.onFail(new Exception("磁盘已满"));
            }
            return;
        }
        // Android 10 on takes only standard directories: the folder goes under Downloads
        r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, dir + "/" + name);

        long id = manager.enqueue(r);
        prefs.edit().putLong(DOWNLOAD_ID, id).commit();
    }

    private boolean createDir(String dir) {
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), dir);
        return (f.exists() && f.isDirectory()) ? true : f.mkdirs();
    }
}
