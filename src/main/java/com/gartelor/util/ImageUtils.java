/*
 * Turns a local image file into a smaller bitmap for upload and writes bitmaps into the app's
 * cache directory as JPEG files. getImageFromPath reads the image size first, decodes at a
 * power-of-two sample, then round-trips the result through JPEG at the given quality. saveMyBitmap
 * writes any bitmap out at quality 100 and replaces any file of the same name.
 */
package com.gartelor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gartelor.core.QApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：压缩本地图片，保存为上传用的文件
 */
public class ImageUtils {

	/**
	 * 读取本地图片，长边缩到不超过maxSize，再按quality压成JPEG
	 */
	public static Bitmap getImageFromPath(String path, int quality, int maxSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This pass reads only the size, filling outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample until the long side fits: 3000x2000 with maxSize 800 goes 1, 2, 4, so
		// the image is decoded at 750x500.
		while (Math.max(opts.outWidth, opts.outHeight) > maxSize * sample) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		byte[] b = out.toByteArray();
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/**
	 * 把图片存成缓存目录下名为name的JPEG文件
	 */
	public static File saveMyBitmap(String name, Bitmap bitmap) {
		File f = new File(QApplication.getInstance().getCacheDir(), name);
		try {
			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return f;
	}
}
