/*
 * Draws a row of dots for the attached ViewFlow, one per distinct view, centred horizontally and
 * vertically, with the current dot opaque white. Each switch or scroll the flow reports only
 * triggers a redraw. onDraw recomputes every dot from the flow's count and the last switched
 * position.
 */
package com.gartelor.viewpapager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewFlow的圆点指示器,当前一项画实心白点,其余画半透明点
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private ViewFlow viewFlow;
	private int current;
	private final float radius;
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Four density-independent pixels, which is 8 px at density 2.
		radius = 4 * context.getResources().getDisplayMetrics().density;
		activePaint.setColor(Color.WHITE);
		// White with alpha 0x88, so the inactive dots let the background show through.
		inactivePaint.setColor(0x88FFFFFF);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		current = position;
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = viewFlow == null ? 0 : viewFlow.getViewsCount();
		if (count <= 0) {
			return;
		}
		float sep = radius * 3;
		// Width 300, radius 8 and 5 dots give a spacing of 24 and a span of 96, so the first
		// centre is at 102 and the last at 198.
		float left = (getWidth() - (count - 1) * sep) / 2f;
		float cy = getHeight() / 2f;
		// Maps a looping adapter's position onto the dots: with a count of 3, position 7 lights
		// dot 1.
		int active = current % count;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * sep, cy, radius, i == active ? activePaint
					: inactivePaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is the diameter plus vertical padding plus one pixel, and resolveSize still
		// lets an exact or smaller parent height win.
		int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}
}
