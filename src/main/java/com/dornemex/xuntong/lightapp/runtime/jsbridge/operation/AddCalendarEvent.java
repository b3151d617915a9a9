/*
 * Turns a JS bridge request into a calendar-event screen. execute copies the title, notes, start
 * and end strings from the request parameters into static fields, then posts addEvent. addEvent
 * reads those fields, parses both dates and opens SetCalendarActivity with a TagMark describing
 * the event. Because the fields are static, every instance shares them, and addEvent sees whatever
 * values the latest execute call stored. If either date fails to parse, no screen opens.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.os.Bundle;

import com.melvenix.android.domain.MediaInfo;
import com.melvenix.android.domain.TagMark;
import com.melvenix.android.ui.activity.SetCalendarActivity;
import com.melvenix.android.util.IntentHelper;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.galvonex.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCalendarEvent extends BaseOperation {

    /**
     * Static, so shared by all AddCalendarEvent instances; each execute resets it to "" before
     * reading the parameters.
     */
    public static  String title = "";
    public static String notes = "";
    public static String startDate = "";
    public static String endDate = "";


    public AddCalendarEvent(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {

        // Marks the callback to be kept; nothing in this class dispatches a response.
        response.setKeepCallback(true);
        JSONObject params = request.getParams();
        Logger.info("hybrid", "addCalendarEvent:" + params);
        // Clearing first means a key missing from this request leaves "" rather than a value from
        // an earlier call. An empty date then fails to parse in addEvent and stops it.
        title = notes = startDate = endDate = "";

        try {
            if (params != null && params.has("title")) {
                title = params.getString("title");
            }
            if (params != null && params.has("notes")) {
                notes = params.getString("notes");
            }
            if (params != null && params.has("startDate")) {
                startDate = params.getString("startDate");
            }
            // The end date is read from the "end" key, not "endDate".
            if (params != null && params.has("end")) {
                endDate = params.getString("end");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // addEvent runs later through post and reads the static fields as they are at that time.
        post(new Runnable() {

            @Override
            public void run() {
                addEvent();
            }
        });
    }

    private void addEvent() {

        TagMark markInfo = new TagMark();
        markInfo.title = title;
        markInfo.titleDesc = notes;
        markInfo.media = new MediaInfo();

        // The start must match the full date-and-time pattern. A date-only value such as
        // "yyyy-MM-dd" throws ParseException, and the method returns without opening anything.
        SimpleDateFormat startSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            markInfo.createTime = ( startSdf.parse (startDate).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        // The end uses the date-only pattern. parse reads from the beginning of the text, so any
        // trailing time is ignored and the end falls at midnight in the default time zone.
        SimpleDateFormat endSdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            markInfo.updateTime = ( endSdf.parse (endDate).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }

        markInfo.media.type = 1;
        markInfo.media.text = markInfo.title;
        markInfo.media.description = markInfo.titleDesc;

        Bundle bundle = new Bundle();
        // putSerializable requires TagMark to be Serializable, since it travels in the Bundle.
        bundle.putSerializable("bundle_key_markinfo", markInfo);
        IntentHelper.startActivityWithExtras(mActivity, SetCalendarActivity.class, bundle);
    }

}
