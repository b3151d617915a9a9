/*
 * Builds the rows and drives the actions of a profile screen for an external contact, and reports
 * results through the ExtPersonInfoView given to setView. The load methods fill reusable
 * ContactItem lists for phone, remark and tag/CRM sections and pass them to the view. Other
 * methods send async network requests to delete the friend, move it into CRM, load the invite
 * history and fetch a share link, and update the view or show toasts when replies arrive. The
 * context is cast to Activity in several paths, so it must be an Activity. setView must be called
 * before any load or request method, because their callbacks call the view directly.
 */
package com.galvonex.ui.extfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.hqy.yzj.R;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dailog.ListDialog;
import com.melvenix.android.dao.PersonCacheDao2;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.domain.ShareInfo2;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ShareHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.UrlEncodeUtils;
import com.dornemex.eas.eclite.message.openserver.DeleteExtContactRequest;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.Base64Utils;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.account.login.LoginContact;
import com.galvonex.contact.extfriends.EditExtraFriendRemarkActivity;
import com.galvonex.contact.extfriends.ExtFriendNameCardActivity;
import com.galvonex.contact.xtuserinfo.adapter.PhoneContactAdapter;
import com.galvonex.contact.xtuserinfo.model.ContactItem;
import com.galvonex.contact.xtuserinfo.model.ContactMessage;
import com.galvonex.domain.ExtUserAcceptResult;
import com.galvonex.domain.ExtUserMessage;
import com.galvonex.model.WeixinShareLink;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.ExtUserAcceptDetailRequest;
import com.galvonex.request.MoveCustomRequest;
import com.galvonex.request.ShareWeixinLinkRequest;
import com.galvonex.utils.Logger;
import com.galvonex.utils.LoginContactUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtPersonInfoPresenter {
    private ShareHelper shareHelper;
    public String shareText;
    private Context context;
    /**
     * fetchShareInfo compares its mode argument with this value: mode 1 shares the link as soon as
     * it arrives, and any other mode only caches it.
     */
    public final int modeNormal = 1;
    private final int modeExt = 2;
    private ListDialog dialog = null;
    /**
     * Passed as the app id to LightAppLauncher when the CRM change-person menu entry opens its
     * redirect URL.
     */
    private String appId = "YOUR_LIGHT_APP_ID";
    private String shareContent;
    private String shareTitle;
    private String shareUrl;
    /**
     * Holds the link from the first successful fetchShareInfo. Once it is set, shareExtFriend
     * reuses it and sends no new request.
     */
    private WeixinShareLink shareInfo;
    /**
     * The three row lists are cleared and refilled on each load, and the same list instance is
     * handed to the view every time.
     */
    private List<ContactItem> contactItems = new ArrayList<>();
    private List<ContactItem> phoneItems = new ArrayList<>();
    private List<ContactItem> tagItems = new ArrayList<>();
    /**
     * Filled as a side effect of buildRemarkJson, and read by loadRemarks right after that call
     * returns.
     */
    private List<LoginContact> remarkContacts;
    /**
     * Set by loadRemarks and sent unchanged to the remark editor from the menu, so loadRemarks
     * must run before the edit-remarks entry is used.
     */
    private String remarkJson;
    public ExtPersonInfoView view;

    /**
     * Created lazily on the first successful delete and reused for later deletes.
     */
    private PersonCacheDao2 extFriendDao = null;

    public ExtPersonInfoPresenter(Context context) {
        shareHelper = new ShareHelper(context);
        this.context = context;
    }

    /**
     * Encodes the bitmap as a JPEG at quality 100 for shareCard's Base64 payload. Returns null
     * when the bitmap is null or an IOException is caught before toByteArray. Closing a
     * ByteArrayOutputStream does not discard its buffer, so reading it after close, and closing it
     * again in finally, still works.
     */
    private byte[] bitmapToJpegBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int CODE_100 = 100;
        ByteArrayOutputStream baos = null;
        byte[] baByte = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, CODE_100,
                    baos);
            baos.flush();
            baos.close();
            baByte = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return baByte;
    }

    /**
     * Shows a loading dialog and sends a DeleteExtContactRequest for the person's id. A null
     * person does nothing. On success the person is stored locally as no longer a friend, and the
     * Activity finishes with RESULT_OK and an intent carrying the person and a delete flag. On
     * failure the dialog is only dismissed.
     */
    public void deleteExtFriend(final Person person) {
        if (person != null) {
            LoadingDialogHelper.getInstance().showDialog(context, context
                    .getString(R.string.userinfo_delete_extfriend));
            String id = person.id;
            DeleteExtContactRequest request = new DeleteExtContactRequest();
            request.extContactId = id;
            NetRequestHelper.execute4((Activity) context, request,
                    new EmptyResponse2(), new ResultCallback() {
                        @Override
                        public void onResult(Object arg0) {
                            handleDeleteResponse((BaseResponse) arg0);
                        }

                        public void handleDeleteResponse(BaseResponse response) {
                            if (response.isSuccess()) {
                                Intent data = new Intent();
                                data.putExtra("to_userinfo_persondetail", person);
                                data.putExtra("delete_extfriend", true);
                                // extstatus is cleared to 0 before both saves, so PersonDataHelper
                                // and the DAO store the changed status.
                                person.extstatus = 0;
                                // 更新联系人数据
                                PersonDataHelper.getInstance()
                                        .saveOne(person);
                                if (extFriendDao == null) {
                                    extFriendDao = new PersonCacheDao2(context,
                                            true);
                                }
                                extFriendDao.updatePerson(person);
                                LoadingDialogHelper.getInstance().dismissDialog();

                                ToastUtils
                                        .showShortToast(
                                                context,
                                                context.getString(R.string.userinfo_delete_extfriend_success));
                                ((Activity) context).setResult(Activity.RESULT_OK,
                                        data);
                                ((Activity) context).finish();
                            } else {
                                LoadingDialogHelper.getInstance().dismissDialog();
                            }
                        }
                    });
            if (LoadingDialogHelper.getInstance().isShowing()) {
                LoadingDialogHelper.getInstance().dismissDialog();
            }
        }
    }

    /**
     * Does nothing for null or non-external persons. Otherwise it always publishes phoneItems,
     * which may be empty. A friend or contact-friend with a default phone gets a phone row backed
     * by a type "P" LoginContact. A non-friend without a phone gets a row with a tips subtitle
     * instead of a number. A friend without a phone gets no phone row.
     */
    public void loadPhoneItems(Person person) {
        if (person == null || !person.isExtPerson()) {
            return;
        }
        phoneItems.clear();
        // 是否是手机通讯录的朋友 或者 是否通讯录好友
        if ((person.isExtFriend() || person.isContactFriend)
                && !StringUtils2.isEmpty(person.defaultPhone)) {
            ContactItem phoneContactItem = new ContactItem();
            LoginContact contactPhone = new LoginContact();
            contactPhone.type = "P";
            contactPhone.value = person.defaultPhone;
            contactPhone.name = context.getString(R.string.contact_phone);

            phoneContactItem.setPersonId(person.id);
            phoneContactItem.setLoginContact(contactPhone);
            phoneContactItem.setShowDivider(false);
            phoneContactItem.setTitle(context
                    .getString(R.string.contact_phone));
            phoneContactItem.setAvatar(context.getResources().getDrawable(
                    R.drawable.profile_btn_phone));
            phoneContactItem.setSubtitle(person.defaultPhone);
            phoneContactItem.setGroupHeader(true);
            phoneItems.add(phoneContactItem);
        } else {
            if (!person.isExtFriend()) {
                ContactItem contactItem = new ContactItem();
                contactItem.setShowDivider(false);
                contactItem.setTitle(context
                        .getString(R.string.contact_phone));
                contactItem.setSubtitle(context
                        .getString(R.string.userinfo_extperson_phone_tips));
                contactItem.setGroupHeader(true);
                phoneItems.add(contactItem);
            }
        }

        // isExtPerson is already known to be true here. The added row shows the phone-book name
        // for non-friend contact-friends, and never for the current user's own profile.
        if (person.isExtPerson() && !person.isExtFriend()
                && !CurrentUser.get().isCurrentMe(person.id)) {
            if (person.isContactFriend && !TextUtils.isEmpty(person.contactName)) {
                ContactItem nameItem = new ContactItem();
                nameItem.setShowDivider(false);
                nameItem.setTitle(context.getString(R.string.extfriend_mobile_contact));
                nameItem.setSubtitle(person.contactName);
                nameItem.setGroupHeader(true);
                phoneItems.add(nameItem);
            }
        }
        view.showPhoneItems(phoneItems);
    }

    /**
     * The tracking event is reported before validation, so it fires even when the request is
     * skipped. A request is sent only when the contact id, customerId and person id are all
     * non-empty. Success marks the view as moved and error shows the server message.
     */
    public void moveToCrm(ContactPerson contactPerson, Person person) {
        TrackUtils.reportWithKeyValue(context.getResources().getString(R.string.umenkey_about_crm),
                context.getResources().getString(R.string.extpersonInfo_crm_move),
                "exfriend_detail_open_CRM");
        if (contactPerson != null && !StringUtils2.isEmpty(contactPerson.id) && !StringUtils2.isEmpty(contactPerson.customerId) &&
                person != null && !StringUtils2.isEmpty(person.id)) {

            MoveCustomRequest request = new MoveCustomRequest(new NetworkResponse2.RequestCallback<Void>() {
                @Override
                protected void onError(NetworkException networkException) {
                    ToastUtils.showShortToast(context, networkException.getErrorMessage());
                }

                protected void handleMoveResult(Void result) {
                    view.setMoved(true);
                    ToastUtils.showShortToast(context,
                            context.getString(R.string.userinfo_extfriend_move_success));
                }

                @Override
                protected void onSuccess(Void aVoid) {
                    handleMoveResult(aVoid);
                }
            });
            try {
                // customRemarkStr must be a JSON array string. If it fails to parse, or put fails
                // (for example on a null phone key), the exception is logged, the user is shown an
                // error toast and no request is sent.
                JSONArray customArray = new JSONArray(contactPerson.customRemarkStr);
                request.setCrmCompany(contactPerson.crmCompany);
                request.setCrmType(contactPerson.crmType);
                request.setCustomRemark(customArray);
                request.setCustomerId(contactPerson.customerId);
                request.setCustomerPersonId(person.id);
                request.setCustomerUserOid(person.oid);
                request.setCustomerUserid(person.wbUserId);
                // phones holds a single entry that maps the contact's default phone to its name.
                JSONObject phonesObj = new JSONObject();
                phonesObj.put(contactPerson.defaultPhone, contactPerson.name);
                request.setPhones(phonesObj);
                RequestManager.getInstance().executeAsync(request);
            } catch (Exception e) {
                Logger.debug("remoteMoveCrmCompany", e.getMessage());
                ToastUtils.showShortToast(context, context
                        .getString(R.string.contact_error_server));
            }
        }
    }

    /**
     * Does nothing when contactPerson is null. When isNoCus is false, the menu offers edit
     * remarks, send and delete. When it is true, it offers only the CRM change-person entry.
     * Cancel is appended in both cases, and tracking is reported only in the first case.
     */
    public void showMenu(final ContactPerson contactPerson, final Person person, final boolean isNoCus) {
        if (contactPerson == null) {
            return;
        }

        if (!isNoCus) {
            TrackUtils.reportWithKeyValue(context.getResources().getString(R.string.extpersoninfo_menu),
                    context.getResources().getString(R.string.extpersoninfo_editclick),
                    "exfriend_detail_open_menu");
        }
        dialog = new ListDialog(context);

        List<Integer> items = new ArrayList<Integer>();
        if (!isNoCus) {
            items.add(R.string.edit_remarks);
            items.add(R.string.edit_send_yzj);
            items.add(R.string.delete_extra_friend);
        } else {
            items.add(R.string.extpersonInfo_crm_changePerson);
        }
        items.add(R.string.btn_dialog_cancel);
        dialog.showResIds(items, new ListDialog.ItemClickListener() {

            @Override
            public void onItemSelected(int itemStrId) {
                // The dialog is dismissed before any branch runs, including cancel, which falls to
                // default and does nothing else.
                dialog.dismiss();
                switch (itemStrId) {
                    case R.string.save_namecard_tolocal:
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (contactPerson != null) {
                            Intent intent = new Intent();
                            intent.setClass(context, ExtFriendNameCardActivity.class);
                            intent.putExtra(ExtFriendNameCardActivity.PERSON_INFO_KEY, contactPerson);
                            ((Activity) context).startActivity(intent);
                        }
                        break;
                    case R.string.extpersonInfo_crm_changePerson:
                        TrackUtils.reportWithKeyValue(context.getResources().getString(R.string.umenkey_about_crm),
                                context.getResources().getString(R.string.extpersonInfo_crm_changePerson),
                                "exfriend_detail_open_CRM");
                        // The path with the person's id and name is URL-encoded as one value and
                        // passed as the redirectUrl parameter.
                        String targetUrl = "redirectUrl=" + UrlEncodeUtils
                                .encode("/crmlight/vue/contact.html#!/create/wxExtFriend/" + person.id +
                                        "/" + person.name + "/");
                        LightAppLauncher.openAppOrUrl((Activity) context, appId, targetUrl);
                        break;
                    case R.string.edit_remarks:
                        TrackUtils.reportWithKeyValue(context.getResources().getString(R.string.extpersoninfo_menu),
                                context.getResources().getString(R.string.extpersoninfo_edit_remark),
                                "exfriend_detail_open_menu");
                        // Opens the remark editor for a result with request code 11012. The remark
                        // JSON is the one kept by the last loadRemarks call, and tags are added
                        // only when present.
                        Intent intent = new Intent();
                        intent.putExtra("extra_friends_personid",
                                contactPerson.id);
                        intent.putExtra("extra_friends_remark_json",
                                remarkJson);
                        intent.putExtra("extra_friends_customer_type",
                                contactPerson.crmType);
                        intent.putExtra("extra_friends_customer_belong",
                                contactPerson.crmCompany);
                        intent.putExtra("extra_friends_card_pic_id",
                                contactPerson.picId);
                        if (contactPerson != null && contactPerson.extTags != null) {
                            intent.putExtra("ext_friend_tags",
                                    (Serializable) contactPerson.extTags);
                        }

                        intent.setClass(context,
                                EditExtraFriendRemarkActivity.class);
                        ((Activity) context).startActivityForResult(intent,
                                11012);
                        dialog.dismiss();
                        break;
                    case R.string.delete_extra_friend:
                        TrackUtils.reportWithKeyValue(context.getResources().getString(R.string.extpersoninfo_menu),
                                context.getResources().getString(R.string.extpersoninfo_edit_delete),
                                "exfriend_detail_open_menu");
                        // 删除好友
                        DialogUtils.showDialog((Activity) context,
                                context.getString(R.string.userinfo_destory_extfriendship),
                                context.getString(R.string.userinfo_destory_extfriendship_content),
                                context.getString(R.string.cancel), null,
                                context.getString(R.string.userinfo_destory),
                                new CommonDialog.DialogClickListener() {
                                    @Override
                                    public void onButtonClick(View view) {
                                        deleteExtFriend(person);
                                    }
                                });
                        break;
                    case R.string.edit_send_yzj:
                        shareCard(contactPerson);
                        break;
                    case R.string.share_to_wechat:
                        shareExtFriend(contactPerson);
                        break;
                    default:
                        break;
                }
            }
        });
        // Guards against calling show on a dialog that is already visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Must be called before the load and request methods, which call view without a null check.
     */
    public void setView(ExtPersonInfoView view) {
        this.view = view;
    }

    /**
     * An empty userId clears the invite message without a request and leaves the acceptable state
     * unchanged. An error or a null result clears the message and marks the invite not acceptable.
     * Status 2 marks it acceptable.
     */
    public void loadAcceptDetail(final String userId, final int gender) {
        if (StringUtils2.isEmpty(userId)) {
            view.setInviteMessage(null);
        } else {
            ExtUserAcceptDetailRequest request = new ExtUserAcceptDetailRequest(new NetworkResponse2.RequestCallback<ExtUserAcceptResult>() {
                @Override
                protected void onError(NetworkException networkException) {
                    view.setInviteMessage(null);
                    view.setAcceptable(false);
                }


                protected void handleAcceptResult(ExtUserAcceptResult result) {
                    ContactMessage messageBean = null;
                    if (result == null) {
                        view.setInviteMessage(null);
                        view.setAcceptable(false);
                    } else {
                        String msg = buildInviteMessage(result
                                .getExtUserAcceptDetailInfoList());
                        if (result.getStatus() == 2) {
                            view.setAcceptable(true);
                        } else {
                            view.setAcceptable(false);
                        }

                        // A message bean is sent only when the built text is non-empty. Otherwise
                        // the view gets null.
                        if (!StringUtils2.isEmpty(msg)) {
                            messageBean = new ContactMessage();
                            messageBean.setMsg(msg);
                            messageBean.setToUserId(userId);
                            messageBean.setFromUserId(CurrentUser.get().id);
                            messageBean.setGender(gender);
                        }
                        view.setInviteMessage(messageBean);
                    }
                }

                @Override
                protected void onSuccess(ExtUserAcceptResult extUserAcceptResult) {
                    handleAcceptResult(extUserAcceptResult);
                }
            });
            request.setUserId(userId);
            RequestManager.getInstance().executeAsync(request);
        }
    }

    /**
     * Returns null when the list is null or empty. Otherwise it returns a string, possibly empty,
     * of at most 4 lines' worth of messages. Messages with empty text are skipped. Each kept
     * message is prefixed with a from-me or from-other label and ends with a newline. The first
     * kept message appears last in the result.
     */
    private String buildInviteMessage(List<ExtUserMessage> lists) {
        StringBuilder builder = null;

        if (lists != null && !lists.isEmpty()) {
            List<String> msgList = new ArrayList<>();
            int maxSize = 4;
            int contentLength = 0;
            // The counter grows by 1 per short message and by 2 per long one. A message that
            // pushes the count past 4 is dropped and ends the loop. For example, short, long,
            // short gives 1, 3, 4 and keeps all three, and a fourth short message would reach 5
            // and be dropped. Long, long, long gives 2, 4, 6 and keeps two.
            for (int i = 0; i < lists.size() && contentLength <= maxSize; i++) {
                ExtUserMessage message = lists.get(i);
                if (!StringUtils2.isEmpty(message.getMsg())) {
                    builder = new StringBuilder();
                    // The from-me label is used only when fromUserId is non-empty and equals the
                    // current user's id.
                    if (!StringUtils2.isEmpty(message.getFromUserId())
                            && CurrentUser.get().getUserId()
                            .equals(message.getFromUserId())) {
                        builder.append(context
                                .getString(R.string.xt_userinfo_extperson_fromme));
                    } else {
                        builder.append(context
                                .getString(R.string.xt_userinfo_extperson_fromother));
                    }
                    builder.append(message.getMsg());
                    int maxLength = 24;
                    // long messages take two of the available lines
                    if (StringUtils2.getByteLength(builder.toString()) > maxLength) {
                        contentLength += 2;
                    } else {
                        contentLength++;
                    }
                    builder.append("\n");
                    if (contentLength <= maxSize) {
                        msgList.add(builder.toString());
                    }
                }
            }
            // The builder is reset even when no message was kept, so a non-empty list whose
            // messages are all empty yields "" rather than null.
            builder = new StringBuilder();
            if (msgList != null && !msgList.isEmpty()) {
                // The kept messages are appended in reverse order. With inputs A, B, C kept, the
                // text reads C, B, A.
                for (int i = msgList.size() - 1; i >= 0; i--) {
                    builder.append(msgList.get(i).toString());
                }
            }
        }
        return builder == null ? null : builder.toString();
    }

    /**
     * Loads the contact's avatar as a bitmap with Glide, and falls back to the default person
     * drawable when the delivered bitmap is null. It then sends an in-app share message whose link
     * is the personinfo scheme with the contact id, and whose image is the Base64 of the JPEG
     * bytes.
     */
    public void shareCard(final ContactPerson person) {
        if (person == null) return;
        Glide.with(context)
                .load(BitmapUtils.toAvatarUrl(person.photoUrl))
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap,
                                                GlideAnimation<? super Bitmap> transition) {
                        if (bitmap == null) {
                            bitmap = BitmapFactory
                                    .decodeResource(context.getResources(),
                                            R.drawable.common_img_people);
                        }
                        String shareImageBase64 = Base64Utils.encode(bitmapToJpegBytes(bitmap));

                        String name = context.getString(R.string.contact_extfriends);
                        String shareTitle = person.name;
                        String shareContent = context.getString(R.string.userinfo_extfriend_share);
                        String scheme = "cloudhub://personinfo?id=" + person.id;
                        SendMessageItem messageItem = SendMessageItem.fromWebForShare(
                                scheme, name, shareTitle, shareImageBase64, shareContent);
                        IntentHelper.forwardShareMessage(context, messageItem, true, false);
                    }
                });

    }

    /**
     * The first call fetches the link with mode 1, which equals modeNormal, so the share happens
     * when the reply arrives. Later calls share the cached link directly.
     */
    public void shareExtFriend(ContactPerson mContactPerson) {
        if (shareInfo == null) {
            fetchShareInfo(mContactPerson, 1);
        } else {
            shareDetail(shareInfo);
        }
    }

    /**
     * Copies title and URL from the link, and copies content only when it is non-empty. It sets
     * the fixed share type, statistics type and target codes, plus an icon URL with size spec 180,
     * then hands the result to ShareHelper.
     */
    private void shareDetail(WeixinShareLink shareInfo) {
        if (shareInfo != null) {
            ShareInfo2 shareInfo2 = new ShareInfo2();
            shareInfo2.shareTitle = shareInfo.getTitle();
            shareInfo2.shareUrl = shareInfo.getUrl();
            if (!StringUtils2.isEmpty(shareInfo.getContent())) {
                shareInfo2.shareContent = shareInfo.getContent();
            }
            shareInfo2.shareType = 3;
            shareInfo2.shareStatisticsType = 3;
            shareInfo2.shareTarget = 2;
            shareInfo2.shareIconUrl = ImageLoader
                    .appendSpec("http://cdn.example/home/mobile/images/logo2.png", 180);
            shareHelper.share(shareInfo2);
        }
    }

    /**
     * Returns without a request when the contact or its id is missing. An error only shows a
     * toast. A non-null result is cached, and it is shared immediately only in modeNormal.
     */
    private void fetchShareInfo(ContactPerson contactPerson, final int mode) {
        if (contactPerson == null || StringUtils2.isEmpty(contactPerson.id)) return;
        ShareWeixinLinkRequest request = new ShareWeixinLinkRequest(new NetworkResponse2.RequestCallback<WeixinShareLink>() {
            @Override
            protected void onError(NetworkException networkException) {
                ToastUtils.showShortToast(context, context
                        .getString(R.string.contact_error_server));
            }

            protected void handleShareInfo(WeixinShareLink shareInfo) {
                if (shareInfo != null) {
                    ExtPersonInfoPresenter.this.shareInfo = shareInfo;
                    shareUrl = shareInfo.getUrl();
                    shareTitle = shareInfo.getTitle();
                    shareContent = shareInfo.getContent();
                    if (mode == modeNormal) {
                        shareDetail(shareInfo);
                    }
                }
            }

            @Override
            protected void onSuccess(WeixinShareLink shareInfo) {
                handleShareInfo(shareInfo);
            }
        });
        request.setExtId(contactPerson.id);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Only runs for external persons. The contact's customRemarks are shown when non-empty, with
     * remarkJson taken from customRemarkStr. Otherwise remarks are rebuilt from remarkBean. When
     * that yields no JSON or no entries, the method returns without updating the view, so rows
     * from an earlier call stay visible.
     */
    public void loadRemarks(ContactPerson contactPerson) {
        if (contactPerson == null) {
            return;
        }
        if (!contactPerson.isExtPerson(contactPerson.id)) {
            return;
        }

        List<LoginContact> contacts = contactPerson.customRemarks;
        remarkJson = contactPerson.customRemarkStr;
        if (contacts == null || contacts.size() <= 0) {
            // When remarkBean has no name, company or job title, this can return a non-empty JSON
            // string while remarkContacts is empty. That case exits below at the size check.
            String remarks = buildRemarkJson(contactPerson);
            if (!StringUtils2.isEmpty(remarks)) {
                remarkJson = remarks;
                contacts = remarkContacts;
                if (contacts == null || contacts.size() <= 0) {
                    return;
                }

            } else {
                return;
            }
        }
        buildRemarkItems(contacts);
    }

    /**
     * Only runs for external persons, and after that check it always publishes tagItems, possibly
     * empty. Rows are added for joined tags, then CRM type, then the company. The company row
     * appears only when the type equals the localized customer label and the company is non-empty,
     * and it is movable when contactPerson.move is set.
     */
    public void loadTagsAndCrm(ContactPerson contactPerson) {
        if (contactPerson == null) {
            return;
        }

        if (!contactPerson.isExtPerson(contactPerson.id)) {
            return;
        }
        tagItems.clear();
        // tags
        String tags = joinTags(contactPerson.extTags);

        if (!StringUtils2.isEmpty(tags)) {
            ContactItem crmContactItem = new ContactItem();
            crmContactItem.setTitle(context
                    .getString(R.string.userinfo_extfriend_tags));
            crmContactItem.setSubtitle(tags);
            crmContactItem.setGroupHeader(true);
            tagItems.add(crmContactItem);
        }

        if (!StringUtils2.isEmpty(contactPerson.crmType)) {
            ContactItem crmContactItem = new ContactItem();
            crmContactItem.setTitle(context
                    .getString(R.string.userinfo_extfriend_type));
            crmContactItem.setSubtitle(contactPerson.crmType);
            crmContactItem.setGroupHeader(true);
            tagItems.add(crmContactItem);

            if (contactPerson.crmType.equals(context.getString(R.string.contact_customer))) {
                if (!StringUtils2.isEmpty(contactPerson.crmCompany)) {
                    ContactItem companyContactItem = new ContactItem();
                    companyContactItem.setCardType(PhoneContactAdapter.ItemType.CrmCompany);
                    companyContactItem.setTitle(context
                            .getString(R.string.userinfo_extfriend_companyBelong));
                    companyContactItem.setSubtitle(contactPerson.crmCompany);
                    companyContactItem.setGroupHeader(true);
                    if (contactPerson.move) {
                        companyContactItem.setCanMove(true);
                    }
                    tagItems.add(companyContactItem);
                }
            }
        }
        view.showTagItems(tagItems);

    }

    /**
     * Sorts remarks into N, P, E, C, CA groups, then appends the leftovers in their original
     * order. Collections.copy needs a destination at least as long as the source, which is why the
     * copy is first filled with the same number of nulls. Work happens on that copy, so the
     * caller's list is not changed. For example, [P a, X b, N c, P ""] becomes [N c, P a, X b, P
     * ""], because entries with an empty value stay among the leftovers.
     */
    private void buildRemarkItems(List<LoginContact> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        // An entry that is null or has a null type makes extractByType throw. The empty catch then
        // drops the whole rebuild, and the view keeps its previous rows.
        try {
            List<LoginContact> remarkList = new ArrayList<>();
            List<LoginContact> contactList = new ArrayList<>();

            LoginContact[] loginContacts = new LoginContact[contacts.size()];
            Collections.addAll(contactList, loginContacts);
            Collections.copy(contactList, contacts);

            List<LoginContact> nameContactItems = extractByType(contactList, "N");
            if (nameContactItems != null && !nameContactItems.isEmpty()) {
                remarkList.addAll(nameContactItems);
            }
            List<LoginContact> phoneContactItems = extractByType(contactList, "P");
            if (phoneContactItems != null && !phoneContactItems.isEmpty()) {
                remarkList.addAll(phoneContactItems);
            }

            List<LoginContact> emailContactItems = extractByType(contactList, "E");
            if (emailContactItems != null && !emailContactItems.isEmpty()) {
                remarkList.addAll(emailContactItems);
            }

            List<LoginContact> companyContactItems = extractByType(contactList, "C");
            if (companyContactItems != null && !companyContactItems.isEmpty()) {
                remarkList.addAll(companyContactItems);
            }
            List<LoginContact> addressContactItems = extractByType(contactList, "CA");
            if (addressContactItems != null && !addressContactItems.isEmpty()) {
                remarkList.addAll(addressContactItems);
            }

            if (contactList != null && !contactList.isEmpty()) {
                remarkList.addAll(contactList);
            }
            showRemarkItems(remarkList);
        } catch (Exception e) {
        }
    }

    /**
     * Converts remarks to rows, skipping null entries, and publishes contactItems. An empty or
     * null list publishes a cleared list. A typed row becomes a group header when its type differs
     * from the last typed row. Its divider is hidden when it is the last row, or when the next row
     * has a different non-empty type.
     */
    private void showRemarkItems(List<LoginContact> remarkList) {
        if (remarkList == null || remarkList.isEmpty()) {
            contactItems.clear();
            view.showContactItems(contactItems);
            return;
        }

        contactItems.clear();
        // Starting from "" makes the first typed row a header. lastType is not reset by untyped
        // rows, so types P, "", P make only the first P a header.
        String lastType = "";
        int size = remarkList.size();
        for (int i = 0; i < size; i++) {
            LoginContact contactItem = remarkList.get(i);
            if (contactItem == null) {
                continue;
            }
            ContactItem item = new ContactItem();
            item.setTitle(contactItem.name);
            item.setSubtitle(contactItem.value);
            item.setShowDivider(true);
            if (!StringUtils2.isEmpty(contactItem.type)) {
                if (!contactItem.type.equals(lastType)) {
                    lastType = contactItem.type;
                    item.setGroupHeader(true);
                } else if (i == 0) {
                    item.setGroupHeader(true);
                } else {
                    item.setGroupHeader(false);
                }

                // For types N, P, P, C, headers land on rows 0, 1 and 3. Dividers are hidden on
                // row 0, because the next type differs, on row 2 for the same reason, and on row 3
                // as the last row.
                if (i + 1 <= size) {
                    if (i + 1 == size) {
                        item.setShowDivider(false);
                    } else {
                        String nextType = remarkList.get(i + 1).type;
                        if (!StringUtils2.isEmpty(nextType)
                                && !contactItem.type.equals(nextType)) {
                            item.setShowDivider(false);
                        }
                    }

                }
            } else if (i == 0) {
                item.setGroupHeader(true);
            } else {
                item.setGroupHeader(false);
            }

            contactItems.add(item);
        }
        view.showContactItems(contactItems);
    }

    /**
     * Joins tags with a full-width comma, so ["a", "b"] gives "a，b". A null or empty list gives
     * "".
     */
    private String joinTags(List<String> tags) {
        StringBuilder builder = new StringBuilder();
        if (tags != null && tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                builder.append(tags.get(i));
                if (i != tags.size() - 1) {
                    builder.append("，");
                }
            }
        }
        return builder.toString();
    }

    /**
     * Returns null when there is no remarkBean. Otherwise it replaces remarkContacts with entries
     * for name (type N), company (type C) and job title (type C), skipping empty values, and
     * returns their JSON array text, or "" when contactsToJson returns null.
     */
    private String buildRemarkJson(ContactPerson person) {
        String remarkJson = null;
        if (person != null && person.remarkBean != null) {
            remarkContacts = new ArrayList<LoginContact>();
            PersonInfo infoData = person.remarkBean;
            String name = infoData.name;
            String company = infoData.companyName;
            String job = infoData.jobTitle;

            if (!StringUtils2.isEmpty(name)) {
                LoginContact nameContact = LoginContactUtils.createContact(
                        LoginContact.ChineseNameLabels.chineseNameLabel, name, "N");
                remarkContacts.add(nameContact);
            }
            if (!StringUtils2.isEmpty(company)) {
                LoginContact companyContact = LoginContactUtils
                        .createContact(LoginContact.CompanyLabels.companyLabel, company, "C");
                remarkContacts.add(companyContact);
            }
            if (!StringUtils2.isEmpty(job)) {
                LoginContact jobContact = LoginContactUtils
                        .createContact(LoginContact.CompanyLabels.jobTitleLabel, job, "C");
                remarkContacts.add(jobContact);
            }
            JSONArray array = LoginContactUtils.contactsToJson(remarkContacts);
            remarkJson = array != null ? array.toString() : "";
        } else {
            remarkJson = null;
        }

        return remarkJson;
    }

    /**
     * Moves each entry whose type matches and whose value is non-empty from contactList into the
     * result, through the iterator, so the caller sees the shortened list afterwards. The
     * comparison is called on item.type, so a null item or null type throws.
     */
    private List<LoginContact> extractByType(List<LoginContact> contactList, String type) {
        List<LoginContact> items = new ArrayList<>();
        for (Iterator<LoginContact> iterator = contactList.iterator(); iterator
                .hasNext(); ) {
            LoginContact item = iterator.next();
            if (item.type.equals(type) && !StringUtils2.isEmpty(item.value)) {
                items.add(item);
                iterator.remove();
            }
        }
        return items;
    }

    /**
     * Receives the presenter's results. Each list method is given the presenter's own reusable
     * list, which is cleared and refilled on the next load.
     */
    public interface ExtPersonInfoView {
        void setAcceptable(boolean bool);

        void setInviteMessage(ContactMessage messageBean);

        void setMoved(boolean bool);

        void showContactItems(List<ContactItem> items);

        void showPhoneItems(List<ContactItem> items);

        void showTagItems(List<ContactItem> items);
    }
}
