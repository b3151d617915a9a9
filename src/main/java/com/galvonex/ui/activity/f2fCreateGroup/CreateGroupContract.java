/*
 * Holds the two interfaces that split the group-creation screen into a presenter and a view. The
 * presenter takes the screen's actions, such as keyboard binding, PIN checks, location requests
 * and group creation, and passes display calls on to the view. The view only shows results,
 * progress, members, typed input and errors. CreateGroupPresenterImpl implements the presenter and
 * takes the view in its constructor.
 */
package com.galvonex.ui.activity.f2fCreateGroup;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.base.Callback;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.location.LocationError;

import java.util.List;

public interface CreateGroupContract {

    /**
     * Ten of these methods have a view method of the same name, and the implementation forwards
     * them one to one. The other seven (bindKeyboard, refreshLocation, createGroup, loadMembers,
     * requestLocation, setPin and validatePin) start work in the keypad checker or in the model.
     */
    interface CreateGroupPresenter extends BasePresenter {

        void showResult(boolean success, String msgStr);

        void showProgress();

        void showGroup(ChatGroup group, boolean joinToTalk);

        void bindKeyboard(KeyboardAdapter adapter);

        void refreshLocation();

        void showWeakPin();

        void showPinMismatch();

        void resetInput();

        void createGroup();

        void loadMembers();

        void requestLocation();

        void showToast(String msgStr);

        void showMembers(List<Person> members);

        void input(String character);

        void showTitle(String title);

        void setPin(String code);

        void validatePin(String pin);
    }


    /**
     * showCreateDialog and showLocation are the only view methods with no presenter method of the
     * same name. The presenter calls them from createGroup and from a failed location request.
     */
    interface CreateGroupView extends Callback<CreateGroupPresenter> {

        void showResult(boolean success, String msgStr);

        void showProgress();

        void showGroup(ChatGroup group, boolean joinToTalk);

        void showWeakPin();

        void showPinMismatch();

        void resetInput();

        void showCreateDialog();

        void showLocation(LocationError error);

        void showToast(String msgStr);

        void showMembers(List<Person> members);

        void input(String character);

        void showTitle(String title);
    }

}
