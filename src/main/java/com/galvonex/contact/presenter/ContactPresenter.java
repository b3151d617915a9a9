package com.galvonex.contact.presenter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.EditText;

import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.galvonex.contact.invite.PersonContactPresenter;
import com.galvonex.contact.view.ContactView;
import com.galvonex.utils.RxUtils;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.dao.YZJkdweiboProvider;
import com.melvenix.android.model.PersonItem;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.util.ContactSync;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

/**
 * Presenter of the app-contacts screen. Type 2 lists colleagues, type 3 external friends. The
 * person actions (lookup by phone, add friend, invite) are those of PersonContactPresenter. A
 * secret org has no cursor list: its contacts are read here and handed to the view.
 */
public class ContactPresenter {

    private static final String SORT_ORDER = "sortLetterSort ASC,pinyin ASC";

    private final Context context;
    private final int type;
    private final PersonContactPresenter actions;
    private ContactView view;
    private boolean selectMode;
    private boolean showMyself;
    private String groupId;

    public ContactPresenter(Context context, int type) {
        this.context = context;
        this.type = type;
        this.actions = new PersonContactPresenter(context, type);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setShowMyself(boolean showMyself) {
        this.showMyself = showMyself;
    }

    public void attachView(ContactView view) {
        this.view = view;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
        actions.setGroupId(groupId);
    }

    /**
     * A secret org's contacts are loaded first; then the screen is asked to check the contacts
     * permission.
     */
    public void onCreate() {
        if (type != 3 && TeamSettings.isSecretOrg()) {
            loadSecretContacts(null);
        }
        if (view != null) {
            view.onPermissionChecked(true);
        }
    }

    public boolean isSelected(Person person, List<Person> selectedPersons) {
        if (person == null || selectedPersons == null) {
            return false;
        }
        for (Person p : selectedPersons) {
            if (p != null && TextUtils.equals(p.id, person.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Myself can be picked only when the screen was opened with showMyself.
     */
    public boolean isUnselectable(Person person) {
        return person == null || (selectMode && !showMyself && CurrentUser.get().isCurrentMe(person.id));
    }

    /**
     * Secret org only: the contacts whose name, phone or pinyin contain the text.
     */
    public void search(String text) {
        loadSecretContacts(text);
    }

    /**
     * Sends the phone book's new numbers to the server in the background, so that the list's
     * colleagues found by phone are synced; the cursor list then refreshes by itself.
     */
    public void loadLocalContacts() {
        if (view != null) {
            view.showLoading();
        }
        RxUtils.subscribe(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                ContactSync.getInstance(context).uploadLocalContacts();
                emitter.onNext(true);
                emitter.onComplete();
            }
        }, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean done) throws Exception {
                if (view != null) {
                    view.hideLoading();
                }
            }
        });
    }

    public void onCursorLoaded() {
        if (view != null) {
            view.hideLoading();
        }
    }

    public void handleExtPerson(String action, String source, PersonItem personItem) {
        actions.lookupPersonByPhone(action, source, personItem);
    }

    public void doAddExtFriends(PersonItem personItem) {
        actions.doAddExtFriends(personItem);
    }

    /**
     * Opens the invite-by-number screen with the person's phone filled in.
     */
    public void doInviteExtFriends(PersonItem personItem) {
        if (personItem == null || personItem.personDetail == null) {
            return;
        }
        Intent intent = new Intent(context, InvitesPhoneNumberActivity.class);
        intent.putExtra("extra_f_content", personItem.personDetail.defaultPhone);
        context.startActivity(intent);
    }

    public void inviteBySearchText(EditText searchEdit) {
        actions.checkInvitePermission(searchEdit);
    }

    private void loadSecretContacts(final String keyword) {
        RxUtils.subscribe(new ObservableOnSubscribe<List<Person>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Person>> emitter) throws Exception {
                List<Person> persons = new ArrayList<Person>();
                String selection = null;
                String[] args = null;
                if (!TextUtils.isEmpty(keyword)) {
                    selection = "(name like ? or defaultPhone like ? or pinyin like ?)";
                    String like = "%" + keyword + "%";
                    args = new String[]{like, like, like};
                }
                Cursor cursor = context.getContentResolver().query(YZJkdweiboProvider.SECRET_PERSON_URI,
                        null, selection, args, SORT_ORDER);
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            Person person = PersonDataHelper.getInstance().readBasic(cursor);
                            if (person != null && (showMyself || !CurrentUser.get().isCurrentMe(person.id))) {
                                persons.add(person);
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
                emitter.onNext(persons);
                emitter.onComplete();
            }
        }, new Consumer<List<Person>>() {
            @Override
            public void accept(List<Person> persons) throws Exception {
                if (view != null) {
                    view.onContactsReady(persons, false);
                }
            }
        });
    }
}
