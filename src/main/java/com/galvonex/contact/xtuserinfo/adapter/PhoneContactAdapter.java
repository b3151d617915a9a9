/*
 * Binds a ContactItem to one contact row of a user profile list, with flags on the item choosing
 * which icons, dividers and extra controls show. A tap on the row dispatches on the item's
 * LoginContact type. "P" offers free call or normal dialing, "E" starts an email, and "O" with a
 * "schema" input type opens a light app from the URI's query parameters. Anything else goes back
 * to the PhoneActionListener with the item's card type. A long press offers to copy a phone or
 * email value to the clipboard. The listener from setListener and an Activity context are both
 * required before the user interacts.
 */
package com.galvonex.contact.xtuserinfo.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.account.login.LoginContact;
import com.galvonex.assistant.StatisticsTracker;
import com.galvonex.contact.xtuserinfo.model.ContactItem;
import com.galvonex.utils.LeaderListUtils;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactAdapter extends me.drakeet.multitype.ItemViewBinder<Object, RecyclerView.ViewHolder> {

    /**
     * onItemClick serves the down row, onItemAction serves row taps this class does not handle
     * itself, and onMoveClick serves the move text.
     */
    public interface PhoneActionListener {
        public void onItemClick(ItemType itemType);

        public void onItemAction(ItemType itemType);

        public void onMoveClick();
    }

    /**
     * Each value is handed back to the listener through the bound item's getCardType, so the host
     * can tell which kind of row was touched.
     */
    public enum ItemType {
        LoginContact, OtherContact, Default, ColleagueCircle, CrmCompany, CardPic;
    }

    private Context context;
    private PhoneActionListener listener;

    public PhoneContactAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // Items arrive as Object, so this binder must only be registered for ContactItem items
        // with holders from createViewHolder, or the casts throw ClassCastException.
        bindItem((PhoneViewHolder) holder, (ContactItem) item);
    }

    public void setListener(PhoneActionListener listener) {
        this.listener = listener;
    }

    protected void bindItem(@NonNull final PhoneViewHolder holder, @NonNull final ContactItem item) {
        holder.titleText.setText(item.getTitle());
        holder.valueText.setText(item.getSubtitle());
        // Any getMaxCount value other than -1 is passed to getColor as a color resource id; -1
        // falls back to R.color.fc1.
        if (item.getMaxCount() != -1) {
            holder.valueText.setTextColor(context.getResources().getColor(item.getMaxCount()));
        } else {
            holder.valueText.setTextColor(context.getResources().getColor(R.color.fc1));
        }
        // The left and right icons show the drawables from getAvatar and getBackground. A null
        // drawable hides its icon, so a recycled row never shows the previous item's image.
        if (item.getAvatar() != null) {
            holder.leftIcon.setVisibility(View.VISIBLE);
            holder.leftIcon.setImageDrawable(item.getAvatar());
        } else {
            holder.leftIcon.setVisibility(View.GONE);
        }
        if (item.getBackground() != null) {
            holder.rightIcon.setVisibility(View.VISIBLE);
            holder.rightIcon.setImageDrawable(item.getBackground());
        } else {
            holder.rightIcon.setVisibility(View.GONE);
        }
        // Each flag drives one view and is applied both ways: isShowPhone controls rowImage,
        // isShowEmail controls downRow, isEnabled controls itemDivider and isSelectable controls
        // dividerLine.
        if (item.isShowPhone()) {
            holder.rowImage.setVisibility(View.VISIBLE);
        } else {
            holder.rowImage.setVisibility(View.GONE);
        }
        if (item.isShowEmail()) {
            holder.downRow.setVisibility(View.VISIBLE);
        } else {
            holder.downRow.setVisibility(View.GONE);
        }
        if (item.isEnabled()) {
            holder.itemDivider.setVisibility(View.VISIBLE);
        } else {
            holder.itemDivider.setVisibility(View.GONE);
        }
        if (item.isSelectable()) {
            holder.dividerLine.setVisibility(View.VISIBLE);
        } else {
            holder.dividerLine.setVisibility(View.GONE);
        }
        // actionIcon is only changed when a flag is true. If both flags are true the close image
        // wins because it is set second; if neither is, the icon keeps the image from the layout
        // or an earlier bind.
        if (item.isShowAvatar()) {
            holder.actionIcon.setImageResource(R.drawable.user_info_open_img);
        }
        if (item.isShowActions()) {
            holder.actionIcon.setImageResource(R.drawable.user_info_close_img);
        }
        if (item.isShowAddress()) {
            holder.moveText.setVisibility(View.VISIBLE);
        } else {
            holder.moveText.setVisibility(View.GONE);
        }

        // All listeners are reassigned on every bind, so each one acts on the item currently bound
        // to this recycled holder.
        holder.downRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item.getCardType());
            }
        });
        holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The press is consumed only when showCopyDialog actually showed a dialog; for
                // other contact types false leaves the long press unconsumed.
                if (showCopyDialog(item.getLoginContact())) {
                    return true;
                }
                return false;
            }
        });
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final LoginContact contact = item.getLoginContact();
                // A row without a contact or with a blank type has nothing to call, mail or open,
                // so it goes straight to the listener.
                if (contact == null || StringUtils2.isNullOrBlank(contact.type)) {
                    listener.onItemAction(item.getCardType());
                    return;
                };
                // Types are checked in order P, E, then O; an "O" contact whose inputType is not
                // "schema", for example "link", falls through to onItemAction like any unknown
                // type.
                if ("P".equals(contact.type)) {
                    showCallDialog(contact, item.getPersonId());
                } else if ("E".equals(contact.type)) {
                    sendEmail(item.getPersonId(), contact);
                } else if (contact.type.equals("O") && "schema".equals(contact.inputType)) {
                    openSchema(contact.uri);
                } else {
                    listener.onItemAction(item.getCardType());
                }
            }
        });
        holder.moveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMoveClick();
            }
        });
        holder.leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The right icon skips the call-mode dialog: a "P" contact is dialled at once through a
        // one-element list and recorded as recent, an "E" contact gets the email intent, and any
        // other type does nothing.
        holder.rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginContact contact = item.getLoginContact();
                if (contact == null || StringUtils2.isNullOrBlank(contact.type)) {
                    return;
                }
                if ("P".equals(contact.type)) {
                    List<LoginContact> contactList = new ArrayList<>();
                    contactList.add(item.getLoginContact());
                    LeaderListUtils.dialPhones((Activity) context, contactList);
                    LeaderListUtils.addRecentContact((Activity) context, item.getPersonId());
                } else if ("E".equals(contact.type)) {
                    sendEmail(item.getPersonId(), contact);
                }
            }
        });
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected PhoneViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.xtuserinfo_phone_item_view, parent, false);
        return new PhoneViewHolder(view);
    }

    static class PhoneViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView valueText;
        private ImageView leftIcon;
        private ImageView rightIcon;
        private ImageView rowImage;
        private TextView itemDivider;
        private View dividerLine;
        private RelativeLayout downRow;
        private ImageView actionIcon;
        private RelativeLayout rootLayout;
        private TextView moveText;

        public PhoneViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.contact_text);
            valueText = (TextView) itemView.findViewById(R.id.contact_value);
            leftIcon = (ImageView) itemView.findViewById(R.id.iv_left);
            rightIcon = (ImageView) itemView.findViewById(R.id.iv_right);
            rowImage = (ImageView) itemView.findViewById(R.id.ho_row_img);
            itemDivider = (TextView) itemView.findViewById(R.id.item_divider);
            dividerLine = itemView.findViewById(R.id.item_divide_line);
            downRow = (RelativeLayout) itemView.findViewById(R.id.rl_common__down);
            actionIcon = (ImageView) itemView.findViewById(R.id.iv_common_btn);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_common_item_root);
            moveText = (TextView) itemView.findViewById(R.id.tv_crmcompany_move);
        }
    }

    private void showCallDialog(@NonNull final LoginContact contact, final String personId) {
        // A missing personId also aborts, because the free-call and recent-contact calls below
        // need it.
        if (contact == null || StringUtils2.isNullOrBlank(personId)) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The order of this array fixes the indexes in the click handler: 0 is free call, 1 is
        // normal phone.
        final String[] xunTongCallMode = new String[]{context.getString(R.string.userinfo_free_call), context.getString(R.string.userinfo_normal_phone)};
        builder.setTitle(context.getString(R.string.userinfo_please_choose)).setItems(xunTongCallMode, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final List<LoginContact> contactList;
                switch (which) {
                    case 0:
                        // A free call needs both the current user's free-call switch and a
                        // non-empty value. Otherwise choice 0 dials normally, exactly as choice 1
                        // does, and the statistics record a local call.
                        if (CurrentUser.isFreeCallEnable() && !TextUtils.isEmpty(contact.value)) {
                            LeaderListUtils.startFreeCall(contact.value, personId, context);
                            LeaderListUtils.addRecentContact((Activity) context, personId);
                            // The statistics flags record which path the user ended up on, free or
                            // local.
                            StatisticsTracker.getInstance().getUserInfoData().setCallFreePhone(true);
                        } else {
                            contactList = new ArrayList<>();
                            contactList.add(contact);
                            LeaderListUtils.dialPhones((Activity) context, contactList);
                            StatisticsTracker.getInstance().getUserInfoData().setCallLocalPhone(true);
                        }
                        break;
                    case 1:
                        contactList = new ArrayList<>();
                        contactList.add(contact);
                        LeaderListUtils.dialPhones((Activity) context, contactList);
                        StatisticsTracker.getInstance().getUserInfoData().setCallLocalPhone(true);
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void sendEmail(String personId, LoginContact contact) {
        // Builds an ACTION_SEND intent of type message/rfc822 with contact.value as the only
        // recipient and an empty subject and body. If no app handles it, startActivity throws
        // ActivityNotFoundException before the tracking and recent-contact calls run.
        Intent data = new Intent(Intent.ACTION_SEND);
        String[] tos = {contact.value};
        data.putExtra(Intent.EXTRA_SUBJECT, "");
        data.putExtra(Intent.EXTRA_TEXT, "");
        data.putExtra(Intent.EXTRA_EMAIL, tos);
        data.setType("message/rfc822");
        ((Activity) context).startActivity(data);
        // After the mail app is launched, the tap is reported to tracking, the person is added to
        // recent contacts and the profile statistics note that an email was sent.
        TrackUtils.reportSimple("contact_info_email");
        LeaderListUtils.addRecentContact((Activity) context, personId);
        StatisticsTracker.getInstance().getUserInfoData().setSendEmail(true);
    }

    private boolean showCopyDialog(final LoginContact contact) {
        // The return value tells the long-click listener whether a dialog was shown; null contacts
        // and blank types yield false.
        if (contact == null || StringUtils2.isNullOrBlank(contact.type)) {
            return false;
        }

        // Only email and phone contacts can be copied; for them the single menu entry is labelled
        // "copy email" or "copy phone" and the method returns true.
        if (contact.type.equals("E") || contact.type.equals("P")) {
            AlertDialog.Builder builder = DialogUtils.createAlertBuilder(context);
            final String[] items = new String[1];
            String copyEmail = context.getString(contact.type.equals("E") ? R.string.userinfo_copy_email : R.string.userinfo_copy_phone);
            items[0] = copyEmail;
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @SuppressWarnings("deprecation")
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed before the copy. With a single item only index 0 can
                    // arrive, and it puts contact.value on the clipboard through the legacy
                    // android.text.ClipboardManager, hence the deprecation suppression.
                    dialog.dismiss();
                    switch (which) {
                        case 0:
                            ClipboardManager copyManager = null;
                            copyManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            copyManager.setText(contact.value);
                            break;
                    }
                }
            }).show();
            return true;
        }
        return false;
    }

    //打开轻应用
    private void openSchema(String schemaUri) {
        if (!com.melvenix.android.util.StringUtils2.isNullOrBlank(schemaUri)) {
            try {
                Uri param = Uri.parse(schemaUri);
                String appId = param.getQueryParameter("appid");
                String url = param.getQueryParameter("urlparam");
                LightAppLauncher.openLightAppById((Activity) context, appId, "", url);
            } catch (Exception e) {
            }
        }
    }
}
