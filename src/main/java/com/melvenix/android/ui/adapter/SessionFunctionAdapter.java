package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.ui.view2.BadgeView;
import com.melvenix.android.util.DensityUtils;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * A grid of function buttons. Each map entry gives an icon resource and a title, and the map's
 * insertion order is the display order.
 */
public class SessionFunctionAdapter extends BaseAdapter implements
        OnClickListener {
    private Activity mActivity;
    private LayoutInflater mInflater;
    private LinkedHashMap functions;
    private ColorStateList textColor;
    private OnClickListener mOnClickListener;

    public SessionFunctionAdapter(Activity activity,
                                  LinkedHashMap<String, Pair> functions,
                                  OnClickListener mOnClickListener) {
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        this.functions = functions;
        this.mOnClickListener = mOnClickListener;
        int textNormalColor = mActivity.getResources().getColor(
        		R.color.session_message_function_text_normal);
        int textPressedColor = mActivity.getResources().getColor(
                R.color.session_message_function_text_press);
        textColor = DensityUtils.createColorStateList(textPressedColor,
                textPressedColor, textNormalColor, textNormalColor);
    }

    @Override
    public int getCount() {
        return functions.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        FunctionItemHolder holder;
        BadgeView badge;
        // The badge is created once per inflated view and kept as the button's tag, so recycled
        // views get it back from there.
        if (view == null) {
            view = mInflater.inflate(R.layout.session_func_item, null);
            holder = new FunctionItemHolder(view);
            badge = new BadgeView(mActivity, holder.buttonView);
            badge.setBadgePosition(2);
            holder.buttonView.setTag(badge);
            // A tap hides the button's badge before it is forwarded to the outer listener.
            holder.buttonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    BadgeView b = (BadgeView) view.getTag();
                    if (b != null) {
                        b.hide();
                    }
                    SessionFunctionAdapter.this.onClick(view);
                }
            });

            view.setTag(holder);
        } else {
            holder = (FunctionItemHolder) view.getTag();
            badge = (BadgeView) holder.buttonView.getTag();
        }

        // Walks the keys in order to find the entry at this position, so each row costs a scan of
        // the map.
        int index = 0;
        for (int function : (Set<Integer>) functions.keySet()) {
            if (index == position) {
                Pair functionInfo = (Pair) functions.get(function);
                holder.titleView.setText((CharSequence) functionInfo.second);
                holder.iconView.setBackgroundResource((Integer) functionInfo.first);

                if (function == R.string.multexpression_item_operational_report) {
                    // The dot shows when the preference is set or absent, since absent reads as
                    // true.
                    if (AppSettings
                            .getBooleanDefaultTrue("chat_function_workreport")) {
                        badge.showDotAt(true, 8, 6);
                    }
                } else if (function == R.string.multexpression_item_approval) {
                    if (AppSettings
                            .getBooleanDefaultTrue("chat_function_approval")) {
                        badge.showDotAt(true, 8, 6);
                    }
                }

                // The badge carries the function key, and the button carries the badge, so the key
                // can be reached from the tapped view.
                badge.setTag(function);
                break;
            }
            index++;
        }
        return view;
    }

    private class FunctionItemHolder {
        ImageView iconView;
        TextView titleView;
        View buttonView;

        public FunctionItemHolder(View item) {
            iconView = (ImageView) item
                    .findViewById(R.id.session_func_item_icon);
            titleView = (TextView) item
                    .findViewById(R.id.session_func_item_text);
            buttonView = item.findViewById(R.id.ll_btn_item);
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }
}
