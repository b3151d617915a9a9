package com.galvonex.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvonex.contact.domain.SelectBackConfig;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;

/**
 * Opens the person picker (PersonContactsSelectActivity) for the chat list's "new chat" and for
 * picking persons back into the caller.
 */
public final class ContactPicker {

    private ContactPicker() {
    }

    /**
     * The "+" menu's new chat: the picker in create mode, which opens the chat (or creates the
     * group) itself.
     */
    public static void showContactSelector(Activity activity) {
        Intent i = new Intent(activity, PersonContactsSelectActivity.class);
        i.putExtra("intent_extra_extfriend", true);
        i.putExtra("intent_extra_from_chatting", true);
        i.putExtra("is_show_ext_recent_list", true);
        i.putExtra("is_new_msg_fragment_to_select", true);
        i.putExtra("grouplist", "create");
        Bundle data = new Bundle();
        SelectBackConfig selectBackConfig = new SelectBackConfig();
        selectBackConfig.setNeedOperateBusinessBack(true);
        data.putSerializable("personcontactselect_needresult_type", selectBackConfig);
        i.putExtras(data);
        activity.startActivity(i);
    }

    /**
     * Picks persons for the caller; on RESULT_OK the picked persons are in SelectedPersonStore.
     */
    public static void startMultiSelectForResult(Activity activity, boolean multipleChoice, int requestCode) {
        Intent i = new Intent(activity, PersonContactsSelectActivity.class);
        i.putExtra("is_multiple_choice", multipleChoice);
        Bundle data = new Bundle();
        data.putSerializable("personcontactselect_needresult_type", new SelectBackConfig(SelectBackConfig.DEFAULT_BackType));
        i.putExtras(data);
        activity.startActivityForResult(i, requestCode);
    }
}
