/*
 * Adds a 20×20 px red dot to the activity's decor view and animates its translation from one
 * view's window position to another's over 500 ms. It removes the dot when the animation ends and
 * forwards every event to the caller's listener.
 */
package com.gartelor.platform.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartelor.platform.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 加入购物车动画：一个小圆点从点击的视图飞到购物车数字上，结束时回调 listener
 */
public class AddCarAnimotion {

	public static void show(Context ctx, View from, View to, final Animator.AnimatorListener listener) {
		// ctx must be an Activity, or the cast throws.
		final ViewGroup root = (ViewGroup) ((Activity) ctx).getWindow().getDecorView();
		int[] start = new int[2];
		int[] end = new int[2];
		// The dot is laid out at the decor view's top-left, so translating by window coordinates
		// places its top-left corner on that of each view.
		from.getLocationInWindow(start);
		to.getLocationInWindow(end);
		final ImageView dot = new ImageView(ctx);
		dot.setImageResource(R.drawable.shape_red_spot_bg);
		// The size is in raw pixels, not dp, so the dot looks smaller on dense screens.
		root.addView(dot, new ViewGroup.LayoutParams(20, 20));
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(dot, "translationX", start[0], end[0]),
				ObjectAnimator.ofFloat(dot, "translationY", start[1], end[1]));
		set.setDuration(500);
		// listener must not be null, because each event is forwarded to it unchecked.
		set.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				listener.onAnimationStart(animation);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				listener.onAnimationRepeat(animation);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				listener.onAnimationCancel(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The dot is removed before the listener runs. Because Animator calls
				// onAnimationEnd after a cancel too, the dot is removed on cancellation as well.
				root.removeView(dot);
				listener.onAnimationEnd(animation);
			}
		});
		set.start();
	}
}
