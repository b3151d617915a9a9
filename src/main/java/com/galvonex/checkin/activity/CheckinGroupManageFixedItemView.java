/*
 * Renders one sign group as a list row with two action icons. bind copies the group's name, a
 * numbered title, its check-in point names and a department/user summary into views found once in
 * the constructor, and keeps the group. setOnItemClickListener hooks the remove and edit icons to
 * one shared handler. That handler tells the listener which icon was tapped and passes the group
 * from the latest bind, so bind should run before the row can be clicked.
 */
package com.galvonex.checkin.activity;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class CheckinGroupManageFixedItemView extends FrameLayout {

    private TextView titleView;
    private TextView groupNameView;
    private TextView singleDeptsOrUsersView;
    private LinearLayout deptsAndUsersLayout;
    private TextView deptNumView;
    private TextView userNumView;
    private TextView checkinPointNameView;
    private ImageView removeButton;
    private ImageView editButton;

    /**
     * Set by bind and read by the click handler when a tap happens, not when the listener is
     * attached; it is null until the first bind.
     */
    private SignGroupInfo groupInfo;

    private FixedItemClickListener itemClickListener;

    public CheckinGroupManageFixedItemView(@NonNull Context context) {
        this(context, null);
    }

    public CheckinGroupManageFixedItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckinGroupManageFixedItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the fixed-item layout as children of this view, which the following lookups
        // then search.
        inflate(context, R.layout.checkin_group_manage_item_fixed, this);
        titleView = findViewById(R.id.tv_title);
        groupNameView = findViewById(R.id.tv_group_name);
        singleDeptsOrUsersView = findViewById(R.id.tv_single_depts_or_users);
        deptsAndUsersLayout = findViewById(R.id.layout_depts_and_users);
        deptNumView = findViewById(R.id.tv_dept_num);
        userNumView = findViewById(R.id.tv_user_num);
        checkinPointNameView = findViewById(R.id.tv_checkin_point_name);
        removeButton = findViewById(R.id.btn_remove);
        editButton = findViewById(R.id.btn_edit);
    }

    /**
     * Joins each point's alias, or its pointName when the alias is empty, with plain commas;
     * aliases "Gate" and "" (point name "Lobby") yield "Gate,Lobby". The list must not be null,
     * since the for-each loop dereferences it.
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

        // Drops the comma left after the last name; an empty list leaves the builder empty and
        // returns an empty string.
        if(names.length() > 0)
            names.deleteCharAt(names.length() - 1);

        return names.toString();
    }

    private void updateDeptAndUserInfo(SignGroupInfo info) {
        List<SignDepartmentInfo> deptList = info.getSignDeptList();
        List<CheckinGroupUser> userList = info.getUsers();

        // Both areas are hidden first so a rebound row shows only the branch chosen below.
        singleDeptsOrUsersView.setVisibility(GONE);
        deptsAndUsersLayout.setVisibility(GONE);

        // Uses the single-line text unless both lists have entries; departments take priority over
        // users, and when both are missing or empty a fixed empty message is shown.
        if((deptList == null || deptList.isEmpty()) || (userList == null || userList.isEmpty())) {
            singleDeptsOrUsersView.setVisibility(VISIBLE);

            if(deptList != null && !deptList.isEmpty()) {
                StringBuilder depts = new StringBuilder(CursorUtils.getString(R.string.checkin_group_manage_item_depts_prefx));

                Iterator<SignDepartmentInfo> iterator = deptList.iterator();
                // The first name goes in before the loop so the full-width separator lands only
                // between names; next() is valid here because the list was checked non-empty.
                depts.append(iterator.next().departmentName);

                while (iterator.hasNext()) {
                    depts.append("，").append(iterator.next().departmentName);
                }

                singleDeptsOrUsersView.setText(depts.toString());
            }
            else if(userList != null && !userList.isEmpty()) {
                StringBuilder users = new StringBuilder(CursorUtils.getString(R.string.checkin_group_manage_item_users_prefx));

                Iterator<CheckinGroupUser> iterator = userList.iterator();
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
            // Both lists have entries, so only counts are shown; three departments and twelve
            // users fill the two count strings with 3 and 12.
            deptsAndUsersLayout.setVisibility(VISIBLE);

            deptNumView.setText(CursorUtils.formatString(R.string.checkin_group_manage_item_dept_num, deptList.size()));
            userNumView.setText(CursorUtils.formatString(R.string.checkin_group_manage_item_user_num, userList.size()));
        }
    }

    public void bind(SignGroupInfo groupInfo, @IntRange(from = 1) int showNum) {
        this.groupInfo = groupInfo;

        // showNum, at least 1, is formatted into the title string.
        titleView.setText(getResources().getString(R.string.checkin_group_manage_item_title, showNum));
        groupNameView.setText(groupInfo.getSignGroupName());
        checkinPointNameView.setText(buildPointNames(groupInfo.getSignPointList()));

        updateDeptAndUserInfo(groupInfo);
    }

    /**
     * Storing null clears the field but leaves any handler already attached to the icons in place.
     */
    public void setOnItemClickListener(FixedItemClickListener listener) {
        this.itemClickListener = listener;
        if(this.itemClickListener != null) {
            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked again at click time because a later call with null leaves this
                    // handler attached; taps then do nothing.
                    if(itemClickListener != null) {
                        // One handler serves both icons, so the tapped view decides which callback
                        // runs.
                        if(view == removeButton) {
                            itemClickListener.onRemoveClick(groupInfo);
                        }
                        else if(view == editButton) {
                            itemClickListener.onEditClick(groupInfo);
                        }
                    }
                }
            };
            removeButton.setOnClickListener(clickListener);
            editButton.setOnClickListener(clickListener);
        }
    }


    /**
     * Callbacks for the two icons; each receives the group passed to the most recent bind.
     */
    public interface FixedItemClickListener {
        void onRemoveClick(SignGroupInfo group);
        void onEditClick(SignGroupInfo group);
    }
}
