/*
 * Data holder for an album list response: a list named albumlist whose entries carry id, catname,
 * cover and count, readable only through getters.
 */
package com.gartelor.util;

import java.util.List;

/**
 * 店铺相册列表（albumlist 接口）
 */
public class AlbumListBean {

	/**
	 * Stays null if the response has no albumlist.
	 */
	private List<AlbumBesn> albumlist;

	public List<AlbumBesn> getAlbumlist() {
		return albumlist;
	}

	/** 一个相册：id、名称、封面、图片数 */
	public static class AlbumBesn {
		private String id;
		private String catname;
		private String cover;
		private int count;

		public String getId() {
			return id;
		}

		public String getCatname() {
			return catname;
		}

		public String getCover() {
			return cover;
		}

		public int getCount() {
			return count;
		}
	}
}
