/*
 * Shows an iOS-style picker with one wheel listing every day of the current year, plus hour and
 * minute wheels. It reports the pick as year, month, day, hour and minute strings. setSelectedDate
 * seeds the shared selection fields and must run before createView, which reads the minute as a
 * number; the wheel callbacks then overwrite those fields. Day items are text in a month-day
 * format from resources, with the current day shown as the "today" string, and confirm parses that
 * text back to a month and day in the current year.
 */
package com.galvonex.ui.view.cn.qqtheme.framework.picker;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.SystemUtils;
import com.galvonex.ui.view.cn.qqtheme.framework.util.DateUtil;
import com.galvonex.ui.view.cn.qqtheme.framework.widget.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds its content from an inflated layout. Mode 2 switches the hour wheel to 12 items.
 */
public class IosStyleDateTimePicker extends BasePicker{

    //date值
    private String selectedHour = "";
    /**
     * Starts empty, but createView parses it with Integer.valueOf, so it must hold a number by
     * then; setSelectedDate ensures that.
     */
    private String selectedMinute = "";
    /**
     * Text of the chosen day-wheel item. An empty string and the today string both mean the
     * current date in getMonthText and getDayText.
     */
    private String selectedDate = "";
    /**
     * Year, zero-based month and day, used only to pick the initial day-wheel item through
     * formatDate.
     */
    private int selectedYear = Calendar.getInstance().get(Calendar.YEAR);
    private int selectedMonth = Calendar.getInstance().get(Calendar.MONTH);
    private int selectedDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    /**
     * Built from a string resource in the constructor. It formats the day items and, with a year
     * prefixed, parses them back.
     */
    private SimpleDateFormat dateFormat;
    private OnPickListener listener;

    //分钟间隔
    private int minuteStep = 1;
    private int mode;

    /**
     * Mode 2 gives a 12-hour hour list; other values give 24 hours.
     */
    public IosStyleDateTimePicker(Activity activity, int mode) {
        super(activity);
        this.mode = mode;
        dateFormat = new SimpleDateFormat(activity.getString(R.string.date_formatter_m_d));
    }

    /**
     * Marker type. confirm casts the listener to DateTimeListener, so the listener that is set
     * must implement it.
     */
    public interface OnPickListener{

    }
    public interface DateTimeListener extends OnPickListener{
        void onDateTimeSelected(String year, String month, String day, String hour, String minute);
    }

    public void setListener(OnPickListener listener) {
        this.listener = listener;
    }

    /**
     * Always the current year, since the day wheel only covers this year.
     */
    private String getYearText(){
        return Calendar.getInstance().get(Calendar.YEAR)+"";
    }

    /**
     * Returns the month as an unpadded 1-based number, for example "3" for March. Returns "" if
     * selectedDate cannot be parsed.
     */
    private String getMonthText(){
        //有值，没值
        String month = "";

        if(SystemUtils.getString2(R.string.today).equals(selectedDate)
                || "".equals(selectedDate)){
            month = Calendar.getInstance().get(Calendar.MONTH) + 1 + "";
        } else {
            try {
                // The item text carries no year, so the current year is prepended to both the
                // pattern and the text to make a full date.
                Date date = new SimpleDateFormat("yyyy " + dateFormat.toPattern()).parse(getYearText() + " " + selectedDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                month = (calendar.get(Calendar.MONTH)+1)+"";
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return month;
    }

    private String getDayText(){
        //有值，没值
        String day = "";

        if(SystemUtils.getString2(R.string.today).equals(selectedDate)
                || "".equals(selectedDate)){
            day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)+"";
        } else {
            try {
                Date date = new SimpleDateFormat("yyyy " + dateFormat.toPattern()).parse(getYearText() + " " + selectedDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                day = calendar.get(Calendar.DAY_OF_MONTH)+"";
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return day;
    }
    /**
     * 生成日期map
     * @param startYear 开始年份
     * @param endYear 结束年份（不包含）
     * @return 日期Map
     */
    private Map<String, Date> buildDateMap(int startYear, int endYear){
        // Walks day by day from January 1 of startYear up to, but not including, January 1 of
        // endYear. Both calendars keep the current time of day, so the before test stops the loop
        // exactly at the boundary. The LinkedHashMap keeps the keys in date order for the wheel.
        Calendar today = Calendar.getInstance();
        Calendar startCal = Calendar.getInstance();
        startCal.set(startYear,Calendar.JANUARY, 1);
        Calendar endCal  = Calendar.getInstance();
        endCal.set(endYear,Calendar.JANUARY, 1);
        Map<String, Date> dateMap = new LinkedHashMap<>(366);
        while (startCal.before(endCal)) {
            Date date = startCal.getTime();
            String key;
            // Only the day of the year is compared. If the format gives the same key twice, that
            // key keeps its first position and its date is replaced.
            if(startCal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)){
                key = SystemUtils.getString2(R.string.today);
            } else {
                key = dateFormat.format(date);
            }
            dateMap.put(key, date);
            startCal.add(Calendar.DATE,1);
        }
        return dateMap;
    }

    /**
     * month is zero-based, as Calendar.set expects. Returns the same text that buildDateMap uses
     * as keys, so the wheel can select by it.
     */
    private String formatDate(int year, int month, int day){
        Calendar c = Calendar.getInstance();
        c.set(year,month,day);
        Calendar today = Calendar.getInstance();
        if(c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)){
            return SystemUtils.getString2(R.string.today);
        }
        return dateFormat.format(c.getTime());
    }

    @NonNull
    @Override
    protected View createView() {
        View view = LayoutInflater.from(MelvenixApplication.getContext()).inflate(R.layout.ios_style_date_time_picker, null);
        WheelView wheelDay = (WheelView) view.findViewById(R.id.wv_day);
        wheelDay.setTextSize(16);
        wheelDay.setTextColor(normalTextColor, selectedTextColor);
        wheelDay.setLineVisible(lineVisible);
        wheelDay.setLineColor(lineColor);
        wheelDay.setOffset(offset);

        WheelView wheelHour = (WheelView) view.findViewById(R.id.wv_hour);
        wheelHour.setTextSize(16);
        wheelHour.setTextColor(normalTextColor, selectedTextColor);
        wheelHour.setLineVisible(lineVisible);
        wheelHour.setLineColor(lineColor);
        wheelHour.setOffset(offset);

        WheelView wheelMinute = (WheelView) view.findViewById(R.id.wv_minute);
        wheelMinute.setTextSize(16);
        wheelMinute.setTextColor(normalTextColor,selectedTextColor);
        wheelMinute.setLineVisible(lineVisible);
        wheelMinute.setLineColor(lineColor);
        wheelMinute.setOffset(offset);

        //日
        //今年全年的日期
        int startYear = Calendar.getInstance().get(Calendar.YEAR);
        // A one-year range: January 1 of this year through December 31.
        int endYear = startYear+1;
        Map<String, Date> dateMap = buildDateMap(startYear, endYear);
        List<String> dateList = new ArrayList<>(366);
        dateList.addAll(dateMap.keySet());
        // The initial item is found by its text. The default fields give today's key.
        wheelDay.setItems(dateList, formatDate(selectedYear, selectedMonth, selectedDay));
        wheelDay.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int index, String item) {
                selectedDate = item;
            }
        });

        //时分
        ArrayList<String> hourList = new ArrayList<>();
        // Mode 2 gives 12 items for 1 to 12; otherwise there are 24 items for 0 to 23.
        if(mode == 2){
            for (int i = 1; i <= 12; i++) {
                hourList.add(DateUtil.formatNumber(i));
            }
        } else {
            for (int i = 0; i < 24; i++) {
                hourList.add(DateUtil.formatNumber(i));
            }
        }
        wheelHour.setItems(hourList, selectedHour);
        //按分钟间隔生成两位数的分钟列表
        ArrayList<String> minuteList = new ArrayList<>();
        for (int i = 0; i < 60; i += minuteStep) {
            minuteList.add(DateUtil.formatNumber(i));
        }
        int minuteIndex;
        // For example, with setMinuteStep(15) the list has 4 items for 0, 15, 30 and 45. A
        // selected minute of 40 gives index 40/15 = 2, the item for 30. Values above 60, or an
        // index past the end of the list, pick the first item.
        if(Integer.valueOf(selectedMinute) > 60){
            minuteIndex = 0;
        } else {
            minuteIndex = Integer.valueOf(selectedMinute)/minuteStep;
        }
        wheelMinute.setItems(minuteList, minuteIndex >= minuteList.size() ? 0 : minuteIndex);
        wheelHour.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int index, String item) {
                selectedHour = item;
            }
        });
        wheelMinute.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int index, String item) {
                selectedMinute = item;
            }
        });
        return view;
    }

    @Override
    protected void confirm() {
        // Nothing happens without a listener. The month and day come from parsing selectedDate,
        // not from stored numbers.
        if (listener != null) {
            final String year = getYearText();
            final String month = getMonthText();
            final String day = getDayText();
            ((DateTimeListener) listener)
                    .onDateTimeSelected(year, month, day, selectedHour, selectedMinute);
        }
    }

    /**
     * month is zero-based. The date text follows the same today rule as formatDate. Hour and
     * minute are stored as formatted strings for the wheels.
     */
    public void setSelectedDate(int year,int month,int day,int hour,int minute){
        Calendar c = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        c.set(year,month,day);
        c.getTime();
        if(c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)){
            this.selectedDate = SystemUtils.getString2(R.string.today);
        } else {
            this.selectedDate =  dateFormat.format(c.getTime());
        }
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        selectedHour = DateUtil.formatNumber(hour);
        selectedMinute = DateUtil.formatNumber(minute);
    }

    /**
     * Steps outside 1 to 59 fall back to 1. Call this before createView for it to affect the
     * minute list.
     */
    public void setMinuteStep(int minuteStep){
        if(minuteStep > 0 && minuteStep < 60){
            this.minuteStep = minuteStep;
        } else {
            this.minuteStep = 1;
        }
    }
}
