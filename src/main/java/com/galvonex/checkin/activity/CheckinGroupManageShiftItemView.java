/*
 * Renders one sign group as a list row with an underlined open-in-web link. bind copies the
 * group's name, a numbered title, its check-in point names and a department/user summary into
 * views found once in the constructor, and keeps the group. setOnItemClickListener attaches the
 * link's click handler, which passes the group from the latest bind.
 */
package com.galvonex.checkin.activity;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.AttrRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.checkin.domain.CheckinGroupUser;
import com.galvonex.checkin.domain.SignDepartmentInfo;
import com.galvonex.checkin.domain.SignGroupInfo;
import com.galvonex.checkin.domain.SignPointInfo;

import java.util.Iterator;
import java.util.List;

public class CheckinGroupManageShiftItemView extends FrameLayout {

    private TextView titleView;
    private TextView groupNameView;
    private TextView singleDeptsOrUsersView;
    private LinearLayout deptsAndUsersLayout;
    private TextView deptNumView;
    private TextView userNumView;
    private TextView checkinPointNameView;
    private TextView openInWebLinkView;

    /**
     * Set by bind and read when the link is tapped; null until the first bind.
     */
    private SignGroupInfo groupInfo;

    private ShiftItemClickListener itemClickListener;

    public CheckinGroupManageShiftItemView(@NonNull Context context) {
        this(context, null);
    }

    public CheckinGroupManageShiftItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckinGroupManageShiftItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.checkin_group_manage_item_shift, this);
        titleView = findViewById(R.id.tv_title);
        groupNameView = findViewById(R.id.tv_group_name);
        singleDeptsOrUsersView = findViewById(R.id.tv_single_depts_or_users);
        deptsAndUsersLayout = findViewById(R.id.layout_depts_and_users);
        deptNumView = findViewById(R.id.tv_dept_num);
        userNumView = findViewById(R.id.tv_user_num);
        checkinPointNameView = findViewById(R.id.tv_checkin_point_name);
        openInWebLinkView = findViewById(R.id.tv_open_in_web_link);

        // Draws the link text underlined by setting the underline flag on its paint.
        openInWebLinkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Builds a plain-comma list from each point's alias, or pointName when the alias is empty;
     * points "A" and "B" give "A,B". An empty list gives an empty string because no trailing comma
     * is left to remove.
     */
    private String buildPointNames(List<SignPointInfo> points) {
        StringBuilder names = new StringBuilder();

        for(SignPointInfo info : points) {
            if(!StringUtils2.isEmpty(info.alias))
                names.append(info.alias);
            else
                names.append(info.pointName);

            names.append(",");
        }

        if(names.length() > 0)
            names.deleteCharAt(names.length() - 1);

        return names.toString();
    }

    private void updateDeptAndUserInfo(SignGroupInfo info) {
        List<SignDepartmentInfo> deptList = info.getSignDeptList();
        List<CheckinGroupUser> userList = info.getUsers();

        // Hiding both first means only the area picked below stays visible when the row is bound
        // again.
        singleDeptsOrUsersView.setVisibility(GONE);
        deptsAndUsersLayout.setVisibility(GONE);

        // Falls to a single line whenever either list is null or empty. Departments are named if
        // present, else users, else a fixed empty message; departments [Sales] with no users gives
        // the department prefix followed by Sales.
        if((deptList == null || deptList.isEmpty()) || (userList == null || userList.isEmpty())) {
            singleDeptsOrUsersView.setVisibility(VISIBLE);

            if(deptList != null && !deptList.isEmpty()) {
                StringBuilder depts = new StringBuilder(CursorUtils.getString(R.string.checkin_group_manage_item_depts_prefx));

                Iterator<SignDepartmentInfo> iterator = deptList.iterator();
                depts.append(iterator.next().departmentName);

                while (iterator.hasNext()) {
                    depts.append("，").append(iterator.next().departmentName);
                }

                singleDeptsOrUsersView.setText(depts.toString());
            }
            else if(userList != null && !userList.isEmpty()) {
                StringBuilder users = new StringBuilder(CursorUtils.getString(R.string.checkin_group_manage_item_users_prefx));

                Iterator<CheckinGroupUser> iterator = userList.iterator();
                // The first user is appended before the loop so the full-width comma appears only
                // between names; the non-empty check above makes next() valid.
                users.append(iterator.next().getName());

                while (iterator.hasNext()) {
                    users.append("，").append(iterator.next().getName());
                }

                singleDeptsOrUsersView.setText(users.toString());
            }
            else {
                singleDeptsOrUsersView.setText(R.string.checkin_group_manage_item_dept_and_user_empty);
            }

        }
        else {
            // With entries in both lists only their sizes are shown, e.g. 2 departments and 5
            // users.
            deptsAndUsersLayout.setVisibility(VISIBLE);

            deptNumView.setText(CursorUtils.formatString(R.string.checkin_group_manage_item_dept_num, deptList.size()));
            userNumView.setText(CursorUtils.formatString(R.string.checkin_group_manage_item_user_num, userList.size()));
        }
    }

    /**
     * Stores the group before filling the views, so a tap after this call reports this group;
     * showNum, at least 1, is formatted into the title.
     */
    public void bind(SignGroupInfo groupInfo, @IntRange(from = 1) int showNum) {
        this.groupInfo = groupInfo;

        titleView.setText(getResources().getString(R.string.checkin_group_manage_item_title, showNum));
        groupNameView.setText(groupInfo.getSignGroupName());
        checkinPointNameView.setText(buildPointNames(groupInfo.getSignPointList()));

        updateDeptAndUserInfo(groupInfo);
    }

    public void setOnItemClickListener(ShiftItemClickListener listener) {
        this.itemClickListener = listener;
        if(this.itemClickListener != null) {
            // A new handler is attached on each non-null call; it reads the listener field at
            // click time.
            openInWebLinkView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onOpenInWebClick(groupInfo);
                }
            });
        }
    }


    /**
     * Callback for the link; it receives the group from the most recent bind.
     */
    public interface ShiftItemClickListener {
        void onOpenInWebClick(SignGroupInfo group);
    }
}
