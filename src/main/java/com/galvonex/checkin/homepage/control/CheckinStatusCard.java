/*
 * Drives the round check-in status card. Each StatusInfo subclass fixes a title string and a
 * numeric type in its constructor, and a Builder copies those values into a card. bind looks up
 * the title, time and icon views inside the given layout, shows the stored title and time, starts
 * the time view counting from the current time of day, and sets a blue background with the GPS
 * icon. update later swaps the title, time, background and icon for a new StatusInfo and writes to
 * the views bind found, so bind has to come first.
 */
package com.galvonex.checkin.homepage.control;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.view2.TimerTextView;

import java.util.Calendar;

/**
 * 签到状态卡片
 *
 */

public class CheckinStatusCard {

    private String mTime = "";
    private String mTitle = "";
    private int mType = 3;
    private Context mContext = null;

    /**
     * Filled in by bind and null until then; update writes to them without a check.
     */
    private TextView titleView = null;
    private TimerTextView timeView = null;
    private ImageView iconView = null;
    private RelativeLayout cardLayout = null;

    /**
     * The no-argument form keeps the defaults of empty strings and type 3.
     */
    public final static class Builder {
        private String time = "";
        private String title = "";
        private int type = 3;
        private Context context = null;

        public Builder() {

        }

        /**
         * Copies title, time and type but no context, so withContext is the only way to give the
         * card one.
         */
        public Builder(StatusInfo statusInfo) {
            this.time = statusInfo.time;
            this.title = statusInfo.title;
            this.type = statusInfo.type;
        }

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public CheckinStatusCard build() {
            return new CheckinStatusCard(this);
        }
    }

    /**
     * update reads these fields directly. An empty time means "keep the time text already on
     * screen".
     */
    public static class StatusInfo {
        private String time = "";
        private String title = "";
        private int type = 3;

        public void setTime(String time) {
            this.time = time;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type){
            this.type = type;
        }
    }

    /**
     * Type 3 with the location title, and the only subclass that presets a time (09:00). A null
     * context leaves the title empty.
     */
    public final static class LocationStatus extends StatusInfo {

        public LocationStatus(Context context) {
            applyTitle(context);
            applyType();
            applyDefaultTime();
        }

        private void applyTitle(Context context) {
            if (context != null) {
                super.setTitle(context.getResources().getString(R.string.checkin_homepage_location));
            }
        }

        private void applyType(){
            super.setType(3);
        }

        public void applyDefaultTime() {
            super.setTime("09:00");
        }
    }

    /**
     * Type 1 with the inner title. The time stays empty unless setTime is called, so update keeps
     * the current time text.
     */
    public final static class InnerStatus extends StatusInfo {

        public InnerStatus(Context context) {
            applyTitle(context);
            applyDefaultType();
        }

        @Override
        public void setTime(String time) {
            super.setTime(time);
        }

        private void applyTitle(Context context) {
            if (context != null) {
                super.setTitle(context.getResources().getString(R.string.checkin_homepage_inner));
            }
        }

        private void applyDefaultType() {
            super.setType(1);
        }
    }

    /**
     * Same title as InnerStatus but type 5, which update turns into the WiFi icon on the blue
     * background.
     */
    public final static class InnerWifiStatus extends StatusInfo {

        public InnerWifiStatus(Context context) {
            applyTitle(context);
            applyDefaultType();
        }

        @Override
        public void setTime(String time) {
            super.setTime(time);
        }

        private void applyTitle(Context context) {
            if (context != null) {
                super.setTitle(context.getResources().getString(R.string.checkin_homepage_inner));
            }
        }

        private void applyDefaultType() {
            super.setType(5);
        }
    }

    /**
     * Type 4, drawn by update with the photo icon on the blue background.
     */
    public final static class NoNetworkStatus extends StatusInfo {

        public NoNetworkStatus(Context context) {
            applyTitle(context);
            applyType();
        }

        @Override
        public void setTime(String time) {
            super.setTime(time);
        }

        private void applyTitle(Context context) {
            if (context != null) {
                super.setTitle(context.getResources().getString(R.string.checkin_homepage_notnetwork));
            }
        }

        private void applyType() {
            super.setType(4);
        }
    }

    /**
     * Type 2, the only type that updateBackground paints green; its icon is the GPS one.
     */
    public final static class OuterStatus extends StatusInfo {

        public OuterStatus(Context context) {
            applyTitle(context);
            applyType();
        }

        @Override
        public void setTime(String time) {
            super.setTime(time);
        }

        private void applyTitle(Context context) {
            if (context != null) {
                super.setTitle(context.getResources().getString(R.string.checkin_homepage_outer));
            }
        }

        private void applyType() {
            super.setType(2);
        }
    }

    ;

    public CheckinStatusCard(Builder builder) {
        this.mTime = builder.time;
        this.mTitle = builder.title;
        this.mType = builder.type;
        this.mContext = builder.context;
    }

    /**
     * Types 1, 2 and 3 and any unknown value get the GPS image, 4 gets the photo image, and 5 gets
     * the WiFi image.
     */
    private void updateIcon(int type) {
        switch (type) {
            case 1:
            case 2:
            case 3:
                iconView.setImageResource(R.drawable.checkin_btn_gps);
                break;
            case 4:
                iconView.setImageResource(R.drawable.checkin_btn_photo);
                break;

            case 5:
                iconView.setImageResource(R.drawable.checkin_btn_wifi);
                break;

            default:
                iconView.setImageResource(R.drawable.checkin_btn_gps);
                break;
        }
    }

    /**
     * Every type except 2 gets the blue circle; 2 gets the green one.
     */
    private void updateBackground(int type) {
        switch (type) {
            case 1:
            case 3:
            case 4:
            case 5:
                cardLayout.setBackgroundResource(R.drawable.checkin_homepage_btn_circle_blue_select);
                break;

            case 2:
                cardLayout.setBackgroundResource(R.drawable.checkin_homepage_btn_circle_green_select);
                break;

            default:
                cardLayout.setBackgroundResource(R.drawable.checkin_homepage_btn_circle_blue_select);
                break;
        }
    }

    /**
     * A null layout is ignored and leaves the view fields null. The card starts blue with the GPS
     * icon whatever the builder's type, until update applies one.
     */
    public void bind(RelativeLayout relativeLayout) {
        if (null != relativeLayout) {
            this.cardLayout = relativeLayout;
            this.iconView = (ImageView) relativeLayout.findViewById(R.id.iv_checkin_state);
            this.titleView = (TextView) relativeLayout.findViewById(R.id.tv_checkin_state);
            this.timeView = (TimerTextView) relativeLayout.findViewById(R.id.tv_checkin_time);
            this.titleView.setText(mTitle);
            // An empty time leaves whatever text the layout already holds.
            if (!TextUtils.isEmpty(mTime)) {
                this.timeView.setText(mTime);
            }

            // The count-up clock gets the seconds elapsed since midnight, with both format strings
            // set to HH:mm. For example, at 09:30:15 it receives 9*3600 + 30*60 + 15 = 34215.
            timeView.setFormatStr("HH:mm", "HH:mm");
            timeView.startCountUpClock(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 3600
                    + Calendar.getInstance().get(Calendar.MINUTE) * 60
                    + Calendar.getInstance().get(Calendar.SECOND));
            this.cardLayout.setBackgroundResource(R.drawable.checkin_homepage_btn_circle_blue_select);
            this.iconView.setImageResource(R.drawable.checkin_btn_gps);
        }
    }

    /**
     * The title is always replaced, the time only when the new one is not empty. Background and
     * then icon follow the type; for example, InnerWifiStatus (type 5) gives blue with the WiFi
     * icon.
     */
    public void update(CheckinStatusCard.StatusInfo statusInfo) {
        this.titleView.setText(statusInfo.title);
        if (!TextUtils.isEmpty(statusInfo.time)) {
            timeView.setText(statusInfo.time);
        }

        this.updateBackground(statusInfo.type);
        this.updateIcon(statusInfo.type);
    }
}
