/*
 * A horizontal tab strip. setItems inflates one w_switch_item per label into the container, sizes
 * each to an equal share of the screen width, and keeps the buttons in btns. current_index tracks
 * the selection; both taps and tab() move the selected state and notify OnTabListener before
 * updating it. setItems must run before tab or any tap, because btns is created only there.
 */
package com.gartelor.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gartelor.platform.R;

public class SwitchPannelView extends LinearLayout {

	private Context ctx;

	private LinearLayout container;

	private int current_index;

	private Button[] btns;

	/**
	 * The new index comes first and the previous index second.
	 */
	public interface OnTabListener {
		void onTab(int currentIndex, int oldIndex);
	}

	private OnTabListener listener;

	public int getCurrentIndex() {
		return current_index;
	}

	public void setOnTabListener(OnTabListener l) {
		listener = l;
	}

	/**
	 * Inflating with this as root makes the layout's views children of this LinearLayout.
	 * container is where setItems adds the tabs.
	 */
	public SwitchPannelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		container = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.w_switch_pannel, this)
				.findViewById(R.id.switch_container);
	}

	public void tab(int index) {
		// Out-of-range indexes are ignored, and selecting the current index neither changes
		// anything nor notifies the listener.
		if (index < 0 || index >= btns.length) {
			return;
		}
		if (current_index != index) {
			btns[current_index].setSelected(false);
			btns[index].setSelected(true);

			if (listener != null) {
				// The listener runs before current_index changes, so getCurrentIndex called from
				// inside onTab still returns the old index.
				listener.onTab(index, current_index);
			}

			current_index = index;
		}
	}

	public void setItems(String[] strs, int index) {
		final int l = strs.length;
		// index is not range-checked here. The tab whose position matches it starts selected, and
		// if none matches, no tab starts selected.
		current_index = index;
		btns = new Button[l];
		int last = l - 1;
		// Integer division gives each tab the same width. 1080 pixels over 3 labels gives 360
		// each, and over 7 labels gives 154 with 2 pixels left over. An empty array divides by
		// zero and throws ArithmeticException.
		int w = getScreenWidth() / l;
		for (int i = 0; i < l; i++) {
			LinearLayout v = ((LinearLayout) LayoutInflater.from(ctx).inflate(
					R.layout.w_switch_item, null));
			v.setLayoutParams(new LayoutParams(w, LayoutParams.MATCH_PARENT));
			Button b = (Button) v.findViewById(R.id.switch_btn);
			b.setText(strs[i]);
			setOnClickListener(i, b);
			// Only the last tab hides its divider line, so there are dividers between tabs but
			// none after the final one.
			if (last == i) {
				v.findViewById(R.id.switch_line).setVisibility(View.GONE);
			}
			if (index == i) {
				b.setSelected(true);
			}
			container.addView(v);
			btns[i] = b;
		}
	}

	public void setItems(String[] strs) {
		setItems(strs, 0);
	}

	/**
	 * Unlike tab(), a tap also recolors the text: the old button turns gray7 and the new one
	 * orange.
	 */
	private void setOnClickListener(final int index, View v) {
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (current_index != index) {
					btns[current_index].setSelected(false);
					btns[current_index].setTextColor(getResources().getColor(
							R.color.gray7));
					btns[index].setSelected(true);
					btns[index].setTextColor(getResources().getColor(
							R.color.orange));
					if (listener != null) {
						listener.onTab(index, current_index);
					}
					current_index = index;
				}
			}
		});
	}

	/**
	 * This is the full display width from WindowManager, not the measured width of this view.
	 */
	private int getScreenWidth() {
		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

}
