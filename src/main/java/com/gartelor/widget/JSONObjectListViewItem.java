/*
 * Base for list item holders that fill their views from one JSONObject.
 */
package com.gartelor.widget;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.injector.AutoViewHolder;

public abstract class JSONObjectListViewItem extends AutoViewHolder{
    public abstract void setViews(JSONObject jb);
}
