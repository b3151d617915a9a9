/*
 * Reads the page type from the intent and builds the option lists for the two settings pages, each
 * marked with the currently stored choice and sorted with ConfigComparator. parseDisturbType
 * reports the type to the presenter, and for a nonzero type asks it to load configs, which calls
 * back into getConfigs.
 */
package com.galvonex.ui.activity.focuspush.detail;

import android.content.Intent;
import android.text.TextUtils;

import com.galvonex.ui.activity.focuspush.FocusPushUtils;
import com.galvonex.ui.activity.focuspush.comparator.ConfigComparator;
import com.galvonex.ui.activity.focuspush.data.BaseConfigInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FocusPushDetailModel {
    private FocusPushDetailContract.Presenter presenter;

    public FocusPushDetailModel(FocusPushDetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private List<BaseConfigInfo> buildWorkdayConfigs() {
        List<BaseConfigInfo> list = new ArrayList<>();
        String workStr = FocusPushUtils.firstSegment(FocusPushUtils.getStatusPair());
        for (int i = 0; i < 7; i++) {
            int day = i + 1;
            String title = FocusPushUtils.weekdayName(day);
            int rank = FocusPushUtils.normalizeWeekday(day);
            BaseConfigInfo bean = new BaseConfigInfo(title, day);
            bean.setRank(rank);
            // With nothing stored, days 1 to 5 are preselected; otherwise a day is selected when
            // its digit appears anywhere in the stored string, e.g. "1,3,5" selects days 1, 3 and
            // 5.
            boolean choosed = TextUtils.isEmpty(workStr) ? i < 5 : workStr.contains(String.valueOf(day));
            bean.setSelected(choosed);
            list.add(bean);
        }
        Collections.sort(list, new ConfigComparator());
        return list;
    }


    private List<BaseConfigInfo> buildMeetingDurationConfigs() {
        List<BaseConfigInfo> list = new ArrayList<>();
        // The stored value must be a decimal integer string or parseInt throws; e.g. "2"
        // preselects the second option, and a value outside 1 to 3 selects none.
        int def = Integer.parseInt(FocusPushUtils.getMeetingDurationValue());
        for (int i = 0; i < 3; i++) {
            int index = i + 1;
            String title = FocusPushUtils.getDurationTip(String.valueOf(index));
            BaseConfigInfo bean = new BaseConfigInfo(title, index);
            bean.setRank(i);
            bean.setSelected(index == def);
            list.add(bean);
        }
        Collections.sort(list, new ConfigComparator());
        return list;
    }

    public int parseDisturbType(Intent intent) {
        int type = 0;
        // A null intent yields 0 and makes no view calls at all.
        if (intent != null) {
            type = intent.getIntExtra("extra_page_disturb_type", 0);
            presenter.onTypeChanged(type);
            if (type != 0) {
                //生成"选择工作日"、"会议时长"页面的数据
                presenter.loadConfigList(type);
            }
        }
        return type;
    }

    public List<BaseConfigInfo> getConfigs(int type) {
        // Any type other than 1 yields meeting durations.
        return type == 1 ? buildWorkdayConfigs() : buildMeetingDurationConfigs();
    }
}
