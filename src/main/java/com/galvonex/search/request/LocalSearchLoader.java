/*
 * Runs on-device searches for persons, public-account groups, and groups that hold members who are
 * not activated. Each public method wraps a blocking lookup in Observable.create and passes it to
 * subscribeResults. subscribeResults runs the lookup off the main thread and gives the list to the
 * caller's Consumer. The lists these emitters produce are never null; when nothing matches, the
 * list is empty. Each emitter calls onNext once and never onComplete. A lookup that throws only
 * prints its stack trace, so the callback then receives nothing.
 */
package com.galvonex.search.request;

import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.domain.SearchResult;
import com.dornemex.eas.eclite.search.SearchEngine;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public final class LocalSearchLoader {
    /**
     * Work runs on the scheduler from Schedulers.computation() and the callback is delivered on the
     * Android main thread, so callers may touch views directly.
     */
    private static void subscribeResults(Observable<List<SearchResult>> o, Consumer<List<SearchResult>> callback) {
        o.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    public static void searchLocalPersons(final String keyword, final int limit, Consumer<List<SearchResult>> callback) {
        subscribeResults(Observable.create(new ObservableOnSubscribe<List<SearchResult>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SearchResult>> emitter) throws Exception {
                List<SearchResult> result = new ArrayList<>();
                // The boolean flags and the limit are passed to SearchEngine as they are. Their
                // meaning is defined by SearchEngine, not here.
                List<SearchResult> results = SearchEngine.getInstance().search(keyword, true, true, false, true, true, false, limit);

                // A null or empty engine result leaves the fresh list empty, so the callback gets
                // an empty list rather than null.
                if (results != null && !results.isEmpty()) {

                    result.addAll(results);
                }
                // Emits exactly one list and does not complete the stream.
                emitter.onNext(result);
            }
        }), callback);
    }

    public static void searchLocalGroups(final String keyword, final int limit, Consumer<List<SearchResult>> callback) {
        subscribeResults(Observable.create(new ObservableOnSubscribe<List<SearchResult>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SearchResult>> emitter) throws Exception {
                List<SearchResult> result = new ArrayList<>();
                // A new DAO is built on every call from the application context. The other
                // arguments are fixed at 0 and null.
                GroupCacheDao groupCacheDao = new GroupCacheDao(MelvenixApplication.getContext(), 0, null);
                // A positive limit asks for one row more than requested, e.g. 5 becomes 6. Zero or
                // a negative limit is passed through unchanged.
                List<SearchResult> results = groupCacheDao.searchPublicAccounts(keyword, limit > 0 ? limit + 1 : limit);

                if (results != null && !results.isEmpty()) {

                    result.addAll(results);
                }
                emitter.onNext(result);
            }
        }), callback);
    }
    /**
     * No limit is applied here. filterUnactivatedGroups decides the size of the result.
     */
    public static void searchUnactivatedGroups(final String keyword,final  Consumer<List<SearchResult>> callback){
        subscribeResults(Observable.create(new ObservableOnSubscribe<List<SearchResult>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SearchResult>> emitter) throws Exception {
                // filterUnactivatedGroups blocks until its list is full. That work runs on the
                // computation scheduler chosen in subscribeResults.
                emitter.onNext(filterUnactivatedGroups(keyword));
            }
        }), callback);
    }

    /**
     * 搜索含有未激活成员的群组
     */
    private static List<SearchResult> filterUnactivatedGroups(String keyword){
        final List<SearchResult> result = new ArrayList<>();
        GroupCacheDao groupCacheDao = new GroupCacheDao(MelvenixApplication.getContext(), 0, null);
        // The arguments 0 and false are passed to searchSingleGroups as they are.
        List<SearchResult> results = groupCacheDao.searchSingleGroups(keyword,0,false);
        if (results != null && !results.isEmpty()) {
            // blockingForEach drains the chain on the calling thread. The result list is therefore
            // complete before the method returns. Each inner source is just or empty, so the input
            // order is kept.
            Observable.fromIterable(results)
                    .filter(new Predicate<SearchResult>() {
                        @Override
                        public boolean test(SearchResult searchResult) throws Exception {
                            // Drops results without a group or a group id, because the participant
                            // lookup below is keyed by that id.
                            return searchResult.group != null && !TextUtils.isEmpty(searchResult.group.groupId);
                        }
                    })
                    .flatMap(new Function<SearchResult, ObservableSource<SearchResult>>() {
                        @Override
                        public ObservableSource<SearchResult> apply(SearchResult searchResult) throws Exception {
                            // Loads the group's participants from the cache for each candidate
                            // group, one group at a time.
                            List<Person> paticipants = GroupCacheDao.loadPaticipant(searchResult.group.groupId);
                            if(!paticipants.isEmpty()){
                                for(Person person : paticipants){
                                    // Keeps the group as soon as any participant other than the
                                    // current user is not activated. The rest of the participants
                                    // are not examined.
                                    if(!person.isAcitived() && !person.id.equals(CurrentUser.get().id)){
                                        return Observable.just(searchResult);
                                    }
                                }
                            }

                            // Groups whose participants are all activated, or are only the current
                            // user, or that have no participants, are dropped.
                            return Observable.empty();
                        }
                    })
                    .blockingForEach(new Consumer<SearchResult>() {
                        @Override
                        public void accept(SearchResult searchResult) throws Exception {
                            result.add(searchResult);
                        }
                    });
        }
        // Returns an empty list when the DAO found nothing.
        return result;
    }
}
