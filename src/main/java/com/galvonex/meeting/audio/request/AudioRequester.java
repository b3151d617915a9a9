/*
 * Looks up a user remotely by id through ContactHelper and hands the loaded Person to the listener
 * given at construction.
 */
package com.galvonex.meeting.audio.request;

import com.dornemex.eas.eclite.model.Person;
import com.galvonex.meeting.common.notification.ContactHelper;

public class AudioRequester {

    private ResultListener listener;

    public interface ResultListener {
        void onResult(Person person);
    }

    public AudioRequester(ResultListener listener) {
        this.listener = listener;
    }

    public void request(String id) {
        ContactHelper.loadUserRemote(id, new ContactHelper.ContactCallback() {
            @Override
            public void onUserLoaded(String userId, Person p) {
                // If the listener is null, the loaded result is dropped without notice.
                if (listener != null)
                    listener.onResult(p);
            }
        });
    }
}
