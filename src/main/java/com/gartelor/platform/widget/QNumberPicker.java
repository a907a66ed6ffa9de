/*
 * Plus/minus counter view: the constructor inflates the buttons and number text and makes itself
 * their click handler, clicks step the value through setNum, and every change updates the text and
 * button states and calls the listener with the old and new value before the field is stored.
 */
package com.gartelor.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartelor.platform.R;

public class QNumberPicker extends LinearLayout implements View.OnClickListener {

	public interface OnNumberChangeListener {
		public void onChange(int oldValue, int newValue);
	}

	private Button	addButton;
	private Button	reduceButton;
	private TextView numText;
	/**
	 * Starts at 0, below the default min of 1, until setMin or setNum moves it.
	 */
	private int		 num;
	private int		 min = 1;
	private int		 max = 99;
	private OnNumberChangeListener listener;

	public QNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.w_number_picker, this);

		reduceButton = (Button) findViewById(R.id.reduce);
		reduceButton.setOnClickListener(this);

		numText = (TextView) findViewById(R.id.num);

		addButton = (Button) findViewById(R.id.add);
		addButton.setOnClickListener(this);
	}

	public void setMin(int min) {
		// Clamps up only; e.g. num 0 with setMin(1) shows 1, disables reduce and reports
		// onChange(0, 1).
		if (num <= min) {
			reduceButton.setEnabled(false);
			numText.setText(String.valueOf(min));
			if (min >= max)
				addButton.setEnabled(false);
			if (listener != null)
				listener.onChange(num, min);
			num = min;
		} else
			reduceButton.setEnabled(true);
		this.min = min;
	}

	public int getMin() {
		return min;
	}

	public void setMax(int max) {
		if (num >= max) {
			addButton.setEnabled(false);
			numText.setText(String.valueOf(max));
			if (max <= min)
				reduceButton.setEnabled(false);
			if (listener != null)
				listener.onChange(num, max);
			num = max;
		}
		this.max = max;
	}

	public int getMax() {
		return max;
	}

	public void setNum(int num) {
		// Out-of-range or unchanged values are dropped silently, which is what stops clicks from
		// going past either bound.
		if (num >= min && num <= max) {
			if (this.num != num) {
				// Add stays enabled exactly while num differs from max; e.g. reaching 99 with max
				// 99 disables it.
				if (addButton.isEnabled() == (num == max))
					addButton.setEnabled(num != max);
				if (reduceButton.isEnabled() == (num == min))
					reduceButton.setEnabled(num == min ? false : true);
				numText.setText(String.valueOf(num));
				if (listener != null)
					listener.onChange(this.num, num);
				this.num = num;
			}
		}
	}

	public int getNum() {
		return num;
	}

	public void setOnNumberChangeListener(OnNumberChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reduce:
			setNum(num-1);
			break;
		case R.id.add:
			setNum(num+1);
			break;
		}
	}

}
