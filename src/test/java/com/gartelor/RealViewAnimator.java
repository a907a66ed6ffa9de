package com.gartelor;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets ViewAnimator (Home's notice flipper) run as on a device, where an empty one can flip. */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
