/*
 * Builds a dialog that shows one clickable label per element of a JSON array in a flow layout,
 * lets the user pick one, and reports the pick to a listener. The constructor inflates the layout,
 * finds the flow container and both buttons, then calls setdate, which adds a label per element's
 * "tag" text with its array index as the view tag. Clicking a label highlights only that label and
 * copies its text, "tagid" and "classid" into static fields of CustomConstants. OK passes the
 * chosen text to the listener once a label is chosen; cancel only notifies.
 */
package com.gartelor.photoview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.platform.R;
import com.gartelor.util.CustomConstants;

import java.util.ArrayList;

public class ConfigDialog extends Dialog implements View.OnClickListener {

    private OnUserDialogListener listener;
    ArrayList<View> views = new ArrayList<View>();
    JSONArray config ;
    Context context;
    /**
     * Array index of the last clicked label, read back from that label's view tag.
     */
    int Position ;
    private XCFlowLayout messageLayout;
    private TextView okButton;
    private TextView cancelButton;
    /**
     * One margin object, 5 px on every side, shared by all labels added in show(title, i).
     */
    ViewGroup.MarginLayoutParams lp ;
    /**
     * Stays null until a label is clicked; the OK branch checks for this.
     */
    String s_ontent;

    public ConfigDialog(Context context,JSONArray config) {

        super(context, R.style.QDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.gartelor.platform.R.layout.w_configdialog);
        this.config = config;
        this.context = context;
        messageLayout = (XCFlowLayout) findViewById(com.gartelor.platform.R.id.dialog_message);
        lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 5;
        lp.rightMargin = 5;
        lp.topMargin = 5;
        lp.bottomMargin = 5;
        okButton = (TextView) findViewById(com.gartelor.platform.R.id.ok);
        okButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(com.gartelor.platform.R.id.cancel);
        cancelButton.setOnClickListener(this);
        // Must come after messageLayout and lp are set, because show(title, i) uses both.
        setdate(config);
    }

    private void setdate(JSONArray config){
        for(int i=0;i<config.size();i++){
                show(config.getJSONObject(i).getString("tag"), i);
        }
        // This is Dialog.show(), so the dialog appears as soon as it is constructed.
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case com.gartelor.platform.R.id.ok:
                if(s_ontent == null)
                    Toast.makeText(context,"没有选择内容",Toast.LENGTH_LONG).show();
                else if (listener != null)
                    listener.onConfirm(this,s_ontent);
                break;
            case com.gartelor.platform.R.id.cancel:
                if (listener != null)
                    listener.onCancel(this);
                break;
            // Only the labels and the two buttons use this listener, so any other id here is a
            // label.
            default:
                for(int i=0;i<views.size();i++){
                    views.get(i).setSelected(false);
                    ((TextView)views.get(i)).setTextColor(context.getResources().getColor(R.color.black));
                }
                ((TextView) v).setSelected(true);
                ((TextView) v).setTextColor(context.getResources().getColor(R.color.orange));
                s_ontent = ((TextView) v).getText().toString();
                // The tag holds the index given in show(title, i), so config.get(Position) is the
                // element the label came from.
                Position = (Integer)((TextView) v).getTag();
                // These statics are overwritten by every new click, not only on OK.
                CustomConstants.cc_ontent = s_ontent;
                CustomConstants.S_tagid = ((JSONObject)config.get(Position)).getString("tagid");
                CustomConstants.S_classid = ((JSONObject)config.get(Position)).getString("classid");
                break;
        }
    }
    public void show(String title,int i) {
        TextView view = new TextView(getContext());
        view.setText(title);
        // Stores the array index so onClick can find the matching JSON element.
        view.setTag(i);
        view.setTextColor(context.getResources().getColor(R.color.black));
        view.setTextSize(16);
        view.setOnClickListener(this);
        view.setBackgroundResource(R.drawable.config_textview_flow);
        views.add(view);
        messageLayout.addView(view,lp);
    }

    public void setOnUserDialogListener(OnUserDialogListener l) {
        listener = l;
    }

    public static interface OnUserDialogListener {
        void onConfirm(DialogInterface dialog, String s);

        void onCancel(DialogInterface dialog);
    }
}
