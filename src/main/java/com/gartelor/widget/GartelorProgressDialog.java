/*
 * Dialog whose content is the library's w_dialog layout, set in the constructor so callers only
 * need show().
 */
package com.gartelor.widget;

import android.app.Dialog;
import android.content.Context;

import com.gartelor.libs.R;

public class GartelorProgressDialog extends Dialog{
	private Context ctx;

	public GartelorProgressDialog(Context context) {
		super(context);
		this.ctx = context;

		this.setContentView(R.layout.w_dialog);
	}
}
