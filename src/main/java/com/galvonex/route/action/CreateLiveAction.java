/*
 * Starts a live broadcast with a set of users, taken either from the url or from a contact picker.
 * If the url's userIds parameter holds a JSON array of ids, handle parses it with Gson and starts
 * the live at once, with a title formatted from the current user's name. Otherwise it opens a
 * contact selector through the router; in a personal space a dialog first lets the user pick the
 * contact source. When the selector returns, the chosen people are read from the shared
 * SelectedPersonStore, turned into wbUserIds and passed to LiveStarter, and then the store is
 * cleared.
 */
package com.galvonex.route.action;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hqy.yzj.R;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.SelectedPersonStore;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.contact.domain.ContactSelectOptions;
import com.galvonex.framework.router.RouteBuilder;
import com.galvonex.framework.router.RouteCallback;
import com.galvonex.meeting.video.call.LiveStarter;
import com.galvonex.utils.ContactSourceDialog;

import java.util.ArrayList;
import java.util.List;

public class CreateLiveAction implements RouteAction {

    @Override
    public void handle(Context context, String url, String callbackId, Bundle bundle) {
        // A context that is not an Activity makes this do nothing, because the selector path and
        // LiveStarter both take an Activity.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            String userIds = Uri.parse(url).getQueryParameter("userIds");
            if (TextUtils.isEmpty(userIds)) {
                openLiveSelector(activity);
            } else {
                // The parameter must be a JSON array of strings such as ["id1","id2"]. The
                // anonymous TypeToken keeps the generic type, so Gson can build an ArrayList of
                // String.
                final ArrayList<String> userIdList = new Gson().fromJson(userIds,
                        new TypeToken<ArrayList<String>>() {
                            /* Empty */
                        }.getType());
                LiveStarter.startLiveWithUsers(activity, CursorUtils.getFormattedString(R.string.live_title_xx, CurrentUser.get().name), userIdList);
            }
        }
    }

    private void openLiveSelector(Activity activity) {
        // Outside a personal space the person selector opens directly, without the meeting flag.
        if (!UserPrefs.isPersonalSpace()) {
            openPersonSelector(activity, false);
            return;
        }

        ContactSourceDialog dialog = new ContactSourceDialog(activity, new ContactSourceDialog.Callback() {

            @Override
            public void onSelectMobileContacts(boolean isFromJS) {
                // Mobile contacts open their own selector. The other two sources share the person
                // selector with the meeting flag set.
                openMeetingSelector(activity);
            }

            @Override
            public void onSelectPersonContacts(boolean isFromJS) {
                openPersonSelector(activity, true);
            }

            @Override
            public void onSelectOtherContacts(boolean isFromJS) {
                openPersonSelector(activity, true);
            }

        });
        dialog.show();

    }

    /**
     * The selected people are not read from result but from SelectedPersonStore, whose object must
     * be a List of Person when the callback fires.
     */
    private void openSelector(final Activity activity, String url, Bundle bundle) {
        RouteBuilder.request(activity, url)
                .setBundle(bundle)
                .start(new RouteCallback() {

                    @Override
                    public void onResult(boolean success, Object result) {
                        List<Person> selectedPersonList = (List<Person>) SelectedPersonStore.getInstance()
                                .getObject();
                        // An empty selection starts nothing, but the store is still cleared below.
                        if (!selectedPersonList.isEmpty()) {
                            ArrayList<String> userList = new ArrayList<>();
                            for (Person person : selectedPersonList) {
                                userList.add(person.wbUserId);
                            }
                            LiveStarter.startLiveWithUsers(activity, CursorUtils.getFormattedString(R.string.live_title_xx, CurrentUser.get().name),
                                    userList);
                        }
                        // Clearing after each return keeps one selection from being picked up by
                        // the next selector.
                        SelectedPersonStore.getInstance().clear();
                    }
                });
    }

    private void openMeetingSelector(Activity activity) {
        // This url matches the ActivityRouteTable entry for MobileContactSelectorActivity.
        final String url = "cloudhub://mobile/select/data/back";
        Bundle bundle = new Bundle();
        bundle.putBoolean("INTENT_IS_FORM_JS_AND_MEETING", true);
        openSelector(activity, url, bundle);
    }

    private void openPersonSelector(Activity activity, boolean isFromJS) {
        // This url matches the ActivityRouteTable entry for PersonContactsSelectActivity. The
        // options object goes into the bundle as a Serializable, next to the extra-friend flag.
        String url = "cloudhub://person/select/data/back";
        Bundle bundle = new Bundle();
        ContactSelectOptions options = new ContactSelectOptions();
        options.setShowHeaderCompanyRoleTags(false);
        options.setShowOrganizationView(true);
        options.setShowGroupView(true);
        options.setShowExtraFriendView(true);
        options.setFilterEmptyHeaderView(true);
        options.setShowSelectAll(true);
        if (isFromJS) {
            bundle.putBoolean("INTENT_IS_FORM_JS_AND_MEETING", true);
        }
        bundle.putSerializable("intent_personcontact_select_personcontactuiinfo", options);
        bundle.putBoolean("intent_extra_extfriend", true);
        openSelector(activity, url, bundle);
    }
}
