/*
 * Robolectric tests of the review features, each driving the app's screens by clicks and then
 * checking the stub data or what the screens show. The cases are: writing an order review with two
 * album photos, a guest sent to log in, an empty review refused, listing and deleting one's own
 * reviews, a group-buy's reviews with a picture, and a shop's reviews. Media backs the photo album
 * once it is registered under MediaStore.AUTHORITY, and photo() fills it. The tests share
 * Db.orders and ReviewRoutes.reviews() with the stub server and touch them only while holding the
 * lock on Db.class. writeForFirstOrder chains paidOrder and myReviews to reach the writing screen.
 */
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.AppTest;
import com.gartelor.groupon.GrouponTest;
import com.gartelor.controller.FavReviewActivity;
import com.gartelor.controller.GrouponDetailActivity;
import com.gartelor.controller.GrouponReviewActivity;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.ImageBucketChooseActivity;
import com.gartelor.controller.ImageZoomActivity;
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
import java.io.InputStream;
import java.net.URL;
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
		/**
		 * Static, so rows outlive a test; the photo test clears it before inserting. Each row
		 * holds id, file path and bucket name, in the column order query declares.
		 */
		static final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Ignores projection, selection and sort, and returns every stored row under the same
			// three columns; an empty list gives a cursor with no rows.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME });
			for (Object[] r : rows) {
				c.addRow(r);
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			// The id is the size before adding, plus one, so the first photo gets 1 and the second
			// gets 2. The Uri appends the size after adding, which is the same number.
			rows.add(new Object[] { rows.size() + 1, v.getAsString(MediaStore.Images.Media.DATA),
					v.getAsString(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) });
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri is reported as a PNG image, whatever row it names.
			return "image/png";
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			// Deletes nothing and reports zero rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			// Updates nothing and reports zero rows.
			return 0;
		}
	}

	/**
	 * Adds an already paid (status 1) group-buy order of 298 for user 1 and returns the same
	 * object that was stored.
	 */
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
		// Seconds since the epoch, not milliseconds.
		o.put("created", System.currentTimeMillis() / 1000);
		// The stub server reads Db.orders from its own thread, so the add is made under the shared
		// Db.class lock.
		synchronized (Db.class) {
			Db.orders.add(o);
		}
		return o;
	}

	/**
	 * Collects the reviews whose userid equals the given one, so a null argument would throw. The
	 * list holds the stored objects themselves, so fields read from it match the store.
	 */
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
	static ShopReviewActivity myReviews(MainActivity main) throws Exception {
		// Switches to the My tab first, because the MyCenter activity only exists as a tab after
		// that tab is shown.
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
		// The adapter counts headers and footers too. For example, 5 items with 1 header and 1
		// loading footer leave 3 rows.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The bound view of the list's first row. */
	static View row(Activity a, int listId) {
		ListView l = ((ReflashPagerListView) a.findViewById(listId)).getListView();
		// Asserting first keeps getView from being asked for the footer when the list is still
		// empty.
		assertTrue(rows(a, listId) > 0);
		// The position skips the headers: with one header, adapter position 1 is the first data
		// row. A null convertView makes the adapter inflate and bind a fresh view.
		return l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
	}

	static UserReviewActivity writeForFirstOrder(MainActivity main) throws Exception {
		// The order id 10001 is the one the photo test later expects on the stored review.
		paidOrder("10001");
		ShopReviewActivity list = myReviews(main);
		// The pending-review list (lv_daipingjia) fills in from the server, so the test waits for
		// a row before tapping its comment button.
		waitFor(() -> rows(list, R.id.lv_daipingjia) > 0);
		row(list, R.id.lv_daipingjia).findViewById(R.id.btn_comment).performClick();
		return next(list, UserReviewActivity.class);
	}

	/** A photo of one colour in the device's media store, as the album lists it. */
	static void photo(String name, int color) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		// The 12x9 size is what isPhoto checks, so any other size would never match.
		Bitmap b = Bitmap.createBitmap(12, 9, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		// PNG is lossless and ignores the quality argument, so the file holds exactly the one
		// colour.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getPath());
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
		// The insert goes through the resolver to Media, so the provider must be registered before
		// this call.
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	/** Whether the bitmap is the 12x9 photo of that colour (after the app's JPEG upload too). */
	static boolean isPhoto(Bitmap b, int color) {
		// Samples the centre pixel (6,4). A null bitmap gives a pixel of 0 and a false result
		// through the b != null check.
		int p = b == null ? 0 : b.getPixel(6, 4);
		// Each channel may differ by less than 40 to allow for JPEG loss. For example, a red
		// channel of 255 read back as 230 passes, while 200 fails.
		return b != null && b.getWidth() == 12 && b.getHeight() == 9 && Math.abs(Color.red(p) - Color.red(color)) < 40
				&& Math.abs(Color.green(p) - Color.green(color)) < 40 && Math.abs(Color.blue(p) - Color.blue(color)) < 40;
	}

	/** Whether the image view shows the photo of that colour. */
	static boolean shows(ImageView iv, int color) {
		// False while a placeholder or any non-bitmap drawable is shown, so a waitFor on it keeps
		// trying until the loaded bitmap arrives.
		return iv.getDrawable() instanceof BitmapDrawable && isPhoto(((BitmapDrawable) iv.getDrawable()).getBitmap(), color);
	}

	/** The image of the grid's item at the position, as the grid's adapter binds it. */
	static ImageView gridImage(GridView g, int position, int id) {
		// A freshly bound view (null convertView) rather than the on-screen child. Any image the
		// adapter loads later lands in this view, which is what the waits check.
		return g.getAdapter().getView(position, null, g).findViewById(id);
	}

	@Test
	public void writeOrderReviewWithPhotos() throws Exception {
		// Rows left by an earlier test would add photos to the album and shift the grid positions
		// used below.
		Media.rows.clear();
		// Must come before the photo() calls so their inserts reach this provider.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		photo("p1.png", Color.RED);
		photo("p2.png", Color.BLUE);

		loginAs("1");
		MainActivity main = start();
		UserReviewActivity write = writeForFirstOrder(main);
		GridView grid = write.findViewById(R.id.gridview);
		// Cell 0 of the empty grid is the add cell; tapping it opens the source dialog.
		grid.performItemClick(null, 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.photo_album).performClick();
		ImageBucketChooseActivity album = next(write, ImageBucketChooseActivity.class);
		ListView buckets = album.findViewById(R.id.listView);
		// Both photos are in the Camera bucket, so the first bucket holds them both.
		buckets.performItemClick(null, 0, 0);
		GridView picker = album.findViewById(R.id.gridView);
		// The views are taken before waiting because their images load after binding.
		ImageView first = gridImage(picker, 0, R.id.image), second = gridImage(picker, 1, R.id.image);
		waitFor(() -> shows(first, Color.RED) && shows(second, Color.BLUE));
		picker.performItemClick(null, 0, 0);
		picker.performItemClick(null, 1, 1);
		// Confirming the two picks returns them to the writing screen's grid, where positions 0
		// and 1 are now the photos.
		album.findViewById(R.id.btn_ok).performClick();
		ImageView one = gridImage(grid, 0, R.id.item_grid_image), two = gridImage(grid, 1, R.id.item_grid_image);
		waitFor(() -> shows(one, Color.RED) && shows(two, Color.BLUE));
		// Tapping the second photo opens the zoom screen, which must show the blue one.
		grid.performItemClick(null, 1, 1);
		ImageView zoom = next(write, ImageZoomActivity.class).findViewById(R.id.imageView);
		waitFor(() -> shows(zoom, Color.BLUE));

		((EditText) write.findViewById(R.id.evaluate_edit)).setText("套餐分量很足，服务也很周到，值得推荐。");
		write.findViewById(R.id.evaluate_button).performClick();
		// The review is stored on the stub server asynchronously, so the test waits for it to
		// appear.
		waitFor(() -> reviewsOf("1").size() == 1);
		JSONObject r = reviewsOf("1").get(0);
		assertEquals("10001", r.getString("orderid"));
		// the uploaded photos, fetched back, are the two picked (in either order)
		Bitmap[] up = new Bitmap[2];
		for (int i = 0; i < 2; i++) {
			// Each picurl is fetched over HTTP and decoded. Upload order is not fixed, which is
			// why the assertion below accepts both orders.
			InputStream in = new URL(r.getJSONArray("piclist").getJSONObject(i).getString("picurl")).openStream();
			up[i] = BitmapFactory.decodeStream(in);
			in.close();
		}
		assertTrue(isPhoto(up[0], Color.RED) && isPhoto(up[1], Color.BLUE) || isPhoto(up[0], Color.BLUE) && isPhoto(up[1], Color.RED));

		// the shop's detail shows the review, newest first, with both photos
		main.findViewById(R.id.home_button).performClick();
		HomeActivity home = tab(main, HomeActivity.class);
		// vip1 opens shop 1's detail, the shop of the seeded order.
		home.findViewById(R.id.vip1).performClick();
		ShopDetailActivity shop = next(home, ShopDetailActivity.class);
		waitFor(() -> screenText(shop).contains("套餐分量很足"));
		// The first child of list_comment is the newest review, the one just written.
		GridView pics = ((LinearLayout) shop.findViewById(R.id.list_comment)).getChildAt(0).findViewById(R.id.gv_pic);
		ImageView a = gridImage(pics, 0, R.id.iv_pic), b = gridImage(pics, 1, R.id.iv_pic);
		waitFor(() -> shows(a, Color.RED) && shows(b, Color.BLUE) || shows(a, Color.BLUE) && shows(b, Color.RED));
	}

	@Test
	public void aGuestIsSentToLogInAndComesBackToWrite() throws Exception {
		// No loginAs, so the shop detail treats the user as a guest.
		HomeActivity home = tab(start(), HomeActivity.class);
		// The home tab's lay_b becomes visible only once its data has loaded; vip1 is tapped after
		// that.
		waitFor(() -> home.findViewById(R.id.lay_b).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.vip1).performClick();
		ShopDetailActivity shop = next(home, ShopDetailActivity.class);
		settle();
		shop.findViewById(R.id.lay_comment).performClick();
		// The guest's tap on comment brings up a dialog, and its ok button leads to the login
		// screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		LoginActivity login = next(shop, LoginActivity.class);
		((EditText) login.findViewById(R.id.login_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_passwd)).setText("123456");
		login.findViewById(R.id.login_submit).performClick();
		// Login finishing marks the user as logged in, so the same tap on comment now opens the
		// writing screen directly.
		waitFor(login::isFinishing);
		shop.findViewById(R.id.lay_comment).performClick();
		next(shop, UserReviewActivity.class);
	}

	@Test
	public void emptyReviewRefused() throws Exception {
		loginAs("1");
		UserReviewActivity write = writeForFirstOrder(start());
		// Submitting with no text at all must be refused by the same length rule the toast states.
		write.findViewById(R.id.evaluate_button).performClick();
		settle();
		assertEquals("评价不能小于10", ShadowToast.getTextOfLatestToast());
		// No review reaches the store for user 1.
		assertEquals(0, reviewsOf("1").size());
	}

	@Test
	public void myReviewsListAndDelete() throws Exception {
		loginAs("1");
		JSONObject mine = new JSONObject();
		synchronized (Db.class) {
			// Copies the seeded review at index 1 and gives it id 50 and userid 1, so user 1 owns
			// exactly this one review.
			mine.putAll(ReviewRoutes.reviews().get(1));
			mine.put("id", 50);
			mine.put("userid", "1");
			mine.put("content", "我写过的一条评价，味道很好。");
			ReviewRoutes.reviews().add(mine);
		}
		ShopReviewActivity list = myReviews(start());
		// lay_groupon switches the My reviews screen from pending orders to the written-reviews
		// list.
		list.findViewById(R.id.lay_groupon).performClick();
		waitFor(() -> rows(list, R.id.review_list) > 0);
		View row = row(list, R.id.review_list);
		assertTrue(screenText(row).contains("我写过的一条评价"));
		row.findViewById(R.id.iv_del).performClick();
		// Deleting asks for confirmation first; the review leaves the store only after ok.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(() -> reviewsOf("1").isEmpty());
	}

	@Test
	public void grouponReviewsWithPicture() throws Exception {
		synchronized (Db.class) {
			// Three copies of seed review 1 with ids 51 to 53 and numbered contents. The later
			// asserts expect four reviews in all for the group-buy.
			for (int i = 1; i <= 3; i++) {
				JSONObject more = new JSONObject();
				more.putAll(ReviewRoutes.reviews().get(1));
				more.put("id", 50 + i);
				more.put("content", "第" + i + "次来吃，还是很满意。");
				ReviewRoutes.reviews().add(more);
			}
		}
		// The third copy is the newest, so it heads both the detail and the full list.
		GrouponDetailActivity detail = GrouponTest.detail(start(), 1);
		// the detail shows the newest three and the link to all four, as the screen shows them
		waitFor(() -> screenText(detail).contains("第3次来吃") && screenText(detail).contains("查看全部4条评价"));
		assertTrue(screenText(detail).contains("第1次来吃"));
		View link = detail.findViewById(R.id.lay_groponcommentmore);
		assertTrue(link.isShown());
		link.performClick();
		GrouponReviewActivity a = next(detail, GrouponReviewActivity.class);
		waitFor(() -> screenText(a).contains("总体评价(4条)"));
		View row = row(a, R.id.review_list);
		assertTrue(screenText(row).contains("第3次来吃"));
		GridView pics = row.findViewById(R.id.gv_pic);
		// Tapping the first picture of the row's grid must start the picture preview. The started
		// intent is read directly instead of going through next().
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
		// Shop 1 has six reviews in the seed data, and the first row is the newest of them.
		waitFor(() -> screenText(a).contains("总体评价(6条)"));
		assertTrue(screenText(row(a, R.id.review_list)).contains("环境干净，价格略贵。"));
	}
}
