/*
 * Edits user 1's profile, reached by tapping the avatar on the my-center tab. One test changes
 * nickname, sex and user name on their own screens and checks Db. It then reopens the profile to
 * see the new values and the user-name entry hidden. The other drives the avatar change through
 * the album pick and crop requests by feeding their results back to the profile screen, then waits
 * for Db's avatar address and reads it.
 */
package com.gartelor.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.MyCenterActivity;
import com.gartelor.controller.UserInfoActivity;
import com.gartelor.controller.XiugaiNicknameActivity;
import com.gartelor.controller.XiugaiSexActivity;
import com.gartelor.controller.XiugaiUsernameActivity;
import com.gartelor.platform.R;
import com.gartelor.stub.Db;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends CenterTest {

	/**
	 * Waits for the tab to show the logged-in nickname before tapping the avatar, then for the
	 * profile to show the mobile, so callers get a loaded screen.
	 */
	static UserInfoActivity profile(MyCenterActivity center) throws Exception {
		waitFor(() -> screenText(center).contains("测试用户"));
		center.findViewById(R.id.mycenter_icon).performClick();
		UserInfoActivity info = next(center, UserInfoActivity.class);
		waitFor(() -> screenText(info).contains("13800000001"));
		return info;
	}

	@Test
	public void nicknameSexAndUserNameAreSavedAndShownAgain() throws Exception {
		loginAs("1");
		MyCenterActivity center = myCenter();
		UserInfoActivity info = profile(center);
		assertTrue(screenText(info).contains("test01"));

		info.findViewById(R.id.tv_xgnikename).performClick();
		XiugaiNicknameActivity nick = next(info, XiugaiNicknameActivity.class);
		type(nick, R.id.et_nickname, "龙城吃货");
		nick.findViewById(R.id.btn_ok).performClick();
		// Each edit screen finishes itself once saved, and waiting on that keeps the three saves
		// in order.
		waitFor(nick::isFinishing);

		info.findViewById(R.id.tv_xgsex).performClick();
		XiugaiSexActivity sex = next(info, XiugaiSexActivity.class);
		// lay_man picks male, which Db keeps as sex 1 and the profile shows as 男.
		sex.findViewById(R.id.lay_man).performClick();
		sex.findViewById(R.id.btn_ok).performClick();
		waitFor(sex::isFinishing);

		info.findViewById(R.id.tv_xgusername).performClick();
		XiugaiUsernameActivity name = next(info, XiugaiUsernameActivity.class);
		type(name, R.id.et_username, "longcheng01");
		name.findViewById(R.id.btn_ok).performClick();
		// The user-name change asks for confirmation in a dialog before saving.
		confirm();
		waitFor(name::isFinishing);

		JSONObject u = Db.users.get("1");
		assertEquals("龙城吃货", u.getString("nickname"));
		assertEquals(1, u.getIntValue("sex"));
		assertEquals("longcheng01", u.getString("username"));

		// Reopening from the same tab gives a new profile screen that loads the saved values.
		UserInfoActivity again = profile(center);
		waitFor(() -> screenText(again).contains("龙城吃货"));
		String text = screenText(again);
		assertTrue(text, text.contains("男"));
		assertTrue(text, text.contains("longcheng01"));
		// the user name is changed once only
		assertEquals(View.GONE, again.findViewById(R.id.tv_xgusername).getVisibility());
	}

	@Test
	public void pickedAndCroppedPictureBecomesTheAvatar() throws Exception {
		loginAs("1");
		UserInfoActivity info = profile(myCenter());
		info.findViewById(R.id.iv_pic).performClick();
		// The album entry of the picture dialog starts a pick for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_album).performClick();
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		// A 300 by 300 red PNG written to the cache directory is handed back as the picked file's
		// URI.
		Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		File file = new File(info.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Returning the pick makes the screen ask for a crop, whose result carries a 250 by 250
		// bitmap in the data extra.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createScaledBitmap(picture, 250, 250, false)));

		waitFor(() -> Db.users.get("1").getString("avatar").contains("/persondata/avatar"));
		toast("修改头像成功");
		// The stored avatar is a URL that opens and yields a non-empty body.
		InputStream in = new URL(Db.users.get("1").getString("avatar")).openStream();
		assertTrue(in.readAllBytes().length > 0);
		in.close();
	}
}
