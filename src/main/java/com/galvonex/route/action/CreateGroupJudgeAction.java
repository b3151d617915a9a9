/*
 * Decides whether a chat group with exactly a given set of members already exists. handle reads
 * the member ids from the extras and, when any member is external, rewrites the other ids into
 * external ones. It then hashes the sorted ids with MD5 and counts cached groups with that hash,
 * all on a computation thread. The answer goes back on the main thread through
 * RouteBuilder.deliverResult under the caller's callbackId, with the hash and the external flag as
 * payload. hashSortedMembers is public and static, and it sorts the list it is given in place.
 */
package com.galvonex.route.action;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.dao.PersonDataHelper;
import com.dornemex.eas.eclite.ui.util.Md5Util;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.framework.router.RouteBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CreateGroupJudgeAction implements RouteAction {

    @Override
    public void handle(final Context context, final String url, final String callbackId, final Bundle extras) {
        Observable.create(new ObservableOnSubscribe<JudgeResult>() {

            @Override
            public void subscribe(ObservableEmitter<JudgeResult> e) throws Exception {
                // Get extra key
                List<String> memberIds = null;
                // Becomes true as soon as one non-empty id ends with ServerConfig.extSuffix. It
                // decides both whether the ids are rewritten and which kind of group the count
                // query looks for.
                boolean isExt = false;
                if (extras != null && extras.containsKey("extra_participants")) {
                    memberIds = extras.getStringArrayList("extra_participants");
                    List<String> keyIsNotExt = new ArrayList<>();
                    List<String> keyIsExt = new ArrayList<>();

                    // Null and empty ids are skipped here, so they land in neither bucket.
                    for (String key : memberIds) {
                        if (TextUtils.isEmpty(key)) {
                            continue;
                        }
                        if (key.endsWith(ServerConfig.extSuffix)) {
                            keyIsExt.add(key);
                            isExt = true;
                        } else {
                            keyIsNotExt.add(key);
                        }
                    }
                    // Example with suffix S: ids "u1" and "u2S" make this true. If "u1" resolves
                    // to a Person whose wbUserId is "w1", the list becomes "w1S", "u2S". Ids that
                    // resolve to no Person, or to one with an empty wbUserId, drop out of the set.
                    if (isExt) {
                        // Resolve the other members to their external ids
                        List<Person> notExtFriends = PersonDataHelper.getInstance()
                                .queryMixedPersons(keyIsNotExt);
                        // The list read from the extras is emptied and refilled in place. The
                        // external ids are appended after the resolved ones, and order does not
                        // matter because hashing sorts first.
                        memberIds.clear();
                        if (notExtFriends != null) {
                            for (Person p : notExtFriends) {
                                if (p == null || TextUtils.isEmpty(p.wbUserId)) {
                                    continue;
                                }

                                // The suffix is appended only when it is missing, so a wbUserId
                                // that already ends with it is not doubled.
                                memberIds.add(p.wbUserId.endsWith(ServerConfig.extSuffix)
                                        ? p.wbUserId : p.wbUserId + ServerConfig.extSuffix);
                            }
                        }
                        memberIds.addAll(keyIsExt);
                    }

                    // Hash
                    String id = hashSortedMembers(memberIds);

                    if (!TextUtils.isEmpty(id)) {
                        // Query
                        int count = GroupCacheDao.countByParticipantsMd5(isExt, id);
                        JudgeResult result = new JudgeResult();
                        result.md5 = id;
                        result.isCreateExtGroup = isExt;
                        // Any positive count means a match; the count itself is not passed on.
                        result.existingGroup = (count > 0);
                        e.onNext(result);
                    } else {
                        e.onNext(null);
                    }
                } else {
                    e.onNext(null);
                }
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JudgeResult>() {

                    @Override
                    public void accept(JudgeResult judgeResult) {
                        if (judgeResult != null) {
                            // The existence flag is the success argument. The hash and the
                            // external flag travel as the payload.
                            RouteBuilder.deliverResult(judgeResult.existingGroup,
                                    callbackId,
                                    new Pair<>(judgeResult.md5, judgeResult.isCreateExtGroup));
                        } else {
                            RouteBuilder.deliverResult(false, callbackId, null);
                        }
                    }
                }, new Consumer<Throwable>() {

                    // Reached on any exception from the lookup or the hashing. It is also reached
                    // when the emitter is given null, which RxJava 2 reports as a
                    // NullPointerException error. In both cases the caller gets false with no
                    // payload.
                    @Override
                    public void accept(Throwable throwable) {
                        RouteBuilder.deliverResult(false, callbackId, null);
                    }
                });
    }

    /**
     * Carries one decision from the background step to the main thread: the members hash, whether
     * the group is external and whether a cached group matched.
     */
    public static class JudgeResult {
        public String md5;
        public boolean isCreateExtGroup;
        public boolean existingGroup;
    }

    /**
     * 将成员Id排序后求得Md5值
     *
     * @param sortedMemberIds 成员id
     * @return md5
     */
    public static String hashSortedMembers(List<String> sortedMemberIds) {
        // Sorting first makes the hash independent of the order the ids came in: "b","A" and
        // "A","b" both hash the string "Ab". Nulls sort first, and the other ids compare ignoring
        // case.
        Collections.sort(sortedMemberIds, new Comparator<String>() {

            @Override
            public int compare(String o1, String o2) {
                if (o1 == null) {
                    return -1;
                } else if (o2 == null) {
                    return 1;
                } else
                    return o1.compareToIgnoreCase(o2);
            }
        });
        // The capacity is only the builder's starting size; longer input simply grows it. Ids are
        // joined with no separator.
        StringBuilder sb = new StringBuilder(sortedMemberIds.size() * 28);
        for (String id : sortedMemberIds) {
            sb.append(id);
        }
        return Md5Util.md5(sb.toString());
    }
}
