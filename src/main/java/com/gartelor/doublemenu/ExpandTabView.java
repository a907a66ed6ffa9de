/*
 * Builds a vertical layout with a row of equal-width toggle tabs above a frame that stacks every
 * filter view, all hidden at first; setValue creates the tabs. A tab tap opens its view through
 * open, which first closes whatever was open, or closes the view when its own tab is tapped again,
 * so selected tracks at most one open view. Views that are ViewBaseAction get show and hide calls
 * as they open and close. The static firstTab lets settext reset a first tab's title without a
 * reference to the view.
 */
package com.gartelor.doublemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * A row of tab buttons, each opening its own filter view (a ViewBaseAction) below the row; one
 * view is open at a time.
 */
public class ExpandTabView extends LinearLayout
{
	private static final String DEFAULT_TITLE = "全部区域";
	/** The first tab of the menu shown last; settext() puts its title back. */
	private static ToggleButton firstTab;

	private ArrayList<ToggleButton> tabs = new ArrayList<ToggleButton>();
	private ArrayList<View> views = new ArrayList<View>();
	private LinearLayout tabRow;
	private FrameLayout content;
	/**
	 * Index of the open view, or -1 when none is open; tab taps, open and onPressBack all key off
	 * it.
	 */
	private int selected = -1;

	public ExpandTabView(Context context)
	{
		super(context);
		init(context);
	}

	public ExpandTabView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		setOrientation(VERTICAL);
		tabRow = new LinearLayout(context);
		tabRow.setOrientation(HORIZONTAL);
		addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		content = new FrameLayout(context);
		content.setVisibility(View.GONE);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** One tab per title, opening the view at the same index. */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray)
	{
		// Old tabs and views are cleared so a repeated call replaces the menu rather than
		// extending it.
		tabRow.removeAllViews();
		content.removeAllViews();
		tabs.clear();
		views.clear();
		for (int i = 0; i < viewArray.size(); i++)
		{
			final int position = i;
			ToggleButton tab = new ToggleButton(getContext());
			// The loop runs over viewArray, so views without a title get an empty label and titles
			// beyond the views are ignored.
			String title = i < textArray.size() ? textArray.get(i) : "";
			tab.setText(title);
			// Setting text on and off keeps the title when the toggle state changes instead of the
			// ToggleButton's default labels.
			tab.setTextOn(title);
			tab.setTextOff(title);
			tab.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					if (selected == position)
					{
						onPressBack();
					}
					else
					{
						open(position);
					}
				}
			});
			// Width 0 with weight 1 splits the row equally, e.g. three tabs take a third each.
			tabRow.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			tabs.add(tab);
			View view = viewArray.get(i);
			view.setVisibility(View.GONE);
			content.addView(view);
			views.add(view);
		}
		if (!tabs.isEmpty())
		{
			firstTab = tabs.get(0);
		}
	}

	private void open(int position)
	{
		// Closing first keeps only one view visible and hides the previous ViewBaseAction before
		// the new one shows.
		onPressBack();
		selected = position;
		tabs.get(position).setChecked(true);
		views.get(position).setVisibility(View.VISIBLE);
		content.setVisibility(View.VISIBLE);
		if (views.get(position) instanceof ViewBaseAction)
		{
			((ViewBaseAction) views.get(position)).show();
		}
	}

	/** Closes the open view; returns whether one was open. */
	public boolean onPressBack()
	{
		// Returns false when nothing is open, leaving state untouched.
		if (selected < 0)
		{
			return false;
		}
		tabs.get(selected).setChecked(false);
		views.get(selected).setVisibility(View.GONE);
		if (views.get(selected) instanceof ViewBaseAction)
		{
			((ViewBaseAction) views.get(selected)).hide();
		}
		content.setVisibility(View.GONE);
		selected = -1;
		return true;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Re-attaching makes this menu's first tab the target of settext again.
		if (!tabs.isEmpty())
		{
			firstTab = tabs.get(0);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// firstTab is cleared only if it still points at this view's tab, so detaching one menu
		// does not unhook another that took over.
		if (!tabs.isEmpty() && firstTab == tabs.get(0))
		{
			firstTab = null;
		}
	}

	public String getTitle(int position)
	{
		// Positions at or past the tab count give an empty string.
		return position < tabs.size() ? tabs.get(position).getText().toString() : "";
	}

	public void setTitle(String title, int position)
	{
		if (position < tabs.size())
		{
			ToggleButton tab = tabs.get(position);
			tab.setTextOn(title);
			tab.setTextOff(title);
			tab.setText(title);
		}
	}

	/** Back to the default title of the first tab (the city changed, so no area is picked). */
	public static void settext()
	{
		if (firstTab != null)
		{
			firstTab.setTextOn(DEFAULT_TITLE);
			firstTab.setTextOff(DEFAULT_TITLE);
			firstTab.setText(DEFAULT_TITLE);
		}
	}
}
