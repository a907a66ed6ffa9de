/*
 * Shows one adapter item at a time as its only child; setSelection swaps that child and tells the
 * attached indicator. While auto flow is on, a main-thread Handler runs flowTask every timeSpan
 * ms, advancing one item and wrapping to the first. A sideways swipe past the touch slop moves one
 * item without wrapping and restarts the timer. Detach and attach stop and restart the timer
 * without changing autoFlow.
 */
package com.gartelor.viewpapager;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * 横向切换的轮播视图:每次显示适配器的一项,可手动左右滑动或定时自动切换
 */
public class ViewFlow extends FrameLayout {

	/**
	 * 切换到新的一项时回调
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	private int mSideBuffer;
	private int mCurrent = -1;
	private View mCurrentView;
	private FlowIndicator mIndicator;
	private long timeSpan = 3000;
	private boolean autoFlow;
	private final Handler handler = new Handler();
	private float downX;
	private final int touchSlop;

	private final Runnable flowTask = new Runnable() {
		@Override
		public void run() {
			// Reposts itself only while auto flow is on and the adapter has items; with 4 items,
			// position 3 moves to (3+1)%4 = 0.
			if (autoFlow && mAdapter != null && mAdapter.getCount() > 0) {
				setSelection((mCurrent + 1) % mAdapter.getCount());
				handler.postDelayed(this, timeSpan);
			}
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mCurrent = -1;
		if (adapter != null && adapter.getCount() > 0) {
			setSelection(0);
		}
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	/**
	 * 不同的视图个数(循环适配器的实际图片数),指示器按它画点
	 */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	/**
	 * A positive side buffer wins; with no adapter, an unset buffer gives 0.
	 */
	public int getViewsCount() {
		if (mSideBuffer > 0 || mAdapter == null) {
			return mSideBuffer;
		}
		return mAdapter.getCount();
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setViewFlow(this);
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public int getSelectedItemPosition() {
		return mCurrent;
	}

	public void setSelection(int position) {
		// Out-of-range positions are ignored, so a swipe past either end does nothing.
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		// The shown view is passed in as convertView; if the adapter returns it, the child stays
		// and only the position changes.
		View view = mAdapter.getView(position, mCurrentView, this);
		if (view != mCurrentView) {
			removeAllViews();
			addView(view);
			mCurrentView = view;
		}
		mCurrent = position;
		if (mIndicator != null) {
			mIndicator.onSwitched(view, position);
		}
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		// Removing the pending post first keeps repeated calls from stacking and restarts the full
		// delay.
		handler.removeCallbacks(flowTask);
		handler.postDelayed(flowTask, timeSpan);
	}

	public void stopAutoFlowTimer() {
		autoFlow = false;
		handler.removeCallbacks(flowTask);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(flowTask);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoFlow) {
			startAutoFlowTimer();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				// Once the finger has moved sideways past the slop, the gesture is taken from the
				// children and the parent is kept from claiming it.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			// Consuming DOWN is what makes the following UP arrive here.
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop) {
				// 左滑显示下一项,右滑显示上一项
				setSelection(dx < 0 ? mCurrent + 1 : mCurrent - 1);
				if (autoFlow) {
					startAutoFlowTimer();
				}
			}
			return true;
		}
		return true;
	}
}
