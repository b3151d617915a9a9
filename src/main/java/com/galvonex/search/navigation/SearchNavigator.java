package com.galvonex.search.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.framework.router.RouteBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 整理搜索有关的页面跳转
 *
 */
public final class SearchNavigator {


    /**
     * 根据搜索结果跳转到聊天页面
     *
     * @param managerId 群主id 如果传的是空串会自动寻找一个参与人当群主
     */
    private static void openGroupChat(final Context context, ChatGroup group, String managerId) {
        // When no manager id is given, the first participant stands in; the cached participant
        // list is loaded only if the group carries none, and it is stored back on the group so
        // later calls reuse it.
        if (TextUtils.isEmpty(managerId)) {
            if (group.paticipant == null || group.paticipant.size() == 0){

                group.paticipant = GroupCacheDao.loadPaticipant(group.groupId);
                // If the cache also has no participants, managerId stays empty and the route is
                // still requested with it.
                if (group.paticipant != null && group.paticipant.size() > 0) {
                    managerId = group.paticipant.get(0).id;
                }
            }else {
                managerId = group.paticipant.get(0).id;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("ShowType", 3);
        // The resolved manager id travels under the PublicId key, with ShowType fixed at 3 for the
        // target page.
        bundle.putString("PublicId", managerId);
        bundle.putString("GroupName", group.groupName);
        bundle.putSerializable("CurrentGroup", group);
        RouteBuilder.request(context, "cloudhub://new/message").setBundle(bundle).go();
    }

    public static void openPersonChat(@NonNull Context context, Person header) {
        // A missing person or an empty id ends the call with no navigation and no error.
        if (header == null || TextUtils.isEmpty(header.id)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("header", header);
        bundle.putString("userId", header.id);//私信的对方id
        bundle.putString("title", header.name);
        bundle.putString("defaultPhone", header.defaultPhone);
        RouteBuilder.request(context, "cloudhub://chat/activity").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setBundle(bundle).go();
        // Only an Activity can override its pending transition, so a non-Activity Context keeps
        // the default animation.
        if (Activity.class.isInstance(context)) {
            ((Activity) context).overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
        }
    }

    /**
     * 打开群聊页面
     */
    public static void openGroupChatActivity(@NonNull Context context, ChatGroup group) {
        if (group == null || TextUtils.isEmpty(group.groupId))
            return;
        Bundle bundle = new Bundle();
        bundle.putString("groupId", group.groupId);
        bundle.putInt("groupUnreadCount", group.unreadCount);
        bundle.putSerializable("header", group);
        bundle.putString("title", group.groupName);
        // For public accounts, userId is filled only when the group has exactly one participant;
        // with zero or several participants the key is left out. Example: a cached list of one
        // person puts that person's id, while a list of two puts nothing.
        if (group.isPublicAccount()) {
            if (group.paticipant == null || group.paticipant.size() == 0) {
                // Loading from the cache replaces the group's empty list, so the caller's
                // ChatGroup is changed in place.
                group.paticipant = GroupCacheDao.loadPaticipant(group.groupId);
                if (group.paticipant != null && group.paticipant.size() == 1) {
                    bundle.putString("userId", group.paticipant.get(0).id);
                }
            } else {
                if (group.paticipant.size() == 1) {
                    bundle.putString("userId", group.paticipant.get(0).id);
                }
            }
        }
        RouteBuilder.request(context, "cloudhub://chat/activity").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setBundle(bundle).go();
        if (Activity.class.isInstance(context)) {
            ((Activity) context).overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
        }
    }


    public static void openPersonDetail(@NonNull Context context, Person header) {
        // Ids starting with XT- or EXT_, and a negative hasOpened, are rejected along with null or
        // empty ids, so no detail page opens for them.
        if (header == null
                || TextUtils.isEmpty(header.id)
                || header.id.startsWith("XT-")
                || header.id.startsWith("EXT_")
                || header.hasOpened < 0)
            return;
        Bundle bundle = new Bundle();
        bundle.putSerializable("header", header);
        bundle.putString("userId", header.id);
        RouteBuilder.request(context, "cloudhub://person/detail").setBundle(bundle).go();
        if (Activity.class.isInstance(context)) {
            ((Activity) context).overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
        }
        // Both tracking events are reported only after the route was requested, so rejected
        // persons are not counted.
        TrackUtils.reportSimple("contact_personinfo");
        TrackUtils.reportSimple("contact_total");
    }

    /**
     * 打开全局搜索页面
     *
     * @param context         上下文
     * @param messageNotParse 对应 search_from_message 参数
     * @param isFromContact   是否从通讯录开始的搜索
     */
    public static void openSearchMain(@NonNull Context context, boolean messageNotParse, boolean isFromContact) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("search_from_message", messageNotParse);
        bundle.putBoolean("search_from_colleague", isFromContact);
        RouteBuilder.request(context, "cloudhub://search/main").setBundle(bundle).go();
    }

    /**
     * 搜索结果中打开一个群聊或者私聊
     */
    public static void openGroupByManager(@NonNull final Context context, final ChatGroup group) {
        if (group == null || TextUtils.isEmpty(group.groupId)) return;
        // Participants are read from GroupCacheDao on the computation scheduler and the result is
        // delivered on the main thread, where the navigation calls run. An empty list or a null
        // first entry completes the stream without emitting, so nothing opens.
        Observable.create(new ObservableOnSubscribe<Person>() {
            @Override
            public void subscribe(ObservableEmitter<Person> e) {
                List<Person> paticipant = GroupCacheDao.loadPaticipant(group.groupId);
                if (paticipant == null || paticipant.isEmpty() || paticipant.get(0) == null) {
                    e.onComplete();
                    return;
                }
                e.onNext(paticipant.get(0));
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Person>() {
            @Override
            public void accept(Person person) throws Exception {
                handleSearchPerson(person);
            }

            private void handleSearchPerson(Person person) {
                // A first participant with manager == 1 opens the manager-based chat page with
                // that participant's id; any other value falls back to the regular group chat
                // page.
                if (person.manager == 1) {
                    openGroupChat(context, group, person.id);
                } else {
                    openGroupChatActivity(context, group);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleError(throwable);
            }

            private void handleError(Throwable throwable) {

            }
        });
    }

    /**
     * 跳转到私聊、群聊界面，并具体定位到目标搜索消息
     */
    public static void openChatAtMessage(@NonNull Context context, @NonNull String groupId, @NonNull String msgId, @Nullable String msgSendTime) {
        if (TextUtils.isEmpty(groupId))
            return;
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        // msgId and msgSendTime are added only when non-empty, so either may be absent from the
        // extras while the chat is still requested for groupId.
        if (!TextUtils.isEmpty(msgId))
            bundle.putString("msgId", msgId);//被打开消息id
        if (!TextUtils.isEmpty(msgSendTime))
            bundle.putString("msgSendTime", msgSendTime);//被打开消息发送时间
        RouteBuilder.request(context, "cloudhub://chat/activity").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setBundle(bundle).go();
        if (Activity.class.isInstance(context)) {
            ((Activity) context).overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
        }
    }

    /**
     * 打开轻应用
     *
     * @param context 上下文
     * @param model   搜索轻应用的
     */
    public static void openPortalDetail(@NonNull Context context, PortalModel model) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("portal", model);
        RouteBuilder.request(context, "cloudhub://app/detail").setBundle(bundle).go();
        if (Activity.class.isInstance(context)) {
            ((Activity) context).overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
        }

    }

    /**
     * 打开群内搜索
     *
     * @param context 上下文
     */
    public static void openGroupSearch(@NonNull Context context, @NonNull String groupId,
                                       @Nullable String chatTitle, @Nullable String groupName, boolean fromChatDoubleAction) {

        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        // Optional values are put only when non-empty; the chat-double-action flag is always sent,
        // false included.
        if (!TextUtils.isEmpty(chatTitle))
            bundle.putString("senderId", chatTitle);//目标群成员id
        if (!TextUtils.isEmpty(groupName))
            bundle.putString("name", groupName);//目标群的名称 - > 显示在hint内
        bundle.putBoolean("IS_FROM_CHAT_DOUBLE_ACTION", fromChatDoubleAction);
        RouteBuilder.request(context, "cloudhub://search/ingroup").setBundle(bundle).go();
    }
}
