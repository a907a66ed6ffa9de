/*
 * Wraps the Universal Image Loader singleton. The first render call configures it lazily: thread
 * priority 3, LIFO task order, MD5 disk-cache file names, and one cached size per image in memory.
 * Every render shares one DisplayImageOptions with loading and fallback images, memory and disk
 * caching, and RGB_565 bitmaps. renderThumbNail and renderMain rewrite the URL with a variant
 * suffix, while newrenderMain uses it unchanged.
 */
package com.gartelor.platform.task;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.gartelor.core.QApplication;
import com.gartelor.platform.R;

public class ImageRender {
	
	private static final String[] EXTS = new String[]{".bmp",".gif",".png",".jpg",".jpeg"};
	private static ImageRender instance;
	private static DisplayImageOptions default_display_image_options;

	private ImageRender() {
		ImageLoaderConfiguration config = (new ImageLoaderConfiguration.Builder(
				QApplication.getInstance())).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Must run before any displayImage, because the constructor is what calls ImageLoader.init.
	 */
	private static ImageRender checkInstanceInit() {
		if (instance == null) {
			instance = new ImageRender();
		}
		return instance;
	}
	
	public static DisplayImageOptions getDefaultDisplayImageOptions() {
		if (default_display_image_options == null) {
			// RGB_565 uses 2 bytes per pixel and drops alpha; empty URIs and failures both show
			// the default user icon.
			default_display_image_options = (new DisplayImageOptions.Builder())
					.showImageOnLoading(R.drawable.image_loader_default)
					.showImageForEmptyUri(R.drawable.default_user_icon)
					.showImageOnFail(R.drawable.default_user_icon)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return default_display_image_options;
	}
	
	public static void renderThumbNail(String uri,ImageView imageView) {
		checkInstanceInit();  
		ImageLoader.getInstance().displayImage(formatUrl(uri, ".thumbnail"),
				imageView, getDefaultDisplayImageOptions());
	}
	public static void renderMain(String uri,ImageView imageView) {
		checkInstanceInit();
		String url = formatUrl(uri, ".main");
		ImageLoader.getInstance().displayImage(url
				, imageView,
				getDefaultDisplayImageOptions());
	}
	public static void newrenderMain(String uri,ImageView imageView) {
		checkInstanceInit();
		ImageLoader.getInstance().displayImage(uri
				, imageView,
				getDefaultDisplayImageOptions());
	}
	/**
	 * Appends the variant and repeats the extension, e.g. "a/b.jpg" with ".main" gives
	 * "a/b.jpg.main.jpg". The match is case-sensitive, so "a/B.JPG" is returned unchanged, as is
	 * null.
	 */
	private static String formatUrl(String url,String x) {
		if (url != null) {
			final String[] exts = EXTS;
			for (String i : exts) {
				if (url.endsWith(i)) {
					url += x + i;
					break;
				}
			}
		}
		return url;
	}
}
