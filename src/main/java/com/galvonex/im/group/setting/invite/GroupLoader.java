/*
 * Loads the group shown by a GroupSettingView and pushes it to the view through updateGroup. A
 * group is loaded either from the local cache by group id or, when only a person id is given,
 * built as a one-to-one group from the cached person. The view's loading indicator is shown before
 * each local load and dismissed once a result arrives or, for the contact path, when the stream
 * completes. refreshGroupFromServer fetches the group over the network and writes it into the
 * GroupCacheDao stores created with 0 and 4. It then re-reads the group from the cache, and
 * clearGroupCache deletes participants from those same two stores.
 */
package com.galvonex.im.group.setting.invite;

import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupCacheDao;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.GroupInfoRequest;
import com.dornemex.eas.eclite.message.GroupInfoResponse;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.domain.AppClassify;
import com.galvonex.im.group.classify.cache.ClassifyTypeDao;
import com.galvonex.utils.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GroupLoader {

    /**
     * Target of every result: loading state, the classify extra and each loaded group all go to
     * this view.
     */
    private GroupSettingView groupView;

    public GroupLoader(GroupSettingView groupView) {
        this.groupView = groupView;
    }

    /**
     * Reads the cache on the io scheduler and delivers to the consumer on the main thread. The
     * consumer is expected to dismiss the loading that is shown here. The consumer always receives
     * a group, real or placeholder.
     */
    private void loadGroupById(String groupId, Consumer<ChatGroup> consumer) {
        groupView.showLoading(CursorUtils.getString(R.string.ext_503));
        Observable.create(new ObservableOnSubscribe<ChatGroup>() {
            @Override
            public void subscribe(ObservableEmitter<ChatGroup> emitter) throws Exception {
                ChatGroup group = Cache.loadGroup(groupId);

                if (group == null) {
                    // A cache miss becomes a bare group of type 2 holding only the id, so the view
                    // still gets something to render.
                    group = new ChatGroup();
                    group.groupType = 2;
                    group.groupId = groupId;
                }

                emitter.onNext(group);
                emitter.onComplete();
            }
        }).flatMap(new Function<ChatGroup, ObservableSource<ChatGroup>>() {

            @Override
            public ObservableSource<ChatGroup> apply(final ChatGroup group) throws Exception {
                // This runs upstream of observeOn, so the classify lookup and setGroupExtra both
                // happen on the io thread, before updateGroup is called on the main thread.
                AppClassify classify = ClassifyTypeDao.getInstance().queryClassifyByGroupId(group.groupId);
                groupView.setGroupExtra(classify);

                // Re-emits the same group unchanged; the flatMap only serves to run the classify
                // lookup as a side step.
                return Observable.create(new ObservableOnSubscribe<ChatGroup>() {
                    @Override
                    public void subscribe(ObservableEmitter<ChatGroup> emitter) throws Exception {
                        emitter.onNext(group);
                        emitter.onComplete();
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    /**
     * Builds a one-to-one group for a cached person; if the person is not cached nothing is
     * emitted, and the loading is dismissed when the stream completes.
     */
    private void loadGroupFromContact(String personId, Consumer<ChatGroup> consumer) {
        groupView.showLoading(CursorUtils.getString(R.string.ext_503));
        RxUtils.subscribe(new ObservableOnSubscribe<ChatGroup>() {
            @Override
            public void subscribe(ObservableEmitter<ChatGroup> emitter) throws Exception {
                Person p = Cache.getPersonByWbId(personId);
                if (p != null) {
                    List<Person> persons = new ArrayList<>();
                    ChatGroup group = new ChatGroup();
                    // The group reuses the person's id as its groupId and holds that single person
                    // as participant; it is flagged isFake and given the fixed values groupType 1
                    // and status 35.
                    group.groupType = 1;
                    group.groupId = p.id;
                    group.headerUrl = p.photoUrl;
                    persons.add(p);
                    group.isFake = true;
                    group.groupName = p.name;
                    if (persons.size() > 0) {
                        group.paticipant = persons;
                    }

                    group.status = 35;

                    emitter.onNext(group);
                }
                // Completes even when the person is missing, so the completion action still
                // dismisses the loading.
                emitter.onComplete();
            }
        }, consumer, new Action() {
            @Override
            public void run() throws Exception {
                groupView.dismissLoading();
            }
        });
    }

    /**
     * A non-empty groupId takes precedence over personId; when both are empty nothing loads and no
     * loading is shown. On the contact path dismissLoading runs twice, once from this consumer and
     * once from the completion action.
     */
    public void loadGroup(String groupId, String personId) {
        Consumer<ChatGroup> consumer = new Consumer<ChatGroup>() {
            @Override
            public void accept(ChatGroup group) throws Exception {
                groupView.dismissLoading();
                groupView.updateGroup(group);
            }
        };

        if (!TextUtils.isEmpty(groupId)) {
            loadGroupById(groupId, consumer);
        } else if (!TextUtils.isEmpty(personId)) {
            loadGroupFromContact(personId, consumer);
        }
    }

    /**
     * Empty ids are ignored; participants are deleted from both stores, 0 and 4, the ones
     * refreshGroupFromServer writes to.
     */
    public void clearGroupCache(String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            new GroupCacheDao(MelvenixApplication.getContext(), 0, null).deleteParticipants(groupId);
            new GroupCacheDao(MelvenixApplication.getContext(), 4, null).deleteParticipants(groupId);
        }
    }

    /**
     * Shows no loading indicator. A blank groupId does nothing, and a response without a group
     * completes silently, leaving the view untouched.
     */
    public void refreshGroupFromServer(String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            RxUtils.subscribe(new ObservableOnSubscribe<ChatGroup>() {
                @Override
                public void subscribe(ObservableEmitter<ChatGroup> emitter) throws Exception {
                    GroupInfoRequest request = new GroupInfoRequest();
                    request.setGroupId(groupId);
                    GroupInfoResponse response = new GroupInfoResponse();
                    // Blocking call that fills the response object in place, which is why the
                    // group is read from the response only afterwards.
                    NetworkSender.send(request, response);

                    final ChatGroup group = response.getGroup();
                    if (group == null) {
                        emitter.onComplete();
                        return;
                    }

                    group.paticipantIds = response.getGroup().paticipantIds;
                    GroupCacheDao daoGroup = new GroupCacheDao(MelvenixApplication.getContext(), 0, null);
                    // Every group is written to store 0, and a group whose isExtGroup returns true
                    // is written to store 4 as well.
                    daoGroup.insertOrUpdateGroup(group);
                    if (group.isExtGroup()) {
                        GroupCacheDao daoExtGroup = new GroupCacheDao(MelvenixApplication.getContext(), 4, null);
                        daoExtGroup.insertOrUpdateGroup(group);
                    }

                    List<ChatGroup> groups = new ArrayList<>();
                    groups.add(group);
                    // Participants are saved through store 0 only, as a one-element list.
                    daoGroup.saveGroupsWithParticipants(groups, true);
                    // Emits the copy re-read from the cache after saving, not the response object,
                    // so the view sees the stored version.
                    emitter.onNext(Cache.loadGroup(group.groupId));
                    emitter.onComplete();
                }
            }, new Consumer<ChatGroup>() {
                @Override
                public void accept(ChatGroup group) throws Exception {
                    groupView.updateGroup(group);
                }
            });
        }
    }
}
