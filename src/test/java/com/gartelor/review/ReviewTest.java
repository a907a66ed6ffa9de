package com.gartelor.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.AppTest;
import com.gartelor.groupon.GrouponTest;
import com.gartelor.controller.FavReviewActivity;
import com.gartelor.controller.GrouponDetailActivity;
import com.gartelor.controller.GrouponReviewActivity;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.ImageBucketChooseActivity;
import com.gartelor.controller.LoginActivity;
import com.gartelor.controller.MainActivity;
import com.gartelor.controller.MyCenterActivity;
import com.gartelor.controller.ShopDetailActivity;
import com.gartelor.controller.ShopReviewActivity;
import com.gartelor.controller.UserReviewActivity;
import com.gartelor.platform.R;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.stub.Db;
import com.gartelor.stub.ReviewRoutes;
import com.gartelor.util.PicturePreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReviewTest extends AppTest {

	/** The device's media store: the rows inserted into it. */
	public static class Media extends ContentProvider {
		static final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME });
			for (Object[] r : rows) {
				c.addRow(r);
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			rows.add(new Object[] { rows.size() + 1, v.getAsString(MediaStore.Images.Media.DATA),
					v.getAsString(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) });
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	static JSONObject paidOrder(String orderid) {
		JSONObject o = new JSONObject();
		o.put("orderid", orderid);
		o.put("userid", "1");
		o.put("type", "groupon");
		o.put("title", "海底捞 4人火锅套餐");
		o.put("pid", 1);
		o.put("shopid", 1);
		o.put("num", 1);
		o.put("price", 298.0);
		o.put("amount", 298.0);
		o.put("status", 1);
		o.put("created", System.currentTimeMillis() / 1000);
		synchronized (Db.class) {
			Db.orders.add(o);
		}
		return o;
	}

	static List<JSONObject> reviewsOf(String userid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		synchronized (Db.class) {
			for (JSONObject r : ReviewRoutes.reviews()) {
				if (userid.equals(r.getString("userid"))) {
					out.add(r);
				}
			}
		}
		return out;
	}

	/** My reviews, from MyCenter. */
	static ShopReviewActivity myReviews() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.my_button).performClick();
		settle();
		MyCenterActivity center = tab(main, MyCenterActivity.class);
		center.findViewById(R.id.lay_dianping).performClick();
		ShopReviewActivity a = next(center, ShopReviewActivity.class);
		settle();
		return a;
	}

	/** The number of rows the list shows, without its header and its loading footer. */
	static int rows(Activity a, int listId) {
		ListView l = ((ReflashPagerListView) a.findViewById(listId)).getListView();
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The bound view of the list's first row. */
	static View row(Activity a, int listId) {
		ListView l = ((ReflashPagerListView) a.findViewById(listId)).getListView();
		assertTrue(rows(a, listId) > 0);
		return l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
	}

	static UserReviewActivity writeForFirstOrder() throws Exception {
		loginAs("1");
		paidOrder("10001");
		ShopReviewActivity list = myReviews();
		waitFor(() -> rows(list, R.id.lv_daipingjia) > 0);
		row(list, R.id.lv_daipingjia).findViewById(R.id.btn_comment).performClick();
		return next(list, UserReviewActivity.class);
	}

	@Test
	public void writeOrderReviewWithPhoto() throws Exception {
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p1.png");
		FileOutputStream out = new FileOutputStream(png);
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Media.rows.clear();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, png.getPath());
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);

		UserReviewActivity write = writeForFirstOrder();
		GridView grid = write.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.photo_album).performClick();
		ImageBucketChooseActivity album = next(write, ImageBucketChooseActivity.class);
		ListView buckets = album.findViewById(R.id.listView);
		buckets.performItemClick(null, 0, 0);
		((GridView) album.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		album.findViewById(R.id.btn_ok).performClick();
		assertEquals(1, UserReviewActivity.mDataList.size());

		((EditText) write.findViewById(R.id.evaluate_edit)).setText("套餐分量很足，服务也很周到，值得推荐。");
		write.findViewById(R.id.evaluate_button).performClick();
		waitFor(() -> reviewsOf("1").size() == 1);
		JSONObject r = reviewsOf("1").get(0);
		assertEquals("10001", r.getString("orderid"));
		assertEquals(1, r.getJSONArray("piclist").size());
	}

	@Test
	public void aGuestIsSentToLogInAndComesBackToWrite() throws Exception {
		HomeActivity home = tab(start(), HomeActivity.class);
		waitFor(() -> home.findViewById(R.id.lay_b).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.vip1).performClick();
		ShopDetailActivity shop = next(home, ShopDetailActivity.class);
		settle();
		shop.findViewById(R.id.lay_comment).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		LoginActivity login = next(shop, LoginActivity.class);
		((EditText) login.findViewById(R.id.login_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_passwd)).setText("123456");
		login.findViewById(R.id.login_submit).performClick();
		waitFor(login::isFinishing);
		shop.findViewById(R.id.lay_comment).performClick();
		next(shop, UserReviewActivity.class);
	}

	@Test
	public void emptyReviewRefused() throws Exception {
		UserReviewActivity write = writeForFirstOrder();
		write.findViewById(R.id.evaluate_button).performClick();
		settle();
		assertEquals("评价不能小于10", ShadowToast.getTextOfLatestToast());
		assertEquals(0, reviewsOf("1").size());
	}

	@Test
	public void myReviewsListAndDelete() throws Exception {
		loginAs("1");
		JSONObject mine = new JSONObject();
		synchronized (Db.class) {
			mine.putAll(ReviewRoutes.reviews().get(1));
			mine.put("id", 50);
			mine.put("userid", "1");
			mine.put("content", "我写过的一条评价，味道很好。");
			ReviewRoutes.reviews().add(mine);
		}
		ShopReviewActivity list = myReviews();
		list.findViewById(R.id.lay_groupon).performClick();
		waitFor(() -> rows(list, R.id.review_list) > 0);
		View row = row(list, R.id.review_list);
		assertTrue(screenText(row).contains("我写过的一条评价"));
		row.findViewById(R.id.iv_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(() -> reviewsOf("1").isEmpty());
	}

	@Test
	public void grouponReviewsWithPicture() throws Exception {
		GrouponDetailActivity detail = GrouponTest.detail(start(), 1);
		waitFor(() -> screenText(detail).contains("海底捞 4人火锅套餐"));
		detail.findViewById(R.id.lay_groponcommentmore).performClick();
		GrouponReviewActivity a = next(detail, GrouponReviewActivity.class);
		waitFor(() -> screenText(a).contains("总体评价(1条)"));
		View row = row(a, R.id.review_list);
		assertTrue(screenText(row).contains("套餐分量足"));
		GridView pics = row.findViewById(R.id.gv_pic);
		pics.getAdapter().getView(0, null, pics).performClick();
		Intent preview = shadowOf(a).getNextStartedActivity();
		assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
	}

	@Test
	public void shopReviewsFromShopDetail() throws Exception {
		MainActivity main = start();
		HomeActivity home = tab(main, HomeActivity.class);
		waitFor(() -> home.findViewById(R.id.lay_b).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.vip1).performClick();
		ShopDetailActivity shop = next(home, ShopDetailActivity.class);
		settle();
		shop.findViewById(R.id.lay_commentmore).performClick();
		FavReviewActivity a = next(shop, FavReviewActivity.class);
		waitFor(() -> screenText(a).contains("总体评价(6条)"));
		assertTrue(screenText(row(a, R.id.review_list)).contains("环境干净，价格略贵。"));
	}
}
