package com.galvonex.utils;

import android.app.Activity;

import com.dornemex.eas.eclite.message.openserver.PersonDetailResponse;
import com.dornemex.eas.eclite.message.openserver.PersonsByOidsRequest;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.store.prefs.AppPrefs;

/**
 * Looks a person id up from a light app's openId (getPersonsByOids), for the contact selector a
 * light app opens with a preselected person.
 */
public class ContactSelector {

    public interface ContactSelectListener {
        void onPersonIdFound(String personId);

        /**
         * Called last; notFound is true when the openId matched no person.
         */
        void onLookupFinished(boolean notFound);
    }

    private final Activity activity;
    private final ContactSelectListener listener;

    public ContactSelector(Activity activity, ContactSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void start(String openId) {
        PersonsByOidsRequest request = new PersonsByOidsRequest();
        request.setOId(openId);
        request.setToken(AppPrefs.getInstance().getOpenToken());
        NetRequestHelper.execute2(request, new PersonDetailResponse(), new ResultCallback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse response) {
                Person person = null;
                if (response != null && response.isOk()) {
                    person = ((PersonDetailResponse) response).getPersonDetail();
                }
                if (person != null) {
                    listener.onPersonIdFound(person.id);
                }
                listener.onLookupFinished(person == null);
            }
        });
    }
}
