/*
 * Static helpers for contact and leader screens: recording recent contacts, deciding who may edit
 * a member, dialing numbers, badges on avatars, free-call callbacks and mapping leader records
 * into PersonInfo rows. Database writes and contact syncing go through RequestManager callbacks,
 * whose run step calls doInBackground and whose success and fail steps forward to onSuccess and
 * onFail. Identity checks compare against the shared CurrentUser.
 */
package com.galvonex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.domain.AssignLeader;
import com.melvenix.android.domain.DefaultLeader;
import com.melvenix.android.domain.PersonInfo;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.FreeCallWaitingActivity;
import com.melvenix.android.ui.view2.BadgeView;
import com.melvenix.android.util.ContactSync;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.common.PhoneDialer;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.ToastWindow;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.galvonex.account.login.LoginContact;
import com.galvonex.contact.helper.SimCardCounter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LeaderListUtils {
    /**
     * @param personId
     * @Title: addRecentContact
     * @Description: 添加到最近的联系人列表
     */
    @SuppressWarnings("deprecation")
    public static void addRecentContact(final Activity activity, final String personId) {
        // A blank id returns before any request is queued, so no timestamp is written and no
        // broadcast is sent.
        if (StringUtils2.isNullOrBlank(personId)) {
            return;
        }
        RequestManager.request(null, new RequestManager.RequestCallback<String>() {
            @Override
            public void success(String data) {
                onSuccess(data);
            }

            @Override
            public void fail(String data, AbsException e) {
                onFail(data, e);
            }

            @Override
            public void run(String data) throws AbsException {
                doInBackground(data);
            }

            public void doInBackground(String data) throws AbsException {
                // Stamps the contact with the current time. The recent list is presumably ordered
                // by this value.
                PersonDataHelper.getInstance().updateLastUseTime(personId,
                        DateUtils.formatDateTime(new Date()));
            }

            public void onSuccess(String data) {
                // Sent only after the update succeeds, so listeners reload after the new time is
                // stored. A failure is silently ignored.
                activity.sendBroadcast(new Intent(
                        "com.dornemex.xt.recent_contacts"));
            }

            public void onFail(String data, AbsException e) {

            }
        });
    }
    /**
     * @param person
     * @return boolean
     * @Title: canEditMember
     * @Description: {是否能编辑账号信息(管理员,系统管理员(abovelevel)true,其它false)
     */
    public static boolean canEditMember(Person person) {
        if (person == null) {
            return false;
        }

        // Order matters: the ext-friend check runs before the activation check, so an unactivated
        // ext friend is still editable. An unactivated internal person is refused even for an
        // admin viewer.
        if (person.isExtFriend()) {// ext可以修改
            return true;
        } else if (person.isExtPerson()) {// ext不可以修改
            return false;
        } else if (!person.isAcitived()) {// 未被激活 不能编辑
            return false;
        } else if (CurrentUser.get().isAdmin()) {// 管理员（自己也可以编辑）
            return true;
        } else if (person.isAdminRight() && !isSelf(person)) {// 系统管理员,不能是自己
            return true;
        }
        return false;
    }

    /**
     * @param person true为自己
     * @return boolean
     * @Title: isSelf
     * @Description: {判断是否为自己}
     */
    public static boolean isSelf(Person person) {
        if (person == null || StringUtils2.isNullOrBlank(person.id)) {
            return false;
        }
        // A match on either the current user's id or their user id counts as self.
        return (CurrentUser.get().id.equals(person.id)
                || CurrentUser.get().getUserId()
                                    .equals(person.id));
    }

    public static void dialPhones(final Activity activity, List<LoginContact> phones) {
        final List<String> phoneNumbers = new ArrayList<String>();
        // Only entries of type "P" with a non-blank value are kept, in input order, so the dialog
        // index below maps straight back to this list. If nothing qualifies, the method does
        // nothing.
        for (LoginContact de : phones) {
            if (de.type.equals("P") && !StringUtils2.isNullOrBlank(de.value)) {
                phoneNumbers.add(de.value);
            }
        }

        if (phoneNumbers != null && phoneNumbers.size() > 0) {
            if (phoneNumbers.size() == 1) {
                //拨打电话前校验sim卡数量:少于2个直接拨打，否则打开系统拨号盘
                SimCardCounter.getInstance().countSimCards(new SimCardCounter.SimCountCallback() {
                    @Override
                    public void onCount(int simCount) {
                        // The decision happens in the SIM-count callback. One SIM or none dials at
                        // once; two or more open the system dialer prefilled, so the user picks
                        // the card.
                        if (simCount < 2) {
                            callPhone(activity, phoneNumbers.get(0));
                        } else {
                            PhoneDialer.openDialer(activity, phoneNumbers.get(0));
                        }
                    }
                });
            } else {
                // Several numbers show a chooser. The items come from phoneNumbers in the same
                // order, so `which` indexes it directly.
                String[] items = phoneNumbers.toArray(new String[0]);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getResources().getString(
                        R.string.contact_phone_dailing)).setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callPhone(activity, phoneNumbers.get(which));
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * @param badgeView 角标
     * @param person
     * @Title:updateBadge
     * @wiki: 更新 badgeView的显示信息
     */
    @SuppressWarnings("deprecation")
    public static void updateBadge(BadgeView badgeView, Person person) {
        if (badgeView == null || person == null) {
            return;
        }
        if (person.id != null && person.id.equals(CurrentUser.get().id)) {// 自己
            badgeView.hide();
        } else {
            // Hidden first, so at most one badge shows afterwards, and a person with a blank name
            // shows none.
            badgeView.hide();
            // The leave badge takes priority. An unactivated person is marked as left even if
            // their account was never opened.
            if (!person.isAcitived() && !StringUtils2.isNullOrBlank(person.name)) {
                showLeaveBadge(badgeView, true);
            } else if (!person.hasOpened() && !StringUtils2.isNullOrBlank(person.name)) {
                // false here means "show". This badge appears for an active person who has not
                // opened their account.
                showUnactivatedBadge(badgeView, false);
            } else {
                badgeView.hide();
            }
        }
    }

    /**
     * @param phoneNumber 拆分后的phone
     * @Title: startFreeCall
     * @Description: {再次发起免费电话回拨}
     */
    public static void startFreeCall(String phoneNumber, String phoneAraPrefix, Context context) {
        // The request starts a background sync and returns at once. The lookup below reads
        // whatever is stored at that moment.
        TrackUtils.reportSimple("freecall_callback");
        syncPersonInfo(context);
        List<Person> persons = PersonDataHelper.getInstance().queryByDefaultPhones(phoneAraPrefix, phoneNumber);
        if (persons != null && persons.size() > 0) {
            // The context must be an Activity, or the cast throws. The first matching person's id
            // is passed on; with no match, an empty id is passed.
            FreeCallWaitingActivity.start((Activity) context, phoneNumber, persons.get(0).id);
        } else {
            FreeCallWaitingActivity.start((Activity) context, phoneNumber, "");
        }
    }

    public static void showLeaveBadge(BadgeView leaveBedge, boolean isLeave) {
        if (leaveBedge == null) {
            return;
        }
        // isLeave false just hides the badge, so callers can use one call for both states.
        if (!isLeave) {
            leaveBedge.hide();
            return;
        }
        leaveBedge.setText(R.string.user_is_leave);
        // The tip is square: the same dimension is used for width and height.
        int width = (int) leaveBedge.getContext().getResources().getDimension(R.dimen.common_menber_info_avatar_tips_width_big);
        leaveBedge.showSizedTip(width, width);
    }

    /**
     * @param bt        true，不显示
     * @Title: showUnactivatedBadge
     * @Description: {显示未激活字段}
     */
    public static void showUnactivatedBadge(BadgeView unactivatedBadge, boolean bt) {
        if (unactivatedBadge == null) {
            return;
        }
        // Reversed sense from showLeaveBadge: true hides and false shows.
        if (bt) {
            unactivatedBadge.hide();
            return;
        }
        unactivatedBadge.setText(R.string.user_status_unactived);
        int width = (int) unactivatedBadge.getContext().getResources().getDimension(R.dimen.common_menber_info_avatar_tips_width_big);
        unactivatedBadge.showSizedTip(width, width);
    }

    public static void syncPersonInfo(final Context context) {
        RequestManager.request(null, new RequestManager.RequestCallback<String>() {
            @Override
            public void success(String data) {
                onSuccess(data);
            }

            @Override
            public void fail(String data, AbsException e) {
                onFail(data, e);
            }

            @Override
            public void run(String data) throws AbsException {
                doInBackground(data);
            }

            public void doInBackground(String data) throws AbsException {
                ContactSync.getInstance(context).addFreePhones(context);
            }

            public void onSuccess(String data) {

            }

            public void onFail(String data, AbsException e) {

            }
        });
    }

    public static void callPhone(Activity activity, final String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            // Sets the shared ToastWindow flag before handing off to the dialer. Empty or null
            // numbers are skipped entirely.
            ToastWindow.shown = true;
            TrackUtils.reportSimple("contact_info_phone");
            PhoneDialer.dial(activity, phoneNumber);
        }
    }

    public static List<PersonInfo> convertPersons(List<DefaultLeader> leaderList) {
        // Returns an empty list, never null, for a null or empty input.
        List<PersonInfo> personList = new ArrayList<>();
        if (leaderList != null && leaderList.size() > 0) {
            for (int i = 0; i < leaderList.size(); i++) {
                PersonInfo person = new PersonInfo();
                person.type = leaderList.get(i).type;
                person.personId = leaderList.get(i).personId;
                person.photoUrl = leaderList.get(i).photoUrl;
                person.personName = leaderList.get(i).personName;
                // fromType 1 marks rows built from default leaders, while type is copied from each
                // record.
                person.fromType = 1;
                personList.add(person);
            }
        }
        return personList;
    }

    public static List<PersonInfo> convertGroups(List<AssignLeader> list) {
        List<PersonInfo> personList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                PersonInfo person = new PersonInfo();
                // Assigned leaders always get type 3 and fromType 2, which tells them apart from
                // rows made by convertPersons.
                person.type = 3;
                person.personId = list.get(i).personId;
                person.photoUrl = list.get(i).photoUrl;
                person.personName = list.get(i).personName;
                person.fromType = 2;
                personList.add(person);
            }
        }
        return personList;
    }
}
