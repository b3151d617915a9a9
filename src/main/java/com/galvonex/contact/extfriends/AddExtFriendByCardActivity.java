/*
 * Shows the fields recognized from a scanned business card as editable rows, lets the user
 * relabel, delete or add fields and pick tags and a CRM type, then sends everything through the
 * card-scan presenter. start() packs the recognition result, image path and open mode into the
 * intent. onCreate wires the views, and initData builds the rows from that result and asks the
 * presenter for authorized ids. The presenter answers through showAuthorizedList, setAdminState,
 * onCardSaved, onNeedApply and the error callbacks. Edits flow into the shared contacts list,
 * which submit later reads, and pendingView and pendingContact carry the tapped row across to
 * onActivityResult.
 */
package com.galvonex.contact.extfriends;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.pelrofen.sdk.ContactInfo;
import com.melvenix.android.dailog.ListDialog;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.SettingContactTagsActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.account.login.LoginContact;
import com.galvonex.ui.extfriend.CompanyFirstComparator;
import com.galvonex.ui.presenter.CardScanContract;
import com.galvonex.ui.presenter.CardScanPresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 名片识别
 */

public class AddExtFriendByCardActivity extends SwipeBackActivity implements CardScanContract.View2 {


    private static final String TAG = AddExtFriendByCardActivity.class.getSimpleName();

    /**
     * Intent extra key that start() writes the open mode under and that initData copies into
     * jumpType.
     */
    private static final String TAG_IMG_PATH = "tag_img_path";

    /**
     * The two open modes. CRM mode retitles the screen, hides tags, locks the CRM type picker and
     * requires a belonged customer. Personal-info mode opens the saved user's profile after a
     * save.
     */
    private static final String TYPE_JUMP_CRM = "type_jump_crm";
    private static final String TYPE_JUMP_PERSONAL_INFO = "type_jump_personal_info";

    private ImageView cardImage;
    private ScrollView scrollView;
    /**
     * dynamicAddLayout holds one row per recognized field, and extraRemarkLayout holds user-added
     * remark rows. The remark container's visibility follows whether it has children.
     */
    private LinearLayout dynamicAddLayout, extraRemarkLayout, crmTypeLayout, belongCustomerLayout;
    private RelativeLayout tagsLayout;
    /**
     * Tags picked on the tag screen. They are replaced wholesale in onActivityResult request 1 and
     * sent with submitCard.
     */
    private List<String> extTags;
    /**
     * crmTypeText also carries, as its view tag, the authorized type list that showAuthorizedList
     * stores and the CRM type picker reads.
     */
    private TextView tagsValue, crmTypeText, belongCustomerKey;
    private CardScanContract.Presenter presenter;
    private String cardImgPath;
    private LinearLayout loadingLayout;
    /**
     * Recognized fields in display order, rebuilt by onRecognized. Row text watchers write values
     * into these objects, and row deletion removes them, so submit sees the user's edits.
     */
    private List<LoginContact> contacts;
    /**
     * Row whose label was last tapped. It is read when the label picker returns, under request
     * code 100 or 102.
     */
    private View pendingView;
    /**
     * Set only by recognized C and P rows (request 102), so the returned label can also be written
     * into the submitted object. Remark rows leave it untouched.
     */
    private LoginContact pendingContact;

    //personal_info/crm_type
    private String jumpType = TYPE_JUMP_PERSONAL_INFO;

    /**
     * Must run after initViews, because it attaches listeners to views found there.
     */
    private void setupListeners() {

        crmTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options come from the tag set by showAuthorizedList. Until that arrives, or
                // if the list is empty, tapping the row does nothing.
                final List<String> tags = (List<String>) crmTypeText.getTag();
                if (tags != null && !tags.isEmpty()) {
                    ListDialog dialog = new ListDialog(AddExtFriendByCardActivity.this);
                    dialog.showItems(tags, new ListDialog.ItemClickListener2() {
                        @Override
                        public void onItemClick2(int position) {
                            String selectedTag = tags.get(position);
                            crmTypeText.setText(selectedTag);
                            // The belonged-customer row is shown only when the chosen option
                            // equals the contact_customer string. Any other choice hides it, so
                            // submit then skips reading it.
                            belongCustomerLayout.setVisibility(CursorUtils.getResString(R.string.contact_customer).equals(selectedTag) ? View.VISIBLE : View.GONE);
                        }
                    });
                    dialog.show();
                }
            }
        });


        // Adds an empty remark row with the default label and write permission. Its value stays
        // null until collectRemarkItems reads the edit box at submit time.
        findViewById(R.id.iv_add_moreremark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginContact loginContact = new LoginContact();
                loginContact.name = getString(R.string.ext_264);
                loginContact.permission = "W";
                addRemarkItem(loginContact);
            }
        });
    }

    /**
     * Runs after initViews and setupListeners, because it touches the title bar and views and may
     * clear a listener installed there.
     */
    private void initData() {
        extTags = new ArrayList<>();
        presenter = new CardScanPresenter(this, this);
        cardImgPath = getIntent().getStringExtra("CONTACT_INFO_IMG_PATH");

        //data behavior & type init
        String openImgPathBehaviorType = getIntent().getStringExtra(TAG_IMG_PATH);
        // The mode always comes from the intent and overwrites the personal-info default.
        jumpType = openImgPathBehaviorType;
        if (jumpType.equals(TYPE_JUMP_CRM)) {
            titleBar.setTopTitle(R.string.add_client);
            belongCustomerKey.setText(R.string.crmcontact_customer_name);
            tagsLayout.setVisibility(View.GONE);
        }

        // Has to follow setupListeners: in CRM mode it removes the picker listener installed
        // there.
        updateCrmTypeClick();

        loadCardImage();


        // The recognition result travels inside the intent, so the rows are built synchronously
        // here rather than through showRecognizing.
        onRecognized((ContactInfo) getIntent().getSerializableExtra("contact_info"));

        // The result arrives later, through showAuthorizedList, setAdminState or
        // onPermissionFailed.
        presenter.loadAuthorizedIds();
    }


    /**
     * openPath should be one of the two mode constants. Any other value keeps the personal-info
     * layout, but onCardSaved then takes the register-tip branch instead of opening the profile.
     */
    public static void start(Context context, ContactInfo info, String imgPath, String openPath) {
        Intent intent = new Intent(context, AddExtFriendByCardActivity.class);
        intent.putExtra("contact_info", info);
        intent.putExtra("CONTACT_INFO_IMG_PATH", imgPath);
        intent.putExtra(TAG_IMG_PATH, openPath);
        context.startActivity(intent);
    }


    /**
     * Builds a remark row whose view tag is the LoginContact. Unlike recognized rows, edits are
     * not mirrored live; collectRemarkItems copies the label and text back from the views at
     * submit time.
     */
    private void addRemarkItem(LoginContact item) {
        final View view = LayoutInflater.from(this).inflate(R.layout.card_contact_item, extraRemarkLayout, false);
        view.setTag(item);

        final EditText valueEdit = (EditText) view.findViewById(R.id.et_value);
        TextView value = (TextView) view.findViewById(R.id.tv_value);
        final ImageView deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
        View devider = view.findViewById(R.id.tv_divider);
        final TextView keyText = (TextView) view.findViewById(R.id.tv_key);

        deleteIcon.setVisibility(View.VISIBLE);
        keyText.setVisibility(View.VISIBLE);
        keyText.setText(item.name);
        valueEdit.setVisibility(View.VISIBLE);
        valueEdit.setText(item.value);
        valueEdit.setHint(String.format(getString(R.string.ext_263), item.name));
        devider.setVisibility(View.VISIBLE);
        keyText.setText(item.name);
        // Opens the label picker in mode "O" under request 100. Only pendingView is set, because
        // the label is later read straight from the view.
        keyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingView = view;
                Intent intent = new Intent(AddExtFriendByCardActivity.this, SettingContactTagsActivity.class);
                intent.putExtra("extra_contact_tag", keyText.getText().toString());
                intent.putExtra("extra_contact_mode", "O");
                startActivityForResult(intent, 100);

            }
        });
        // Hides the container again once its last remark row is removed.
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extraRemarkLayout.removeView(view);
                if (extraRemarkLayout.getChildCount() == 0) {
                    extraRemarkLayout.setVisibility(View.GONE);
                }
            }
        });
        // Makes the container visible just before its first row is added.
        if (extraRemarkLayout.getChildCount() == 0) {
            extraRemarkLayout.setVisibility(View.VISIBLE);
        }
        extraRemarkLayout.addView(view);
    }

    /**
     * Builds the row for one recognized field. The text watcher writes each edit into item.value,
     * and delete removes item from the given list. That list is the same one submit reads, so a
     * deleted field is not sent.
     */
    private void addTagItem(final LoginContact item, final List<LoginContact> contacts) {
        final View view = LayoutInflater.from(this).inflate(R.layout.card_contact_item, dynamicAddLayout, false);
        view.setTag(item);

        final EditText valueEdit = (EditText) view.findViewById(R.id.et_value);
        TextView value = (TextView) view.findViewById(R.id.tv_value);
        final ImageView deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
        View devider = view.findViewById(R.id.tv_divider);
        final TextView keyText = (TextView) view.findViewById(R.id.tv_key);
        keyText.setVisibility(View.VISIBLE);
        keyText.setText(item.name);
        valueEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        valueEdit.setHint(String.format(getString(R.string.ext_263), item.name));
        // The Chinese-name row gets no delete icon, so that field cannot be removed.
        if (item.name.equals(LoginContact.ChineseNameLabels.chineseNameLabel)) {
            deleteIcon.setVisibility(View.GONE);
        } else {
            deleteIcon.setVisibility(View.VISIBLE);
        }

        // CA rows use a fixed 40dp label width instead of the layout's width.
        if (item.type.equals("CA")) {
            keyText.getLayoutParams().width = DensityUtils.dipToPx(this, 40);
        }

        // These input types replace the multi-line text type set above. For example, a P row gets
        // the phone keypad and loses the multi-line flag.
        if (item.type.equals("P")) {
            valueEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        if (item.type.equals("E")) {
            valueEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        valueEdit.setVisibility(View.VISIBLE);
        valueEdit.setText(item.value);
        // Re-enables multi-line wrapping after the input type changes, which may have made the
        // field single-line.
        valueEdit.setSingleLine(false);
        valueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                item.value = valueEdit.getText().toString();
            }
        });

        // Only C and P rows can be relabeled. The picker is opened with their own type as mode,
        // tags hidden, under request 102.
        if ("C".equals(item.type) || "P".equals(item.type)) {
            devider.setVisibility(View.VISIBLE);
            keyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingView = view;
                    pendingContact = item;
                    Intent intent = new Intent(AddExtFriendByCardActivity.this, SettingContactTagsActivity.class);
                    intent.putExtra("extra_contact_tag", keyText.getText().toString());
                    intent.putExtra("extra_contact_mode", item.type);
                    intent.putExtra("is_show_tag", false);
                    startActivityForResult(intent, 102);

                }
            });
        }

        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynamicAddLayout.removeView(view);
                contacts.remove(item);
            }
        });

        dynamicAddLayout.addView(view);
    }


    /**
     * Appends, in their original order, the rows whose type equals Type. It adds them to
     * displayContacts and puts an 8dp spacer after every third C row plus one after any unfinished
     * group. Example: 7 C rows give spacers after the 3rd, 6th and 7th, while 3 C rows give one
     * spacer and no trailing one. Two P rows give one trailing spacer, and no match adds nothing.
     */
    private void addItemsByType(List<LoginContact> allContacts, List<LoginContact> displayContacts, String Type) {
        int colum = 0;
        for (LoginContact contact : allContacts) {
            if (contact.type.equals(Type)) {
                addTagItem(contact, displayContacts);
                displayContacts.add(contact);
                colum++;
                // "C" items are grouped by three, separated by a spacer
                if (contact.type.equals("C") && colum == 3) {
                    View view = new View(this);
                    dynamicAddLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(this, 8)));
                    colum = 0;
                }
            }
        }
        if (colum != 0) {
            View view = new View(this);
            dynamicAddLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(this, 8)));
        }
    }

    /**
     * In CRM mode the type row is not clickable, so the type shown in the layout is what gets
     * submitted.
     */
    private void updateCrmTypeClick() {
        if (jumpType.equals(TYPE_JUMP_CRM)) {
            crmTypeLayout.setOnClickListener(null);
        }
    }


    /**
     * Does nothing when no image path was passed.
     */
    private void loadCardImage() {
        if (!StringUtils2.isEmpty(cardImgPath)) {
            Bitmap cardBg = BitmapUtils.loadBitmap(this, cardImgPath);
            cardImage.setImageBitmap(cardBg);
        }
    }

    /**
     * Builds the one-entry phone map and the field list, validates the phone and, in CRM mode, the
     * belonged customer, then hands everything to the presenter. Any failed check shows a toast
     * and returns without submitting.
     */
    private void submit() {
        Map<String, String> phones = new HashMap<>();
        LoginContact companyInfo = null;
        // Scans every row without breaking, so if several N rows carry the Chinese-name label, the
        // last one's value is used. Without one, the map value is "".
        for (LoginContact contact : contacts) {
            if (contact.type.equals("N") && contact.name.equals(LoginContact.ChineseNameLabels.chineseNameLabel)) {
                companyInfo = contact;
            }
        }
        String companyName = companyInfo != null ? companyInfo.value : "";

        String phone = "";
        // Takes the first P row labeled with the department-phone label, even if its value is
        // empty.
        for (LoginContact contact : contacts) {
            if (contact.type.equals("P") && contact.name.equals(LoginContact.PhoneLabels.departmentPhoneLabel)) {
                phone = contact.value;
                break;
            }
        }
        // The fallback pass only accepts a same-labeled row whose value passes isValidPhoneNumber.
        if (StringUtils2.isEmpty(phone)) {
            for (LoginContact contact : contacts) {
                if (!contact.type.equals("P") || !contact.name.equals(LoginContact.PhoneLabels.departmentPhoneLabel)) {
                    continue;
                }
                if (DensityUtils.isValidPhoneNumber(contact.value)) {
                    phone = contact.value;
                    break;
                }
            }
        }
        // ensurePhoneItem guarantees such a row exists, but its value may still be empty, which
        // ends here with a toast.
        if (StringUtils2.isEmpty(phone)) {
            ToastUtils.showShortToast(this, CursorUtils.getResString(R.string.input_right_number));
            return;
        }

        // Map is keyed by the phone, with the value found above, so it always holds exactly one
        // entry at this point.
        phones.put(phone, companyName);

        String type = crmTypeText.getText().toString();
        String belongedCrm = null;
        // Outside CRM mode, belongedCrm stays null unless the row is visible.
        if (belongCustomerLayout.getVisibility() == View.VISIBLE) {
            belongedCrm = ((EditText) belongCustomerLayout.findViewById(R.id.item_belong_customer_value)).getText().toString();
        }

        // CRM mode reads the customer field whatever its visibility and refuses blank input.
        if (jumpType.equals(TYPE_JUMP_CRM)) {
            belongedCrm = ((EditText) belongCustomerLayout.findViewById(R.id.item_belong_customer_value)).getText().toString();

            if (StringUtils2.isBlank(belongedCrm)) {
                ToastUtils.showShortToast(this, getString(R.string.input_belong_client));
                return;
            }
        }

        if (phones.isEmpty()) {
            ToastUtils.showShortToast(this, CursorUtils.getResString(R.string.input_name_and_phone));
            return;
        } else {
            // Recognized fields come first, followed by the remark rows rebuilt from their views.
            List<LoginContact> params = new ArrayList<>();
            params.addAll(contacts);
            params.addAll(collectRemarkItems());
            presenter.submitCard("CARD", "", phones, params, type, belongedCrm, cardImgPath, extTags);

            TrackUtils.reportWithKeyValue(getResources().getString(R.string.extfriend_invite_umengkey),
                    "成功添加人次：" + getResources().getString(R.string.extfriend_invite_scancard), "exfriend_invite");
        }

    }


    /**
     * Rebuilds remark fields from the rows in view order, skipping any view without a LoginContact
     * tag. It overwrites each tag object with the trimmed label and text and forces type "O" and
     * permission "W".
     */
    private List<LoginContact> collectRemarkItems() {
        List<LoginContact> result = new ArrayList<LoginContact>();
        int count = extraRemarkLayout.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View view = extraRemarkLayout.getChildAt(i);
                if (view != null) {
                    LoginContact contactField = (LoginContact) view.getTag();
                    if (contactField != null) {
                        contactField.name = ((TextView) view.findViewById(R.id.tv_key)).getText().toString().trim();
                        contactField.value = ((EditText) view.findViewById(R.id.et_value)).getText().toString().trim();
                        contactField.type = "O";
                        contactField.permission = "W";
                        result.add(contactField);
                    }
                }
            }
        }
        return result;
    }

    /**
     * For an empty or null list it only sets the hint. Otherwise the tags are joined with a
     * full-width comma, so ["A","B","C"] shows as "A，B，C".
     */
    private void showTags(List<String> tags) {
        if (tags == null || tags.size() <= 0) {
            tagsValue.setHint(CursorUtils.getResString(R.string.extfriend_set_tags));
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tags.size(); i++) {
                sb.append(tags.get(i));
                if (i != tags.size() - 1) {
                    sb.append("，");
                }
            }
            tagsValue.setText(sb.toString());
        }
    }

    /**
     * Matches on label only, whatever the type. Without a department-phone row it appends an empty
     * P row with that label, which addItemsByType then places in the P group so the user can type
     * a number.
     */
    private void ensurePhoneItem(List<LoginContact> contacts) {
        //check phone first
        boolean hasPhone = false;
        for (LoginContact contact : contacts) {
            if (contact.name.equals(LoginContact.PhoneLabels.departmentPhoneLabel)) {
                hasPhone = true;
                break;
            }
        }
        if (!hasPhone) {
            LoginContact contact = new LoginContact();
            contact.type = "P";
            contact.name = LoginContact.PhoneLabels.departmentPhoneLabel;
            contacts.add(contact);
        }
    }

    private void initViews() {
        cardImage = (ImageView) findViewById(R.id.iv_card);
        scrollView = (ScrollView) findViewById(R.id.sl_items);
        tagsLayout = (RelativeLayout) findViewById(R.id.ll_item_tags);
        tagsValue = (TextView) findViewById(R.id.tv_tags_value);
        extraRemarkLayout = (LinearLayout) findViewById(R.id.ll_extra_remark);
        dynamicAddLayout = (LinearLayout) findViewById(R.id.ll_dynamic_add);
        belongCustomerLayout = (LinearLayout) findViewById(R.id.item_belong_customer);
        belongCustomerKey = (TextView) findViewById(R.id.item_belong_customer_key);
        crmTypeLayout = (LinearLayout) findViewById(R.id.items_crm_type);
        crmTypeText = (TextView) crmTypeLayout.findViewById(R.id.tv_crm_type);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);


        // With no tags shown, the tag screen opens empty; otherwise it receives the current
        // extTags. Both paths return under request 1.
        tagsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils2.isBlank(tagsValue.getText().toString())) {
                    Intent intent = new Intent();
                    intent.putExtra("intent_is_from_editextfriend_remark", true);
                    intent.setClass(AddExtFriendByCardActivity.this, SetExtFriendTags.class);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("intent_is_from_editextfriend_remark", true);
                    intent.putExtra("intent_is_from_remark_no_null", true);
                    intent.putExtra("intent_tags_list", (Serializable) extTags);
                    intent.setClass(AddExtFriendByCardActivity.this, SetExtFriendTags.class);
                    startActivityForResult(intent, 1);
                }
            }
        });

    }


    /**
     * Returns the value of the first recognized field with that label, or "" when none matches.
     * Remark rows are not searched.
     */
    private String findContactValue(String labelName) {
        for (LoginContact contact : contacts) {
            if (contact.name.equals(labelName)) {
                return contact.value;
            }
        }
        return "";
    }

    /**
     * Null hides the row. Any other value, even "", is written into the edit box and leaves the
     * row's visibility as it is.
     */
    private void setBelongCustomer(String customerName) {
        if (customerName == null) {
            belongCustomerLayout.setVisibility(View.GONE);
        } else {
            ((EditText) belongCustomerLayout.findViewById(R.id.item_belong_customer_value)).setText(customerName);
        }
    }

    /**
     * A blank oId does nothing and leaves the screen open. Otherwise personal-info mode opens the
     * saved profile under request 101. Other modes open the register tip URL when present, or show
     * a toast. Every non-blank path closes this screen.
     */
    @Override
    public void onCardSaved(String oId, String regTipUrl, String regTipTitle) {
        if (!StringUtils2.isBlank(oId)) {
            boolean openNow = jumpType.equals(TYPE_JUMP_PERSONAL_INFO);

            if (openNow) {
                IntentHelper.openUserInfoByIdForResult(this, oId, 101);
            } else if (!StringUtils2.isBlank(regTipUrl)) {
                LightAppLauncher.openAppOrUrl(this, regTipUrl, regTipTitle);
            } else {
                ToastUtils.showShortToastById(this, R.string.ext_495);
            }
            finish();
        }
    }

    @Override
    public void onResult(Object result) {
        setPresenter((CardScanContract.Presenter) result);
    }

    /**
     * Hides the form and shows the loading panel while recognition runs.
     */
    @Override
    public void showRecognizing() {
        scrollView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void setPresenter(CardScanContract.Presenter presenter) {
    }

    /**
     * Posted to the UI thread so the presenter may call it from a background thread. hideLoading
     * does the same.
     */
    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialogHelper.getInstance().showResMessage(AddExtFriendByCardActivity.this, R.string.processing);
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialogHelper.getInstance().dismissDialog();
            }
        });
    }

    /**
     * Still reveals the form and enables save, so the user can fill the card in by hand.
     */
    @Override
    public void onRecognizeFailed() {
        ToastUtils.showShortToast(this, CursorUtils.getResString(R.string.recognize_auto_error));
        scrollView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        titleBar.setRightBtnEnable(true);
    }

    @Override
    public void onLoadAuthFailed() {

    }

    /**
     * Hides the belonged-customer row when the permission check fails.
     */
    @Override
    public void onPermissionFailed() {
        setBelongCustomer(null);
    }

    /**
     * True only in CRM mode. Besides the presenter, the save button uses it to decide whether to
     * report a tracking event.
     */
    @Override
    public boolean isAdmin() {
        return jumpType.equals(TYPE_JUMP_CRM);
    }

    /**
     * Sorts company items first, converts them, moves the Chinese name first and guarantees a
     * phone row. It then emits rows grouped as N, P, E, C, CA. Fields of any other type are
     * neither shown nor added to contacts, so they are not submitted. Finally it reveals the form
     * and enables save.
     */
    @Override
    public void onRecognized(ContactInfo info) {
        ArrayList items = info.getItems();
        Collections.sort(items, new CompanyFirstComparator());

        List<LoginContact> contactList = LoginContact.dealwith(items);
        LoginContact.sortChineseNamefirst(contactList);
        ensurePhoneItem(contactList);

        contacts = new ArrayList<LoginContact>();
        addItemsByType(contactList, contacts, "N");//中文名，英文名
        addItemsByType(contactList, contacts, "P");//人脉手机号
        addItemsByType(contactList, contacts, "E");
        addItemsByType(contactList, contacts, "C");
        addItemsByType(contactList, contacts, "CA");
        scrollView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        titleBar.setRightBtnEnable(true);
    }

    /**
     * Acts only in CRM mode: it opens the register tip when a URL is given, otherwise toasts, and
     * then closes the screen.
     */
    @Override
    public void onNeedApply(final String regTipUrl, final String regTipTitle) {
        if (jumpType.equals(TYPE_JUMP_CRM)) {
            if (!StringUtils2.isBlank(regTipUrl)) {
                LightAppLauncher.openAppOrUrl(this, regTipUrl, regTipTitle);
            } else {
                ToastUtils.showShortToastById(this, R.string.ext_495);
            }
            finish();
        }
    }

    /**
     * Stored as the CRM type row's tag, where the type picker reads it.
     */
    @Override
    public void showAuthorizedList(List<String> strings) {
        crmTypeText.setTag(strings);
    }

    /**
     * Save stays disabled until onRecognized or onRecognizeFailed enables it.
     */
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(CursorUtils.getResString(R.string.new_outer_friend));
        titleBar.setRightBtnText(CursorUtils.getResString(R.string.dialog_intersected_save_btn_text));
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdmin()) {
                    TrackUtils.reportSimple("contact_customer_scancard_save_button_click");
                }
                submit();
            }
        });
        titleBar.setRightBtnEnable(false);
    }

    /**
     * For admins the customer field is prefilled with the recognized company-label value, or "" if
     * there is none.
     */
    @Override
    public void setAdminState(boolean isAdmin) {
        if (isAdmin) {
            setBelongCustomer(findContactValue(LoginContact.CompanyLabels.companyLabel));
        } else {
            setBelongCustomer(null);
        }
    }


    /**
     * Only successful results are handled. Request 1 returns tags, request 100 a remark-row label,
     * and request 102 a recognized-row label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Prefers the returned list. Without one, the single returned string becomes the
                // only tag.
                case 1:
                    if (data != null) {
                        String tags1 = data.getStringExtra("intent_new_tags_back");
                        List<String> tagsList1 = (List<String>) data.getSerializableExtra("intent_tags_list_back");
                        if (tagsList1 != null) {
                            extTags.clear();
                            extTags.addAll(tagsList1);
                        } else {
                            extTags.clear();
                            extTags.add(tags1);
                        }
                        showTags(extTags);
                    }
                    break;
                // Only the view is updated, which is enough because collectRemarkItems reads the
                // label back from the view.
                case 100:
                    if (data != null) {
                        String tag = data.getStringExtra("extra_contact_tag");
                        if (!TextUtils.isEmpty(tag) && pendingView != null) {
                            ((TextView) pendingView.findViewById(R.id.tv_key)).setText(tag);
                            ((EditText) pendingView.findViewById(R.id.et_value)).setHint(CursorUtils.getResString(R.string.extfriend_input_hint) + tag);
                        }
                    }
                    break;
                case 102:
                    if (data != null) {
                        String tag = data.getStringExtra("extra_contact_tag");
                        if (!TextUtils.isEmpty(tag) && pendingView != null) {
                            ((TextView) pendingView.findViewById(R.id.tv_key)).setText(tag);
                            ((EditText) pendingView.findViewById(R.id.et_value)).setHint(CursorUtils.getResString(R.string.extfriend_input_hint) + tag);
                            // Recognized rows are submitted from their LoginContact objects rather
                            // than their views, so the new label is written into the object too.
                            pendingContact.name = tag;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Order matters: the title bar and views must exist before listeners are attached, and
     * initData needs both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_ext_friend_by_biz_card);
        initTitleBar(this);
        initViews();
        setupListeners();
        initData();


        TrackUtils.reportSimple("scan_card_enter");
    }

    @Override
    protected void onDestroy() {
        // Lets the presenter release its resources together with the screen.
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }


    @Override
    public void showWarning(String error) {
        ToastUtils.showShortToast(this, error);
    }

    /**
     * An empty error falls back to the generic save-failure message.
     */
    @Override
    public void showError(String error) {
        if (com.pelrofen.vcard.TextUtils.isEmpty(error)) {
            ToastUtils.showShortToast(this, CursorUtils.getResString(R.string.save_error));
        } else {
            ToastUtils.showShortToast(this, error);
        }
    }
}
