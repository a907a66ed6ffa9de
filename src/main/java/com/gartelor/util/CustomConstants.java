/*
 * Holds app-wide settings as public static fields: string keys, a cap of four pictures per review,
 * and mutable lists, maps and strings that any code in the process can fill and read. The mutable
 * fields are shared by all callers for the life of the process, so a value left by one screen is
 * seen by the next until something clears or replaces it.
 */
package com.gartelor.util;

import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.OrderDetailsBean;
import com.gartelor.controller.ReviewsettingBean;
import com.gartelor.model.ImageItem;
import com.gartelor.photoview.Tagdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomConstants {
    public static final String APPLICATION_NAME = "myApp";

    public static final String PREF_TEMP_IMAGES = "pref_temp_images";
    public static final String PREF_TEMP_STRING = "pref_temp_string";
    public static final int MAX_IMAGE_SIZE = 4;// 一次最多选择发布评价的图片数量
    public static final String EVALUATE_EDIT = "evaluate_edit";
    public static final String TOTAL_RATINGBAR_fLOAT = "total_ratingbar_float";
    public static final String TOTAL_RATINGBAR_fLOAT2 = "total_ratingbar_float2";
    public static final String TOTAL_RATINGBAR_fLOAT3 = "total_ratingbar_float3";
    public static final String TOTAL_RATINGBAR_fLOAT4 = "total_ratingbar_float4";
    public static List<ReviewsettingBean> rsBeans1 = new ArrayList<ReviewsettingBean>();
    /**
     * Keyed by the RatingBar object itself, so a lookup only finds a value stored for that same
     * view instance.
     */
    public static Map<RatingBar, Float> startMap = new HashMap<RatingBar, Float>();
    public static OrderDetailsBean infos;
    public static List<Map<Object, String>> mList = new ArrayList<Map<Object, String>>();
    public static String S_tagid = "";
    public static String S_classid = "";
    public static String cc_ontent = "";
    public static List<JSONObject> data3 = new ArrayList<JSONObject>();
    public static List<Tagdate> persons2 = new ArrayList<Tagdate>();

    public static String str_ontent;
    public static List<ImageItem> mDataList = new ArrayList<ImageItem>();// 这个是activity得到的在图库选择的时候的数据，可以删除image的list

}
