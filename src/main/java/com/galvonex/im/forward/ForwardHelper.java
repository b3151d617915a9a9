/*
 * Reads forwarded messages and flags from an Intent, picks panel types that suit them, and builds,
 * configures and shows a ForwardDialog. The public entry points differ only in which callbacks
 * they accept; all of them go through showFromMessages and then showForwardDialog. The helper
 * returns null when the Intent or message list is missing. When any target chat group is banned
 * for the current user, it shows a toast instead of the dialog but still returns the dialog,
 * unshown. After a successful show it sets the dialog width to 85% of the screen.
 */
package com.galvonex.im.forward;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.hqy.yzj.R;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.im.forward.input.ForwardInputPanel;
import com.galvonex.im.forward.content.ForwardImageContent;
import com.galvonex.im.forward.content.ForwardTextContent;
import com.galvonex.im.forward.contract.ForwardContentView;
import com.galvonex.im.forward.contract.ForwardHeaderView;
import com.galvonex.im.forward.contract.ForwardTargetView;
import com.galvonex.im.forward.title.MultiTitleView;
import com.galvonex.im.forward.title.SingleTitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForwardHelper {

    /**
     * Passes no people list, fallback or dismiss listener.
     */
    public static ForwardDialog showFromIntent(Context context, List<ForwardTarget> shareTargets, Intent shareIntent) {
        return showFromIntentWithCallback(context, shareTargets, shareIntent, null, null);
    }

    public static ForwardDialog showFromIntentWithDismiss(Context context, List<ForwardTarget> shareTargets, Intent shareIntent, ForwardDialog.DismissListener dismissListener) {
        return showFromIntentWithAll(context, shareTargets, shareIntent, null, null, dismissListener);
    }

    /**
     * Returns null without showing anything when there is no Intent. Nothing is sent here; the
     * dialog forwards later on user action.
     */
    public static ForwardDialog showFromIntentWithCallback(Context context, List<ForwardTarget> shareTargets, Intent shareIntent, List<Person> messages, ForwardDialog.FallbackSendCallback fallbackCallback) {
        if (shareIntent == null) {
            return null;
        }
        // Sets a class loader for the extras before the serializable message items are read.
        if (shareIntent.getExtras() != null && shareIntent.getExtras().getClassLoader() == null) {
            shareIntent.setExtrasClassLoader(SendMessageItem.class.getClassLoader());
        }

        SendMessageItem shareMsg = (SendMessageItem) shareIntent.getSerializableExtra("ShareMsg");
        List<SendMessageItem> shareMergeMsgs = (List<SendMessageItem>) shareIntent.getSerializableExtra("ShareMergeMsgs");
        List<SendMessageItem> shareManyMsgAlone = (List<SendMessageItem>) shareIntent.getSerializableExtra("BundleShareManyMsgAlone");
        boolean toChat = shareIntent.getBooleanExtra("toChat",false);
        String shareMergeMsgGroupId = shareIntent.getStringExtra("shareMergeMsgGroupId");
        return showFromMessages(context, shareTargets, shareMsg, shareMergeMsgs, shareManyMsgAlone, shareMergeMsgGroupId, messages, fallbackCallback, null, toChat);
    }

    /**
     * The same as the callback variant but also wires a dismiss listener. It leaves the extras
     * class loader as it is.
     */
    public static ForwardDialog showFromIntentWithAll(Context context, List<ForwardTarget> shareTargets, Intent shareIntent, List<Person> messages, ForwardDialog.FallbackSendCallback fallbackCallback, ForwardDialog.DismissListener dismissListener) {
        if (shareIntent == null) {
            return null;
        }

        SendMessageItem shareMsg = (SendMessageItem) shareIntent.getSerializableExtra("ShareMsg");
        List<SendMessageItem> shareMergeMsgs = (List<SendMessageItem>) shareIntent.getSerializableExtra("ShareMergeMsgs");
        List<SendMessageItem> shareManyMsgAlone = (List<SendMessageItem>) shareIntent.getSerializableExtra("BundleShareManyMsgAlone");
        boolean toChat = shareIntent.getBooleanExtra("toChat",false);
        String shareMergeMsgGroupId = shareIntent.getStringExtra("shareMergeMsgGroupId");

        return showFromMessages(context, shareTargets, shareMsg, shareMergeMsgs, shareManyMsgAlone, shareMergeMsgGroupId, messages, fallbackCallback, dismissListener, toChat);
    }



    /**
     * Only one message source is used, in this priority: the single message, then the merged list,
     * then the separate list. multipleMsg depends only on the merged list, so if both a single
     * message and a merged list arrive, the dialog shows one message but is still flagged as
     * merged.
     */
    private static ForwardDialog showFromMessages(Context context, List<ForwardTarget> shareTargets, SendMessageItem shareMsg, List<SendMessageItem> shareMergeMsgs, List<SendMessageItem> shareManyMsgAlone, String shareMergeMsgGroupId, List<Person> messages, ForwardDialog.FallbackSendCallback fallbackCallback, ForwardDialog.DismissListener dismissListener, boolean toChat) {
        boolean multipleMsg = shareMergeMsgs != null && shareMergeMsgs.size() > 0;

        List<SendMessageItem> messageList = new ArrayList<>();
        if (shareMsg != null) {
            messageList.add(shareMsg);
        } else if (shareMergeMsgs != null) {
            messageList.addAll(shareMergeMsgs);
        } else if (shareManyMsgAlone != null) {
            messageList.addAll(shareManyMsgAlone);
        }

        return showForwardDialog(context, shareTargets, messageList, shareMergeMsgGroupId, multipleMsg, messages, fallbackCallback, dismissListener, toChat);
    }


    /**
     * Returns null when there is nothing to forward. Otherwise it always returns the dialog, even
     * when a banned group stops it from being shown.
     */
    private static ForwardDialog showForwardDialog(Context context, List<ForwardTarget> shareTargets, List<SendMessageItem> messageList, String shareMergeMsgGroupId, boolean multipleMsg, List<Person> messages, ForwardDialog.FallbackSendCallback fallbackCallback, ForwardDialog.DismissListener dismissListener, boolean toChat) {
        if (messageList == null || messageList.size() == 0) {
            return null;
        }

        ForwardTargetView targetPanel;
        // A list with exactly one target gets the single title. Both null and an empty list count
        // as not one target here: null uses SingleTitleView and an empty list uses MultiTitleView.
        if(shareTargets != null && shareTargets.size() != 1){
            targetPanel = new MultiTitleView();
        }else {
            targetPanel = new SingleTitleView();
        }
        ForwardContentView contentPanel = new ForwardTextContent();
        ForwardHeaderView bottomPanel = new ForwardInputPanel();


        // Image preview is considered only for a lone message of type 4 or type 8 with a
        // non-empty param. The param must have ftype 1, or an image extension whose emojiType is
        // not "original".
        if (messageList.size() == 1) {
            SendMessageItem t = messageList.get(0);
            if ((t.msgType == 4 || t.msgType == 8) && !TextUtils.isEmpty(t.param)) {
                // Invalid JSON is only printed, and the text content panel stays in place.
                try {
                    JSONObject jsonobject = new JSONObject(t.param);
                    int ftype = jsonobject.optInt("ftype");
                    String fileExt = jsonobject.optString("ext");
                    String emojiType = jsonobject.optString("emojiType");

                    if (ftype == 1 || (com.dornemex.eas.eclite.ui.image.util.ImageUtils.isImageFile(fileExt) && !TextUtils.equals(emojiType, "original"))) {
                        contentPanel = new ForwardImageContent();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        ForwardDialog shareDialog = new ForwardDialog(context, R.style.v9DialogStyle, targetPanel, contentPanel, bottomPanel);
        shareDialog.setParam(messageList, shareMergeMsgGroupId);
        shareDialog.setShareTargets(shareTargets);
        shareDialog.setMultipleMessages(multipleMsg);
        shareDialog.setMessages(messages);
        shareDialog.setDismissListener(dismissListener);
        shareDialog.setCanceledOnTouchOutside(false);
        // Group info is given directly to the content panel, separately from what setParam gives
        // the sender.
        contentPanel.setGroupInfo(multipleMsg,shareMergeMsgGroupId);

        shareDialog.setToChat(toChat);
        // A fallback callback is kept only when there are no targets, which is the only case where
        // the dialog would call it.
        if (shareTargets == null || shareTargets.size() == 0) {
            shareDialog.setFallbackCallback(fallbackCallback);
        }
        boolean isBanned = false;
        if(shareTargets != null) {
            for(int i = 0; i < shareTargets.size(); i ++) {
                // Each target is resolved first, so only targets that resolve to a ChatGroup are
                // checked against the group cache.
                ForwardTarget f = ForwardTargets.resolveFakeTarget(shareTargets.get(i));
                if(f instanceof ChatGroup) {
                    ChatGroup group = GroupCacheDao.loadGroupByIdOrPerson(((ChatGroup) f).groupId, null, true);
                    // A group blocks the whole dialog only if it is banned and the current user is
                    // not one of its managers. The first match stops the loop.
                    if(group != null && group.isGroupBanned() && !group.isManager(CurrentUser.get().id)) {
                        isBanned = true;
                        break;
                    }
                }
            }
        }
        if (isBanned) {
            ToastUtils.showShortToast(context, CursorUtils.getStringById(R.string.ext_352));
        }else {
            shareDialog.show();
            // Runs after show(), and only when the dialog was shown. For example, on a
            // 1080-pixel-wide screen the width becomes 918.
            sizeDialogWidth(context,shareDialog);
        }
        return shareDialog;
    }

    private static void sizeDialogWidth(Context mContext, Dialog shareDialog){
        Window window = shareDialog.getWindow();
        WindowManager m = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The cast to int truncates the result: a 1079-pixel screen gives 917.15, which
            // becomes 917.
            params.width = (int) (d.getWidth() * 0.85);    //宽度为屏幕的0.85
            window.setAttributes(params);
        }
    }


}
