package com.galvonex.contact.extfriends;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.melvenix.android.util.ContactSync;
import com.melvenix.android.util.ToastUtils;

/**
 * Saves an external friend's name card (name and default phone) into the phone's address book,
 * then closes. The person comes in the extra PERSON_INFO_KEY.
 */
public class ExtFriendNameCardActivity extends Activity {

    public static final String PERSON_INFO_KEY = "extfriend_namecard_person";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContactPerson person = (ContactPerson) getIntent().getSerializableExtra(PERSON_INFO_KEY);
        if (person != null && !TextUtils.isEmpty(person.name) && !TextUtils.isEmpty(person.defaultPhone)) {
            try {
                ContactSync.addContacts(this, person.name, person.defaultPhone);
                ToastUtils.showShortToast(this, getString(R.string.extfriend_namecard_saved));
            } catch (Exception e) {
                ToastUtils.showShortToast(this, getString(R.string.extfriend_namecard_save_failed));
            }
        }
        finish();
    }
}
