/*
 * Title-less alert dialog with title, message and two text buttons whose clicks go to an
 * OnAlertDialogListener. The dialog doesn't dismiss itself on a click; the listener gets the
 * dialog and must dismiss it.
 */
package com.gartelor.platform.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gartelor.platform.R;

public class QDialog extends Dialog implements View.OnClickListener {
	private TextView titleView, bodyView, ok, cancel;
	private OnAlertDialogListener listener;
	/**
	 * Mirrors the value passed to setCancelable so onClick can also block the cancel button, not
	 * just back press.
	 */
	private boolean cancelable = true;

	public QDialog(Context context) {
		super(context, R.style.QDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.w_alertdialog);
		titleView = (TextView) findViewById(R.id.dialog_title);
		bodyView = (TextView) findViewById(R.id.dialog_message);
		ok = (TextView) findViewById(R.id.ok);
		cancel = (TextView) findViewById(R.id.cancel);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void setCancelable(boolean falg) {
		cancelable = falg;
		super.setCancelable(falg);
	}

	/**
	 * OK always reaches onConfirm when a listener is set; cancel reaches onCancel only while the
	 * dialog is cancelable, otherwise the click is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			if (listener != null)
				listener.onConfirm(this);
			break;
		case R.id.cancel:
			if (cancelable && listener != null)
				listener.onCancel(this);
			break;
		}
	}

	/**
	 * Leaves the button labels as they were, either from the layout or from an earlier showall.
	 */
	public void show(String title, String body) {
		titleView.setText(title);
		bodyView.setText(body);
		show();
	}

	/**
	 * Also replaces both button labels, and they stay for later show(title, body) calls on this
	 * instance.
	 */
	public void showall(String title, String body, String okMsg, String cancelMsg) {
		titleView.setText(title);
		bodyView.setText(body);
		ok.setText(okMsg);
		cancel.setText(cancelMsg);
		show();
	}

	public interface OnAlertDialogListener {
		void onConfirm(DialogInterface dialog);

		void onCancel(DialogInterface dialog);
	}

	public void setOnAlertDialogListener(OnAlertDialogListener l) {
		listener = l;
	}
}
