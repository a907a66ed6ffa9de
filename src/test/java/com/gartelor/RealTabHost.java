package com.gartelor;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets TabHost run as on a device: its tabs start their activities (Robolectric's own shadow does not). */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	@RealObject
	private TabHost real;

	@Implementation
	protected void __constructor__(Context context, AttributeSet attrs, int defStyleAttr) {
		Shadow.invokeConstructor(TabHost.class, real, from(Context.class, context),
				from(AttributeSet.class, attrs), from(int.class, defStyleAttr));
	}

	@Implementation
	protected void __constructor__(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		Shadow.invokeConstructor(TabHost.class, real, from(Context.class, context),
				from(AttributeSet.class, attrs), from(int.class, defStyleAttr), from(int.class, defStyleRes));
	}

	/** Its tab specs run as on a device too. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
