/*
 * Binds one app search result row: logo, name, tags, profile text, auth badge, action button,
 * section header and "more" footer. bind is the only public entry point. It fills the portal part,
 * then gives app managers the interactive button and everyone else the disabled one, then sets
 * header and footer from the search types of the neighbouring items. The button's click handler
 * checks purchase state again at click time. It then opens a purchase page, applies for the app,
 * opens it, or starts DredgeAppActivity. A footer click posts a SearchTypeEvent on the default
 * EventBus.
 */
package com.galvonex.search.other.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.model.PortalHolder;
import com.melvenix.android.ui.activity.DredgeAppActivity;
import com.melvenix.android.ui.portal.appcenter.AppListPresenter;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.PortalActions;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.search.home.event.SearchTypeEvent;

import org.greenrobot.eventbus.EventBus;

public class AppItemHolder extends RecyclerView.ViewHolder {

    public TextView freeText;
    public TextView payText;
    public TextView authText;
    public TextView authTypeText;
    public ImageView authTypeIcon;
    public View authTypeLayout;
    public View officialView;
    public View clickableView;

    public LinearLayout listItem;
    public ImageView logo;
    public TextView name;
    public TextView detail;
    public TextView addButton;
    public TextView deleteButton;
    public ImageView moreIcon;
    public LinearLayout labelContainer;
    public ImageView rightIcon;
    public View divider;

    public TextView typeText;
    public View headLayout;
    public View footerMore;
    public View bottomLine;

    public AppItemHolder(View itemView) {
        super(itemView);

        listItem = (LinearLayout) itemView.findViewById(R.id.app_center_list_item);
        logo = (ImageView) itemView.findViewById(R.id.app_center_list_item_logo);
        name = (TextView) itemView.findViewById(R.id.app_center_list_item_tv_name);
        detail = (TextView) itemView.findViewById(R.id.app_center_list_item_tv_detail);
        labelContainer = (LinearLayout) itemView.findViewById(R.id.app_center_list_item_label);
        deleteButton = (TextView) itemView.findViewById(R.id.app_center_list_item_tv_del);
        addButton = (TextView) itemView.findViewById(R.id.app_center_list_item_tv_add);
        moreIcon = (ImageView) itemView.findViewById(R.id.app_center_list_item_more);
        headLayout = itemView.findViewById(R.id.ll_head);
        footerMore = itemView.findViewById(R.id.ll_item_footer_more);
        typeText = (TextView) itemView.findViewById(R.id.tv_type);
        bottomLine = itemView.findViewById(R.id.bottom_line);

        clickableView = itemView.findViewById(R.id.view_clickable);

        officialView = itemView.findViewById(R.id.tv_official);
        authText = (TextView) itemView.findViewById(R.id.tv_auth);
        payText = (TextView) itemView.findViewById(R.id.tv_pay);
        freeText = (TextView) itemView.findViewById(R.id.tv_free);
        // include_auth_type must exist in the item layout, because the auth text and icon are
        // looked up inside it.
        authTypeLayout = itemView.findViewById(R.id.include_auth_type);
        authTypeText = (TextView) authTypeLayout.findViewById(R.id.tv_auth_type);
        authTypeIcon = (ImageView) authTypeLayout.findViewById(R.id.iv_auth_type);
        divider = itemView.findViewById(R.id.diverLine);
        rightIcon = (ImageView) itemView.findViewById(R.id.app_center_list_item_right_icon);
    }

    /**
     * Shows the free label when FIsFree is 1, then picks the button label and style. The
     * app_detail_11 label is used only when FIsFree is 1, orderUrl is non-empty and orderState is
     * 1, 3, 4 or 5. For example, orderState 2 falls through to the openStatus switch.
     */
    private void bindButtonState(final Activity activity, final PortalModel model, final boolean applied) {
        addButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        rightIcon.setVisibility(View.GONE);
        moreIcon.setVisibility(View.GONE);
        if (model.FIsFree == 1) {
            freeText.setVisibility(View.VISIBLE);
        } else {
            freeText.setVisibility(View.GONE);
        }
        if (model.FIsFree != 1 || TextUtils.isEmpty(model.orderUrl)
                || !(model.orderState == 1 || model.orderState == 3 || model.orderState == 4 || model.orderState == 5)) {
            // openStatus 0 and 2 depend on applied, 3 always gets the applied look and 1 always
            // gets the add look. Any other value sets nothing, so a recycled holder keeps the
            // previous row's label and style.
            switch (model.openStatus) {
                case 0:
                case 2: {
                    if (!applied) {
                        addButton.setText(CursorUtils.getStringById(R.string.extfriend_recommend_add));
                        addButton.setTextColor(activity.getResources().getColor(R.color.fc6));
                        addButton.setBackgroundResource(R.drawable.bg_invite_btn_add);
                    } else {
                        addButton.setText(CursorUtils.getStringById(R.string.app_detail_1));
                        addButton.setTextColor(activity.getResources().getColor(R.color.fc2));
                        addButton.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
                    }
                    break;
                }
                case 3: {
                    addButton.setText(CursorUtils.getStringById(R.string.app_detail_1));
                    addButton.setTextColor(activity.getResources().getColor(R.color.fc2));
                    addButton.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
                    break;
                }
                case 1: {
                    addButton.setText(CursorUtils.getStringById(R.string.extfriend_recommend_add));
                    addButton.setTextColor(activity.getResources().getColor(R.color.fc6));
                    addButton.setBackgroundResource(R.drawable.bg_invite_btn_add);
                    break;
                }
            }
        } else {
            addButton.setText(CursorUtils.getStringById(R.string.app_detail_11));
            addButton.setTextColor(activity.getResources().getColor(R.color.fc6));
            addButton.setBackgroundResource(R.drawable.bg_invite_btn_add);
        }
    }

    /**
     * The listener is attached even when the footer is hidden. A click posts a SearchTypeEvent
     * carrying this item's search type.
     */
    private void bindFooter(final SearchResult item, boolean visible) {
        footerMore.setVisibility(visible ? View.VISIBLE : View.GONE);
        footerMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchTypeEvent event = new SearchTypeEvent(item.searchType);
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Used for non-managers: the add button is hidden and the right icon is shown instead. The
     * button's label and style are still set from applied.
     */
    private void bindDisabledButton(final Activity activity, final PortalModel model, final boolean applied) {
        addButton.setVisibility(View.GONE);
        rightIcon.setVisibility(View.VISIBLE);
        moreIcon.setVisibility(View.GONE);
        freeText.setVisibility(View.GONE);

        if (!applied) {
            addButton.setText(CursorUtils.getStringById(R.string.extfriend_recommend_add));
            addButton.setTextColor(activity.getResources().getColor(R.color.fc6));
            addButton.setBackgroundResource(R.drawable.bg_invite_btn_add);
        } else {
            addButton.setText(CursorUtils.getStringById(R.string.app_detail_1));
            addButton.setTextColor(activity.getResources().getColor(R.color.fc2));
            addButton.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
        }
    }

    /**
     * Shows at most three tags. It reuses existing TextView children and inflates a new one only
     * for an empty slot.
     */
    private void bindTags(Context context, String tags[]) {
        if (tags != null && tags.length > 0) {
            labelContainer.setVisibility(View.VISIBLE);

            for (int i = 0; i < tags.length && i < 3; i++) {
                TextView tv = (TextView) labelContainer.getChildAt(i);
                if (tv == null) {
                    tv = (TextView) LayoutInflater.from(context).inflate(R.layout.app_center_common_tag, null);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The margin is in pixels, as LayoutParams margins are.
                    lp.rightMargin = 10;
                    labelContainer.addView(tv, lp);
                }
                tv.setText(tags[i]);
            }

            // Removes children left over from an earlier row. Example: 3 children and 1 tag give
            // extraCount 2, which removes the views at indices 1 and 2. With more than three tags
            // the count is negative and nothing is removed.
            int extraCount = labelContainer.getChildCount() - tags.length;
            if (extraCount > 0) {
                labelContainer.removeViews(tags.length, extraCount);
            }
        } else {
            labelContainer.setVisibility(View.GONE);
        }
    }

    private void bindPortal(final Activity activity, final PortalModel model) {
        // Rows with fIsBout load the logo with a corner mark labelled with the recommend string.
        // Other rows use the default transformed image, and both branches pass app_img_app_normal.
        if (model.fIsBout) {
            ImageLoader.loadLogoWithCornerMark(MelvenixApplication.getContext(), 7, model.getAppLogo(), logo,
                    R.drawable.app_img_app_normal, CursorUtils.getStringById(R.string.recommend));
        } else {
            ImageLoader.loadDefaultTransformedImage(MelvenixApplication.getContext(), model.getAppLogo(), logo,
                    R.drawable.app_img_app_normal);
        }

        name.setText(model.getAppName());

        bindTags(activity, model.getTags());
        bindAuthType(model);
        // An empty FProfile hides the detail line rather than showing blank text.
        if (TextUtils.isEmpty(model.FProfile))
            detail.setVisibility(View.GONE);
        else {
            detail.setVisibility(View.VISIBLE);
            detail.setText(model.FProfile);
        }

    }

    /**
     * officialView is hidden first, so a recycled row shows it only for authType 1. authTypeLayout
     * ends hidden in every branch; types 1 and 0 only change its text and icon.
     */
    private void bindAuthType(PortalModel model) {
        if (model == null)
            return;
        officialView.setVisibility(View.GONE);
        if (model.authType == 1) {
            // 官方
            authTypeLayout.setVisibility(View.GONE);
            authTypeText.setText(R.string.app_auth_official);
            authTypeIcon.setImageResource(R.drawable.app_authed_official);
            officialView.setVisibility(View.VISIBLE);
        } else if (model.authType == 0) {
            authTypeLayout.setVisibility(View.GONE);
            authTypeText.setText(R.string.app_auth_yzj);
            authTypeIcon.setImageResource(R.drawable.app_authed_yzj);
        } else {
            authTypeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Only the visibility depends on visible. The title from titleResId is set on tv_type inside
     * the header in both cases.
     */
    private void bindHeader(boolean visible, int titleResId) {
        headLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        TextView tv = (TextView) headLayout.findViewById(R.id.tv_type);
        tv.setText(titleResId);
    }

    private void setDividerVisible(boolean visible) {
        // divider is null when the layout has no diverLine view, because findViewById returns null
        // then.
        if (null != divider) {
            if (visible) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }
    }

    public void bind(final Activity activity, final PortalModel model, int position, final boolean applied,
                     final SearchResult item, final SearchResult preItem, final SearchResult nextItem, boolean isLast) {
        bindPortal(activity, model);

        // hasMore is true for the last row; otherwise it is the inverse of ifNextUpToLimit. A true
        // value hides the footer and shows the divider.
        boolean hasMore = isLast ? isLast : !item.ifNextUpToLimit;

        // Only when TeamSettings.isAppManager() is true does the row get the clickable add button.
        // Otherwise bindDisabledButton runs and no new listener is set.
        if (TeamSettings.isAppManager()) {
            bindButtonState(activity, model, applied);

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The purchase test uses the same rules as bindButtonState but reads the model
                    // at click time. When it passes, it opens the buy_app web view and skips the
                    // openStatus switch.
                    if (TeamSettings.isAppManager() && model.FIsFree == 1 && !TextUtils.isEmpty(model.orderUrl)
                            && (model.orderState == 1 || model.orderState == 3 || model.orderState == 4 || model.orderState == 5)) {
                        LightAppLauncher.openWebViewFromContext(activity, AppListPresenter.buildAppUrl(model), activity.getString(R.string.buy_app), true);
                        return;
                    }
                    switch (model.openStatus) {
                        case 0:
                        case 2: {
                            if (!applied) {
                                // On success the button changes to the applied look, and a
                                // PortalHolder of type 0 with this model is posted to the main
                                // thread. An error message is shown as a short toast.
                                AccountChecks.applyForApp(activity, model, null, new AccountChecks.AppApplyCallback() {
                                    @Override
                                    public void onApplied(boolean isAddContact) {
                                        addButton.setText(CursorUtils.getStringById(R.string.app_detail_1));
                                        addButton.setTextColor(activity.getResources().getColor(R.color.fc2));
                                        addButton.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
                                        PortalHolder holder = new PortalHolder();
                                        holder.setType(0);
                                        holder.setPortalModel(model);
                                        BusProvider.postToMainThread(holder);
                                    }

                                    @Override
                                    public void onError(String e) {
                                        Toast.makeText(activity, e, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onAppReady(SendMessageItem msg) {

                                    }
                                });
                            } else {
                                PortalActions.openPortal(activity, model);
                            }
                            break;
                        }
                        case 3: {
                            PortalActions.openPortal(activity, model);
                            break;
                        }
                        case 1: {
                            // openStatus 1 does nothing when the app id is blank. Otherwise the
                            // purchase test runs again. Then apps with accessControl and a
                            // non-empty accessControlIndexUrl open directly, and the rest go to
                            // DredgeAppActivity with the model and the app_recommend category.
                            if (!StringUtils2.isNullOrBlank(model.getAppId())) {
                                if (TeamSettings.isAppManager() && model.FIsFree == 1 && !TextUtils.isEmpty(model.orderUrl)
                                        && (model.orderState == 1 || model.orderState == 3 || model.orderState == 4 || model.orderState == 5)) {
                                    LightAppLauncher.openWebViewFromContext(activity, AppListPresenter.buildAppUrl(model), activity.getString(R.string.buy_app), true);
                                    break;
                                }
                                if (model.accessControl && (!TextUtils.isEmpty(model.accessControlIndexUrl))) {
                                    LightAppLauncher.openPortalApp(activity, model);
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("extra_app_portal", model);
                                    intent.putExtra("extra_app_category", "app_recommend");
                                    intent.setClass(activity, DredgeAppActivity.class);
                                    activity.startActivity(intent);
                                }
                            }
                            break;
                        }
                    }
                }
            });
        } else {
            bindDisabledButton(activity, model, applied);
        }


        // headLayout is made visible here, and bindHeader then sets its final state. Position 0
        // never shows a header. A later row shows one when there is no previous item or the
        // previous item's search type differs, which marks the start of a section.
        headLayout.setVisibility(View.VISIBLE);
        if (position == 0) {
            bindHeader(false, R.string.search_common_tips_app);
        } else {
            if (preItem == null) {
                bindHeader(true, R.string.search_common_tips_app);
            } else if (preItem.searchType != item.searchType) {
                bindHeader(true, R.string.search_common_tips_app);
            } else {
                bindHeader(false, R.string.search_common_tips_app);
            }
        }

        // A footer appears only when hasMore is false and the next item is missing or has another
        // search type, which closes the section. The divider is hidden whenever the footer shows.
        // Example: isLast false, ifNextUpToLimit true and a next item of a different type give
        // hasMore false, so the footer shows.
        if (hasMore) {
            bindFooter(item, false);
            setDividerVisible(true);
        } else {
            if (nextItem == null) {
                bindFooter(item, true);
                setDividerVisible(false);
            } else if (nextItem.searchType != item.searchType) {
                bindFooter(item, true);
                setDividerVisible(false);
            } else {
                bindFooter(item, false);
                setDividerVisible(true);
            }
        }
    }
}
