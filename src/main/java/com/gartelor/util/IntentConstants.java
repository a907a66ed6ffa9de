/*
 * Holds the string keys used to put and read intent extras, so the sending and the receiving
 * screen agree on each name.
 */
package com.gartelor.util;

public class IntentConstants {

    /** 显示图片实体集合 */
    public static final String EXTRA_IMAGE_LIST = "image_list";
    /** 相册名称 */
    public static final String EXTRA_BUCKET_NAME = "buck_name";
    /** 能够添加图片的数量 */
    public static final String EXTRA_CAN_ADD_IMAGE_SIZE = "can_add_image_size";
    /** 用户晒图 */
    public static final String EXTRA_USER_REVIEWS = "user_reviews";
    /** 商家回复 */
    public static final String EXTRA_SHOP_REVIEWS = "shop_reviews";
    /** 浏览图片下标 */
    public static final String EXTRA_CURRENT_IMG_POSITION = "current_img_position";
}
