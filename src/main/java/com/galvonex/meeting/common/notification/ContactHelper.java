/*
 * Resolves Person records from the local Cache, syncing an external contact and looking again when
 * the first lookup misses. The async loaders run that lookup on an io thread and deliver to
 * ContactCallback on the main thread. Static list helpers drop duplicates from a list or merge two
 * lists by Person equality.
 */
package com.galvonex.meeting.common.notification;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.util.IntentHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ContactHelper {

    /**
     * Makes at most two cache lookups with one sync between them, and returns null if the person
     * is still absent.
     */
    private static Person loadUser(String accountId, boolean localOnly) {
        Person person;
        // The cached path looks the id up as given and syncs it unchanged. The other path goes
        // through getCachedUser and syncs the id with the external suffix appended.
        if (localOnly) {
            person = Cache.getPersonByAnyId(accountId);
            if (null == person) {
                IntentHelper.syncExtContacts(new LinkedList<>(Arrays.asList(accountId)));
                person = Cache.getPersonByAnyId(accountId);
            }
        } else {
            person = getCachedUser(accountId);
            if (null == person) {
                IntentHelper.syncExtContacts(new LinkedList<>(Arrays.asList(accountId + ServerConfig.extSuffix)));
                person = getCachedUser(accountId);
            }
        }
        return person;
    }

    /**
     * The callback fires only when a Person is found: a null result or an exception completes the
     * stream without emitting, so the callback is never called.
     */
    private static void loadUserAsync(
            final String accountId,
            final boolean localOnly,
            final ContactCallback callback) {
        Observable.create(new ObservableOnSubscribe<Person>() {
            @Override
            public void subscribe(ObservableEmitter<Person> emitter) throws Exception {
                try {
                    Person person = loadUser(accountId, localOnly);
                    if (null != person) {
                        emitter.onNext(person);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    emitter.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Person>() {
            public void deliver(Person user) throws Exception {
                if (null != callback) {
                    callback.onUserLoaded(accountId, user);
                }
            }

            @Override
            public void accept(Person person) throws Exception {
                deliver(person);
            }
        });
    }

    public static void loadUserCached(String accountId, ContactCallback callback) {
        loadUserAsync(accountId, true, callback);
    }

    public static void loadUserRemote(String accountId, ContactCallback callback) {
        loadUserAsync(accountId, false, callback);
    }

    /**
     * Keeps the first occurrence of each Person by equals, in original order, using a list scan
     * that costs quadratic time. A null or empty input returns null, not an empty list.
     */
    public static List<Person> removeDuplicates(List<Person> originList) {
        List<Person> filteredList = null;
        if (null != originList && !originList.isEmpty()) {
            filteredList = new ArrayList<>();
            for (int i = 0; i < originList.size(); i++) {
                Person person = originList.get(i);
                if (!filteredList.contains(person)) {
                    filteredList.add(person);
                }
            }
        }
        return filteredList;
    }

    /**
     * Drops the origin entries that also appear in addon, then appends all of addon. Example:
     * origin [A,B] and addon [B,C] give [A,B,C], where B is addon's instance.
     */
    public static List<Person> mergeUsers(List<Person> origin, List<Person> addon) {
        List<Person> user = new LinkedList<>();
        Set<Person> userSet = new HashSet<>(addon);
        for (Person contact : origin) {
            if (!userSet.contains(contact)) {
                user.add(contact);
            }
        }
        user.addAll(addon);
        return user;
    }

    /**
     * Example: an id ending in the external suffix is first cut to its bare form for the person-id
     * lookup. On a miss, it is looked up by wb id with the suffix added back.
     */
    public static Person getCachedUser(String accountId) {
        // strip the suffix before looking up by person id
        if (accountId.endsWith(ServerConfig.extSuffix)) {
            accountId = accountId.substring(0, accountId.length() - ServerConfig.extSuffix.length());
        }
        Person user = Cache.getPersonByPersonId(accountId);
        if (null == user) {
            user = Cache.getPersonByWbId(accountId + ServerConfig.extSuffix);
        }
        return user;
    }

    public interface ContactCallback {
        void onUserLoaded(String account, Person person);
    }
}
