/*
 * Shows the signed-in user's profile and lets the user change the avatar or open the screens that
 * edit other fields. Each onResume calls data(), which signs a parameter string with MD5Util into
 * token and asks NewUserApi.getinfo for the profile. The reply fills the views and is kept in info
 * for the mobile and email binding screens. Tapping the avatar opens UserDialog; a camera shot or
 * album pick goes to crop(), and the cropped bitmap is shown and sent by upload(), which calls
 * data() again on success. Request codes 1 to 3 route each step's result through onActivityResult.
 */
package com.gartelor.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.net.http.RequestParams;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.platform.widget.UserDialog;
import com.gartelor.util.ImageUtils;
import com.gartelor.widget.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 个人资料信息
 */
public class UserInfoActivity extends TitleActivity implements View.OnClickListener, UserDialog.OnUserDialogListener {

	@ViewInjector(id = R.id.tv_username)
	private TextView tv_username;
	@ViewInjector(id = R.id.tv_email)
	private TextView tv_email;
	@ViewInjector(id = R.id.tv_mobile)
	private TextView tv_mobile;
	@ViewInjector(id = R.id.tv_nikename)
	private TextView tv_nikename;
	@ViewInjector(id = R.id.tv_sex)
	private TextView tv_sex;
	@ViewInjector(id = R.id.iv_reght)
	private ImageView iv_reght;
	/** 绑定邮箱 **/
	@ViewInjector(click = true, id = R.id.tv_xgemail)
	private TextView tv_xgemail;
	/** 绑定手机 **/
	@ViewInjector(click = true, id = R.id.tv_xgmobile)
	private TextView tv_xgmobile;
	/** 修改用户名 **/
	@ViewInjector(click = true, id = R.id.tv_xgusername)
	private TextView tv_xgusername;
	@ViewInjector(click = true, id = R.id.tv_xgnikename)
	private TextView tv_xgnikename;
	@ViewInjector(click = true, id = R.id.tv_xgsex)
	private TextView tv_xgsex;
	@ViewInjector(click = true, id = R.id.iv_pic)
	private CircleImageView iv_pic;

	@ViewInjector(click = true, id = R.id.lay_anquan)
	private LinearLayout lay_anquan;

	/**
	 * Filled from the reply's "account" field and passed to XiugaiUsernameActivity.
	 */
	String username;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("个人资料");
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so changes made in the child screens show when the user comes
		// back.
		data();
		super.onResume();
	}

	String token;
	/**
	 * Set only by a code-100 reply; onFinish treats null as a failed load.
	 */
	JSONObject info;
	String photo;
	/**
	 * The "bighead" image address from the last reply.
	 */
	String pic;
	boolean isaccount;

	void data() {
		GartelorApplication app = (GartelorApplication) getApplication();
		// The signed text joins fixed parameters in a fixed order and ends with HomeActivity.key,
		// e.g. "CITY_ID=<city>&CLIENT_TYPE=android&NO=<ver>&USER_TOKEN=<t>&USERID=<id>&<key>". Any
		// change of order or value changes the digest.
		final StringBuilder builder = new StringBuilder();
		builder.append("CITY_ID=");
		builder.append(AreaManager.getInstance().getCityId());
		builder.append("&CLIENT_TYPE=android");
		builder.append("&NO=").append(getString(R.string.ver_no));
		builder.append("&USER_TOKEN=").append(app.getUser_token());
		builder.append("&USERID=").append(app.getUserid());
		builder.append("&" + HomeActivity.key);
		token = MD5Util.getMD5String(builder.toString());
		NewUserApi ap = new NewUserApi();
		ap.getinfo(token, getString(R.string.ver_no), new GartelorJsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showProgress();

			}

			@Override
			public void onFinish() {
				hideProgress();
				// If no reply has set info, the load counts as failed: a timeout message is shown
				// and the screen closes. A non-100 code therefore also closes the first load.
				if (info == null) {
					showMsg("请求超时，请稍后重试！");
					finish();
				}
			}

			@Override
			public void onSuccess(JSONObject data) {
				Log.i("linky", data.toString());
				if (data.getIntValue("code") == 100) {
					try {
						JSONObject j = data.getJSONObject("data");
						info = j;
						// Any error while loading the avatar falls back to the default icon.
						try {
							pic = j.getString("bighead");
							ImageRender.newrenderMain(pic, iv_pic);
						} catch (Exception e) {
							iv_pic.setImageResource(R.drawable.default_user_icon);
						}
						username = j.getString("account");
						isaccount = j.getBooleanValue("isaccount");
						// When isaccount is false, the username edit entry and its arrow are
						// hidden.
						if (!isaccount) {
							tv_xgusername.setVisibility(View.GONE);
							iv_reght.setVisibility(View.GONE);
						}
						tv_username.setText(j.getString("account"));
						// The server sends the string "false" for an unbound email or mobile. A
						// missing field makes equals throw; the outer catch swallows it and leaves
						// the later views unchanged.
						if (j.getString("email").equals("false")) {
							tv_email.setText("尚未绑定邮箱");
							tv_xgemail.setText("立即绑定");
						} else {
							tv_email.setText(j.getString("email"));
						}
						if (j.getString("mobile").equals("false")) {
							tv_mobile.setText("尚未绑定手机");
							tv_xgmobile.setText("立即绑定");
						} else {
							tv_mobile.setText(j.getString("mobile"));
						}
						tv_nikename.setText(j.getString("nickname"));
						// Gender "1" shows 男; any other value shows 女.
						if (j.getString("gender").equals("1")) {
							tv_sex.setText("男");
						} else {
							tv_sex.setText("女");
						}
					} catch (Exception e) {
					}
				} else {
					showMsg(data.getString("msg"));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_xgmobile:// 修改绑定手机
			Intent i = new Intent();
			i.setClass(this, UserYanzhengActivity.class);
			// The whole profile goes along as JSON text, and mtype tells the verify screen which
			// binding to change.
			i.putExtra("data", info.toString());
			i.putExtra("mtype", "mobile");
			startActivity(i);
			break;
		case R.id.tv_xgemail:// 修改邮箱绑定
			Intent mIntent = new Intent();
			mIntent.setClass(this, UserYanzhengActivity.class);
			mIntent.putExtra("data", info.toString());
			mIntent.putExtra("mtype", "email");
			startActivity(mIntent);
			break;
		case R.id.iv_pic:

			// The dialog is created once and reused on later taps.
			if (userDialog == null) {
				userDialog = new UserDialog(this);
				userDialog.setOnUserDialogListener(this);
			}
			userDialog.setOnUserDialogListener(this);
			userDialog.show("拍照", "相册");
			break;

		case R.id.lay_anquan:// 安全设置
			startActivity(new Intent(this, AnquanActivity.class));
			break;
		case R.id.tv_xgusername:// 修改用户名
			Intent intent = new Intent();
			intent.setClass(UserInfoActivity.this, XiugaiUsernameActivity.class);
			// The extra key is spelled "usernane", and the receiving screen has to read that exact
			// key.
			intent.putExtra("usernane", username);
			startActivity(intent);
			break;
		case R.id.tv_xgnikename:
			Intent intent2 = new Intent();
			intent2.setClass(UserInfoActivity.this, XiugaiNicknameActivity.class);
			startActivity(intent2);
			break;
		case R.id.tv_xgsex:
			startActivity(new Intent(this, XiugaiSexActivity.class));
			break;
		default:
			break;
		}

	}

	private UserDialog userDialog;
	/**
	 * These request codes tell apart the album pick (2), the camera shot (1) and the crop (3) in
	 * onActivityResult.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照

	/**
	 * The same name serves as the camera output file on external storage and as the file written
	 * for upload.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";// 临时文件名称

	/**
	 * Set only when a camera shot comes back.
	 */
	private File tempFile;

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

	@Override
	public void photo(DialogInterface dialog) {
		camera();// 调用相机
		dialog.dismiss();
	}

	@Override
	public void photo_album(DialogInterface dialog) {
		gallery();// 调用相册
		dialog.dismiss();
	}

	/**
	 * 调用相册
	 */
	public void gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * 拍照
	 */
	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without mounted storage no output file is requested. onActivityResult then shows a toast
		// instead of cropping.
		if (hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	private Bitmap bitmap;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// data is null when the picker is left without a choice, and nothing further happens.
			if (data != null) {
				// 获得相册中所选图片的Uri
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			if (resultCode != RESULT_OK) {
				// 用户取消拍照
			} else if (hasSdcard()) {
				// The camera wrote its picture to this file, so the crop reads it back from here.
				tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(UserInfoActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				// The crop returns the bitmap itself in the "data" extra because crop() asks for
				// return-data. The upload starts before the temp file is deleted, and any
				// exception here is printed and ignored.
				bitmap = (Bitmap) data.getParcelableExtra("data");
				iv_pic.setImageBitmap(bitmap);
				upload();
				boolean delete = tempFile.delete();
				System.out.println("delete = " + delete);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private static final int PHOTO_REQUEST_CUT = 3;// 裁剪结果

	/**
	 * 剪切图片
	 * 
	 * @param uri 待裁剪图片的Uri
	 */
	private void crop(Uri uri) {
		// Asks for a square crop (aspect 1:1) scaled to 250 by 250 pixels.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// x方向上的比例
		intent.putExtra("aspectY", 1);// y方向上的比例
		intent.putExtra("outputX", 250);// 裁剪区的宽
		intent.putExtra("outputY", 250);// 裁剪区的高
		intent.putExtra("outputFormat", "JPEG");// 裁剪后格式
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);// 在结果中返回裁剪后的图片
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 判断sdcard是否存在
	 * 
	 * @return 存储卡已挂载时返回true
	 */
	private boolean hasSdcard() {
		// Only the MEDIA_MOUNTED state counts as available.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 上传头像
	 */
	public void upload() {
		// ACCOUNT, GENDER and NICKNAME are signed with empty values, matching the empty nickname,
		// account and gender parameters added below, so that the signed text agrees with what is
		// sent.
		StringBuilder bu = new StringBuilder();
		bu.append("ACCOUNT=");
		bu.append("&CITY_ID=").append(AreaManager.getInstance().getCityId());
		bu.append("&CLIENT_TYPE=android");
		bu.append("&GENDER=");
		bu.append("&NICKNAME=");
		bu.append("&NO=").append(getString(R.string.ver_no));
		bu.append("&USER_TOKEN=").append(((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		bu.append("&USERID=").append(((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		bu.append("&" + HomeActivity.key);
		// Replaces the token field with the upload signature.
		token = MD5Util.getMD5String(bu.toString());
		RequestParams params = new RequestParams();
		params.put("api_token", token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication) getApplication()).getUserid());
		params.put("user_token", ((GartelorApplication) getApplication()).getUser_token());
		params.put("no", getString(R.string.ver_no));
		params.put("nickname", "");
		params.put("account", "");
		params.put("gender", "");
		try {
			// If saving or attaching the bitmap throws, the bitmap is taken from the avatar view's
			// drawable and saved again. A FileNotFoundException on that second try is only
			// printed, and the request goes out without the file.
			File dFile = ImageUtils.saveMyBitmap(PHOTO_FILE_NAME, bitmap);// 转成file文件
			params.put(PHOTO_FILE_NAME, dFile);

		} catch (Exception e) {
			bitmap = ((BitmapDrawable) iv_pic.getDrawable()).getBitmap();
			File dFile = ImageUtils.saveMyBitmap(PHOTO_FILE_NAME, bitmap);// 转成file文件
			try {
				params.put(PHOTO_FILE_NAME, dFile);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}

		NewUserApi ap = new NewUserApi();
		ap.userimg(params, new GartelorJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				Log.i("linky", response.toString());
				if (response.getIntValue("code") == 100) {
					// Reloads the profile so the views reflect the server's copy after the change.
					data();
					showMsg("修改头像成功");
				} else {
					showMsg(response.getString("msg"));
				}
			}
		});
	}
}
