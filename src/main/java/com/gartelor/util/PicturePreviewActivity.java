/*
 * Shows one picture, loaded through ImageRender from the url extra, across the whole screen and
 * closes the activity when the image is clicked.
 */
package com.gartelor.util;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gartelor.controller.BaseActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;

/** A review's picture (extra "url") on the whole screen; a tap closes it. */
@LayoutInjector(id = R.layout.activity_picture_preview)
public class PicturePreviewActivity extends BaseActivity implements View.OnClickListener {
	@ViewInjector(id = R.id.imageView, click = true)
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs imageView already bound, so it runs after super.onCreate; a missing url extra
		// reaches ImageRender as null.
		ImageRender.renderMain(getIntent().getStringExtra("url"), imageView);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
