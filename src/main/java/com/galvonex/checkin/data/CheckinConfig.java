/*
 * Gathers int constants for location-matching preferences, sign-in and sign-out actions, tip
 * kinds, check-in types and request codes. The groups reuse the same small numbers; for example 0
 * is CHECKIN_LOCATION, CHECKIN_TIP_HIDE and CHECKIN_TYPE_EMPTY. A value therefore only means
 * something next to the group it was taken from.
 */
package com.galvonex.checkin.data;

public class CheckinConfig {

    //打卡获取当前位置
    public static final int CHECKIN_LOCATION = 0;
    //打卡匹配偏好GPS
    public static final int CHECKIN_MATCHPREFER_GPS = 1;
    //打卡匹配偏好WIFI
    public static final int CHECKIN_MATCHPREFER_WIFI = 2;

    //上班
    public static final int CHECKIN_SIGNIN = 1;
    //签到打卡拍照
    public static final int CHECKIN_SIGNIN_PIC = 2;
    //下班
    public static final int CHECKIN_SIGNOUT = 3;
    //外勤打卡拍照
    public static final int CHECKIN_SIGNOUT_PIC = 4;
    //无网打卡拍照
    public static final int CHECKIN_NOTNET_PIC = 5;

    //当前无网络
    public static final int CHECKIN_TIP_NONETWORK = 1;
    //当前无匹配的wifi
    public static final int CHECKIN_TIP_NOWIFI = 2;
    //识别到非正确的打卡wifi
    public static final int CHECKIN_TIP_NO_CORRECT_WIFI = 4;
    /**
     * Takes 3, the number the tips above skip, so the tip codes fill 0 to 6 with none repeated.
     */
    public static final int CHECKIN_TIP_NO_CORRECT_WIFI_LIST = 3;
    //未识别到位置信息
    public static final int CHECKIN_TIP_NO_LOCATION = 5;
    //无gps
    public static final int CHECKIN_TIP_NO_GPS = 6;
    //不提示
    public static final int CHECKIN_TIP_HIDE = 0;

    //不需要拍照打卡
    public static final int CHECKIN_TYPE_EMPTY = 0;
    //内勤打卡
    public static final int CHECKIN_TYPE_INNER = 1;
    //外勤打卡
    public static final int CHECKIN_TYPE_OUTER = 2;
    //内勤打卡拍照
    public static final int CHECKIN_TYPE_INNER_PHOTO = 3;
    //外勤打卡拍照
    public static final int CHECKIN_TYPE_OUTER_PHOTO = 4;
    //离线内勤打卡拍照
    public static final int CHECKIN_TYPE_OFFLINE_INNER_PHOTO = 5;
    //离线外勤打卡拍照
    public static final int CHECKIN_TYPE_OFFLINE_OUTER_PHOTO = 6;

    /**
     * The REQ_ codes in this class all differ from each other: 30 to 33, 50 to 52, 60 to 66 and
     * 100. A new one must avoid these numbers to stay distinguishable.
     */
    public static final int REQ_INNER_CODE_CAMERA = 50;
    public static final int REQ_OUTER_CANT_LOCATION_CODE_CAMERA = 51;
    public static final int REQ_PHOTO_CODE_CAMERA = 52;
    //拍照打卡
    public static final int REQ_CODE_SIGNINNER_TAKEPHOTO = 32;
    public static final int REQ_CODE_SIGNPHOTO_TAKEPHOTO = 33;


    //拍照打卡
    public static final int REQ_CODE_SIGNPHOTO_PHOTO_FILTER = 63;
    public static final int REQ_CODE_SIGNINNER_PHOTO_FILTER = 65;
    public static final int REQ_CODE_SIGNOUT_CANT_LOCATION_PHOTO_FILTER = 61;


    //拍照打卡
    public static final int REQ_CODE_SIGNPHOTO_PHOTO_SIGN_PICTURE = 64;
    /**
     * Each sign-picture code is one above the filter code of the same case: 63 to 64, 65 to 66, 61
     * to 62.
     */
    public static final int REQ_CODE_SIGNINNER_PHOTO_SIGN_PICTURE = 66;
    public static final int REQ_CODE_SIGNOUT_CANT_LOCATION_PHOTO_SIGN_PICTURE = 62;

    //外勤打卡
    public static final int REQ_CODE_SIGNOUTER_LOCATION = 30;
    public static final int REQ_CODE_SIGNOUTER_CANT_LOCATION_TAKEPHOTO = 31;
    public static final int REQ_CODE_SIGNOUT_ADD_REMARK = 60;
    //打卡位置
    public static final int REQ_CODE_LOCATION = 100;
}
