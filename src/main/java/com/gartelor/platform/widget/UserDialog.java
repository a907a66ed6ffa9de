/*
 * Shows a title-less dialog with three buttons and hands each tap to one registered listener. The
 * constructor inflates the layout and makes the dialog itself the click handler for all three
 * buttons. onClick then maps the button id to the matching listener method and passes the dialog,
 * so the caller can dismiss it. show(String, String) sets the two choice labels before showing.
 */
package com.gartelor.platform.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.gartelor.platform.R;

public class UserDialog extends Dialog implements android.view.View.OnClickListener {
    public UserDialog(Context context) {
        super(context, R.style.QDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.w_userdialog);
        photo = (Button)findViewById(R.id.photo);
        photo_album = (Button)findViewById(R.id.photo_album);
        cancel = (Button)findViewById(R.id.cancel);
        photo.setOnClickListener(this);
        photo_album.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    public void onClick(View v)
    {
        // The dialog does not dismiss itself on any button, and with no listener set a tap does
        // nothing.
        switch(v.getId())
        {
        case R.id.photo: 
            if(listener != null)
                listener.photo(this);
            break;

        case R.id.photo_album: 
            if(listener != null)
                listener.photo_album(this);
            break;
        case R.id.cancel: 
            if(listener != null)
                listener.onCancel(this);
            break;
        }
    }

    /**
     * The labels of the two choice buttons.
     */
    public void show(String photoLabel, String albumLabel)
    {
    	photo.setText(photoLabel);
    	photo_album.setText(albumLabel);
        show();
    }

    public void setOnUserDialogListener(OnUserDialogListener l)
    {
        listener = l;
    }

    private Button photo;

    private Button photo_album;

    private Button cancel;

    /**
     * Set through setOnUserDialogListener. It may be null, which onClick checks before each call.
     */
    private OnUserDialogListener listener;

    public static interface OnUserDialogListener
    {

        public abstract void photo(DialogInterface dialog);

        public abstract void photo_album(DialogInterface dialog);

        public abstract void onCancel(DialogInterface dialog);
    }
}
