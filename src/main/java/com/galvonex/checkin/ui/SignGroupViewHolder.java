/*
 * Shows one sign group in a list row: the constructor inflates the row layout, bindViews finds its
 * four labels and two image buttons, and bindData fills them from a SignGroupInfo at the given
 * position. Department and point lists become comma-separated text, with a fixed placeholder for a
 * null or empty department list. Clicks on either button report the clicked view and the last
 * bound position to the listener passed in.
 */
package com.galvonex.checkin.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.holder.BaseHolder;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.checkin.domain.SignDepartmentInfo;
import com.galvonex.checkin.domain.SignGroupInfo;
import com.galvonex.checkin.domain.SignPointInfo;

import java.util.List;

/**
 * <p>签到组列表项</p>
 */
public class SignGroupViewHolder extends BaseHolder implements View.OnClickListener {

    private ImageView deleteButton;
    private ImageView editButton;
    private TextView groupIdView;
    private TextView groupNameView;
    private TextView deptView;
    private TextView pointView;
    private BaseHolder.OnFileItemClickListener listener;
    /**
     * Position from the latest bindData, sent with each click.
     */
    private int mPos;

    public SignGroupViewHolder(ViewGroup parent, BaseHolder.OnFileItemClickListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.sign_group_item, parent, false));
        this.listener = listener;
    }

    private void setClickListeners() {
        deleteButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    /**
     * The list is known to be non-empty here, so removing the final character drops exactly the
     * trailing comma; e.g. A and B give "A,B".
     */
    private String buildDeptNames(List<SignDepartmentInfo> depts) {
        String names = "";
        if (depts == null || depts.isEmpty()) {
            names = CursorUtils.getStringById(R.string.checkin_group_manage_item_dept_name_empty);
        } else {
            StringBuffer sb = new StringBuffer();
            for (SignDepartmentInfo deptInfo : depts) {
                sb.append(deptInfo.departmentName).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            names = sb.toString();
        }
        return names;
    }

    /** 拼接打卡点的名字 */
    private String buildPointNames(List<SignPointInfo> points) {
        StringBuilder sb = new StringBuilder();
        String pointName;
        // A non-empty alias takes the place of the point name.
        for (SignPointInfo pointInfo : points) {
            if (StringUtils2.isEmpty(pointInfo.alias)) {
                pointName = pointInfo.pointName;
            } else {
                pointName = pointInfo.alias;
            }
            sb.append(pointName).append(",");
        }
        // Guards against an empty list, where there is no trailing comma to remove.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    @Override
    public void bindViews(View view) {
        groupIdView = (TextView) view.findViewById(R.id.tv_sign_group_id);
        groupNameView = (TextView) view.findViewById(R.id.tv_sign_group_name);
        deptView = (TextView) view.findViewById(R.id.tv_sign_group_dept);
        pointView = (TextView) view.findViewById(R.id.tv_sign_group_point);

        deleteButton = (ImageView) view.findViewById(R.id.im_sign_group_del);
        editButton = (ImageView) view.findViewById(R.id.im_sign_group_edt);
    }

    @Override
    public void bindData(List<BaseItem> items, int position) {
        mPos = position;
        BaseItem item = items.get(position);
        if (item instanceof SignGroupInfo) {
            SignGroupInfo groupInfo = (SignGroupInfo) item;
            // Rows are numbered from 1: position 0 gets the group label followed by 1.
            groupIdView.setText(CursorUtils.getStringById(R.string.sign_group) + (position + 1));
            groupNameView.setText(groupInfo.getSignGroupName());
            deptView.setText(buildDeptNames(groupInfo.getSignDeptList()));
            pointView.setText(buildPointNames(groupInfo.getSignPointList()));

            // Listeners are set only for group items, so other item types get no button handling
            // from this row.
            setClickListeners();
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null){
            listener.onItemClick(v, mPos);
        }
    }
}
