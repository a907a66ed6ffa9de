package com.gartelor;

import android.app.ActivityGroup;
import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Lets ActivityGroup answer its current activity from its LocalActivityManager, and TabActivity
 * use the TabHost of its layout, as on a device (Robolectric's own shadows do neither).
 */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {

	@SuppressWarnings("deprecation")
	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}
}
