/*
 * Fills a single title header with an icon, a name and a participant count. It can show one
 * person, one chat group, or a list of persons. createView must run before the other methods,
 * since they all write into the three views it finds. bindTarget first resolves the target through
 * ForwardTargets.resolveFakeTarget and then picks showGroup or showUser by runtime type. For a
 * group chat, the count is loaded through RxUtils.subscribe and written to the count view when a
 * value arrives.
 */
package com.galvonex.im.forward.title;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.im.forward.ForwardTarget;
import com.galvonex.im.forward.ForwardTargets;
import com.galvonex.im.forward.contract.ForwardTargetView;
import com.galvonex.utils.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.List;

public class SingleTitleView implements ForwardTargetView {

    private ImageView mIcon;
    private TextView nameView;
    private TextView countView;

    @Override
    public void createView(Context context, FrameLayout container) {
        View view = LayoutInflater.from(context).inflate(R.layout.forward_single_title, container, true);
        mIcon = (ImageView) view.findViewById(R.id.group_icon);
        nameView = (TextView) view.findViewById(R.id.group_name);
        countView = (TextView) view.findViewById(R.id.group_participant_count);
    }

    /**
     * A null person leaves all views untouched. An empty name keeps whatever name text was shown
     * before, while the icon is still reloaded.
     */
    public void showUser(Context context, final Person person) {
        if (person != null) {
            ImageLoader.loadImageWithSmallPlaceholder(context, person.photoUrl, mIcon, R.drawable.common_img_people);
            if (!TextUtils.isEmpty(person.name)) {
                nameView.setText(person.name);
            }
        }
    }

    @Override
    public void bindTarget(final Context context, ForwardTarget target) {
        // The target is resolved before the type checks. A result that is neither a ChatGroup nor
        // a Person changes nothing.
        target = ForwardTargets.resolveFakeTarget(target);
        if (target instanceof ChatGroup) {
            ChatGroup group = (ChatGroup) target;
            showGroup(context, group);
        } else if (target instanceof Person) {
            Person user = (Person) target;
            showUser(context, user);
        }
    }

    public void showGroup(final Context context, final ChatGroup group) {
        if (group != null) {
            ImageLoader.loadImageWithSmallPlaceholder(context, group.headerUrl, mIcon, R.drawable.common_img_people);
            if (!TextUtils.isEmpty(group.groupName)) {
                nameView.setText(group.groupName);
            }
            // Types 1 and 2 are the only cases handled. A group of any other type keeps its
            // previous count text.
            if (group.groupType == 1) {//单聊
                countView.setText("");
            } else if (group.groupType == 2) {//群聊
                RxUtils.subscribe(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                        // Participants are loaded into the group object itself. If paticipantIds
                        // stays null, nothing is emitted and only completion is signalled, so the
                        // count view is not updated.
                        GroupCacheItem.loadPaticipant(group);
                        if (group.paticipantIds != null) {
                            e.onNext(group.paticipantIds.size());
                        }
                        e.onComplete();
                    }
                }, new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // One is added for the current user, so a group with 4 participant ids
                        // shows a count of 5.
                        countView.setText(String.format(context.getString(R.string.forward_title_count), integer + 1));//包括当前用户
                    }
                });
            }
        }
    }

    @Override
    public void showModels(Context context, List<Person> persons) {
        // A null or empty list does nothing. A single person is shown exactly as showUser would
        // show them.
        if (persons != null && persons.size() != 0) {
            if (persons.size() == 1) {
                showUser(context, persons.get(0));
            } else {
                // Names are joined with commas, and null persons or empty names are skipped. For
                // example, "A", "" and "B" give "A,B".
                String name = "";
                for (Person model : persons) {
                    if (model != null && !TextUtils.isEmpty(model.name)) {
                        name = TextUtils.isEmpty(name) ? model.name : name + ',' + model.name;
                    }
                }
                // A fixed group placeholder replaces any photo, because no single avatar stands
                // for several persons.
                mIcon.setImageResource(R.drawable.message_tip_group_placeholder);
                nameView.setText(name);
                if (persons.size() == 1) {
                    countView.setText("");
                } else {
                    // The count is the list size plus one for the current user, so 3 persons show
                    // 4. The format string is read through CursorUtils, not through the context.
                    countView.setText(String.format(CursorUtils.getStringById(R.string.forward_title_count), persons.size() + 1));//包括当前用户
                }
            }
        }
    }

    @Override
    public void showTargets(Context context, List<ForwardTarget> targets) {

    }
}
