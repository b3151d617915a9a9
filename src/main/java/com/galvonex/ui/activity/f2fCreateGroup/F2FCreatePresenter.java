/*
 * Drives the face-to-face group flow against the server. A submitted code and the stored
 * coordinates go out in a prepare request, whose reply fills sessionId and groupId, loads
 * participant details, tells the view whether the group will be created or joined, and schedules a
 * single heartbeat five seconds later that refreshes the same state. enterGroup then creates the
 * group when groupId is empty, or joins it otherwise, caches the returned group and hands it to
 * the view. Prepare, heartbeat, create and join need a code and non-zero coordinates, and the last
 * three also need a session id. Prepare, create and join replies carrying error code 503 are
 * resent 200 ms later.
 */
package com.galvonex.ui.activity.f2fCreateGroup;

import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupCacheDao;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.AbortF2fGroupRequest;
import com.galvonex.request.CreateF2fGroupRequest;
import com.galvonex.request.ExtPersonsRequest;
import com.galvonex.request.F2FGroupPrepareRequest;
import com.galvonex.request.HeartbeatF2fGroupRequest;
import com.galvonex.request.JoinF2fGroupRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class F2FCreatePresenter {
    private CreateGroupContract.CreateGroupPresenter view;
    private String sessionId;
    private String code;
    private String groupId;
    /**
     * A value of exactly 0 in either coordinate counts as no location: prepare, heartbeat, create
     * and join are refused until both setters give non-zero values.
     */
    private double latitude;
    private double longitude;
    /**
     * Holds the pending heartbeat timer so cancelScheduledCheck can stop it; each
     * scheduleGroupStatusCheck call replaces it.
     */
    private Disposable disposable;
    /**
     * Error code treated as busy: a matching prepare, create or join reply sends the same request
     * again 200 ms later, each time it occurs.
     */
    private int busyErrorCode = 503;
    /**
     * Person details fetched so far, so loadParticipants requests only ids not seen before;
     * entries are only ever appended.
     */
    private List<Person> participants = new ArrayList<>();

    public F2FCreatePresenter(CreateGroupContract.CreateGroupPresenter view){
        this.view = view;
    }

    /**
     * Looks up the creator's id and passes userName, else name, else an empty string to
     * showResult; a failed reply or an error passes null instead.
     */
    private void queryCreatorName(boolean isCreate, String creatorOid) {
        List<String> requestPersons = new ArrayList<>();
        requestPersons.add(creatorOid);
        ExtPersonsRequest extPersonsRequest = new ExtPersonsRequest(null);
        extPersonsRequest.setParam(new JSONArray(requestPersons).toString(), false);
        RequestManager.getInstance().executeObservable(extPersonsRequest).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<NetworkResponse2<ExtPersonsRequest.ExtPersonsResult>>() {
            @Override
            public void accept(NetworkResponse2<ExtPersonsRequest.ExtPersonsResult> response) throws Exception {
                if (response.isSuccess()) {
                    Person creator = null;
                    // An empty persons list leaves creator null, so the name becomes an empty
                    // string.
                    if (response.getResult().persons.size() > 0) {
                        creator = response.getResult().persons.get(0);
                    }
                    String resultName = "";
                    if (creator != null) {
                        if (!TextUtils.isEmpty(creator.userName)) {
                            resultName = creator.userName;
                        } else if (!TextUtils.isEmpty(creator.name)) {
                            resultName = creator.name;
                        }
                    }
                    view.showResult(isCreate, resultName);
                }else{
                    view.showResult(isCreate, null);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                view.showResult(isCreate, null);
            }
        });
    }

    private void scheduleGroupStatusCheck() {
        // Without session, code and location nothing is scheduled, and disposable keeps its old
        // value.
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(code) || longitude == 0d || latitude == 0d) {
            return;
        }
        // The timer emits once, so each call sends one heartbeat after 5 s rather than repeating.
        disposable = Observable.timer(5, TimeUnit.SECONDS).flatMap(new Function<Long, ObservableSource<NetworkResponse2<HeartbeatF2fGroupRequest.HeartbeatF2fGroupResult>>>() {
            @Override
            public ObservableSource<NetworkResponse2<HeartbeatF2fGroupRequest.HeartbeatF2fGroupResult>> apply(Long aLong) throws Exception {
                HeartbeatF2fGroupRequest request = new HeartbeatF2fGroupRequest(null);
                // The fields are read when the timer fires, so it sends the session and code
                // current at that moment.
                request.setParam(sessionId, code, longitude, latitude);
                return RequestManager.getInstance().executeObservable(request);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<NetworkResponse2<HeartbeatF2fGroupRequest.HeartbeatF2fGroupResult>>() {
            @Override
            public void accept(NetworkResponse2<HeartbeatF2fGroupRequest.HeartbeatF2fGroupResult> response) throws Exception {
                if (response.isSuccess()) {
                    // The heartbeat replaces session and group id, and the emptiness of groupId is
                    // what enterGroup later uses to choose between create and join.
                    sessionId = response.getResult().sessionId;
                    groupId = response.getResult().groupId;
                    if (!TextUtils.isEmpty(response.getResult().groupCreator)) {
                        // An empty groupId means no group exists yet, so true is passed as the
                        // create flag.
                        queryCreatorName(TextUtils.isEmpty(groupId), response.getResult().groupCreator);
                    } else {
                        view.showResult(TextUtils.isEmpty(groupId), null);
                    }
                    loadParticipants(response.getResult().userIds);
                }
            }
        }, new Consumer<Throwable>() {
            // Heartbeat errors are dropped, and no retry or view update follows.
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    private void saveGroupAndNotify(final ChatGroup group, final boolean isCreate) {
        Observable.create(new ObservableOnSubscribe<ChatGroup>() {
            @Override
            public void subscribe(ObservableEmitter<ChatGroup> observableEmitter) throws Exception {
                // The cache write runs on a new thread, off the main thread; insertIfAbsent is
                // given the group returned by the server.
                GroupCacheDao groupCacheDao = new GroupCacheDao(MelvenixApplication.getContext(), 4, null);
                groupCacheDao.insertIfAbsent(group);
                observableEmitter.onNext(group);
                observableEmitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ChatGroup>() {
            @Override
            public void accept(ChatGroup chatGroup) throws Exception {
                // Back on the main thread, the wait dialog closes and then the group goes to the
                // view with the create flag.
                view.showProgress();
                view.showGroup(chatGroup, isCreate);
            }
        });
    }

    private void loadParticipants(List<String> ids) {
        // With no ids only the wait dialog closes; the shown members stay as they were.
        if (ids == null || ids.size() == 0) {
            view.showProgress();
            return;
        }
        final List<Person> matched = new ArrayList<>();
        if (participants != null && participants.size() > 0) {
            // Cached persons are reused and their ids are removed from ids, which is the caller's
            // list; for example, ids [a, b, c] with b cached gives matched [b] and requests only a
            // and c.
            for (int i = 0; i < participants.size(); i++) {
                if (ids.contains(participants.get(i).id)) {
                    matched.add(participants.get(i));
                    ids.remove(participants.get(i).id);
                }
            }
        }
        // When every id was cached, members are shown at once and no request is sent.
        if (ids.size() == 0) {
            view.showMembers(matched);
        }else{
            ExtPersonsRequest extPersonsRequest = new ExtPersonsRequest(null);
            extPersonsRequest.setParam(new JSONArray(ids).toString(), false);
            RequestManager.getInstance().executeObservable(extPersonsRequest).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<NetworkResponse2<ExtPersonsRequest.ExtPersonsResult>>() {
                @Override
                public void accept(NetworkResponse2<ExtPersonsRequest.ExtPersonsResult> response) throws Exception {
                    if (response.isSuccess()) {
                        if (response.getResult().persons != null) {
                            // Fetched persons go into both this result and the cache, so a later
                            // call can skip them.
                            matched.addAll(response.getResult().persons);
                            participants.addAll(response.getResult().persons);
                        }
                        view.showMembers(matched);
                    }else{
                        // On failure the server message is shown and the members are not updated.
                        view.showToast(response.getError().getErrorMessage());
                    }
                    // The wait dialog closes whether the lookup succeeded or not.
                    view.showProgress();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    view.showProgress();
                }
            });
        }
    }

    /**
     * The request goes out after delay milliseconds (200 when a busy reply asks again).
     */
    private void createGroup(int delay) {
        // Without session, code and location a failure toast is shown and nothing is sent.
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(code) || longitude == 0d || latitude == 0d) {
            view.showToast(CursorUtils.getStringById(R.string.create_f2f_group_failed));
            return;
        }
        // Opens the wait dialog; it is closed on failure, on error, or in saveGroupAndNotify.
        view.showTitle("");
        CreateF2fGroupRequest f2fGroupRequest = new CreateF2fGroupRequest(null);
        f2fGroupRequest.setParam(sessionId, code, longitude, latitude);
        // delaySubscription holds the request back by delay ms; 0 sends it at once.
        RequestManager.getInstance().executeObservable(f2fGroupRequest).delaySubscription(delay, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<NetworkResponse2<CreateF2fGroupRequest.CreateF2fGroupResult>>() {
            @Override
            public void accept(NetworkResponse2<CreateF2fGroupRequest.CreateF2fGroupResult> response) throws Exception {
                if(response != null){
                    // The busy check comes before isSuccess, so a 503 reply is retried and never
                    // shown as an error message.
                    if(response.getError() != null && response.getError().getErrorCode() == busyErrorCode){
                        createGroup(200);
                    }else{
                        if (response.isSuccess()) {
                            if (response.getResult().group != null) {
                                saveGroupAndNotify(response.getResult().group, true);
                            }
                        } else {
                            view.showToast(response.getError().getErrorMessage());
                            view.showProgress();
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                view.showProgress();
            }
        });
    }

    /**
     * Same flow as createGroup, but it sends a join request, uses the join failure text and passes
     * false as the create flag.
     */
    private void joinGroup(int delay) {
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(code) || longitude == 0d || latitude == 0d) {
            view.showToast(CursorUtils.getStringById(R.string.join_f2f_group_failed));
            return;
        }
        view.showTitle("");
        JoinF2fGroupRequest f2fGroupRequest = new JoinF2fGroupRequest(null);
        f2fGroupRequest.setParam(sessionId, code, longitude, latitude);
        RequestManager.getInstance().executeObservable(f2fGroupRequest).delaySubscription(delay, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<NetworkResponse2<JoinF2fGroupRequest.JoinF2fGroupResult>>() {
            @Override
            public void accept(NetworkResponse2<JoinF2fGroupRequest.JoinF2fGroupResult> response) throws Exception {
                if(response != null){
                    if(response.getError() != null && response.getError().getErrorCode() == busyErrorCode){
                        joinGroup(200);
                    }else{
                        if (response.isSuccess()) {
                            if (response.getResult().group != null) {
                                saveGroupAndNotify(response.getResult().group, false);
                            }
                        } else {
                            view.showToast(response.getError().getErrorMessage());
                            view.showProgress();
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                view.showProgress();
            }
        });
    }

    /**
     * Sends an abort for the current session and ignores both the reply and any error; without a
     * session id nothing is sent, and sessionId is not cleared.
     */
    public void cancelSession(){
        if (TextUtils.isEmpty(sessionId)){
            return;
        }
        AbortF2fGroupRequest abortF2fGroupRequest = new AbortF2fGroupRequest(null);
        abortF2fGroupRequest.setParam(sessionId);
        RequestManager.getInstance().executeObservable(abortF2fGroupRequest).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<NetworkResponse2<AbortF2fGroupRequest.AbortF2fGroupResult>>() {
            @Override
            public void accept(NetworkResponse2<AbortF2fGroupRequest.AbortF2fGroupResult> response) throws Exception {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    /**
     * The first attempt goes out with no delay.
     */
    public void submitCode(String code) {
        verifyCodeWithDelay(code, 0);
    }

    /**
     * groupId is set by the prepare or heartbeat reply: empty means no group exists yet, so one is
     * created, and otherwise the existing one is joined.
     */
    public void enterGroup() {
        if (TextUtils.isEmpty(groupId)) {
            createGroup(0);
        } else {
            joinGroup(0);
        }
    }

    /**
     * Setting the field to null makes a second call do nothing.
     */
    public void cancelScheduledCheck() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    public void verifyCodeWithDelay(final String code, int delay) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // Without a location no request is sent; the view is told to clear the digits and to reset
        // its input.
        if (longitude == 0d || latitude == 0d) {
            view.showPinMismatch();
            view.resetInput();
            return;
        }
        // The code is stored only after the location check passes, and heartbeat, create and join
        // reuse it.
        this.code = code;
        view.showTitle("");
        F2FGroupPrepareRequest f2FGroupPrepareRequest = new F2FGroupPrepareRequest(null);
        f2FGroupPrepareRequest.setParam(code, longitude, latitude);
        RequestManager.getInstance().executeObservable(f2FGroupPrepareRequest).delaySubscription(delay, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<NetworkResponse2<F2FGroupPrepareRequest.F2FGroupPrepareResult>>() {
            @Override
            public void accept(NetworkResponse2<F2FGroupPrepareRequest.F2FGroupPrepareResult> response) throws Exception {
                if(response != null){
                    if(response.getError() != null && response.getError().getErrorCode() == busyErrorCode){
                        // A busy reply retries with the same code, 200 ms later.
                        verifyCodeWithDelay(code, 200);
                    }else{
                        if (response.isSuccess()) {
                            // The session and group ids are stored before anything else, because
                            // scheduleGroupStatusCheck at the end reads them.
                            sessionId = response.getResult().sessionId;
                            groupId = response.getResult().groupId;
                            // loadParticipants may remove entries from this users list while
                            // matching its cache.
                            loadParticipants(response.getResult().users);
                            if (!TextUtils.isEmpty(response.getResult().groupCreator)) {
                                queryCreatorName(TextUtils.isEmpty(groupId), response.getResult().groupCreator);
                            } else {
                                view.showResult(TextUtils.isEmpty(groupId), null);
                            }
                            scheduleGroupStatusCheck();
                        } else {
                            // A rejected code clears the digits, shows the server message and
                            // closes the wait dialog; no heartbeat is scheduled.
                            view.showPinMismatch();
                            view.showToast(response.getError().getErrorMessage());
                            view.showProgress();
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                view.showProgress();
            }
        });
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
