/*
 * Lets the user review a shop with an overall rating bar and three sub-score bars, a text comment
 * and up to four images, then submits everything in one request. onCreate records the shop id,
 * asks the server for the review settings that name the three sub-scores, and restores a draft
 * from the "myApp" preferences. Each rating change is stored in startMap, and submitting requires
 * all four bars to have reported a rating and a comment of at least 10 characters. The draft is
 * saved on pause. When bl_tag is true, onStop wipes the draft and the shared image lists in
 * CustomConstants and finishes.
 */
package com.gartelor.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.model.ImageItem;
import com.gartelor.net.http.RequestParams;
import com.gartelor.platform.R;
import com.gartelor.platform.api.AuthJsonHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.UserDialog;
import com.gartelor.util.CustomConstants;
import com.gartelor.util.ImagePublishAdapter;
import com.gartelor.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ShopDetailReviewActivity extends TitleActivity implements
		View.OnClickListener, RatingBar.OnRatingBarChangeListener, UserDialog.OnUserDialogListener {
	@ViewInjector(id = R.id.head_back, click = true)
	private View $head_back;
	@ViewInjector(id = R.id.score_1_title)
	private TextView tv_title1;
	@ViewInjector(id = R.id.score_2_title)
	private TextView tv_title2;
	@ViewInjector(id = R.id.score_3_title)
	private TextView tv_title3;
	@ViewInjector(id = R.id.btn_ok, click = true)
	private TextView btn_ok;
	/**
	 * Overall score as text, copied from startMap at submit time and sent as the "score"
	 * parameter.
	 */
	private String total_ratingbar_string = "";
	/**
	 * Kept in step by the text watcher, and read again from the EditText at submit and when the
	 * draft is saved.
	 */
	private String text_content;
	SharedPreferences.Editor editor;
	/**
	 * Parsed from the "shopid" string extra; Integer.valueOf throws if that extra is missing or
	 * not numeric.
	 */
	int shopid;
	private UserDialog userDialog;
	/**
	 * Shows CustomConstants.mDataList, the static image list that other screens also read and
	 * change.
	 */
	private ImagePublishAdapter mAdapter;
	@ViewInjector(id = R.id.evaluate_edit)
	private EditText evaluate_edit;
	@ViewInjector(id = R.id.total_ratingbar)
	private RatingBar total_ratingbar;
	@ViewInjector(id = R.id.score_1_ratingbar)
	private RatingBar score_1_ratingbar;
	@ViewInjector(id = R.id.score_2_ratingbar)
	private RatingBar score_2_ratingbar;
	@ViewInjector(id = R.id.score_3_ratingbar)
	private RatingBar score_3_ratingbar;
	@ViewInjector(id = R.id.total_text)
	private TextView total_text;
	@ViewInjector(id = R.id.score_1_text)
	private TextView score_1_text;
	@ViewInjector(id = R.id.score_2_text)
	private TextView score_2_text;
	@ViewInjector(id = R.id.score_3_text)
	private TextView score_3_text;
	@ViewInjector(id = R.id.gridview)
	private GridView mGridView;
	// 为true时，onStop会清空暂存数据并关闭页面
	private boolean bl_tag = true;
	/**
	 * Loads the review settings for this shop; on success, render names the three sub-score bars
	 * unless the session has logged out.
	 */
	private AuthJsonHandler orderHandler = new AuthJsonHandler(this) {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			if (isLogout())
				return;
			render(response);
		}

		@Override
		public void onStart() {
			showProgress();
		}

		@Override
		public void onFinish() {
			hideProgress();
		}
	};

	/**
	 * Handles the submit response: a false "ret" shows the server's "msg", otherwise bl_tag is set
	 * true so the onStop that follows finish() clears the draft and shared lists.
	 */
	private AuthJsonHandler handler = new AuthJsonHandler(this) {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			if (!response.getBooleanValue("ret"))
				showMsg(response.getString("msg"));
			else {
				showMsg("评论成功");
				bl_tag = true;
				finish();
			}
		}

		@Override
		public void onStart() {
			showProgress();
		}

		@Override
		public void onFinish() {
			hideProgress();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNetworkErrorView(findViewById(R.id.network_error));
		initratingbar();
		data = new ArrayList<JSONObject>();
		data1 = new ArrayList<JSONObject>();
		// startMap must exist before initData, because restoring ratings calls setRating, which
		// can notify onRatingChanged and write into the map.
		startMap = new HashMap<RatingBar, Float>();
		Intent intent = getIntent();
		shopid = Integer.valueOf(intent.getStringExtra("shopid"));
		editor = getSharedPreferences("data", MODE_PRIVATE).edit();
		editor.putString("comshopid", intent.getStringExtra("shopid"));
		editor.commit();
		// The signature is the MD5 of CITY_ID, CLIENT_TYPE, SHOPID and USERID joined in that order
		// plus HomeActivity.key, so changing the order or any value changes the digest.
		new ShopNewApi().favreview(MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&SHOPID=" + shopid + "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&" + HomeActivity.key), shopid, orderHandler);
		initData();
		initEdit();
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		mAdapter = new ImagePublishAdapter(this,
				CustomConstants.mDataList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The slot at index getDataSize() comes after the last image. With 2 images,
				// position 2 opens the camera/album dialog and positions 0–1 open the zoom screen.
				if (position == getDataSize()) {

					if (userDialog == null) {
						userDialog = new UserDialog(ShopDetailReviewActivity.this);
						userDialog.setOnUserDialogListener(ShopDetailReviewActivity.this);
					}
					userDialog.setOnUserDialogListener(ShopDetailReviewActivity.this);
					userDialog.show("拍照", "相册");
				} else {
					// Clearing bl_tag keeps the draft and image list alive while the zoom screen
					// covers this one.
					bl_tag = false;
					Intent intent = new Intent(ShopDetailReviewActivity.this,
							ImageZoomActivity.class);
					intent.putExtra("current_img_position", position);
					intent.putExtra("reviews", "shop_reviews");
					startActivity(intent);
				}
			}
		});
	}

	private void initEdit() {
		evaluate_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Mirrors every edit, so text_content always matches the box after the first
				// change.
				text_content = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private int getDataSize() {
		// Treats a null shared list as empty, so the add slot is then at position 0.
		return CustomConstants.mDataList == null ? 0
				: CustomConstants.mDataList.size();
	}

	/**
	 * Titles the three sub-score bars from the first three "reviewsetting" entries and adds a
	 * trailing colon. With fewer than three entries, getJSONObject throws.
	 */
	private void render(JSONObject response) {
		JSONArray reviewdata = response.getJSONArray("reviewsetting");
		for (int i = 0; i < reviewdata.size(); i++) {
			reviewdata.getJSONObject(i).getString("type").equals("1");
		}
		tv_title1.setText(reviewdata.getJSONObject(0).getString("name") + ":");
		tv_title2.setText(reviewdata.getJSONObject(1).getString("name") + ":");
		tv_title3.setText(reviewdata.getJSONObject(2).getString("name") + ":");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.btn_ok:
			text_content = evaluate_edit.getText().toString();
			// Keys are the bars themselves, so rating the same bar again does not raise the count,
			// and all four bars must have reported a rating.
			if (startMap.size() < 4) {
				showMsg("星星评价没填完整！");
			} else if (text_content.length() < 10) {
				showMsg("评论不能小于10！");
			}
			else {
				data.clear();
				data1.clear();
				// Each sub-score becomes {value, settingid, name}: score_1 uses "3", score_2 "4"
				// and score_3 "5", and the name is the title text including its colon. For
				// example, 4 stars on score_1 gives value "4.0".
				for (Map.Entry<RatingBar, Float> entry : startMap.entrySet()) {
					float value = entry.getValue();
					if (entry.getKey() == total_ratingbar) {
						total_ratingbar_string = String.valueOf(value);
					}
					else if (entry.getKey() == score_1_ratingbar) {
						data.add(setJsonObject(String.valueOf(value), "3", tv_title1
								.getText().toString()));
					}
					else if (entry.getKey() == score_2_ratingbar) {
						data.add(setJsonObject(String.valueOf(value), "4", tv_title2
								.getText().toString()));
					}
					else if (entry.getKey() == score_3_ratingbar) {
						data.add(setJsonObject(String.valueOf(value), "5", tv_title3
								.getText().toString()));
					}
				}
				RequestParams params = new RequestParams();
				params.put("shopid", shopid);
				params.put("score", total_ratingbar_string);
				params.put("content", text_content);
				// Sent as {"setting":[{"ratting":[...sub-scores...]}]}, as built by
				// getRattingData.
				params.put("setting", getRattingData(data).toString());
				//压缩图片并加入请求参数
				for (int i = 0; i < CustomConstants.mDataList.size(); i++) {

					try {
						// Each image is decoded through ImageUtils and saved as a file under its
						// own name, and that name becomes the parameter key. For example,
						// "/a/b/pic.jpg" gives the key "pic.jpg". Each persons2 entry whose
						// position equals the image's imageId adds one tag entry carrying that
						// file name. An exception skips only the rest of that image, and the loop
						// goes on.
						Bitmap bitmap = ImageUtils.getImageFromPath(
								CustomConstants.mDataList.get(i).sourcePath, 50, 480);
						String filename = CustomConstants.mDataList.get(i).sourcePath
								.substring(CustomConstants.mDataList.get(i).sourcePath
										.lastIndexOf("/") + 1);
						File dFile = ImageUtils.saveMyBitmap(filename, bitmap);
						params.put(filename, dFile);
						String imageid = CustomConstants.mDataList.get(i).imageId;

						for (int j = 0; j < CustomConstants.persons2.size(); j++) {
							String persons = CustomConstants.persons2.get(j)
									.getPosition();
							if (persons.equals(imageid)) {
								String classid = CustomConstants.persons2.get(j)
										.getTagdate().getClassid();
								String tagid = CustomConstants.persons2.get(j)
										.getTagdate().getTagid();
								String usertag = CustomConstants.persons2.get(j)
										.getTagdate().getUsertag();
								data1.add(setJsonObject1(classid, filename, tagid,
										usertag));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Sent as {"imgsetting":[...]}, with one entry per matched tag, or an empty array
				// when nothing matched.
				params.put("imgsetting", getData(data1).toString());
				params.put("userid", ((GartelorApplication) getApplication()).getUserid());
				params.put("user_token", ((GartelorApplication) getApplication()).getUser_token());
				new ShopNewApi().referfavreview(params, handler);
			}
			break;
		}
	}

	/**
	 * Wraps the tag entries under "imgsetting".
	 */
	private JSONObject getData(List<JSONObject> data) {
		JSONObject value = new JSONObject();
		value.put("imgsetting", data);
		return value;

	}

	/**
	 * Builds one image tag entry that links the tag to the uploaded file through picname.
	 */
	private JSONObject setJsonObject1(String classid, String picname,
			String tagid, String usertag) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("classid", classid);
		jsonObject.put("picname", picname);
		jsonObject.put("tagid", tagid);
		jsonObject.put("usertag", usertag);
		return jsonObject;
	}

	private JSONObject setJsonObject(String value, String settingidString,
			String name) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("value", value);
		jsonObject.put("settingid", settingidString);
		jsonObject.put("name", name);
		return jsonObject;
	}

	/**
	 * Nests the sub-score entries two levels deep: an object with a "setting" array whose single
	 * element holds the "ratting" array.
	 */
	private JSONObject getRattingData(List<JSONObject> data) {
		JSONArray jsonArray = new JSONArray();
		for (JSONObject obj : data) {
			jsonArray.add(obj);
		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("ratting", jsonArray);
		JSONArray jsonOut = new JSONArray();
		jsonOut.add(jsonObject);
		JSONObject value = new JSONObject();
		value.put("setting", jsonOut);
		return value;

	}

	private void initratingbar() {
		total_ratingbar.setOnRatingBarChangeListener(this);
		score_1_ratingbar.setOnRatingBarChangeListener(this);
		score_2_ratingbar.setOnRatingBarChangeListener(this);
		score_3_ratingbar.setOnRatingBarChangeListener(this);

	}

	/**
	 * Fires for user touches and for programmatic setRating alike. It keeps a float copy for the
	 * draft, updates the label and records the bar in startMap.
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		if (ratingBar == total_ratingbar) {
			total_ratingbar_float1 = rating;
			total_text.setText(getRatingText(rating));

		} else if (ratingBar == score_1_ratingbar) {
			total_ratingbar_float2 = rating;
			score_1_text.setText(getRatingText(rating));
		} else if (ratingBar == score_2_ratingbar) {
			total_ratingbar_float3 = rating;
			score_2_text.setText(getRatingText(rating));
		} else if (ratingBar == score_3_ratingbar) {
			total_ratingbar_float4 = rating;
			score_3_text.setText(getRatingText(rating));
		}
		startMap.put(ratingBar, rating);

	}

	/**
	 * Only whole values 1 to 5 get a label. Any other value, such as 0 or 3.5, returns null, and
	 * setText(null) shows empty text.
	 */
	private String getRatingText(Float rating) {
		String result = null;
		if (rating == 1) {
			result = "很差";
		}
		else if (rating == 2) {
			result = "差";
		}
		else if (rating == 3) {
			result = "一般";
		}
		else if (rating == 4) {
			result = "好";
		}

		else if (rating == 5) {
			result = "很好";
		}
		return result;

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

	@Override
	public void photo(DialogInterface dialog) {
		// Keeps the draft while the camera app is in front, so onStop does not wipe it.
		bl_tag = false;
		takePhoto();
		dialog.dismiss();
	}

	@Override
	public void photo_album(DialogInterface dialog) {
		bl_tag = false;
		Intent intent = new Intent(ShopDetailReviewActivity.this,
				ImageBucketChooseActivity.class);
		// Tells the album picker how many more images fit under the four-image limit.
		intent.putExtra("can_add_image_size", getAvailableSize());
		intent.putExtra("shopreviews", false);
		startActivity(intent);
		dialog.dismiss();
	}

	/**
	 * Copies of the four ratings that saveTempToPref writes. They change only in onRatingChanged.
	 */
	private float total_ratingbar_float1;
	private float total_ratingbar_float2;
	private float total_ratingbar_float3;
	private float total_ratingbar_float4;
	/**
	 * Output path of the last camera capture. takePhoto sets it and onActivityResult reads it.
	 */
	private String path = "";

	/**
	 * 从Preference中恢复上次的评分和评论内容
	 */
	private void getTempFromPref() {
		SharedPreferences sp = getSharedPreferences("myApp",
				Context.MODE_PRIVATE);
		sp.getString("pref_temp_images", null);
		// Restores the overall bar from "total_ratingbar_float" and sub-scores 1–3 from the keys
		// ending in 2, 3 and 4, with 0 when a key is missing.
		float total_ratingbar = sp.getFloat("total_ratingbar_float", 0);
		this.total_ratingbar.setRating(total_ratingbar);
		total_text.setText(getRatingText(total_ratingbar));
		float score_1_ratingbar = sp.getFloat("total_ratingbar_float2", 0);
		this.score_1_ratingbar.setRating(score_1_ratingbar);
		score_1_text.setText(getRatingText(score_1_ratingbar));
		float score_2_ratingbar = sp.getFloat("total_ratingbar_float3", 0);
		this.score_2_ratingbar.setRating(score_2_ratingbar);
		score_2_text.setText(getRatingText(score_2_ratingbar));
		float score_3_ratingbar = sp.getFloat("total_ratingbar_float4", 0);
		this.score_3_ratingbar.setRating(score_3_ratingbar);
		score_3_text.setText(getRatingText(score_3_ratingbar));

		String text_content = sp.getString("evaluate_edit", "");
		evaluate_edit.setText(text_content);
	}

	// 初始加载
	private void initData() {
		getTempFromPref();

	}

	private void notifyDataChanged() {
		this.mAdapter.notifyDataSetChanged();
	}

	private int getAvailableSize() {
		// At most four images. For example, 3 images leave 1 slot, and 5 images give 0 rather than
		// -1.
		int availSize = 4 - CustomConstants.mDataList.size();
		if (availSize < 0) {
			availSize = 0;
		}
		return availSize;
	}

	public void takePhoto() {
		// 定义一个启动系统相机的Intent
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The file is named by the current time in milliseconds under "myimage" on external
		// storage. The folder is created when the file does not exist, and an existing file with
		// that name is deleted first.
		File vFile = new File(Environment.getExternalStorageDirectory()
				+ "/myimage/", String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		// The path is stored before the camera starts, so onActivityResult can add the captured
		// file.
		path = vFile.getPath();
		Uri cameraUri = Uri.fromFile(vFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	private static final int TAKE_PICTURE = 0x000000;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 拍照
		switch (requestCode) {
		case TAKE_PICTURE:

			// A capture is added only while fewer than four images exist, the camera returned
			// RESULT_OK and a path was set. The random UUID is the imageId that tag entries in
			// persons2 are later matched against.
			if (CustomConstants.mDataList.size() < 4
					&& resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(path)) {
				String imageId = UUID.randomUUID().toString();
				ImageItem item = new ImageItem();
				item.imageId = imageId;
				item.sourcePath = path;
				CustomConstants.mDataList.add(item);
				Intent intent = new Intent();
				intent.setClass(this, ImageZoomActivity.class);
				intent.putExtra("reviews", "shop_reviews");
				startActivity(intent);
			}
			break;

		}

	}



	@Override
	protected void onResume() {
		super.onResume();

		// Rereads the shared list state, since other screens may have changed
		// CustomConstants.mDataList while this one was hidden.
		str = CustomConstants.str_ontent;
		notifyDataChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause keeps the draft across the camera, album and zoom screens.
		saveTempToPref();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveTempToPref();
	}

	String str;

	/**
	 * 将当前选择的图片、评分和评论保存到preference
	 */
	private void saveTempToPref() {
		// Stores the image list as a JSON string, the four rating copies and the current comment
		// under the keys that getTempFromPref reads.
		text_content = evaluate_edit.getText().toString();
		SharedPreferences sp = getSharedPreferences("myApp",
				Context.MODE_PRIVATE);
		String prefStr = JSON.toJSONString(CustomConstants.mDataList);
		sp.edit().putString("pref_temp_images", prefStr).commit();

		sp.edit().putString("pref_temp_images", prefStr)
				.putFloat("total_ratingbar_float", total_ratingbar_float1)
				.putFloat("total_ratingbar_float2", total_ratingbar_float2)
				.putFloat("total_ratingbar_float3", total_ratingbar_float3)
				.putFloat("total_ratingbar_float4", total_ratingbar_float4)
				.putString("evaluate_edit", text_content).commit();

	}

	/**
	 * 清空保存的图片、评分和评论
	 */
	private void removeTempFromPref() {
		// Resets every draft key to an empty string or 0, so the next restore shows blank bars and
		// text.
		SharedPreferences sp = getSharedPreferences("myApp",
				Context.MODE_PRIVATE);
		sp.edit().putString("pref_temp_images", "")
				.putFloat("total_ratingbar_float", 0)
				.putFloat("total_ratingbar_float2", 0)
				.putFloat("total_ratingbar_float3", 0)
				.putFloat("total_ratingbar_float4", 0)
				.putString("evaluate_edit", "").commit();
	}

	@Override
	public void onBackPressed() {
		// Leaving with back always discards the draft and the shared image and tag state, whatever
		// bl_tag holds.
		removeTempFromPref();
		CustomConstants.rsBeans1.clear();
		CustomConstants.infos = null;
		CustomConstants.mDataList.clear();
		CustomConstants.startMap.clear();
		text_content = "";
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// bl_tag starts true and becomes false whenever a photo, album or zoom screen is opened.
		// It is set true again only after a successful submit.
		if (bl_tag) {
			removeTempFromPref();
			CustomConstants.rsBeans1.clear();
			CustomConstants.infos = null;
			CustomConstants.mDataList.clear();
			CustomConstants.startMap.clear();
			text_content = "";
			finish();
		}
	}

	/**
	 * Sub-score entries (data) and image tag entries (data1), both rebuilt from scratch on each
	 * submit.
	 */
	List<JSONObject> data;
	List<JSONObject> data1;
	/**
	 * The last rating reported by each of the four bars, keyed by the bar.
	 */
	private Map<RatingBar, Float> startMap;
	JSONObject info;

	
}
