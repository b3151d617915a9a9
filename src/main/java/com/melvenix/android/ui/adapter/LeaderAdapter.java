/*
 * Shows a person's leaders in a list, grouping rows by fromType so that a header with a divider
 * and a title appears only where the group changes. Rows with fromType 1 carry a switch whose
 * clicks go to updateLeaderSwitch. That method posts a SaveSubUsersParentsReq through
 * NetRequestHelper, then either writes the new type into the row or lets the callback reset the
 * switch. Other rows can show a delete button once setShowDelete(true) is called, and its clicks
 * reach the LeaderDeleteListener. getView reuses rows through LeaderViewHolder and rebinds every
 * view and listener on each call.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.PersonInfo;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.SaveSubUsersParentsReq;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.melvenix.android.util.StringUtils2;

import java.util.List;

/**
 * 主管列表
 */
public class LeaderAdapter extends BaseAdapter {
    /**
     * Receives delete clicks; while it is null, a tap on delete does nothing.
     */
    private LeaderDeleteListener deleteListener;
    Context context;
    List<PersonInfo> list;
    private LayoutInflater mInflater;
    private boolean hasType2Leader = false;// 是否存在个人设置的主管
    /**
     * Only controls whether delete buttons are shown; it is read during binding, so a change
     * appears once rows are bound again.
     */
    private boolean showDelete = false;

    public LeaderAdapter(List<PersonInfo> list, Context context) {
        this.context = context;
        this.list = list;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Sends the new switch state for the row at position. Nothing is sent when the list is null or
     * StringUtils2.isEmpty reports the row's personId as empty.
     */
    private void updateLeaderSwitch(final Context context, final SwitchCompat chooseSwitch, final int position) {
        if (list != null && !StringUtils2.isEmpty(list.get(position).personId)) {
            // A SwitchCompat toggles itself before its click listener runs, so isChecked already
            // gives the new state: checked sends parentType 0 and unchecked sends 1.
            int newType = chooseSwitch.isChecked() ? 0 : 1;

            SaveSubUsersParentsReq request = new SaveSubUsersParentsReq();
            request.defaultParentId = list.get(position).personId;
            request.parentType = newType;
            // This is the value given to setPersonId, and it stays null until that method is
            // called.
            request.personId = personId;
            // Copied into a final local so the anonymous callback can read the type that was sent.
            final int requestType = newType;

            // The result arrives in onResult, which casts it to BaseResponse; only isSuccess
            // decides whether the change is kept or undone.
            NetRequestHelper.execute2(request, new EmptyResponse2(), new ResultCallback() {

                @Override
                public void onResult(Object r) {
                    handleResponse((BaseResponse) r);
                }

                public void handleResponse(BaseResponse response) {
                    if (response.isSuccess()) {
                        // The local row now matches the switch: checked stores type 1, which
                        // binding turns back into a checked switch. For example, turning the
                        // switch on sends parentType 0, and on success the row's type becomes 1.
                        list.get(position).type = chooseSwitch.isChecked() ? 1 : 0;
                    } else {
                        // On failure the switch is set back from the type that was sent (0
                        // gives unchecked, 1 gives checked), and a server error toast is shown.
                        if (requestType == 0) {
                            chooseSwitch.setChecked(false);
                        } else {
                            chooseSwitch.setChecked(true);
                        }
                        ToastUtils.showShortToast(context, context.getString(R.string.contact_error_server));
                    }
                }
            });
        }
    }

    /**
     * Decides for each row whether the group header is shown, and which title, switch and delete
     * button apply. A header shows when the row is first or its fromType differs from the previous
     * row's. fromType 1 gets the default-leader title, the suffix text and a switch that is
     * checked when type is 1; any other value gets the assigned-leader title with the suffix and
     * switch hidden. Example: fromTypes [1, 1, 2] give row 0 a default header with a switch, row 1
     * no header but a switch, and row 2 an assigned header without a switch.
     */
    private void bindLeaderItem(final List<PersonInfo> list, final int position, final LeaderViewHolder holder) {
        if (list != null && list.size() > 0) {
            int fromType = list.get(position).fromType;// 1：默认主管，其他：指定主管
            // A single row is also position 0, so this branch applies the same header rules as the
            // position 0 branch below.
            if (list.size() == 1) {
                // 只有一个时要特殊判断
                if (fromType == 1) {
                    holder.dividerLine.setVisibility(View.VISIBLE);
                    holder.titleLayout.setVisibility(View.VISIBLE);
                    holder.titleView.setText(R.string.contact_leader_default_leader);
                    holder.titleSuffixView.setVisibility(View.VISIBLE);
                    holder.titleSuffixView.setText(R.string.contact_leader_report_to_default_leaders);
                    holder.nameView.setText(list.get(position).personName);
                    ImageLoader.loadDefaultImage(context, list.get(position).photoUrl,
                            holder.iconView);
                    holder.chooseSwitch.setVisibility(View.VISIBLE);
                    holder.chooseSwitch.setChecked(list.get(position).type == 1);
                } else {
                    holder.dividerLine.setVisibility(View.VISIBLE);
                    holder.titleLayout.setVisibility(View.VISIBLE);
                    holder.titleView.setText(context.getString(R.string.contact_leader_assign_leader));
                    holder.titleSuffixView.setVisibility(View.GONE);
                    holder.nameView.setText(list.get(position).personName);
                    ImageLoader.loadDefaultImage(context, list.get(position).photoUrl,
                            holder.iconView);
                    holder.chooseSwitch.setVisibility(View.GONE);
                }
            } else {
                if (position == 0) {
                    if (fromType == 1) {
                        holder.dividerLine.setVisibility(View.VISIBLE);
                        holder.titleLayout.setVisibility(View.VISIBLE);
                        holder.titleView.setText(context.getString(R.string.contact_leader_default_leader));
                        holder.titleSuffixView.setVisibility(View.VISIBLE);
                        holder.titleSuffixView.setText(context.getString(R.string.contact_leader_report_to_default_leaders));
                        holder.nameView.setText(list.get(position).personName);
                        ImageLoader.loadDefaultImage(context, list.get(position).photoUrl,
                                holder.iconView);
                        holder.chooseSwitch.setVisibility(View.VISIBLE);
                        holder.chooseSwitch.setChecked(list.get(position).type == 1);
                    } else {
                        holder.dividerLine.setVisibility(View.VISIBLE);
                        holder.titleLayout.setVisibility(View.VISIBLE);
                        holder.titleView.setText(R.string.contact_leader_assign_leader);
                        holder.titleSuffixView.setVisibility(View.GONE);
                        holder.nameView.setText(list.get(position).personName);
                        ImageLoader.loadDefaultImage(context, list.get(position).photoUrl,
                                holder.iconView);
                        holder.chooseSwitch.setVisibility(View.GONE);
                    }
                } else {
                    // position is at least 1 in this branch, so position - 1 is a valid index. For
                    // a row in the same group as the one above, the divider and title layout are
                    // hidden, and the title texts are left untouched because their layout is gone.
                    if (list.get(position - 1).fromType == fromType) {
                        holder.dividerLine.setVisibility(View.GONE);
                        holder.titleLayout.setVisibility(View.GONE);
                        holder.nameView.setText(list.get(position).personName);
                        ImageLoader.loadDefaultImage(context, list.get(position).photoUrl,
                                holder.iconView);
                        if (fromType == 1) {
                            holder.chooseSwitch.setVisibility(View.VISIBLE);
                            holder.chooseSwitch.setChecked(list.get(position).type == 1);
                        } else {
                            holder.chooseSwitch.setVisibility(View.GONE);
                        }
                    } else {
                        if (fromType == 1) {
                            holder.dividerLine.setVisibility(View.VISIBLE);
                            holder.titleLayout.setVisibility(View.VISIBLE);
                            holder.titleView.setText(context.getString(R.string.contact_leader_default_leader));
                            holder.titleSuffixView.setVisibility(View.VISIBLE);
                            holder.titleSuffixView.setText(context.getString(R.string.contact_leader_report_to_default_leaders));
                            holder.nameView.setText(list.get(position).personName);
                            ImageLoader.loadDefaultImage(context,
                                    list.get(position).photoUrl, holder.iconView);
                            holder.chooseSwitch.setVisibility(View.VISIBLE);
                            holder.chooseSwitch.setChecked(list.get(position).type == 1);
                        } else {
                            holder.dividerLine.setVisibility(View.VISIBLE);
                            holder.titleLayout.setVisibility(View.VISIBLE);
                            holder.titleView.setText(context.getString(R.string.contact_leader_assign_leader));
                            holder.titleSuffixView.setVisibility(View.GONE);
                            holder.nameView.setText(list.get(position).personName);
                            ImageLoader.loadDefaultImage(context,
                                    list.get(position).photoUrl, holder.iconView);
                            holder.chooseSwitch.setVisibility(View.GONE);

                        }

                    }
                }
            }
            // Delete is offered only while showDelete is set and only for rows whose fromType is
            // not 1. It is hidden in every other case so a recycled row does not keep it.
            if (showDelete) {
                if (fromType != 1) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                }
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind, replacing those from the view's earlier
            // position, and they capture this position and holder.
            holder.chooseSwitch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateLeaderSwitch(context, holder.chooseSwitch, position);
                }
            });
            // Hands the delete listener the PersonInfo at the position captured when the row was
            // bound.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null)
                        deleteListener.onLeaderDelete(list.get(position));

                }
            });
        }
    }

    /**
     * Returns true as soon as any entry has fromType 2, and false for a null or empty list.
     */
    private boolean hasType2(List<PersonInfo> list) {
        boolean hasType2 = false;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).fromType == 2) {
                    hasType2 = true;
                    break;
                }
            }
        }
        return hasType2;
    }

    public void setDeleteListener(LeaderDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LeaderViewHolder holder;
        // New rows are inflated and get a holder as their tag; recycled rows take back the holder
        // they already carry.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.act_establish_leader_item,
                    null);
            holder = new LeaderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LeaderViewHolder) convertView.getTag();
        }
        // Recomputed by scanning the whole list on each getView call.
        hasType2Leader=hasType2(list);
        bindLeaderItem(list, position, holder);
        return convertView;
    }

    /**
     * Caches the row's child views; they are looked up once for each inflated row and then reached
     * through the view's tag.
     */
    private class LeaderViewHolder {
        // 主管间的分割线
        public TextView dividerLine;
        // 主管标题
        public LinearLayout titleLayout;
        public TextView titleView;
        // 主管标题后缀
        public TextView titleSuffixView;

        // 头像
        public ImageView iconView;
        // 主管名称
        public TextView nameView;

        // 是否选择是默认主管
        public SwitchCompat chooseSwitch;
        // 删除按钮
        public TextView deleteButton;

        public LeaderViewHolder(View convertView) {
            dividerLine = (TextView) convertView
                    .findViewById(R.id.tv_leader_divide_line);
            titleLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_leader_title);
            titleView = (TextView) convertView.findViewById(R.id.tv_title);
            titleSuffixView = (TextView) convertView
                    .findViewById(R.id.tv_title_suffix);
            iconView = (ImageView) convertView.findViewById(R.id.iv_leader_icon);
            nameView = (TextView) convertView.findViewById(R.id.tv_leader_name);
            chooseSwitch = (SwitchCompat) convertView
                    .findViewById(R.id.switch_choose_defaultleader);
            deleteButton = (TextView) convertView.findViewById(R.id.right_btn_delete);
        }
    }

    /**
     * Sent as the request's personId by updateLeaderSwitch, so setPersonId should be called before
     * the user can toggle a switch.
     */
    private String personId;

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    /**
     * Implemented by the owner to handle removal; the adapter does not change its own list when
     * delete is clicked.
     */
    public interface LeaderDeleteListener {
        void onLeaderDelete(PersonInfo list);
    }

}
