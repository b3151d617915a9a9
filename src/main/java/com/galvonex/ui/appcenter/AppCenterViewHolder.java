/*
 * Binds one app-center list row from a PortalModel. Shared helpers fill the logo, name, tags, auth
 * badge and description first. Each public bind method then decides how the trailing action area
 * looks and which listener callbacks its clicks reach. bindManageable, bindClickable and
 * bindSelectable branch on TeamSettings.isAppManager(): managers get bindAddButton, whose label
 * follows order state and openStatus, and everyone else gets bindPlainAddButton. In
 * bindManageable, state 3 swaps the manager button for a more menu, and bindSimple always uses the
 * plain style. Click listeners created during a bind capture that bind's model and position,
 * because holders are recycled across rows.
 */
package com.galvonex.ui.appcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.ui.filelist.adapter.AppCenterTagHolder;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.adapter.portal.AppCenterCursorAdapter;
import com.melvenix.android.ui.adapter.portal.EditablePersonalAppAdapter;
import com.melvenix.android.ui.adapter.portal.PersonalAppAdapter;
import com.melvenix.android.ui.portal.appcenter.AppListPresenter;
import com.melvenix.android.util.PortalActions;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;

/**
 * Extends AppCenterTagHolder, so this holder can be passed to PortalActions.setAppCenterTagViews
 * in bindAppInfo.
 */
public class AppCenterViewHolder extends AppCenterTagHolder {
    public TextView typeText;
    /**
     * Also serves as the purchase button for managers when bindAddButton finds an open order. Its
     * label, color and background are rewritten on each bind that reaches bindAddButton or
     * bindPlainAddButton.
     */
    public TextView addText;   // 添加按钮
    /**
     * Hidden by bindAddButton and by the state-3 menu. bindPlainAddButton leaves its visibility as
     * it was.
     */
    public TextView deleteText;
    public TextView authText;   // 认证应用标签
    public TextView payText;   // 付费标签
    /**
     * Shown by bindAddButton only when FIsFree is 1. The plain button and the state-3 menu always
     * hide it.
     */
    public TextView freeText;   // 免费标签
    public ImageView logoImage;   // 应用logo
    /**
     * Visible only in the plain style: bindPlainAddButton shows it, while bindAddButton, the
     * state-3 menu and bindSimple with canAdd true hide it.
     */
    public ImageView rightIcon;   // 右侧图标
    public TextView nameText;   // 应用名
    public TextView detailText;   //应用描述，简介
    public View clickableView;
    public View footerMoreView;
    public LinearLayout itemLayout;

    /**
     * bindAuthType shows this only for authType 1 and hides it for every other value.
     */
    public View officialView;

    public ImageView authTypeIcon;    //  认证类型图标
    public TextView authTypeText;     //  认证类型文字
    /**
     * Made visible only by bindManageable for managers in state 3. bindAddButton and
     * bindPlainAddButton both hide it.
     */
    public ImageView moreImage;      // 管理员可见的更多操作图标
    /**
     * Container of authTypeText and authTypeIcon. bindAuthType leaves it hidden for every authType
     * value.
     */
    public View authTypeLayout;
    /**
     * The constructor also assigns this to the inherited tagLayout, so both names refer to one
     * container.
     */
    public LinearLayout labelLayout;
    /**
     * May be null when the inflated row has no diverLine view. setDividerVisible checks for that
     * before touching it.
     */
    public View dividerLine;    // 应用列表分割线
    public View bottomLine;    // 底部分割线
    public View headView;

    /**
     * Resolves every child view once per holder. The bind methods below only change text, images,
     * visibility and listeners on these cached references.
     */
    public AppCenterViewHolder(View itemView) {
        super(itemView);
        this.itemLayout = itemView.findViewById(R.id.app_center_list_item);
        this.logoImage = itemView.findViewById(R.id.app_center_list_item_logo);
        this.nameText = itemView.findViewById(R.id.app_center_list_item_tv_name);
        this.detailText = itemView.findViewById(R.id.app_center_list_item_tv_detail);

        this.labelLayout = itemView.findViewById(R.id.app_center_list_item_label);
        // Points the inherited tagLayout at the same label container, so the tag helper called
        // with this holder in bindAppInfo has a container to work with.
        this.tagLayout = labelLayout;

        this.deleteText = itemView.findViewById(R.id.app_center_list_item_tv_del);

        this.addText = itemView.findViewById(R.id.app_center_list_item_tv_add);

        this.moreImage = itemView.findViewById(R.id.app_center_list_item_more);

        this.headView = itemView.findViewById(R.id.ll_head);
        this.footerMoreView = itemView.findViewById(R.id.ll_item_footer_more);

        this.typeText = itemView.findViewById(R.id.tv_type);
        this.bottomLine = itemView.findViewById(R.id.bottom_line);
        this.clickableView = itemView.findViewById(R.id.view_clickable);
        this.officialView = itemView.findViewById(R.id.tv_official);
        this.authText = itemView.findViewById(R.id.tv_auth);
        this.payText = itemView.findViewById(R.id.tv_pay);
        this.freeText = itemView.findViewById(R.id.tv_free);

        // authTypeText and authTypeIcon are searched only inside this included view. If
        // include_auth_type is missing from the row, authTypeLayout is null and the lookups below
        // throw a NullPointerException.
        this.authTypeLayout = itemView.findViewById(R.id.include_auth_type);

        this.authTypeText = authTypeLayout.findViewById(R.id.tv_auth_type);
        this.authTypeIcon = authTypeLayout.findViewById(R.id.iv_auth_type);
        this.dividerLine = itemView.findViewById(R.id.diverLine);
        this.rightIcon = itemView.findViewById(R.id.app_center_list_item_right_icon);
    }

    /**
     * Configures the trailing area for an app manager. It always shows addText and hides the
     * delete, right-icon and more views. It then picks the label from order state first and
     * openStatus second; selected tells whether the app is already added.
     */
    private void bindAddButton(final Activity activity, final PortalModel model, boolean selected) {
        addText.setVisibility(View.VISIBLE);
        deleteText.setVisibility(View.GONE);
        rightIcon.setVisibility(View.GONE);
        moreImage.setVisibility(View.GONE);
        if (model.FIsFree == 1) {
            freeText.setVisibility(View.VISIBLE);
        } else {
            freeText.setVisibility(View.GONE);
        }
        // A free app with a non-empty orderUrl and orderState 1, 3, 4 or 5 gets the app_detail_11
        // label, which takes precedence over openStatus. For example, FIsFree 1, orderState 4 and
        // openStatus 3 still shows app_detail_11, while orderState 2 falls through to the switch.
        // The click handlers repeat this test to send such rows to the purchase page.
        if (model.FIsFree == 1 && !TextUtils.isEmpty(model.orderUrl)
                && (model.orderState == 1 || model.orderState == 3 || model.orderState == 4 || model.orderState == 5)) {
            addText.setText(CursorUtils.getStringById(R.string.app_detail_11));
            addText.setTextColor(activity.getResources().getColor(R.color.fc6));
            addText.setBackgroundResource(R.drawable.bg_invite_btn_add);
        } else {
            // openStatus 0 and 2 depend on selected, 1 always offers add, and 3 always shows the
            // added style. Any other value sets nothing, so the label, color and background stay
            // as the recycled view last had them.
            switch (model.openStatus) {

                case 0:
                case 2:
                    // For example, openStatus 2 with selected false gives the add label in fc6 on
                    // bg_invite_btn_add. With selected true it gives app_detail_1 in fc2 on the
                    // white background.
                    if (!selected) {
                        addText.setText(CursorUtils.getStringById(R.string.extfriend_recommend_add));
                        addText.setTextColor(activity.getResources().getColor(R.color.fc6));
                        addText.setBackgroundResource(R.drawable.bg_invite_btn_add);

                    } else {
                        addText.setText(CursorUtils.getStringById(R.string.app_detail_1));
                        addText.setTextColor(activity.getResources().getColor(R.color.fc2));
                        addText.setBackgroundResource(R.drawable.bg_invite_btn_add_white);

                    }

                    break;
                case 1:
                    addText.setText(CursorUtils.getStringById(R.string.extfriend_recommend_add));
                    addText.setTextColor(activity.getResources().getColor(R.color.fc6));
                    addText.setBackgroundResource(R.drawable.bg_invite_btn_add);
                    break;

                case 3:
                    addText.setText(CursorUtils.getStringById(R.string.app_detail_1));
                    addText.setTextColor(activity.getResources().getColor(R.color.fc2));
                    addText.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
                    break;
            }
        }
    }

    /**
     * Used for non-managers and by bindSimple. It hides addText, freeText and moreImage and shows
     * rightIcon. It still sets addText's label and style from disabled, so a caller that shows
     * addText again, as bindSimple does when canAdd is true, finds the label already matching
     * disabled: true gives app_detail_1 in fc2, false gives the add label in fc6.
     */
    private void bindPlainAddButton(final Activity activity, final PortalModel model, boolean disabled) {
        addText.setVisibility(View.GONE);
        rightIcon.setVisibility(View.VISIBLE);
        moreImage.setVisibility(View.GONE);
        freeText.setVisibility(View.GONE);
        if (!disabled) {
            addText.setText(CursorUtils.getStringById(R.string.extfriend_recommend_add));
            addText.setTextColor(activity.getResources().getColor(R.color.fc6));
            addText.setBackgroundResource(R.drawable.bg_invite_btn_add);
        } else {
            addText.setText(CursorUtils.getStringById(R.string.app_detail_1));
            addText.setTextColor(activity.getResources().getColor(R.color.fc2));
            addText.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
        }
    }

    /**
     * Fills the columns that every bind mode shares. It reads model fields directly, so callers
     * must pass a non-null PortalModel.
     */
    private void bindAppInfo(final Activity activity, final PortalModel model) {
        // Rows with fIsBout set get the logo with a corner mark labelled with the recommend
        // string; other rows get the default transformed logo. Both use the application context
        // and app_img_app_normal as the placeholder.
        if (model.fIsBout) {
            ImageLoader.loadLogoWithCornerMark(MelvenixApplication.getContext(), 7, model.getAppLogo(),
                    logoImage, R.drawable.app_img_app_normal, CursorUtils.getStringById(R.string.recommend));
        } else
            ImageLoader.loadDefaultTransformedImage(MelvenixApplication.getContext(), model.getAppLogo(), this.logoImage, R.drawable.app_img_app_normal);
        this.nameText.setText(model.getAppName());
        // Passes this holder, whose tagLayout the constructor pointed at labelLayout, together
        // with the model's tags and note.
        PortalActions.setAppCenterTagViews(activity, this, model.getTags(), model.getAppNote());
        bindAuthType(model);
        // TextUtils.isEmpty is true for null and for "", and either hides the description with
        // GONE so it takes no row space.
        if (TextUtils.isEmpty(model.FProfile)) {
            this.detailText.setVisibility(View.GONE);
        } else {
            this.detailText.setVisibility(View.VISIBLE);
            this.detailText.setText(model.FProfile);
        }
    }

    /**
     * Hides officialView first, so a recycled row does not keep it from an earlier official app.
     * authTypeLayout ends hidden for every authType. authType 1 and 0 still load their text and
     * icon into it, and only authType 1 turns officialView back on. A null model leaves all these
     * views unchanged.
     */
    private void bindAuthType(PortalModel model) {
        if (model != null) {
            officialView.setVisibility(View.GONE);
            if (model.authType == 1) {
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
    }

    /**
     * Does nothing when the row layout has no divider, so callers can pass divider without
     * checking the layout.
     */
    private void setDividerVisible(boolean visible) {
        if (dividerLine != null) {
            if (visible) {
                dividerLine.setVisibility(View.VISIBLE);
            } else {
                dividerLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds a row of the editable list. Managers in state 3 get the more menu. Managers in any
     * other state get bindAddButton plus a click handler. Non-managers get only the plain style,
     * and no listeners are set on this path. The divider is applied last in every case.
     */
    public void bindManageable(int state, final Activity activity, final PortalModel model,
                               final int position, boolean added, boolean divider, final EditablePersonalAppAdapter.ActionListener listener) {
        bindAppInfo(activity, model);
        if (TeamSettings.isAppManager()) {
            if (state == 3) {
                addText.setVisibility(View.GONE);
                deleteText.setVisibility(View.GONE);
                rightIcon.setVisibility(View.GONE);
                // The more icon replaces the add, delete, right-icon and free views entirely for
                // state 3.
                moreImage.setVisibility(View.VISIBLE);
                freeText.setVisibility(View.GONE);
                moreImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                        final String[] items;
                        // reqStatus 0 or 3 adds the move-to-personal-page option first, giving
                        // three options; any other value gives two. For example, reqStatus 3
                        // yields personal page, change scope and delete, while reqStatus 1 yields
                        // change scope and delete.
                        switch (model.reqStatus) {
                            case 0:
                            case 3:
                                items = new String[]{
                                        CursorUtils.getStringById(R.string.shwo_app_to_personal_page),
                                        CursorUtils.getStringById(R.string.change_scope),
                                        CursorUtils.getStringById(R.string.delete)};
                                break;
                            default:
                                items = new String[]{
                                        CursorUtils.getStringById(R.string.change_scope),
                                        CursorUtils.getStringById(R.string.delete)};
                                break;
                        }
                        // 设置对话框标题、选项列表及其点击事件
                        alertBuilder
                                .setTitle(null)
                                .setItems(
                                        items,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialogInterface, int which) {
                                                // Matches the tapped label against the resource
                                                // strings instead of the index, because index 0
                                                // means a different action in the two-option and
                                                // three-option lists. The three labels route to
                                                // onMove, onRemove and onOpen in that order. A null
                                                // listener makes the tap do nothing.
                                                if (CursorUtils.getStringById(R.string.shwo_app_to_personal_page).equals(items[which])) {
                                                    if (listener != null) {
                                                        listener.onMove(position, model);
                                                    }
                                                } else if (CursorUtils.getStringById(R.string.change_scope).equals(items[which])) {
                                                    if (listener != null) {
                                                        listener.onRemove(position, model);
                                                    }
                                                } else if (CursorUtils.getStringById(R.string.delete).equals(items[which])) {
                                                    if (listener != null) {
                                                        listener.onOpen(position, model);
                                                    }
                                                }
                                            }
                                        });
                        AlertDialog alertDialog = alertBuilder.create();
                        alertDialog.show();
                    }
                });
            } else {
                // added becomes selected, which decides between the add and added styles for
                // openStatus 0 and 2.
                bindAddButton(activity, model, added);
                addText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Re-checks manager status and order state when the tap happens, so the
                        // action follows current values rather than those at bind time. A matching
                        // row opens the purchase page in a web view titled buy_app instead of
                        // reaching the listener.
                        if (TeamSettings.isAppManager() && model.FIsFree == 1 && !TextUtils.isEmpty(model.orderUrl)
                                && (model.orderState == 1 || model.orderState == 3 || model.orderState == 4 || model.orderState == 5)) {
                            final String url = AppListPresenter.buildAppUrl(model);
                            LightAppLauncher.openWebViewFromContext(activity, url, activity.getString(R.string.buy_app), true);
                        } else {
                            if (listener != null) {
                                // Mirrors the label chosen in bindAddButton. 0 and 2 call onPin
                                // unless added, otherwise onInfo. 1 always calls onPin and 3
                                // always calls onInfo. Any other value does nothing.
                                switch (model.openStatus) {
                                    case 0:
                                    case 2:
                                        if (!added) {
                                            listener.onPin(position, model);
                                        } else {
                                            listener.onInfo(position, model);
                                        }
                                        break;
                                    case 1:
                                        listener.onPin(position, model);
                                        break;
                                    case 3:
                                        listener.onInfo(position, model);
                                        break;
                                }
                            }
                        }
                    }
                });
            }
        } else {
            bindPlainAddButton(activity, model, added);
        }
        setDividerVisible(divider);

    }

    /**
     * Binds a row whose add button and whole item report to a PersonalAppAdapter.ItemListener. The
     * button style depends on manager status, but the same add click handler is installed for both
     * styles.
     */
    public void bindClickable(final Activity activity, final PortalModel model,
                              final int position, boolean added, boolean divider, final PersonalAppAdapter.ItemListener listener) {
        bindAppInfo(activity, model);
        if (TeamSettings.isAppManager()) {
            bindAddButton(activity, model, added);
        } else {
            bindPlainAddButton(activity, model, added);
        }
        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same purchase test as bindAddButton, evaluated at tap time. A match opens the
                // purchase web page and skips the listener.
                if (TeamSettings.isAppManager() && model.FIsFree == 1 && !TextUtils.isEmpty(model.orderUrl)
                        && (model.orderState == 1 || model.orderState == 3 || model.orderState == 4 || model.orderState == 5)) {
                    final String url = AppListPresenter.buildAppUrl(model);
                    LightAppLauncher.openWebViewFromContext(activity, url, activity.getString(R.string.buy_app), true);
                } else {
                    if (listener != null) {
                        // 0 and 2 call onAddClick unless added, otherwise onAddedClick. 1 always
                        // calls onAddClick and 3 always calls onAddedClick. Other values call
                        // nothing.
                        switch (model.openStatus) {
                            case 0:
                            case 2:
                                if (!added) {
                                    listener.onAddClick(position, model);
                                } else {
                                    listener.onAddedClick(position, model);
                                }
                                break;
                            case 1:
                                listener.onAddClick(position, model);
                                break;
                            case 3:
                                listener.onAddedClick(position, model);
                                break;
                        }
                    }
                }
            }
        });

        deleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        setDividerVisible(divider);

        // A tap anywhere on the row goes to onItemClick with the position and model captured when
        // this bind ran.
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, model);
                }
            }
        });

    }


    /**
     * Binds a row for AppCenterCursorAdapter without manager or purchase logic. It always starts
     * from the plain style and, when canAdd is true, shows addText again and hides rightIcon.
     */
    public void bindSimple(final Activity activity, final PortalModel model,
                           final int position, boolean added, boolean divider,
                           final AppCenterCursorAdapter.OnItemActionListener listener, final boolean canAdd) {
        bindAppInfo(activity, model);
        bindPlainAddButton(activity, model, added);
        if (canAdd) {
            addText.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.GONE);
        }
        // Unlike the other binds, this add button always calls onAddClick, whatever added or
        // openStatus say.
        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAddClick(position, model);
                }
            }
        });

        // The divider is set before the row click listener, and both run on every bind, because a
        // recycled row may carry a different divider and model.
        setDividerVisible(divider);
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, model);
                }
            }
        });

    }


    /**
     * Uses the same button styling and add-button callbacks as bindClickable, including the
     * tap-time purchase test, and reports row taps to onItemClick. It does not touch deleteText.
     */
    public void bindSelectable(final Activity activity, final PortalModel model,
                               final int position, boolean added, boolean divider, final PersonalAppAdapter.ItemListener listener) {
        bindAppInfo(activity, model);
        if (TeamSettings.isAppManager()) {
            bindAddButton(activity, model, added);
        } else {
            bindPlainAddButton(activity, model, added);
        }
        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manager tapping a free app with an open order (orderState 1, 3, 4 or 5) and a
                // non-empty orderUrl goes to the purchase web page. Every other tap goes to the
                // listener by openStatus.
                if (TeamSettings.isAppManager() && model.FIsFree == 1 && !TextUtils.isEmpty(model.orderUrl)
                        && (model.orderState == 1 || model.orderState == 3 || model.orderState == 4 || model.orderState == 5)) {
                    final String url = AppListPresenter.buildAppUrl(model);
                    LightAppLauncher.openWebViewFromContext(activity, url, activity.getString(R.string.buy_app), true);
                } else {
                    if (listener != null) {
                        switch (model.openStatus) {
                            case 0:
                            case 2:
                                if (!added) {
                                    listener.onAddClick(position, model);
                                } else {
                                    listener.onAddedClick(position, model);
                                }
                                break;
                            case 1:
                                listener.onAddClick(position, model);
                                break;
                            case 3:
                                listener.onAddedClick(position, model);
                                break;
                        }
                    }
                }
            }
        });
        // Applied on every bind so a recycled row does not keep the previous row's divider state.
        setDividerVisible(divider);

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, model);
                }
            }
        });


    }
}
