/*
 * Adapts a list of strings to choose_item text rows, drawing the row at selectedPosition with one
 * background resource and every other row with another. A row tap marks that row selected, redraws
 * the list, then reports the position to the registered listener.
 */
package com.gartelor.doublemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gartelor.platform.R;

import java.util.List;

/**
 * One column of ViewMiddle: rows of text, one of them selected, shown with the selected or the
 * normal background.
 */
public class TextAdapter extends ArrayAdapter<String>
{
	private int selectedDrawable;
	private int normalDrawable;
	/**
	 * -1 until a row is picked, so no row shows the selected background.
	 */
	private int selectedPosition = -1;
	private float textSize;
	private OnItemClickListener mOnItemClickListener;

	public TextAdapter(Context context, List<String> listData, int sId, int nId)
	{
		super(context, R.layout.choose_item, listData);
		selectedDrawable = sId;
		normalDrawable = nId;
	}

	public void setSelectedPosition(int pos)
	{
		selectedPosition = pos;
		notifyDataSetChanged();
	}

	/**
	 * Changes the mark without redrawing, for callers that will refresh the list themselves.
	 */
	public void setSelectedPositionNoNotify(int pos)
	{
		selectedPosition = pos;
	}

	public void setTextSize(float tSize)
	{
		textSize = tSize;
	}

	public void setOnItemClickListener(OnItemClickListener l)
	{
		mOnItemClickListener = l;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.choose_item, parent, false));
		// Street rows carry their id as trailing digits (ViewMiddle); only the name is shown.
		view.setText(getItem(position).replaceAll("\\d+$", ""));
		// A size of zero or less keeps the size from the layout.
		if (textSize > 0)
		{
			view.setTextSize(textSize);
		}
		view.setBackgroundResource(position == selectedPosition ? selectedDrawable : normalDrawable);
		view.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Selection is updated before the callback, so the listener sees the new state.
				setSelectedPosition(position);
				if (mOnItemClickListener != null)
				{
					mOnItemClickListener.onItemClick(v, position);
				}
			}
		});
		return view;
	}

	public interface OnItemClickListener
	{
		void onItemClick(View view, int position);
	}
}
