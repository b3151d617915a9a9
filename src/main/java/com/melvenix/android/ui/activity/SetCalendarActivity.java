/*
 * Lets the user attach a calendar reminder to the TagMark passed in the launching Intent. onCreate
 * reads the mark and binds the views. onResume checks for a calendar account and shows either the
 * time rows or a permission notice. A preset row works out a start time through CalendarHelper and
 * inserts a one-hour event directly. The custom row first registers calendarObserver on the
 * calendar events URI, then opens the system editor with request code 10, so an event saved there
 * gets bound to the mark. The observer is unregistered when that request returns or in onDestroy.
 */
package com.melvenix.android.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.TagMark;
import com.melvenix.android.remote.PermissionHolder;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.CalendarHelper;
import com.melvenix.android.util.DateFormats;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view2.SettingItemView;
import com.galvonex.imsdk.push.PushLogger;

import java.util.Calendar;

public class SetCalendarActivity extends SwipeBackActivity implements View.OnClickListener {
    private TagMark markInfo = null;
    private Calendar calendar = null;
    private SettingItemView setAfterItem;
    private SettingItemView setTomorrowItem;
    private SettingItemView setNextWeekItem;
    private SettingItemView setUserDefinedItem;

    /**
     * The most recent start and end times computed by a preset click in onClick, each overwritten
     * on every click.
     */
    private long startTime;
    private long endTime;
    private ContentResolver contentResolver;
    private TextView openPermissionText;
    private View permissionView;
    /**
     * Built with no Handler, so onChange runs on the thread that delivers the notification rather
     * than being posted to the main thread.
     */
    ContentObserver calendarObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // 日历提醒事项改变后会执行此处的代码
            PushLogger.logMessage("onChange: " + selfChange + ", " + uri.toString());
            // matches() reads the base content URI string as a regular expression that must cover
            // the whole notified URI. So only a notification for that exact base URI causes
            // binding, not one for a single event path beneath it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    && uri.toString().matches(CalendarContract.CONTENT_URI.toString())) {
                // Links the newest event in the calendar to markInfo, so an event created in the
                // external editor gets attached to this mark.
                CalendarHelper.bindLatestCalendarEvent(SetCalendarActivity.this, markInfo);
            }
            super.onChange(selfChange, uri);
        }

    };

    /**
     * finish() only schedules the close, and onCreate keeps running after this method returns.
     * Code after it can therefore still run with markInfo null when the extra was missing.
     */
    private void readMarkInfo(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        markInfo = (TagMark) intent.getSerializableExtra("bundle_key_markinfo");
        if (markInfo == null) {
            finish();
            return;
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.title_set_calendar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the one onClick passes to openCalendarEditor. Once the editor comes
        // back, with any result code, observation stops and any exception from unregistering is
        // ignored.
        if (requestCode == 10) {
            try {
                contentResolver.unregisterContentObserver(calendarObserver);
            } catch (Exception e) {

            }
        }

    }

    @Override
    public void onClick(View v) {
        // When the calendar provider is unsupported, every click is ignored, including the
        // permission link.
        if (!CalendarHelper.supportsCalendarProvider(this)) {
            return; //do nothing
        }
        switch (v.getId()) {
        case R.id.set_calendar_after:
            TrackUtils.reportWithLabel("mark_set_alarm", "today");
            // Each preset follows the same steps: report the choice, compute the start from the
            // current time, add one hour for the end, and insert the event for markInfo.
            startTime = CalendarHelper.nextHalfHourSlot(Calendar.getInstance());
            endTime = CalendarHelper.addOneHour(startTime);
            CalendarHelper.addEventToCalendar(this, startTime, endTime, markInfo);
            break;

        case R.id.set_calendar_tomorrow:
            TrackUtils.reportWithLabel("mark_set_alarm", "tomorrow");
            startTime = CalendarHelper.nextDayEightAm(Calendar.getInstance());
            endTime = CalendarHelper.addOneHour(startTime);
            CalendarHelper.addEventToCalendar(this, startTime, endTime, markInfo);
            break;

        case R.id.set_calendar_nextweek:
            TrackUtils.reportWithLabel("mark_set_alarm", "next_monday");
            startTime = CalendarHelper.nextMondayEightAm(Calendar.getInstance());
            endTime = CalendarHelper.addOneHour(startTime);
            CalendarHelper.addEventToCalendar(this, startTime, endTime, markInfo);
            break;

        case R.id.set_calendar_userdefined:

            TrackUtils.reportWithLabel("mark_set_alarm", "choose");

            if (markInfo != null) {
                try {
                    // Registered before the editor opens so that the insert made there triggers
                    // onChange. notifyForDescendants is true, so changes under the events URI are
                    // also reported.
                    contentResolver.registerContentObserver(Uri.parse("content://com.android.calendar/events"), true, calendarObserver);
                } catch (Exception e) {

                }
                CalendarHelper.openCalendarEditor(this, markInfo.changeToCalendarModel(), 10);
            }
            break;
        case R.id.open_calendar_permission:
            PermissionHolder.getInstance().selectMode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_calendar);
        initTitleBar(this);
        readMarkInfo(getIntent());
        contentResolver = getContentResolver();
        setAfterItem = (SettingItemView) findViewById(R.id.set_calendar_after);
        setTomorrowItem = (SettingItemView) findViewById(R.id.set_calendar_tomorrow);
        setNextWeekItem = (SettingItemView) findViewById(R.id.set_calendar_nextweek);
        setUserDefinedItem = (SettingItemView) findViewById(R.id.set_calendar_userdefined);
        permissionView = findViewById(R.id.set_calendar_permission);
        openPermissionText = (TextView) findViewById(R.id.open_calendar_permission);
        openPermissionText.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            contentResolver.unregisterContentObserver(calendarObserver);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so returning from a permission screen shows the time rows as
        // soon as an account exists. Click listeners on the rows are attached only in this branch.
        if (CalendarHelper.hasCalendarAccount(this)) {
            permissionView.setVisibility(View.GONE);
            openPermissionText.setVisibility(View.GONE);
            setAfterItem.setVisibility(View.VISIBLE);
            setUserDefinedItem.setVisibility(View.VISIBLE);

            setAfterItem.setOnClickListener(this);
            setTomorrowItem.setOnClickListener(this);
            setNextWeekItem.setOnClickListener(this);
            setUserDefinedItem.setOnClickListener(this);
            calendar = Calendar.getInstance();
            setAfterItem.setIcon(R.drawable.mark_tip_today);
            setAfterItem.setArrowStatus(View.GONE);
            setAfterItem.setDownLineStatus(View.VISIBLE);
            // Before the evening cutoff, the key is the plain label and the value is the time.
            // After it, both are wrapped in the calendar_today format. The shown time comes from
            // the calendar taken at resume, while a click recomputes it from the current time, so
            // the two can differ.
            boolean beforeCutoff = CalendarHelper.isBeforeEveningCutoff(calendar);
            String keyText = beforeCutoff ? getString(R.string.calendar_after) : getString(R.string.calendar_today, getString(R.string.calendar_after));
            setAfterItem.setKey(keyText);
            String displayTime = DateFormats.formatTime(DateFormats.formatMillis(CalendarHelper.nextHalfHourSlot(calendar)));
            String valueText = beforeCutoff ? displayTime : getString(R.string.calendar_today, " " + displayTime);
            setAfterItem.setValue(valueText);

            setAfterItem.setDownLineStatus(View.VISIBLE);
            setUserDefinedItem.setIcon(R.drawable.mark_tip_select);
            setUserDefinedItem.setArrowStatus(View.VISIBLE);
            setUserDefinedItem.setDownLineStatus(View.GONE);
            setUserDefinedItem.setKey(getString(R.string.calendar_userdefined));
            setUserDefinedItem.setValueStatus(View.GONE);
        } else {
            permissionView.setVisibility(View.VISIBLE);
            // The link to open the permission is shown only when PermissionHolder reports
            // hasAccess206. Otherwise the user sees just the notice.
            if (PermissionHolder.getInstance().hasAccess206()) {
                openPermissionText.setVisibility(View.VISIBLE);
            }
            setAfterItem.setVisibility(View.GONE);
            setUserDefinedItem.setVisibility(View.GONE);
        }
    }
}
