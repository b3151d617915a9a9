/*
 * Manages the contact sections of a profile screen: three row containers holding phone, email and
 * other entries, each row tagged with its LoginContact. fillContacts builds rows from lists keyed
 * by type code, setEditable switches every row between read-only text and editable fields, and
 * collectContacts reads the rows back into LoginContact objects, validating emails and phones.
 * Label changes go through a separate tag-picking activity: a label click stores the row in
 * pendingRow, and the host activity must forward its result to onActivityResult. Date-typed rows
 * take their value from a DatePickerDialog instead of typing.
 */
package com.melvenix.android.ui.userdetail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.activity.SettingContactTagsActivity;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.account.login.LoginContact;
import com.galvonex.ui.common.CommonListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class ContactInfoEditor implements View.OnClickListener {
    private LinearLayout emailContainer;
    private LinearLayout phoneContainer;
    private LinearLayout otherContainer;
    private Pattern emailPattern;
    private Pattern phonePattern;

    /**
     * Set by readContact when a row fails validation and cleared by collectContacts just before it
     * returns null. This lets collectContacts tell a rejected row apart from a row that was
     * skipped because it was empty.
     */
    private boolean hasInvalidInput=false;
    private Activity activity;

    /**
     * Last value given to setEditMode. Label click listeners read it, so they only open the tag
     * picker while editing.
     */
    private boolean editMode;

    /**
     * Row whose label click last opened the tag picker. onActivityResult writes the chosen tag
     * into this row.
     */
    private View pendingRow;
    public View emailArea;
    public View phoneArea;
    public View otherArea;
    public View contactsTitleView;
    public View contactsContainer;
    public View contactsDivider;

    private CommonListItem addPhoneItem;
    private CommonListItem addEmailItem;
    private CommonListItem addOtherItem;

    /**
     * Must run after the activity's layout is set, because every view here is looked up from the
     * activity's current view tree. All three section headers start hidden until setEditMode or
     * setEditable decides their visibility.
     */
    public ContactInfoEditor(Activity activity) {
        this.activity = activity;
        phoneContainer = (LinearLayout) this.activity.findViewById(R.id.ll_setting_phone);
        emailContainer = (LinearLayout) this.activity.findViewById(R.id.ll_setting_email);
        otherContainer = (LinearLayout) this.activity.findViewById(R.id.ll_setting_other);

        addPhoneItem = (CommonListItem) this.activity.findViewById(R.id.layout_add_phone);
        addEmailItem = (CommonListItem) this.activity.findViewById(R.id.layout_add_email);
        addOtherItem = (CommonListItem) this.activity.findViewById(R.id.layout_add_other);

        phoneArea = this.activity.findViewById(R.id.tv_phone_area);
        emailArea = this.activity.findViewById(R.id.tv_email_area);
        otherArea = this.activity.findViewById(R.id.tv_other_area);
        contactsTitleView = this.activity.findViewById(R.id.tv_contacts_title);
        contactsContainer = this.activity.findViewById(R.id.ll_contacts);
        contactsDivider = this.activity.findViewById(R.id.v_contacts_divider);
        emailArea.setVisibility(View.GONE);
        phoneArea.setVisibility(View.GONE);
        otherArea.setVisibility(View.GONE);

        addPhoneItem.setOnClickListener(this);
        addEmailItem.setOnClickListener(this);
        addOtherItem.setOnClickListener(this);
    }

    /**
     * Builds a contact from a row's typed value, or returns null for an empty value or a failed
     * check. It reuses the LoginContact tagged on the row, so the tagged object itself gets the
     * new value and label. The value is always read from the EditText, because date rows also keep
     * their chosen date there.
     */
    private LoginContact readContact(View row, String type) {
        final LoginContact loginContact = (LoginContact) row.getTag();

        final EditText et = (EditText) row.findViewById(R.id.et_value);

        TextView tv_key = (TextView) row.findViewById(R.id.tv_key);
        final TextView tv_value = (TextView) row.findViewById(R.id.tv_value);

        String keyStr = tv_key.getText().toString();
        String val = et.getText().toString();
        if (val != null) val = val.trim();
        if (!TextUtils.isEmpty(val)) {
            LoginContact contact = loginContact;
            if (contact == null) {
                contact = new LoginContact();
                contact.type = type;
            }
            contact.value = val;
            contact.name = keyStr;
            // Each type code gets its own check. "O" values are accepted as typed.
            if ("O".equals(type)) {
                // other contacts are not validated
            } else if ("E".equals(type)) {
                // The email pattern is compiled on first use and cached for later calls.
                if (emailPattern == null)
                    emailPattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
                boolean isEmailType = emailPattern.matcher(val).matches();
                // A failed check shows a toast, moves focus to the field and raises
                // hasInvalidInput. The null return makes collectContacts abort instead of silently
                // skipping the row.
                if (!isEmailType) {
                    ToastUtils.showShortToast(activity, CursorUtils.getStringById(R.string.account_48));
                    contact = null;
                    hasInvalidInput=true;
                    et.requestFocus();
                }
            } else if ("P".equals(type)) {
                // This pattern matches values that contain any ASCII letter, so a phone value is
                // rejected when it contains a letter. For example, "138abc" fails and "+86
                // 138-0000" passes.
                if (phonePattern == null)
                    phonePattern = Pattern.compile(".*[a-zA-Z]+.*");
                boolean isPhoneType = phonePattern.matcher(val).matches();
                if (isPhoneType) {
                    ToastUtils.showShortToast(activity, CursorUtils.getStringById(R.string.input_right_phone_number));
                    contact = null;
                    hasInvalidInput=true;
                    et.requestFocus();
                }

            }
            return contact;
        }
        return null;
    }

    /**
     * Chooses between picker-driven and typed input for one row. A null contact is treated as a
     * date row. Date rows show the read-only text plus the arrow image and open the picker on
     * click. Other rows show the EditText and drop any old picker listener.
     */
    private void setupValueField(final View row, LoginContact contact, boolean isNewAdd) {
        final TextView tv_value = (TextView) row.findViewById(R.id.tv_value);
        final EditText et_value = (EditText) row.findViewById(R.id.et_value);
        final boolean isDateType = contact == null || contact.isDateType();
        if (isDateType) {
            tv_value.setVisibility(View.VISIBLE);
            et_value.setVisibility(View.GONE);
            row.findViewById(R.id.ho_row_img).setVisibility(View.VISIBLE);
            tv_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker(tv_value, et_value, false);
                }
            });
            // A freshly labelled date row opens the picker at once, prefilled with today's date,
            // so the field never stays empty.
            if (isNewAdd) showDatePicker(tv_value, et_value, true);
        } else {
            tv_value.setVisibility(View.GONE);
            et_value.setVisibility(View.VISIBLE);
            row.findViewById(R.id.ho_row_img).setVisibility(View.GONE);
            tv_value.setOnClickListener(null);
        }
    }

    /**
     * Writes dates as year-month-day without zero padding. Calendar months start at 0, hence the
     * +1: month index 2, day 5 gives "-3-5" after the year. The dialog always opens on today's
     * date, not on the row's current value.
     */
    private void showDatePicker(final TextView tv_value, final EditText et_value, boolean showToday) {
        Calendar calendar = Calendar.getInstance();
        if (showToday) {
            tv_value.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
            et_value.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
        }

        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // Both views get the date: the TextView for display, and the EditText because
                // readContact reads the value from it.
                if (et_value != null) et_value.setText(i + "-" + (i1 + 1) + "-" + i2);
                if (tv_value != null) tv_value.setText(i + "-" + (i1 + 1) + "-" + i2);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Inflates one row and appends it to the container for the given type code. A null contact
     * becomes a new LoginContact with a default label for its type and a visible editor and delete
     * icon. An existing contact fills the label and both value views. Type codes other than "E",
     * "P" and "O" build a row but attach it nowhere.
     */
    private void addContactRow(final String type, LoginContact contact, boolean isNewAdd) {

        final View row = LayoutInflater.from(activity).inflate(R.layout.setting_mycontact_item, null, false);
        final TextView tv_key = (TextView) row.findViewById(R.id.tv_key);
        final TextView tv_value = (TextView) row.findViewById(R.id.tv_value);
        final EditText et_value = (EditText) row.findViewById(R.id.et_value);
        ImageView iv_delete = (ImageView) row.findViewById(R.id.iv_delete);
        final View v_divider = row.findViewById(R.id.tv_divider);
        ImageView ho_row_img = (ImageView) row.findViewById(R.id.ho_row_img);
        if (contact == null) {
            contact = new LoginContact();
            contact.type = type;
            if ("O".equals(type)) {
                tv_key.setText(R.string.contact_tag_wechat);
            } else if ("E".equals(type)) {
                tv_key.setText(R.string.contact_tag_gzyj);
            } else {
                tv_key.setText(R.string.contact_tag_cysj);
            }
            et_value.setVisibility(View.VISIBLE);
            iv_delete.setVisibility(View.VISIBLE);
            v_divider.setVisibility(View.VISIBLE);
        } else {
            tv_key.setText(contact.name);
            tv_value.setText(contact.value);
            et_value.setText(contact.value);
        }

        if ("O".equals(type)) {
            et_value.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if ("E".equals(type)) {
            // The email field gets a raw input-type constant; the other two types use named
            // InputType classes.
            et_value.setInputType(240);
        } else {
            et_value.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        // Delete only detaches the row from its container. Because collectContacts rebuilds the
        // list from the remaining rows, the removed entry simply drops out of the next result.
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("E")) {
                    emailContainer.removeView(row);
                } else if (type.equals("P")) {
                    phoneContainer.removeView(row);
                } else if (type.equals("O")) {
                    otherContainer.removeView(row);
                }
            }
        });

        // Only contacts without a publicid can have their label changed. The listener ignores
        // clicks outside edit mode, and request code 4 is the code sent when the tag screen is
        // started.
        if (TextUtils.isEmpty(contact.publicid)) {
            tv_key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        pendingRow = row;
                        Intent intent = new Intent(activity, SettingContactTagsActivity.class);
                        intent.putExtra("extra_contact_tag", tv_key.getText().toString());
                        intent.putExtra("extra_contact_mode", type);
                        activity.startActivityForResult(intent, 4);
                    }
                }
            });
        }
        // This tag is the object that readContact, setRowEditable and onActivityResult later fetch
        // from the row.
        row.setTag(contact);
        if (type.equals("E")) {
            emailContainer.addView(row);
        } else if (type.equals("P")) {
            phoneContainer.addView(row);
        } else if (type.equals("O")) {
            otherContainer.addView(row);
        }

        // "O" rows whose inputType is "schema" act as links: the arrow image is shown and a row
        // click launches the URI saved in the contact.
        if (contact.type.equals("O") && "schema".equals(contact.inputType)) {
            ho_row_img.setVisibility(View.VISIBLE);
            final String uri = contact.uri;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openContactUri(uri);
                }
            });
        }
    }

    /**
     * Toggles a single row. In edit mode, the delete icon appears only for contacts without a
     * publicid. The value becomes editable unless permission is "R". The TextView is made
     * INVISIBLE rather than GONE, so it keeps its space.
     */
    private void setRowEditable(View row, boolean editable) {
        LoginContact contact = (LoginContact) row.getTag();
        EditText et_value = (EditText) row.findViewById(R.id.et_value);
        TextView tv_value = (TextView) row.findViewById(R.id.tv_value);
        ImageView iv_delete = (ImageView) row.findViewById(R.id.iv_delete);
        View tv_divider = row.findViewById(R.id.tv_divider);
        TextView tv_key = (TextView) row.findViewById(R.id.tv_key);
        if (editable) {
            if (contact != null && TextUtils.isEmpty(contact.publicid)) {
                tv_divider.setVisibility(View.VISIBLE);
                iv_delete.setVisibility(View.VISIBLE);
            }

            if (contact != null && !"R".equals(contact.permission)) {
                et_value.setVisibility(View.VISIBLE);
                tv_value.setVisibility(View.INVISIBLE);
            }

            // Date rows are handed to setupValueField, which undoes the swap above: the text view
            // comes back and the EditText is hidden again, because the value comes from the
            // picker.
            if (contact != null && contact.isDateType() && !"R".equals(contact.permission)) {
                setupValueField(row, contact, false);
            }

            // Rows with permission "R" stay read-only and show a "not supported" dialog when
            // clicked in edit mode.
            if (contact != null && "R".equals(contact.permission)) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showDialog(activity
                                , null, CursorUtils.getStringById(R.string.not_support_change)
                                , CursorUtils.getStringById(R.string.confirm)
                                , null);
                    }
                });
            }
        } else {
            // Leaving edit mode hides every edit control, including the arrow image, and shows the
            // plain text value.
            et_value.setVisibility(View.GONE);
            iv_delete.setVisibility(View.GONE);
            tv_divider.setVisibility(View.GONE);
            tv_value.setVisibility(View.VISIBLE);
            row.findViewById(R.id.ho_row_img).setVisibility(View.GONE);
        }
    }

    private void addEmptyContact(String type) {
        addContactRow(type, null, false);
    }

    /**
     * A blank URI does nothing. Otherwise the "appid" and "urlparam" query parameters are handed
     * to the light-app launcher, and any exception from parsing or launching is swallowed so a bad
     * link cannot crash the screen.
     */
    private void openContactUri(String uri) {
        if (StringUtils2.isNullOrBlank(uri)) return;
        try {
            Uri u = Uri.parse(uri);
            String appId = u.getQueryParameter("appid");
            String urlParam = u.getQueryParameter("urlparam");
            LightAppLauncher.openLightAppById(activity, appId, "", urlParam);
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Replaces the rows of one type's container with rows for the given contacts. A null or empty
     * list just leaves that container empty. Contacts with an empty value are skipped, so they
     * never produce a row.
     */
    private void fillContainer(List<LoginContact> contacts, String type) {
        if (type.equals("E")) {
            emailContainer.removeAllViews();
        } else if (type.equals("P")) {
            phoneContainer.removeAllViews();
        } else if (type.equals("O")) {
            otherContainer.removeAllViews();
        }

        boolean empty = contacts == null || contacts.isEmpty();
        if (!empty) {
            for (int i = 0; i < contacts.size(); i++) {
                LoginContact contact = contacts.get(i);
                if (!TextUtils.isEmpty(contact.value))
                    addContactRow(type, contact, i == (contacts.size() - 1));
            }
        }
    }

    /**
     * Reads all rows in a fixed order: email, then phone, then other. Empty rows are left out. The
     * first row that fails validation stops the scan and returns null, which means nothing should
     * be saved. Its toast has already been shown and hasInvalidInput is reset, so the next call
     * starts clean.
     */
    public List<LoginContact> collectContacts() {
        List<LoginContact> contacts = new ArrayList<>();
        int childCount = emailContainer.getChildCount();
        LoginContact contact = null;
        for (int i = 0; i < childCount; i++) {
            View row = emailContainer.getChildAt(i);
            if (row != null) contact = readContact(row, "E");

            if (contact != null) {
                contacts.add(contact);
            }else if(hasInvalidInput){
                hasInvalidInput=false;
                return null;
            }
        }
        childCount = phoneContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View row = phoneContainer.getChildAt(i);
            if (row != null) contact = readContact(row, "P");

            if (contact != null) {
                contacts.add(contact);
            }else if(hasInvalidInput){
                hasInvalidInput=false;
                return  null;
            }
        }
        childCount = otherContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View row = otherContainer.getChildAt(i);
            if (row != null) contact = readContact(row, "O");

            if (contact != null) {
                contacts.add(contact);
            }else if(hasInvalidInput){
                hasInvalidInput=false;
                return  null;
            }
        }
        return contacts;
    }

    /**
     * Missing keys give a null list from the map, which just clears that section.
     */
    public void fillContacts(ArrayMap<String, List<LoginContact>> contacts) {
        List<LoginContact> emails = contacts.get("E");
        List<LoginContact> phones = contacts.get("P");
        List<LoginContact> others = contacts.get("O");

        fillContainer(emails, "E");
        fillContainer(phones, "P");
        fillContainer(others, "O");

    }

    /**
     * In edit mode all three section headers are shown, even for empty sections, so entries can be
     * added. Otherwise a header stays visible only while its container has rows. For example,
     * deleting the last email row and leaving edit mode hides the email header.
     */
    public void setEditMode(boolean isEditMode) {
        if (isEditMode) {
            emailArea.setVisibility(View.VISIBLE);
            phoneArea.setVisibility(View.VISIBLE);
            otherArea.setVisibility(View.VISIBLE);
        } else {
            int childCount = emailContainer.getChildCount();
            emailArea.setVisibility(childCount > 0 ? View.VISIBLE : View.GONE);

            childCount = phoneContainer.getChildCount();
            phoneArea.setVisibility(childCount > 0 ? View.VISIBLE : View.GONE);

            childCount = otherContainer.getChildCount();
            otherArea.setVisibility(childCount > 0 ? View.VISIBLE : View.GONE);
        }

        editMode = isEditMode;
    }


    /**
     * Updates every existing row first, then the add buttons and the section headers. Rows added
     * later through the add buttons are not passed through setRowEditable.
     */
    public void setEditable(boolean editable) {
        int childCount = emailContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            setRowEditable(emailContainer.getChildAt(i), editable);
        }
        childCount = phoneContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            setRowEditable(phoneContainer.getChildAt(i), editable);
        }
        childCount = otherContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            setRowEditable(otherContainer.getChildAt(i), editable);
        }
        addEmailItem.setVisibility(editable ? View.VISIBLE : View.GONE);
        addOtherItem.setVisibility(editable ? View.VISIBLE : View.GONE);
        addPhoneItem.setVisibility(editable ? View.VISIBLE : View.GONE);
        setEditMode(editable);
    }

    /**
     * Called by the host activity with its result. The request and result codes are not checked;
     * only a non-empty "extra_contact_tag" extra and a stored pendingRow matter. The new label
     * goes into both the row and its contact. Calling setupValueField with isNewAdd true then
     * opens the date picker at once if the relabelled contact is a date type.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) return;
        String tagName = data.getStringExtra("extra_contact_tag");
        if (!TextUtils.isEmpty(tagName) && pendingRow != null) {
            TextView tv_key = (TextView) pendingRow.findViewById(R.id.tv_key);
            tv_key.setText(tagName);

            LoginContact contact = (LoginContact) pendingRow.getTag();
            if (contact != null) {
                contact.name = tagName;
                setupValueField(pendingRow, contact, true);
            }
        }
    }

    /**
     * Dispatches the three add buttons by view id, each appending an empty row of its type.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_add_phone:addEmptyContact("P");break;
            case R.id.layout_add_email:addEmptyContact("E");break;
            case R.id.layout_add_other:addEmptyContact("O");break;
        }
    }
}
