/*
 * Resolves a ContactInfo record to a ContactPerson through a phone-number lookup.
 * onContactInfoLoaded sorts the items with CompanyFirstComparator and converts them to
 * LoginContacts. It keeps the type "P" entries in the loginContacts field and picks a phone number
 * with findPhoneValue. queryPersonByPhone then sends a CheckRelationshipByPhoneRequest
 * asynchronously. Null info or a blank phone number gives the callback null at once. Otherwise the
 * callback receives the request's result, or the personInfo field on error.
 */
package com.galvonex.utils;

import android.content.Context;

import com.pelrofen.sdk.ContactInfo;
import com.melvenix.android.util.DensityUtils;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.account.login.LoginContact;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.CheckRelationshipByPhoneRequest;
import com.galvonex.ui.extfriend.CompanyFirstComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersonInfoResolver {

    private ContactPerson personInfo;
    private PersonInfoCallback callback;
    /**
     * Filled by onContactInfoLoaded before findPhoneValue reads it, so findPhoneValue must not run
     * before that assignment.
     */
    List<LoginContact> loginContacts;
    private Context context;

    public interface PersonInfoCallback {
        void onPersonInfoResult(ContactPerson contactPerson);
    }

    public PersonInfoResolver(Context context, PersonInfoCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    private void collectContactsByType(List<LoginContact> loginContacts, List<LoginContact> collectedContacts,
            String type) {
        for (LoginContact contact : loginContacts) {
            // A contact with a null type throws here. In onContactInfoLoaded that is caught and
            // the phone number stays empty.
            if (contact.type.equals(type)) {
                collectedContacts.add(contact);
            }
        }
    }

    private String findPhoneValue() {
        String value = "";
        for (LoginContact loginContact : loginContacts) {
            // The first pass takes the first telephone-labelled "P" value. The second pass prefers
            // the first such value that is a valid phone number. With entries A (invalid) and B
            // (valid), B wins; if none is valid, A is kept.
            if (loginContact.type.equals("P") && loginContact.name.equals(LoginContact.PhoneLabels.telephoneLabel)) {
                value = loginContact.value;
                break;
            }
        }
        if (StringUtils2.isNotBlank(value)) {
            for (LoginContact loginContact : loginContacts) {
                if (loginContact.type.equals("P") && loginContact.name.equals(LoginContact.PhoneLabels.telephoneLabel)) {
                    if (DensityUtils.isValidPhoneNumber(loginContact.value)) {
                        value = loginContact.value;
                        break;
                    }
                }
            }
        }
        return value;
    }

    public void onContactInfoLoaded(ContactInfo contactInfo) {
        if (contactInfo == null) {
            callback.onPersonInfoResult(null);
        } else {
            String phone = "";
            try {
                ArrayList item = contactInfo.getItems();
                Collections.sort(item, new CompanyFirstComparator());
                List<LoginContact> orgContacts = LoginContact.dealwith(item);
                loginContacts = new ArrayList<LoginContact>();
                collectContactsByType(orgContacts, loginContacts, "P");
                phone = findPhoneValue();

            } catch (Exception e) {
                // 解析失败时按空号码处理
            }
            // The query runs even after a parsing failure. With the phone number still empty, it
            // reports null without a request.
            queryPersonByPhone(phone);
        }
    }

    public void queryPersonByPhone(String phone) {// 根据手机号查询人员信息
        // A blank phone number ends with a null result and no network call.
        if (StringUtils2.isBlank(phone)) {
            callback.onPersonInfoResult(null);
        } else {
            CheckRelationshipByPhoneRequest request = new CheckRelationshipByPhoneRequest(
                    new NetworkResponse2.RequestCallback<ContactPerson>() {

                        @Override
                        protected void onError(NetworkException networkException) {
                            // On error the callback gets the personInfo field rather than a
                            // fetched person.
                            callback.onPersonInfoResult(personInfo);
                        }

                        protected void handlePerson(ContactPerson contactPerson) {

                            callback.onPersonInfoResult(contactPerson);
                        }

                        @Override
                        protected void onSuccess(ContactPerson result) {
                            handlePerson(result);
                        }
                    });
            request.setPhone(phone);
            RequestManager.getInstance().executeAsync(request);
        }
    }
}
