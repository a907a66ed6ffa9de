/*
 * Downloads the file at the url extra into the app's external Downloads directory, then hands it
 * to the package installer. A toast appears when no app can open the file or when the download
 * fails. Each request calls stopSelf with its own start id once it ends.
 */
package com.gartelor.util;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;

/**
 * 后台下载新版本安装包（intent的"url"），下载完成后打开安装
 */
public class UpdataService extends Service {

	private AsyncHttpClient client = new AsyncHttpClient();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent or a missing url ends this request at once.
		String url = intent == null ? null : intent.getStringExtra("url");
		if (url == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// The name is fixed (package name plus .apk), so each download replaces the last one.
		File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
				getPackageName() + ".apk");
		client.get(url, new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File f) {
				Intent install = new Intent(Intent.ACTION_VIEW);
				// Needed because the activity is started from a service context, not from an
				// activity.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				install.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
				try {
					startActivity(install);
				} catch (Exception e) {
					Toast.makeText(UpdataService.this, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
				}
				// stopSelf(startId) stops the service only if no newer start request has arrived
				// meanwhile.
				stopSelf(startId);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable t, File f) {
				Toast.makeText(UpdataService.this, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}
}
