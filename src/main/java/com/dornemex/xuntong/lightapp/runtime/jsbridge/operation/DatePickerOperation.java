/*
 * Opens a date-and-time picker for a web page and returns the chosen value through a callback that
 * stays open. It reads the initial value, title, offset and minute step from the request, using a
 * default for each one that is missing. Through `post` it then builds and styles the picker and
 * shows it starting at the parsed date or at the current time. A selection answers with one
 * "dateTime" string, and a dismissal with no selection answers with a failure.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.galvonex.ui.view.cn.qqtheme.framework.picker.IosStyleDateTimePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DatePickerOperation extends BaseOperation {

	/**
	 * Starts true and is cleared by the selection listener, so the dismiss listener reports
	 * failure only when the dialog closes without a choice.
	 */
	private boolean pickerResultSent = true;

	public DatePickerOperation(Activity activity, Object... params) {
		super(activity, params);
	}

	@Override
	public void execute(JsRequest jsRequest, final JsResponse response) throws Exception {

		// The response is delivered later from the dialog listeners, after execute has returned,
		// so the callback must stay open.
		response.setKeepCallback(true);

		int yearRangeStart,yearRangeEnd;
		yearRangeStart = jsRequest.getParams() != null ? jsRequest.getParams()
				.optInt("yearRangeStart", Calendar.getInstance().get(Calendar.YEAR))
				: Calendar.getInstance().get(Calendar.YEAR);
		yearRangeEnd = jsRequest.getParams() != null ? jsRequest.getParams()
				.optInt("yearRangeEnd", Calendar.getInstance().get(Calendar.YEAR) + 1)
				: Calendar.getInstance().get(Calendar.YEAR) + 1;
		// optString with no fallback yields an empty string when the key is missing, and an empty
		// value makes the picker start at the current time.
		final String selectedDateTime = jsRequest.getParams() != null ? jsRequest.getParams()
				.optString("select") : "";
		final String title = jsRequest.getParams() != null ? jsRequest.getParams()
				.optString("title", "") : "";
		// Defaults to 1 when absent and is passed unchanged to setOffset before the picker is
		// shown.
		final int offSet = jsRequest.getParams() != null ? jsRequest.getParams()
				.optInt("offset", 1) : 1;
		//分钟步长，即分钟多少分钟一跳
		final int minuteStep = jsRequest.getParams() != null ? jsRequest.getParams()
				.optInt("minuteStep", 5) : 5;
		post(new Runnable() {

			@Override
			public void run() {
				//当前年份
				int curYear = Calendar.getInstance().get(Calendar.YEAR);
				//当前月份
				int curMonth = Calendar.getInstance().get(Calendar.MONTH);
				//当前天
				int curDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				//当前小时
				int curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				//当前分钟
				int curMinute = Calendar.getInstance().get(Calendar.MINUTE);
				//默认时间
				if (!TextUtils.isEmpty(selectedDateTime)){
					//格式化时间
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					//初始化日历
					Calendar calendar = Calendar.getInstance();
					//记录之前时间
					Date oldTime = calendar.getTime();
					// If parsing fails, for example for a value with seconds or slashes, the
					// current-time fields set above stay in use and only a stack trace is logged.
					// The finally block restores the calendar's original time in both cases.
					try {
						//根据传入的时间设置默认值
						calendar.setTime(dateFormat.parse(selectedDateTime));
						curYear = calendar.get(Calendar.YEAR);
						// Calendar.MONTH is zero-based, so a month field of 03 yields 2, and the
						// picker receives it in that form.
						curMonth = calendar.get(Calendar.MONTH);
						curDay = calendar.get(Calendar.DAY_OF_MONTH);
						curHour = calendar.get(Calendar.HOUR_OF_DAY);
						curMinute = calendar.get(Calendar.MINUTE);
					} catch (ParseException e) {
						e.printStackTrace();
					} finally{
						//设置回旧的时间，避免影响其他逻辑
						calendar.setTime(oldTime);
					}
				}
				IosStyleDateTimePicker picker = new IosStyleDateTimePicker(mActivity, 1);
				picker.setTextColor(mActivity.getResources().getColor(R.color.fc5));
				picker.setLineColor(mActivity.getResources()
						.getColor(R.color.dividing_line));
				picker.setTopTextColor(mActivity.getResources().getColor(R.color.fc5));
				picker.setTopBackgroundColor(mActivity.getResources().getColor(R.color.date_time_picker_top_bg));
				picker.setSelectedDate(curYear, curMonth, curDay, curHour, curMinute);
				picker.setMinuteStep(minuteStep);
				picker.setListener(new IosStyleDateTimePicker.DateTimeListener() {
					@Override
					public void onDateTimeSelected(String year, String month,
							String day, String hour, String minute) {
						// Cleared before the reply so that the dismissal following a selection
						// does not also send a failure.
						pickerResultSent = false;
						JSONObject json = new JSONObject();
						try {
							// The five strings are joined as "year-month-day hour:minute" exactly
							// as the picker supplies them, with no reformatting here.
							json.put("dateTime", String.format("%s-%s-%s %s:%s", year, month, day, hour, minute));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						response.succeed(json);
					}
				});
				picker.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (pickerResultSent) {
							// Reached only when no selection happened during this picker's
							// lifetime.
							response.onFail(SystemUtils.getString2(R.string.js_bridge_1));
						}
					}
				});
				picker.setOffset(offSet);
				picker.setTitleText(title);
				picker.show();
			}
		});
	}
}
