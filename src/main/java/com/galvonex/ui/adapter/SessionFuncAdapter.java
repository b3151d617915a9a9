/*
 * Renders cells for session functions from an ordered map, each cell with an app name, an icon and
 * a badge dot. getView walks the map's keys to the pos-th entry, so cell order follows the map's
 * iteration order. A tap first hides the cell's badge and then reaches the outer listener through
 * the adapter's own onClick. The tapped view carries its badge as a tag, and the badge carries the
 * bound GroupAppInfo. getItem and getItemId return fixed values, so entries are reached only
 * through those tags.
 */
package com.galvonex.ui.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.ui.view2.BadgeView;
import com.melvenix.android.util.DensityUtils;
import com.galvonex.domain.GroupAppInfo;
import com.galvonex.utils.AppListManager;

import java.util.LinkedHashMap;

public class SessionFuncAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Keys are used only for iteration order. Each value is read as a Pair whose second element is
     * the GroupAppInfo.
     */
    private LinkedHashMap funcMap;
    private LayoutInflater mInflater;
    private View.OnClickListener mOnClickListener;
    private Activity mActivity;
    private ColorStateList textColors;

    public SessionFuncAdapter(Activity activity, LinkedHashMap<String, Pair<String, GroupAppInfo>> funcMap, View.OnClickListener listener) {
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        this.funcMap = funcMap;
        mOnClickListener = listener;
        int normalColor = mActivity.getResources().getColor(R.color.session_message_function_text_normal);
        int selectedColor = mActivity.getResources().getColor(R.color.session_message_function_text_press);
        textColors = DensityUtils.createColorStateList(selectedColor, selectedColor,
                normalColor, normalColor);
    }

    @Override
    public int getCount() {
        // The cell count equals the number of map entries.
        return funcMap.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        SessionFuncViewHolder holder;
        BadgeView badgeView;
        if (view == null) {
            view = mInflater.inflate(R.layout.session_func_item, null);
            holder = new SessionFuncViewHolder(view);
            // A badge is created once per inflated cell and kept as the button's tag. Recycled
            // cells reuse it instead of adding another badge.
            badgeView = new BadgeView(mActivity, holder.itemButton);
            badgeView.setBadgePosition(2);
            holder.itemButton.setTag(badgeView);
            // This listener is set only at inflation. It reads the badge from the tapped view,
            // hides it, and forwards the view to the adapter's onClick.
            holder.itemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BadgeView bv = (BadgeView) v.getTag();
                    if (bv != null) {
                        bv.hide();
                    }
                    SessionFuncAdapter.this.onClick(v);

                }
            });
            view.setTag(holder);
        } else {
            holder = (SessionFuncViewHolder) view.getTag();
            badgeView = (BadgeView) holder.itemButton.getTag();
        }

        int index = 0;
        // This is a linear scan. For pos 2, the first two keys only bump index, the third key is
        // bound, and break ends the loop. A pos at or beyond the map size binds nothing.
        for (Object key : funcMap.keySet()) {
            if (index != pos) {
                index++;
                continue;
            }
            Pair<Integer, GroupAppInfo> groupAppInfoPair =
                    (Pair<Integer, GroupAppInfo>) funcMap.get(key);
            holder.titleText.setText(groupAppInfoPair.second.getAppName());

            //应用图标
            holder.iconView.setImageDrawable(null);
            // Both the image and the background are cleared first, because a recycled cell may
            // hold either one from a previous app.
            holder.iconView.setBackgroundDrawable(null);
            if (groupAppInfoPair.second.getIconUrl().startsWith("http://")
                    || groupAppInfoPair.second.getIconUrl().startsWith("https://")) {
                ImageLoader.loadDefaultTransformedImage(MelvenixApplication.getContext(), groupAppInfoPair.second.getIconUrl(),
                        holder.iconView, R.drawable.app_img_app_normal);
            } else {
                try {
                    holder.iconView.setBackgroundDrawable(AppListManager.getDrawable(groupAppInfoPair.second.getIconUrl()));
                } catch (Resources.NotFoundException e) {
                    holder.iconView.setImageResource(R.drawable.app_img_app_normal);
                }
            }

            // The badge is hidden before the two checks, so a recycled cell does not keep a dot
            // from its previous entry. Either check can show the dot again.
            badgeView.hide();
            //如果是添加轻应用显示红点
            if (TextUtils.equals(groupAppInfoPair.second.getAppName(),
                    mActivity.getString(R.string.sessison_func_add_light_app))) {
                //没点过就显示红点
                if (AppSettings.getBooleanDefaultTrue("first_manager_group_app")) {
                    // The first_manager_group_app preference defaults to true, so the
                    // add-light-app entry shows a dot until that preference is false.
                    badgeView.showDotAt(true, 9, 2);
                }
            }
            //是否是新应用
            if (groupAppInfoPair.second.getIsNew() == 1) {
                // An entry flagged with isNew equal to 1 shows the dot whatever its name.
                badgeView.showDotAt(true, 9, 2);
            }
            // The badge carries the entry, so code holding the tapped view can reach the
            // GroupAppInfo through the view's tag and then the badge's tag.
            badgeView.setTag(groupAppInfoPair.second);

            break;
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped when no listener was passed to the constructor.
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }

    private class SessionFuncViewHolder {
        ImageView iconView;
        TextView titleText;
        View itemButton;

        public SessionFuncViewHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.session_func_item_icon);
            titleText = (TextView) view.findViewById(R.id.session_func_item_text);
            itemButton = view.findViewById(R.id.ll_btn_item);
        }
    }
}
