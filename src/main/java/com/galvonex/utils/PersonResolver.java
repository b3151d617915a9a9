package com.galvonex.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.IntentHelper;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

/**
 * Resolves one person by id: the local copy (or the intent's "header" person) first, then the
 * server's record, which IntentHelper.fetchPersons also saves locally. The callback runs once, on
 * the main thread.
 */
public class PersonResolver {

    public interface Callback2 {
        /**
         * The server's record. originalUid is the resolved person id when it differs from the id
         * asked for, else null.
         */
        void onLoaded(Person person, String originalUid);

        /**
         * The server gave no record; person is what is known locally, possibly null.
         */
        void onFailed(Person person);
    }

    private final Context context;
    private final String userId;
    private final Intent intent;
    private final Callback2 callback;

    public PersonResolver(Context context, String userId, Intent intent, Callback2 callback) {
        this.context = context;
        this.userId = userId;
        this.intent = intent;
        this.callback = callback;
    }

    public void loadPerson() {
        RxUtils.subscribe(new ObservableOnSubscribe<Object[]>() {
            @Override
            public void subscribe(ObservableEmitter<Object[]> e) throws Exception {
                Person local = null;
                Person remote = null;
                if (!TextUtils.isEmpty(userId)) {
                    local = Cache.getPersonByAnyId(userId);
                }
                if (local == null && intent != null) {
                    Serializable header = intent.getSerializableExtra("header");
                    if (header instanceof Person) {
                        local = (Person) header;
                    }
                }
                if (!TextUtils.isEmpty(userId)) {
                    try {
                        List<Person> persons = IntentHelper.fetchPersons(Collections.singletonList(userId));
                        if (persons != null && !persons.isEmpty()) {
                            remote = persons.get(0);
                        }
                    } catch (Exception ex) {
                        remote = null;
                    }
                }
                e.onNext(new Object[]{local, remote});
                e.onComplete();
            }
        }, new Consumer<Object[]>() {
            @Override
            public void accept(Object[] result) {
                Person local = (Person) result[0];
                Person remote = (Person) result[1];
                if (remote == null) {
                    callback.onFailed(local);
                } else {
                    String originalUid = TextUtils.equals(remote.id, userId) ? null : remote.id;
                    callback.onLoaded(remote, originalUid);
                }
            }
        });
    }
}
