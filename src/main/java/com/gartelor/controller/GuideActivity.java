/*
 * Guide screen that adds nothing to BaseActivity's own creation.
 */
package com.gartelor.controller;

import android.os.Bundle;

public class GuideActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
	}

}
