/*
 * Shows one photo of a shared image list at full size with a position title and a delete button;
 * the list is UserReviewActivity.mDataList when the reviews extra equals EXTRA_USER_REVIEWS,
 * otherwise CustomConstants.mDataList. Deleting removes the photo from that shared list itself,
 * then redraws, and the screen closes once the list is empty.
 */
package com.gartelor.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartelor.injector.ViewInjector;
import com.gartelor.model.ImageItem;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.util.CustomConstants;
import com.gartelor.util.IntentConstants;

import java.util.List;

/**
 * One image of the review being written, full size, with 删除: "reviews" user_reviews shows
 * UserReviewActivity's list, shop_reviews CustomConstants.mDataList; current_img_position the
 * image shown first.
 */
public class ImageZoomActivity extends TitleActivity implements View.OnClickListener {
	@ViewInjector(id = R.id.imageView)
	private ImageView imageView;
	@ViewInjector(id = R.id.imageRemoveBtn, click = true)
	private TextView imageRemoveBtn;

	private List<ImageItem> mDataList;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("");
		mDataList = IntentConstants.EXTRA_USER_REVIEWS.equals(getIntent().getStringExtra("reviews"))
				? UserReviewActivity.mDataList : CustomConstants.mDataList;
		// Without the extra the last image is shown first.
		position = getIntent().getIntExtra(IntentConstants.EXTRA_CURRENT_IMG_POSITION,
				mDataList.size() - 1);
		show();
	}

	private void show() {
		if (mDataList.isEmpty()) {
			finish();
			return;
		}
		// Clamping keeps the index valid after a delete: removing the last of 3 images at position
		// 2 leaves 2 and shows position 1 as 2/2.
		position = Math.max(0, Math.min(position, mDataList.size() - 1));
		setTitle((position + 1) + "/" + mDataList.size());
		ImageRender.newrenderMain("file://" + mDataList.get(position).sourcePath, imageView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageRemoveBtn:
			mDataList.remove(position);
			show();
			break;
		}
	}
}
