/*
 * Calls a Person on behalf of an Activity. If free calls are enabled and the person has a default
 * phone, a free-call screen is started. Otherwise the person's login contacts are fetched from the
 * server and one of their phone numbers is dialled, through a chooser when there are several.
 * setView must be called first, because mAct comes from the view and is used for requests, dialogs
 * and broadcasts. Each free call or dial also records the person's last-use time in the background
 * and then sends the recent-contacts broadcast.
 */
package com.galvonex.ui.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.FreeCallWaitingActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ContactSync;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.common.PhoneDialer;
import com.dornemex.eas.eclite.message.openserver.GetExtPersonsByExtIdsReq;
import com.dornemex.eas.eclite.message.openserver.GetExtPersonsResp;
import com.dornemex.eas.eclite.message.openserver.PersonInfoRequest;
import com.dornemex.eas.eclite.message.openserver.UserListResponse;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.ToastWindow;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.support.net.SignedRequest;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.galvonex.account.login.LoginContact;
import com.galvonex.ui.view2.MarkerListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class ContactCallPresenter {
    /**
     * Obtained by casting the view in setView, so the view must be an Activity.
     */
    private Activity mAct;
    private MarkerListener contactView;

    private void refreshAccountInfo() {
        // The callback's run step adds free phones through ContactSync. Its success and failure
        // hooks are empty, so the result is not waited on and no outcome reaches the UI.
        RequestManager.request(null, new RequestManager.RequestCallback<String>() {
            @Override
            public void run(String s) throws AbsException {
                syncContacts(s);
            }

            public void syncContacts(String s) throws AbsException {
                ContactSync.getInstance(mAct).addFreePhones(mAct);
            }

            @Override
            public void fail(String s, AbsException e) {
                onFailed(s, e);
            }

            @Override
            public void success(String s) {
                onDone(s);
            }

            public void onDone(String s) {

            }
            public void onFailed(String s, AbsException e) {

            }

        });
    }

    private void fetchContactPhones(final Person person) {
        final String id = person.id;
        // A null id, or the id "XT-10000", sends no request.
        if(id == null || "XT-10000".equals(id)){
            return;
        }
        List<String> ids = new ArrayList<>();
        ids.add(id);

        JSONArray array = new JSONArray(ids);
        if (array == null) {
            return;
        }
        SignedRequest request;
        UserListResponse userListResponse;
        // Ids ending in ServerConfig.extSuffix go through the ext-person request and its response
        // type, filled as extids. Other ids use PersonInfoRequest, filled as ids. Both carry a
        // one-element JSON array string of the id.
        if (id.endsWith(ServerConfig.extSuffix)) {
            request = new GetExtPersonsByExtIdsReq();
            userListResponse = new GetExtPersonsResp();
            ((GetExtPersonsByExtIdsReq)request).extids = array.toString();
        } else {
            request = new PersonInfoRequest();
            userListResponse = new UserListResponse();
            ((PersonInfoRequest)request).ids = array.toString();
        }

        NetRequestHelper.execute2(request, userListResponse, new ResultCallback() {

            @Override
            public void onResult(Object response) {
                handleResponse((BaseResponse)response);
            }
            public void handleResponse(BaseResponse baseResponse) {
                // Nothing is shown once the Activity is finishing. A failed response shows only a
                // toast.
                if(!ActivityUtils.isActivityFinishing(mAct)){
                    if (!baseResponse.isOk()) {
                        ToastUtils.showToast(mAct, mAct.getResources().getString(R.string.request_server_error), 1);
                        return;
                    }

                    UserListResponse response = (UserListResponse)baseResponse;
                    if (response.users != null && !response.users.isEmpty()) {
                        List<LoginContact> phones = new ArrayList<>();
                        // Only the first returned user is used. If that user has no login
                        // contacts, nothing happens.
                        ContactPerson contactPerson = response.users.get(0);
                        if (contactPerson.mLoginContacts == null){
                            return;
                        }

                        phones.addAll(contactPerson.mLoginContacts);
                        pickPhoneAndCall(mAct, phones, person);
                    }

                }

            }
        });
    }

    private void pickPhoneAndCall(final Activity act, List<LoginContact> contacts, final Person person) {
        final List<String> phones = new ArrayList<>();
        for (LoginContact loginContact : contacts) {
            // Only contacts of type "P" with a non-blank value are kept, in their original order.
            // Example: P:111, E:x and P:222 give two numbers and so a chooser.
            if (loginContact.type.equals("P") && !StringUtils2.isNullOrBlank(loginContact.value)) {
                phones.add(loginContact.value);
            }
        }

        // With no usable number the method returns silently, with no toast.
        if (phones == null || phones.size() <= 0) {
            return;
        }

        if (phones.size() == 1) {
            callPhoneNumber(act, phones.get(0), person);
        } else {
            final String[] itemPhones = phones.toArray(new String[0]);
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle(R.string.ext_218).setItems(itemPhones, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the row tapped. Rows come from phones in the same order, so it
                    // indexes phones directly.
                    callPhoneNumber(act, phones.get(which), person);
                }
            });

            AlertDialog ad = builder.create();
            ad.show();
        }
    }

    /**
     * 用户通话
     */
    public void callContact(Person person) {
        boolean isAliveCallEnable = CurrentUser.isFreeCallEnable();
        // The free-call path needs both the CurrentUser free-call switch and a non-empty
        // defaultPhone. Otherwise the numbers are looked up from the server.
        if (isAliveCallEnable && !TextUtils.isEmpty(person.defaultPhone)) {
            // External friends send two tracking events before the call starts.
            if(person.isExtFriend()){
                TrackUtils.reportSimple("ptner_detail_call");
                TrackUtils.reportSimple("exfriend_detail_call");
            }
            startFreeCall(person.id, person.defaultPhone);
            recordRecentContact(mAct, person);
        } else {
            fetchContactPhones(person);
        }
    }

    public void setView(MarkerListener contactView) {
        this.contactView = contactView;
        this.mAct = (Activity) contactView;
    }


    public void callPhoneNumber(Activity act, String phoneNumber, Person person) {
        // An empty number does nothing. Otherwise the static ToastWindow.shown flag is set before
        // dialling.
        if (!TextUtils.isEmpty(phoneNumber)) {
            ToastWindow.shown = true;

            TrackUtils.reportSimple("contact_info_phone");
            PhoneDialer.dial(act, phoneNumber);
            // The recent contact is recorded with mAct, not the act argument.
            recordRecentContact(mAct, person);

        }
    }

    public void startFreeCall(final String instId, final String callee) {

        TrackUtils.reportSimple("freecall_callback");

        // The free-phone sync is requested here, but the waiting screen is started without waiting
        // for it.
        refreshAccountInfo();
        List<Person> persons = PersonDataHelper.getInstance().queryByDefaultPhones(instId, callee);
        // The first local person matching instId and the callee's default phone supplies the id
        // passed on. With no match an empty string is passed.
        if (persons != null && persons.size() > 0) {
            FreeCallWaitingActivity.start(mAct, callee, persons.get(0).id);
        } else {
            FreeCallWaitingActivity.start(mAct, callee, "");
        }
    }

    public void recordRecentContact(final Activity act, final Person person) {
        // A null person records nothing.
        if (person != null) {
            RequestManager.request(null, new RequestManager.RequestCallback<String>() {
                @Override
                public void run(String s) throws AbsException {
                    saveRecentContact(s);
                }

                public void saveRecentContact(String s) throws AbsException {
                    // The last-use time is stored as the current time formatted by
                    // DateUtils.formatDateTime.
                    PersonDataHelper.getInstance().updateLastUseTime(person.id, DateUtils.formatDateTime(new Date()));
                }

                @Override
                public void fail(String s, AbsException e) {
                    onFailed(s, e);
                }

                @Override
                public void success(String s) {
                    notifyRecentChanged(s);
                }

                public void notifyRecentChanged(String s) {
                    // The broadcast is sent only from success. Failures are silent.
                    act.sendBroadcast(new Intent("com.dornemex.xt.recent_contacts"));
                }

                public void onFailed(String s, AbsException e) {

                }


            });
        }
    }

}
