/*
 * Pop-up menu for the chat screen that inflates a fixed menu layout, sets the invite and
 * focus-push labels, and routes each row tap to a MenuActionListener. Every tap closes the popup
 * afterwards, whether or not a listener is set.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.SystemUtils;
import com.galvonex.ui.activity.focuspush.FocusPushManager;

public class ChatMenuPopup extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private MenuActionListener listener;

    /**
     * Width and height go straight to the window. Focusable and outside-touchable let the back key
     * and a tap outside the menu close it.
     */
    public ChatMenuPopup(Context activity, int width, int height) {
        super(activity);
        mContext = activity;
        setFocusable(true); //设置能使用外部物理按键
        setTouchable(true);
        setOutsideTouchable(true);

        setWidth(width);
        setHeight(height);
        // The window itself is transparent, so only the inflated layout's own look is visible.
        setBackgroundDrawable(activity.getResources().getDrawable(R.color.transparent));
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.newmessage_layout_menu, null);
        setContentView(contentView);
        if (UserPrefs.isPersonalSpace()) {
            TextView tviInviteText = (TextView) contentView.findViewById(R.id.tv_invite);
            tviInviteText.setText(SystemUtils.getString2((R.string.titlebar_popupwinodw_item_add_ext_friend_person_space)));
        } else {
            TextView tviInviteText = (TextView) contentView.findViewById(R.id.tv_invite);
            tviInviteText.setText(SystemUtils.getString2((R.string.titlebar_popupwinodw_item_add_ext_friend_person_space)));
        }

        // The focus-push label is chosen only here: exit_focus_push while any focus-push mode is
        // enabled, otherwise focus_push_mode. It is not refreshed if that state changes while this
        // popup object is kept.
        boolean isNonDisturbOn = FocusPushManager.getInstance().isAnyEnabled();
        TextView tvNonDisturb = (TextView) contentView.findViewById(R.id.tv_non_disturb);
        tvNonDisturb.setText(isNonDisturbOn ? SystemUtils.getString2(R.string.exit_focus_push) : SystemUtils.getString2(R.string.focus_push_mode));
        // All six rows share this object as their click listener, and onClick tells them apart by
        // view id.
        contentView.findViewById(R.id.ll_saoyisao).setOnClickListener(this);
        contentView.findViewById(R.id.create_session).setOnClickListener(this);
        contentView.findViewById(R.id.ll_f2f_create_group).setOnClickListener(this);
        contentView.findViewById(R.id.ll_invite).setOnClickListener(this);
        contentView.findViewById(R.id.ll_send2computer).setOnClickListener(this);
        contentView.findViewById(R.id.ll_non_disturb).setOnClickListener(this);
    }

    /**
     * The listener may be null or set after construction, because onClick checks it on every tap.
     */
    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {
        // Unknown ids fall through to default and still reach the dismiss below.
        switch (v.getId()) {
            case R.id.ll_saoyisao:
                if (listener != null) {
                    listener.onScanClick();
                }
                break;
            case R.id.create_session:
                if (listener != null) {
                    listener.onCreateSessionClick();
                }
                break;
            case R.id.ll_f2f_create_group:
                if (listener != null) {
                    listener.onCreateGroupClick();
                }
                break;
            case R.id.ll_invite:
                if (listener != null) {
                    listener.onInviteClick();
                }
                break;
            case R.id.ll_send2computer:
                if (listener != null) {
                    listener.onSendToComputerClick();
                }
                break;
            case R.id.ll_non_disturb:
                if (listener != null) {
                    listener.onNonDisturbClick();
                }
                break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * Callbacks for the six menu rows, one method per row. Each is invoked from onClick just
     * before the popup closes.
     */
    public interface MenuActionListener {

        public void onScanClick();

        public void onCreateSessionClick();

        public void onCreateGroupClick();

        public void onInviteClick();

        public void onSendToComputerClick();

        public void onNonDisturbClick();
    }
}
