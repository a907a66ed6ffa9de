/*
 * Screen for writing or editing a review: a star score, text of at least 10 characters, an
 * anonymity flag and up to four images. The review context (title, type, log id, order id, shop
 * id, edit marker) is read from the "data" preferences. The draft (image list, score, text) is
 * written to the "myApp" preferences on pause and read back on create. A submit goes to one of
 * three endpoints (edit, shop review or order review), each signed with an MD5 token. Picker and
 * zoom screens clear bl_tag first, so onStop does not wipe the draft and close this screen while
 * they are open.
 */
package com.gartelor.controller;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.model.ImageItem;
import com.gartelor.net.http.RequestParams;
import com.gartelor.platform.R;
import com.gartelor.platform.api.AuthJsonHandler;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.UserDialog;
import com.gartelor.util.CustomConstants;
import com.gartelor.util.ImagePublishAdapter;
import com.gartelor.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserReviewActivity extends BaseActivity implements View.OnClickListener, UserDialog.OnUserDialogListener{
	@ViewInjector(id=R.id.head_title)
	private TextView $head_title;
	@ViewInjector(click = true, id=R.id.head_back)
	private View $head_back;
	@ViewInjector(id=R.id.cb_checkbox)
	private CheckBox cb_checkbox;
	@ViewInjector(id=R.id.total_ratingbar)
	private RatingBar total_ratingbar;
	@ViewInjector(id=R.id.total_text)
	private TextView total_text;
	@ViewInjector(id=R.id.subject)
	private TextView subject;
	
	@ViewInjector(id=R.id.price)
	private TextView price;
	@ViewInjector(id=R.id.evaluate_edit)
	private EditText evaluate_edit;
	@ViewInjector(id=R.id.tv_title)
	private TextView tv_title;
	@ViewInjector(id=R.id.img)
	private ImageView img;
	
	List<JSONObject> data;
	OrderDetailsBean info;
	float t;

	@ViewInjector(click = true, id=R.id.evaluate_button)
	private Button evaluate_button;
	
	@ViewInjector(click = true, id=R.id.image_review)
	private ImageView image_review;
	@ViewInjector(id=R.id.gridview)
	private GridView mGridView;
	
	/**
	 * Static, so the list outlives this instance and is reassigned by getTempFromPref; every exit
	 * path clears it explicitly.
	 */
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
	
	private ImagePublishAdapter mAdapter;
	
	private String total_ratingbar_string="5";  //服务评分
	private float total_ratingbar_float=5;  //服务评分
	private boolean bl_tag = true; //是否需要清空数据
	private UserDialog userDialog;
	private static final int TAKE_PICTURE = 0x0000; //拍照结果
	private String type="";
	private String orderid="";
	private String logid="";
	private String xiugai_str="";
	private String delid="";
	/**
	 * Stays 0 when review_shopid cannot be parsed in onCreate.
	 */
	int shopid;
	/**
	 * 1 means named, 2 means anonymous; sent as-is and included in the signed token.
	 */
	int isanonymity=1;
	/**
	 * True only when review_xiugai equals "xiugai"; it routes submission to the edit endpoint
	 * ahead of the type check.
	 */
	boolean xiugai=false;
	SharedPreferences preferences;
	private String token;
	Map<String,String> params;
	Map<String,File> files;
	/**
	 * Shared by all three submit calls; code 100 is the only response that resets the draft and
	 * the shared CustomConstants state and closes the screen.
	 */
	private AuthJsonHandler handler=new AuthJsonHandler(this){

		@Override
		public void onSuccess(JSONObject response) {
			Log.i("UserReview", response.toString());
			super.onSuccess(response);
			showMsg(response.getString("msg"));
			if(response.getIntValue("code")==100){
				removeTempFromPref();	
				CustomConstants.rsBeans1.clear();
				CustomConstants.infos=null;
				mDataList.clear();
				CustomConstants.startMap.clear();
				total_ratingbar_float=0;
				finish();
			}
		}

		@Override
		public void onStart() {
			evaluate_button.setEnabled(false);
			evaluate_button.setText("正在提交...");
		}

		@Override
		public void onFinish() {
			evaluate_button.setEnabled(true);
			evaluate_button.setText("发表点评");
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNetworkErrorView(findViewById(R.id.network_error));
		$head_title.setText("写评价");
		try {
			preferences=getSharedPreferences("data", MODE_PRIVATE);
			// If review_shopid is missing or not a number, valueOf throws; it is read last so the
			// other values are already set and only shopid stays 0.
			tv_title.setText(preferences.getString("review_title", ""));
			type=preferences.getString("review_type", "");
			logid=preferences.getString("review_logid", "");
			xiugai_str=preferences.getString("review_xiugai", "");
			orderid=preferences.getString("review_orderid", "");
			shopid=Integer.valueOf(preferences.getString("review_shopid", ""));
		} catch (Exception e) {
		}

		
		data=new ArrayList<JSONObject>();
		
		// Keeps the label, the float saved in the draft and the string sent to the server in step;
		// String.valueOf(float) means a score of 4 is sent as "4.0".
		total_ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				total_text.setText(getRatingText(rating));
				total_ratingbar_float=rating;
				total_ratingbar_string=String.valueOf(rating);
				CustomConstants.startMap.put(ratingBar, rating);
			}
		});
		cb_checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cb_checkbox.isChecked()){
					isanonymity=2;
				}else if(!cb_checkbox.isChecked()){
					isanonymity=1;
				}
			}
		});
		// The order matters: initData then replaces this default 5 with the saved draft score, and
		// initEdit's reply later overrides both in edit mode.
		total_ratingbar.setRating(5);
		initData();
		initEdit();
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Built after initData because getTempFromPref may replace the mDataList reference, and
		// the adapter must hold the current list object.
		mAdapter = new ImagePublishAdapter(this, mDataList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The cell just past the last image (position equal to the list size) is the add
				// tile; for example, with 2 images, position 2 opens the camera/album dialog and
				// positions 0–1 open the zoom view.
				if (position == getDataSize()) {
					if (userDialog == null) {
						userDialog = new UserDialog(UserReviewActivity.this);
						userDialog.setOnUserDialogListener(UserReviewActivity.this);
					}
					userDialog.setOnUserDialogListener(UserReviewActivity.this);
					userDialog.show("拍照", "相册");
				} else {
					// Keeps onStop from discarding the draft while the zoom screen is in front.
					bl_tag = false;
					Intent intent = new Intent(UserReviewActivity.this, ImageZoomActivity.class);
					intent.putExtra("image_list", (Serializable)mDataList);
					intent.putExtra("current_img_position", position);
					intent.putExtra("reviews", "user_reviews");
					UserReviewActivity.this.startActivity(intent);
				}
			}
		});
	}
	/**
	 * In edit mode, fetches the existing review and fills score, content, subject and anonymity
	 * from its "data" object; any failure is swallowed, so the form keeps its draft values.
	 */
	private void initEdit(){
		try {
			if(xiugai_str.equals("xiugai")){
				xiugai=true;
				// Signature keys are joined in alphabetical order, HomeActivity.key is appended
				// and the result is hashed; editcomment receives the same logid and type values.
				token=MD5Util.getMD5String("CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&ID="+logid+"&TYPE="+type+"&USERID="
						+((GartelorApplication)getApplication()).getUserid()+"&"+HomeActivity.key);
				new NewUserApi().editcomment(token,logid,type,new GartelorJsonHttpResponseHandler(){

					@Override
					public void onSuccess(JSONObject response) {
						Log.i("UserReview", response.toString());
						if(response.getIntValue("code")!=100){
							showMsg(response.getString("msg"));
						}else{
							try {
								JSONObject data=response.getJSONObject("data");
								total_ratingbar.setRating(data.getFloatValue("score"));
								evaluate_edit.setText(data.getString("content"));
								tv_title.setText(data.getString("subject"));
								if(data.getIntValue("isanonymity")==2){
									cb_checkbox.setChecked(true);
									isanonymity=2;
								}
							} catch (Exception e) {
							}
							
						}
					}

					@Override
					public void onStart() {
						showProgress();
						super.onStart();
					}

					@Override
					public void onFinish() {
						hideProgress();
						super.onFinish();
					}
					
				});
				
			}
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Null-safe size, used to find the add tile's position.
	 */
	private int getDataSize() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			removeTempFromPref();	
			CustomConstants.rsBeans1.clear();
			CustomConstants.infos=null;
			mDataList.clear();
			CustomConstants.startMap.clear();
			total_ratingbar_float=0;
			finish();
			break;
			case R.id.evaluate_button:
				// Under 10 characters nothing is sent and the button stays enabled.
				if(evaluate_edit.getText().toString().length()<10){
					showMsg("评价不能小于10");
				}else{
					evaluate_button.setEnabled(false);
					evaluate_button.setText("正在提交...");
					RequestParams params=new RequestParams();
					// Each image is rescaled and saved as a new file before upload; one that fails
					// is logged and skipped, so the rest are still sent.
					for(ImageItem item:mDataList){
						try {
							Bitmap bitmap=ImageUtils.getImageFromPath(item.sourcePath, 50, 480);
							// The part after the last "/" names both the saved file and the
							// request field, e.g. "a/b/123.jpg" gives "123.jpg".
							String filename=item.sourcePath.substring(item.sourcePath.lastIndexOf("/")+1);
							File dFile=ImageUtils.saveMyBitmap(filename, bitmap);
							params.put(filename, dFile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// Edit submission: every field in the signed string (CITY_ID through USERID,
					// alphabetical) is also put into params with the same value, so a change to
					// one side needs the same change to the other.
					if(xiugai){
						token=MD5Util.getMD5String("CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&CONTENT="+evaluate_edit.getText().toString()+"&DELID="+delid+"&ID="+logid+"&ISANONYMITY="+isanonymity+"&SCORE="+total_ratingbar_string+"&SHOPID="+shopid+"&TYPE="+type+"&USERID="
						+((GartelorApplication)getApplication()).getUserid()+"&"+HomeActivity.key);
						params.put("api_token", token);
						params.put("city_id", AreaManager.getInstance().getCityId());
						params.put("client_type", "android");
						params.put("userid", ((GartelorApplication)getApplication()).getUserid());
						params.put("shopid", shopid);
						params.put("id", logid);
						params.put("type", type);
						params.put("delid", delid);
						params.put("isanonymity", isanonymity);
						params.put("score", total_ratingbar_string);
						params.put("content", evaluate_edit.getText().toString());
						Log.i("UserReview", params.toString());
						new NewUserApi().addeditcomment(params,handler);
						return;
					}
					
					// Shop review: signed over content, anonymity, score, shop id and user id; no
					// log or order id is sent.
					if(type.equals("1")){
						token=MD5Util.getMD5String("CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&CONTENT="+evaluate_edit.getText().toString()+"&ISANONYMITY="+isanonymity+"&SCORE="+total_ratingbar_string+"&SHOPID="+shopid+"&USERID="
								+((GartelorApplication)getApplication()).getUserid()+"&"+HomeActivity.key);
						params.put("api_token", token);
						params.put("city_id", AreaManager.getInstance().getCityId());
						params.put("client_type", "android");
						params.put("userid", ((GartelorApplication)getApplication()).getUserid());
						params.put("shopid", shopid);
						params.put("isanonymity", isanonymity);
						params.put("score", total_ratingbar_string);
						params.put("content", evaluate_edit.getText().toString());
						Log.i("UserReview", params.toString());
						new NewUserApi().addshopcomment(params,handler);
						return;
					}
					// Every other type is an order review, keyed by orderid and logid instead of a
					// shop id.
					token=MD5Util.getMD5String("CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&CONTENT="+evaluate_edit.getText().toString()+"&ISANONYMITY="+isanonymity+"&LOGID="+logid+"&ORDERID="+orderid+"&SCORE="+total_ratingbar_string+"&USERID="
							+((GartelorApplication)getApplication()).getUserid()+"&"+HomeActivity.key);
					params.put("api_token", token);
					params.put("city_id", AreaManager.getInstance().getCityId());
					params.put("client_type", "android");
					params.put("userid", ((GartelorApplication)getApplication()).getUserid());
					params.put("orderid", orderid);
					params.put("logid", logid);
					params.put("isanonymity", isanonymity);
					params.put("score", total_ratingbar_string);
					params.put("content", evaluate_edit.getText().toString());
					Log.i("UserReview", params.toString());
					new NewUserApi().addordercomment(params,handler);
				}
				break;
		default:
			break;
		}
	}
	//加载图片
	public static byte[] getImage(InputStream inputStream) {

		// Copies the stream in 1024-byte chunks until read returns -1 and closes it; on an
		// IOException the bytes read so far are returned.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0 ;
		try {
			while ( (len = inputStream.read(data)) != -1 ) {
				outputStream.write(data, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if ( inputStream != null ) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return outputStream.toByteArray();
	}
	/**
	 * Only exact whole scores 1 to 5 get a label; a half-star value such as 3.5 returns null.
	 */
	private String getRatingText(Float rating){
		String result=null;
		if(rating==1){
			result="很差";	
		}else if(rating==2){
			result="差";	
		}else if(rating==3){
			result="一般";	
		}else if(rating==4){
			result="好";	
		}else if(rating==5){
			result="很好";	
		}
		return result;
		
	}	
	
	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
	@Override
	public void photo(DialogInterface dialog) {
		// Set before leaving so that onStop, which follows the camera or album opening, keeps the
		// draft.
		bl_tag = false;
		takePhoto();
		dialog.dismiss();
	}
	@Override
	public void photo_album(DialogInterface dialog) {
		bl_tag = false;
		Intent intent = new Intent(this, ImageBucketChooseActivity.class);
		// How many more images may be picked, from getAvailableSize.
		intent.putExtra("can_add_image_size", getAvailableSize());
		intent.putExtra("shopreviews", true);
		startActivity(intent);
		dialog.dismiss();
	}
	//从缓存中获取数据
	private void getTempFromPref() {
		// The saved score defaults to 5 when absent; the local variable shadows the field, so the
		// field is only updated by the rating listener that setRating triggers.
		SharedPreferences sp = getSharedPreferences("myApp", Context.MODE_PRIVATE);
		String prefStr = sp.getString("pref_temp_images", null);
		float total_ratingbar_float=sp.getFloat("total_ratingbar_float", 5);
		total_ratingbar.setRating(total_ratingbar_float);
		total_text.setText(getRatingText(total_ratingbar_float));
		String text_content=sp.getString("evaluate_edit", "");
		evaluate_edit.setText(text_content);
		if (!TextUtils.isEmpty(prefStr)) {
			List<ImageItem> tempImages=JSON.parseArray(prefStr, ImageItem.class);
			// An empty or missing string leaves the current list untouched; otherwise the parsed
			// list replaces it.
			mDataList=tempImages;
		}
	}

	private void initData() {
		getTempFromPref();
		// Images passed in by a picker screen are appended after the restored draft images.
		List<ImageItem> incomingDataList = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
		if (incomingDataList != null) {
			mDataList.addAll(incomingDataList);
		}
	}
	private int getAvailableSize() {
		// Room left under the four-image cap, never negative: 3 images give 1, 5 give 0.
		int availSize = 4 - mDataList.size();
		if (availSize < 0) {
			availSize = 0;
		}
		return availSize;
	}
	private String path = "";

	public void takePhoto() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name is the current time in milliseconds, under "myimage" in external storage;
		// the directory is created if missing, and an existing file of that name is deleted first.
		File vFile = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System.currentTimeMillis())+ ".jpg");
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile(); 
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		// Kept so onActivityResult can add this file once the camera returns.
		path = vFile.getPath();
		Uri cameraUri = Uri.fromFile(vFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent,TAKE_PICTURE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case TAKE_PICTURE:
				// The image is added only under the 4-image cap and only if takePhoto recorded a path.
				if (mDataList.size() < 4 && resultCode == RESULT_OK && !TextUtils.isEmpty(path)) {
					ImageItem item = new ImageItem();
					item.sourcePath = path;
					mDataList.add(item);
				}
				break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-armed on every return, so leaving for anything other than the image screens clears
		// the draft in onStop; the adapter refresh shows images added while away.
		bl_tag = true;
		notifyDataChanged();
	}
	private void notifyDataChanged() {
		mAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onPause() {
		super.onPause();
		saveTempToPref();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveTempToPref();
	}
	/**
	 * The image list is written twice; the second commit also stores the score and the text, so
	 * all three are saved together.
	 */
	private void saveTempToPref() {
		SharedPreferences sp = getSharedPreferences("myApp", Context.MODE_PRIVATE);
		String prefStr=JSON.toJSONString(mDataList);
		sp.edit().putString("pref_temp_images", prefStr).commit();
		sp.edit().putString("pref_temp_images",prefStr).putFloat("total_ratingbar_float",total_ratingbar_float).putString("evaluate_edit", evaluate_edit.getText().toString()).commit();
	}
	private void removeTempFromPref() {
		SharedPreferences sp = getSharedPreferences("myApp", Context.MODE_PRIVATE);
		sp.edit().clear();
		sp.edit().commit();
		// Resets the three draft keys: images to "" (which getTempFromPref skips), score to 5 and
		// text to "".
		sp.edit().putString("pref_temp_images", "").putFloat("total_ratingbar_float", 5).putString("evaluate_edit", "").commit();
	}
	@Override
	public void onBackPressed() {
		removeTempFromPref();
		CustomConstants.rsBeans1.clear();
		CustomConstants.infos=null;
		mDataList.clear();
		CustomConstants.startMap.clear();
		total_ratingbar_float=0;
		finish();
	}
	@Override
	 protected void onStop() {
		super.onStop();
		// bl_tag is still true when the screen was left without going through the zoom, camera or
		// album paths, so the draft and shared state are discarded and the activity closes.
		if (bl_tag) {
			removeTempFromPref();
			CustomConstants.rsBeans1.clear();
			CustomConstants.infos=null;
			mDataList.clear();
			CustomConstants.startMap.clear();
			total_ratingbar_float=0;
			finish();
		}
	}
}
