/*
 * Refreshes locally stored persons by their ids. syncPersonIds splits the ids into batches of at
 * most 50, fetches each batch from the server, writes the returned persons through
 * PersonDataHelper, and then posts a CompensateInnerPersonsEvent to the main thread. fetchPersons
 * handles one batch and can also be called directly; it reads the response right after
 * NetworkSender.send returns and reports whether anything was stored.
 */
package com.galvonex.contact.helper;

import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.model.CompensateInnerPersonsEvent;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.message.openserver.PersonInfoRequest;
import com.dornemex.eas.eclite.message.openserver.UserListResponse;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.galvonex.utils.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PersonSyncManager {
    private static PersonSyncManager instance = null;

    private PersonSyncManager() {
    }

    public static PersonSyncManager getInstance() {
        if (instance == null) {
            synchronized (PersonSyncManager.class) {
                if (instance == null) {
                    instance = new PersonSyncManager();
                }
            }
        }
        return instance;
    }

    public void syncPersonIds(final List<String> personIds) {
        if (personIds == null || personIds.isEmpty()) {
            return;
        }

        RxUtils.subscribe(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Batches are taken in order as subList views of the caller's list, so that list
                // must not be structurally changed while the sync runs; 120 ids give batches 0–49,
                // 50–99 and 100–119.
                if (personIds.size() <= 50) {
                    fetchPersons(personIds);
                } else {
                    for (int i = 0; i < personIds.size(); i += 50) {
                        List<String> ids;
                        if (i + 50 > personIds.size()) {
                            ids = personIds.subList(i, personIds.size());
                        } else {
                            ids = personIds.subList(i, i + 50);
                        }
                        // The return value is ignored, so a failed batch neither stops later
                        // batches nor prevents the event.
                        fetchPersons(ids);
                    }
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        }, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Exception {
                // result is always true here, so the event is posted after every run that reaches
                // the end of subscribe.
                if (result) {
                    BusProvider.postToMainThread(new CompensateInnerPersonsEvent());
                }
            }
        });
    }

    public boolean fetchPersons(List<String> personIds) {
        if (personIds == null || personIds.isEmpty()) {
            return false;
        }
        // The ids are sent as a JSON array string, for example ["a","b"].
        JSONArray jsonArray = new JSONArray(personIds);
        if (jsonArray == null || jsonArray.length() <= 0) {
            return false;
        }
        PersonInfoRequest request = new PersonInfoRequest();
        UserListResponse response = new UserListResponse();
        request.ids = jsonArray.toString();
        NetworkSender.send(request, response);

        // Nothing is written unless the response is OK and carries at least one user; null entries
        // are skipped and the rest go to insertOrUpdateBatch in one call.
        if (response.isOk() && response.users != null && !response.users.isEmpty()) {
            List<Person> persons = new ArrayList<>();
            for (ContactPerson cp : response.users) {
                if (cp != null) {
                    persons.add(cp.parserToPerson(null));
                }
            }
            PersonDataHelper.getInstance().insertOrUpdateBatch(persons, false);
            return true;
        }
        return false;
    }
}
