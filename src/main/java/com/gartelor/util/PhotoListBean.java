/*
 * Holds a parsed photo list: a list of entries, each carrying an id, title and picture, with
 * getters for the title and picture.
 */
package com.gartelor.util;

import java.util.List;

/**
 * 相册中的图片列表（photolist 接口）
 */
public class PhotoListBean {

	private List<PhotolistBesn> photolist;

	public List<PhotolistBesn> getPhotolist() {
		return photolist;
	}

	/** 一张图片 */
	public static class PhotolistBesn {
		private String id;
		private String title;
		private String pic;

		public String getTitle() {
			return title;
		}

		public String getPic() {
			return pic;
		}
	}
}
