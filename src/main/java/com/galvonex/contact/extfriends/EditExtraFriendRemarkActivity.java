/*
 * Builds the screen for editing the remark of an external contact: a typed list of contact rows,
 * free-form extra remark rows, a CRM type, tags and a business card image. onCreate reads the
 * intent extras, parses the remark JSON into LoginContact objects and has refreshContactViews move
 * them into remarkContacts while inflating one editable row per object. Rows write edits back into
 * their LoginContact, so remarkContacts is what gets saved. Pressing save runs a callback chain:
 * optional card upload, then submitRemark, then submitTags, then finishWithResult. Child screens
 * return through onActivityResult, keyed by request codes 1, 100, 102, 258 and 101.
 */
package com.galvonex.contact.extfriends;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.TextView;

import com.hqy.yzj.R;
import com.pelrofen.sdk.ContactInfo;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.MultiImageChooseActivity;
import com.melvenix.android.ui.activity.SettingContactTagsActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.galvonex.EditionUtils;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.account.login.LoginContact;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.CrmTypeRequest;
import com.galvonex.request.UploadFileRequest;
import com.galvonex.request.SetTagsRequest;
import com.galvonex.request.SaveContactRemarkRequest;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.utils.CardRecognizer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.truba.touchgallery.model.MediaItem;

/**
 * The activity is its own click listener, so bindListeners can register it for five views and
 * onClick dispatches on the view id.
 */
public class EditExtraFriendRemarkActivity extends com.melvenix.android.ui.SwipeBackActivity implements View.OnClickListener {

    private LinearLayout crmTypeLayout;
    private RelativeLayout tagsLayout;
    private TextView crmTypeView;
    private TextView tagsTitleView;
    private TextView tagsValueView;
    private LinearLayout belongCustomerLayout;
    private LinearLayout extraRemarkLayout;
    private ImageView addMoreRemarkButton;
    private RelativeLayout cardShowLayout;
    private ImageView cardImageView;
    private LinearLayout addCardLayout;
    private LinearLayout dynamicAddLayout;
    /**
     * Row whose key label was tapped last; it is set just before a label picker starts and read
     * when request 100 or 102 returns, so a result updates that row.
     */
    private View editingItemView;

    private String remarkJson;
    private String customerBelong;
    private String customerType;
    private String cardPicId;
    /**
     * Working list filled from the remark JSON or a scanned card; refreshContactViews drains it by
     * type, leaving only contacts whose type matched none of the fixed passes.
     */
    private List<LoginContact> parsedContacts;
    /**
     * Contact objects backing the rows in dynamicAddLayout; deleting a row removes its object
     * here, and submitRemark serializes this list.
     */
    private List<LoginContact> remarkContacts;
    private String personId;
    private String cardImagePath;
    /**
     * Cache of CRM type names, filled by the first successful CrmTypeRequest so later taps open
     * the dialog without a request.
     */
    private String[] crmTypeItems;
    /**
     * Contact of the company or phone row whose label is being edited; request 102 writes the
     * chosen label into its name.
     */
    private LoginContact selectedContact;

    /**
     * A final int with a constant initializer is a compile-time constant, which lets
     * onActivityResult use it as a case label.
     */
    private final int contactInfoRequestCode = 101;
    private List<String> extTags;

    /**
     * Created while the activity is built, so it handles messages on that thread's looper; it
     * receives the recognized card image path, stores it for upload by saveRemark and shows it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            cardImagePath = (String) msg.obj;
            Bitmap bm = BitmapUtils.loadBitmap(EditExtraFriendRemarkActivity.this, cardImagePath);
            cardImageView.setImageBitmap(bm);
        }
    };

    /**
     * extTags falls back to an empty list so later clear, addAll and showTags calls need no null
     * checks; the cast from the serializable extra is unchecked.
     */
    private void initIntentData() {
        Intent data = getIntent();
        if (data != null) {
            remarkJson = data.getStringExtra("extra_friends_remark_json");
            customerBelong = data.getStringExtra("extra_friends_customer_belong");
            customerType = data.getStringExtra("extra_friends_customer_type");
            cardPicId = data.getStringExtra("extra_friends_card_pic_id");
            personId = data.getStringExtra("extra_friends_personid");
            extTags =
                    (List<String>) data
                            .getSerializableExtra("ext_friend_tags");
        }
        if (extTags == null)
            extTags = new ArrayList<>();
        parsedContacts = new ArrayList<>();
    }

    /**
     * onCreate calls this before initIntentData, so customerType is still null here and the CRM
     * text starts as the default customer label; loadRemarkData replaces it later when the extra
     * is set.
     */
    private void initViews() {
        crmTypeLayout = (LinearLayout) findViewById(R.id.items_crm_type);
        dynamicAddLayout = (LinearLayout) findViewById(R.id.ll_dynamic_add);
        tagsLayout = (RelativeLayout) findViewById(R.id.ll_item_tags);
        tagsTitleView = (TextView) findViewById(R.id.tv_tags_title);
        tagsValueView = (TextView) findViewById(R.id.tv_tags_value);
        belongCustomerLayout = (LinearLayout) findViewById(R.id.item_belong_customer);
        extraRemarkLayout = (LinearLayout) findViewById(R.id.ll_extra_remark);
        addMoreRemarkButton = (ImageView) findViewById(R.id.iv_add_moreremark);
        cardShowLayout = (RelativeLayout) findViewById(R.id.rl_card_show);
        cardImageView = (ImageView) findViewById(R.id.iv_card);
        addCardLayout = (LinearLayout) findViewById(R.id.ll_click_2_add_card);
        crmTypeView = (TextView) findViewById(R.id.tv_crm_type);
        crmTypeView.setText(StringUtils2.isNullOrBlank(customerType) ? getString(R.string.contact_customer) : customerType);

        // In the mixed edition both card areas start hidden; updateCardVisibility keeps the
        // add-card area hidden but can still show a card that exists.
        if (EditionUtils.isMixed()) {
            cardShowLayout.setVisibility(View.GONE);
            addCardLayout.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        addMoreRemarkButton.setOnClickListener(this);
        crmTypeLayout.setOnClickListener(this);
        tagsLayout.setOnClickListener(this);
        cardShowLayout.setOnClickListener(this);
        addCardLayout.setOnClickListener(this);
    }

    //添加更多备注信息
    private void addExtraRemarkItem(LoginContact contact) {

        // Extra remark rows hold their LoginContact as the view tag but, unlike addContactRow,
        // attach no text watcher; collectExtraRemarks reads the label and value back from the
        // views when saving.
        final View itemView = getContentView();
        itemView.setTag(contact);

        final EditText editText = (EditText) itemView.findViewById(R.id.et_value);
        final TextView textView = (TextView) itemView.findViewById(R.id.tv_value);
        ImageView deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
        View dividerView = itemView.findViewById(R.id.tv_divider);
        final TextView keyView = (TextView) itemView.findViewById(R.id.tv_key);

        deleteView.setVisibility(View.VISIBLE);
        keyView.setVisibility(View.VISIBLE);
        keyView.setText(contact.name);
        editText.setVisibility(View.VISIBLE);
        editText.setHint(getString(R.string.extfriend_input_hint) + contact.name);
        editText.setText(contact.value);
        dividerView.setVisibility(View.VISIBLE);

        keyView.setText(contact.name);
        // The label opens the picker in mode "O" under request 100; the result renames this row's
        // label and hint only, and the object's name is filled in from the label at save time.
        keyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editingItemView = itemView;
                Intent intent = new Intent(EditExtraFriendRemarkActivity.this, SettingContactTagsActivity.class);
                intent.putExtra("extra_contact_tag", keyView.getText().toString());
                intent.putExtra("extra_contact_mode", "O");
                startActivityForResult(intent,100);
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the view is removed; since saving reads the layout's children, the deleted
                // remark is no longer sent.
                extraRemarkLayout.removeView(itemView);
                if (extraRemarkLayout.getChildCount() == 0)
                    extraRemarkLayout.setVisibility(View.GONE);
            }
        });
        // The layout is made visible before its first child is added, the reverse of the delete
        // handler that hides it when the last child goes.
        if (extraRemarkLayout.getChildCount() == 0)
            extraRemarkLayout.setVisibility(View.VISIBLE);
        extraRemarkLayout.addView(itemView);

    }

    /**
     * Inflates one typed contact row with dynamicAddLayout as parent but not attached, so its
     * layout params fit that layout, and wires delete so the contact also leaves contactList.
     */
    private void addContactRow(final LoginContact contact, final List<LoginContact> contactList) {
        final View itemView = LayoutInflater.from(this).inflate(R.layout.card_contact_item, dynamicAddLayout, false);

        itemView.setTag(contact);
        final EditText editText = (EditText) itemView.findViewById(R.id.et_value);
        final TextView textView = (TextView) itemView.findViewById(R.id.tv_value);
        ImageView deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
        View dividerView = itemView.findViewById(R.id.tv_divider);
        final TextView keyView = (TextView) itemView.findViewById(R.id.tv_key);

        // The Chinese-name row gets no delete button, so the name entry added by
        // addDefaultContacts stays on screen.
        if (contact.name.equals(LoginContact.ChineseNameLabels.chineseNameLabel))
            deleteView.setVisibility(View.GONE);
        else
            deleteView.setVisibility(View.VISIBLE);

        // Types: "CA" narrows the label to 40dp, "P" switches to phone input, "E" to email input;
        // other types keep the layout's input type.
        if (contact.type.equals("CA"))
            keyView.getLayoutParams().width = DensityUtils.dipToPx(this, 40);
        if (contact.type.equals("P"))
            editText.setInputType(InputType.TYPE_CLASS_PHONE);

        if (contact.type.equals("E"))
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        keyView.setVisibility(View.VISIBLE);
        keyView.setText(contact.name);
        editText.setVisibility(View.VISIBLE);
        editText.setText(contact.value);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            // Writes each edit straight into the shared LoginContact, so remarkContacts holds
            // current values without re-reading views; request 101 relies on this when it drops
            // empty rows.
            @Override
            public void afterTextChanged(Editable editable) {
                contact.value = editText.getText().toString();
            }
        });

        //编辑标签
        if ("C".equals(contact.type) || "P".equals(contact.type)) {
            dividerView.setVisibility(View.VISIBLE);
            // Only company and phone rows have editable labels; the picker gets the row type as
            // mode and starts under request 102.
            keyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editingItemView = itemView;
                    selectedContact = contact;
                    Intent intent = new Intent(EditExtraFriendRemarkActivity.this, SettingContactTagsActivity.class);
                    intent.putExtra("extra_contact_tag", keyView.getText().toString());
                    intent.putExtra("extra_contact_mode", contact.type);
                    intent.putExtra("is_show_tag", false);
                    startActivityForResult(intent, 102);
                }
            });
        }

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynamicAddLayout.removeView(itemView);
                // Removing the object from contactList (remarkContacts) keeps it out of the saved
                // JSON and out of the list a later card scan merges with.
                contactList.remove(contact);
            }
        });
        dynamicAddLayout.addView(itemView);
    }

    //添加指定类型的联系人信息
    private void addContactsByType(List<LoginContact> source, List<LoginContact> destination, String type) {
        // Moves each contact of the given type from source into destination, adding its row first;
        // the iterator's remove is needed because the loop shrinks the list it walks.
        Iterator<LoginContact> iterator = source.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            LoginContact contact = iterator.next();
            if (contact.type.equals(type)) {
                addContactRow(contact, destination);
                destination.add(contact);
                iterator.remove();
                i++;
                // Company rows are grouped in threes by an 8dp spacer. With four company rows:
                // after the third i reaches 3, a spacer goes in and i resets to 0; the fourth
                // leaves i at 1, so the spacer after the loop closes that last group.
                if (contact.type.equals("C")) {
                    if (i == 3) {
                        View view = new View(this);
                        dynamicAddLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(this, 8)));
                        i = 0;
                    }
                }
            }
        }
        // Adds a trailing spacer after any type that had rows not already closed by a group
        // spacer; a type with no matches adds none.
        if (i != 0) {
            View spacer = new View(this);
            dynamicAddLayout.addView(spacer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(this, 8)));
        }
    }

    //更新整个名片的显示
    private void updateCardVisibility() {
        // A card counts as present when it has either a server id from the intent or a local path
        // from recognition; only then is the card view shown instead of the add-card area.
        if (!StringUtils.isEmpty(cardPicId) || !StringUtils.isEmpty(cardImagePath)) {
            addCardLayout.setVisibility(View.GONE);
            cardShowLayout.setVisibility(View.VISIBLE);
        } else {
            addCardLayout.setVisibility(EditionUtils.isMixed() ? View.GONE : View.VISIBLE);
            cardShowLayout.setVisibility(View.GONE);
        }
    }

    //加载一张名片
    private void loadCardImage() {
        // Only a card with a server id is loaded; the view stays hidden until the "big" image
        // arrives, and a failed load leaves it hidden.
        if (!StringUtils.isEmpty(cardPicId)) {
            cardShowLayout.setVisibility(View.GONE);
            ImageLoader.loadBitmapWithProgress(
                    EditExtraFriendRemarkActivity.this,
                    ImageLoader.buildFileUrl(cardPicId, "big"),
                    R.drawable.no_photo,
                    new ImageLoader.BitmapLoadCallback() {
                        @Override
                        public void onLoadStarted() {

                        }

                        @Override
                        public void onLoadCleared() {

                        }

                        @Override
                        public void onLoadFailed() {

                        }

                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                            cardImageView.setImageBitmap(resource);
                            cardShowLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onProgress(long loadedBytes, long totalBytes) {

                        }
                    }
            );
        }
    }

    //收集和组织更多备注信息
    private List<LoginContact> collectExtraRemarks() {
        // Rebuilds each extra remark from its row: label and value are read and trimmed, type is
        // forced to "O" and permission to "W". The tag objects are updated in place, so repeated
        // calls return the same objects.
        List<LoginContact> remarkList = new ArrayList<>();
        int count = extraRemarkLayout.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View view = extraRemarkLayout.getChildAt(i);
                if (view != null) {
                    LoginContact remarkContact = (LoginContact) view.getTag();
                    if (remarkContact != null) {
                        remarkContact.name = ((TextView) view.findViewById(R.id.tv_key)).getText().toString().trim();
                        remarkContact.value = ((EditText) view.findViewById(R.id.et_value)).getText().toString().trim();
                        remarkContact.type = "O";
                        remarkContact.permission = "W";
                        remarkList.add(remarkContact);
                    }
                }

            }
        }
        return remarkList;
    }

    private void saveRemark() {
        // The dialog shown here is closed by finishWithResult at the end of the chain, or earlier
        // when the upload fails or the server rejects it.
        LoadingDialogHelper.getInstance().showDialog(this, getString(R.string.extfriend_remark_saving));
        if (StringUtils.isEmpty(cardImagePath)) {
            submitRemark("");
        } else {
            uploadCardImage();
        }
    }

    private void uploadCardImage() {
        // Uploads the single local card image via TaskManager: run performs the blocking request,
        // then success or fail continues the save.
        final UploadFileRequest uploadRequest = new UploadFileRequest(null);
        List<String> paths = new ArrayList<>();
        paths.add(cardImagePath);
        uploadRequest.setFilePaths(paths);
        TaskManager.request(null, new TaskManager.TaskCallback() {

            NetworkResponse2<List<KdFile>> response;

            @Override
            public void fail(Object data, AbsException exception) {
                //上传图片失败，主流程不中断
                LoadingDialogHelper.getInstance().dismissDialog();
                // The save goes on with an empty picture id, so the remark and tags are still
                // submitted; finishWithResult later dismisses the dialog again.
                submitRemark("");
            }

            @Override
            public void run(Object data) throws AbsException {
                response = RequestManager.getInstance().executeSync(uploadRequest);
            }

            @Override
            public void success(Object data) {
                List<KdFile> fileList = response.getResult();
                // The first returned file id becomes the remark's picture id. A rejected upload
                // shows a toast and stops here without submitting the remark.
                if (response.isSuccess()) {
                    if (fileList == null || fileList.size() <= 0)
                        return;
                    submitRemark(fileList.get(0).getFileId());
                } else {
                    LoadingDialogHelper.getInstance().dismissDialog();
                    ToastUtils.showShortToast(EditExtraFriendRemarkActivity.this, CursorUtils.getStringById(R.string.ext_213));
                }

            }
        });

    }

    private void finishWithResult() {
        // Returns RESULT_OK with an empty intent, so the caller learns only that a save finished,
        // not what changed.
        LoadingDialogHelper.getInstance().dismissDialog();
        Intent result = new Intent();
        setResult(RESULT_OK, result);
        finish();
    }

    private void pickCrmType() {
        // Uses the cached list when present; otherwise fetches types for the current user's
        // open_eid and shows the dialog from the callback. An empty result or an error shows
        // nothing.
        if (crmTypeItems != null && crmTypeItems.length > 0) {
            showCrmTypeDialog(crmTypeItems);
        } else {
            CrmTypeRequest request = new CrmTypeRequest(new NetworkResponse2.RequestCallback<List<String>>() {
                @Override
                protected void onSuccess(List<String> data) {
                    if (data == null || data.size() <= 0)
                        return;
                    crmTypeItems = new String[data.size()];
                    for (int i = 0; i < data.size(); i++) {
                        crmTypeItems[i] = data.get(i);
                    }
                    showCrmTypeDialog(crmTypeItems);
                }

                @Override
                protected void onError(NetworkException error) {
                }
            });
            request.setEid(CurrentUser.get().open_eid);
            RequestManager.getInstance().executeAsync(request);
        }

    }

    //补全
    private void insertDefaultContact(List<LoginContact> list, String type, String value) {
        // Adds a placeholder only when no contact has that name, placed at the first contact of
        // the same type or at index 0. Example: with list [P mobile], adding fax goes to index 0,
        // giving [P fax, P mobile].
        if (indexOfContactName(list, value) == -1) {//-1为没有找到
            LoginContact contact = new LoginContact();
            contact.type = type;
            contact.name = value;
            int index = indexOfContactType(list, type);
            list.add(index == -1 ? 0 : index, contact);
        }
    }

    private void showTags(List<String> s) {
        // Joins tags with a full-width comma, e.g. ["a", "b"] shows "a，b". An empty list only sets
        // the hint and leaves any existing text in place.
        if (s != null && s.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.size(); i++) {
                sb.append(s.get(i));
                if (i != s.size() - 1) {
                    sb.append("，");
                }
            }
            tagsValueView.setText(sb.toString());
        } else {
            tagsValueView.setHint(getString(R.string.extfriend_set_tags));
        }
    }

    /**
     * Order matters: types are assigned from localized names before defaults are checked, then
     * fixed passes show names, phones, emails, companies and addresses. Whatever remains in
     * contacts is shown last and stays in that list.
     */
    private void refreshContactViews(List<LoginContact> contacts) {
        updateCardVisibility();
        dynamicAddLayout.removeAllViews();
        assignContactTypes(contacts);
        addDefaultContacts(contacts);
        addContactsByType(contacts, remarkContacts, "N");    //加载姓名
        addContactsByType(contacts, remarkContacts, "P");    //加载电话
        addContactsByType(contacts, remarkContacts, "E");    //加载邮箱
        addContactsByType(contacts, remarkContacts, "C");    //加载公司
        addContactsByType(contacts, remarkContacts, "CA");   //加载公司地址
        //加载其他
        addAllContacts(contacts, remarkContacts);
    }

    /**
     * Since each insert goes to the first contact of its type, defaults of one type end up in
     * reverse call order. Phones show as telephone, fax, department phone, and company fields as
     * job title, department, company.
     */
    private void addDefaultContacts(List<LoginContact> source) {
        insertDefaultContact(source, "N", LoginContact.ChineseNameLabels.chineseNameLabel);
        insertDefaultContact(source, "P", LoginContact.PhoneLabels.departmentPhoneLabel);
        insertDefaultContact(source, "P", LoginContact.PhoneLabels.faxLabel);
        insertDefaultContact(source, "P", LoginContact.PhoneLabels.telephoneLabel);
        insertDefaultContact(source, "C", LoginContact.CompanyLabels.companyLabel);
        insertDefaultContact(source, "C", LoginContact.CompanyLabels.departmentLabel);
        insertDefaultContact(source, "C", LoginContact.CompanyLabels.jobTitleLabel);
        insertDefaultContact(source, "CA", LoginContact.AddressLabels.companyAddress);
    }

    /**
     * Maps localized field names to type codes so the passes in refreshContactViews can find them;
     * the enterprise-name field is also renamed to the company label, which then matches the
     * company default.
     */
    private void assignContactTypes(List<LoginContact> source) {
        for (LoginContact contact : source) {
            if (contact.name.equals(getString(R.string.contact_name))) {
                contact.type = "N";
            }
            if (contact.name.equals(getString(R.string.contact_phone))) {
                contact.type = "P";
            }
            if (contact.name.equals(getString(R.string.contact_enterpirse_name))) {
                contact.name = getString(R.string.contact_company);
                contact.type = "C";
            }
            if (contact.name.equals(getString(R.string.contact_department))) {
                contact.type = "C";
            }
            if (contact.name.equals(getString(R.string.contact_jobtitle))) {
                contact.type = "C";
            }
            if (contact.name.equals(getString(R.string.contact_email))) {
                contact.type = "E";
            }
            if (contact.name.equals(getString(R.string.contact_offical_phone))) {
                contact.type = "P";
            }
        }
    }

    //提交标签信息
    private void submitTags(List<String> tagList) {
        // Tags go out only when there are some; success and error of the tags request both finish
        // the screen, so a tag failure is not reported.
        if (tagList != null && !tagList.isEmpty()) {
            SetTagsRequest request = new SetTagsRequest(new NetworkResponse2.RequestCallback() {
                @Override
                protected void onSuccess(Object data) {
                    finishWithResult();
                }

                @Override
                protected void onError(NetworkException error) {
                    finishWithResult();
                }
            });
            request.setPersonId(personId);
            JSONArray jo = new JSONArray();
            for (int i = 0; i < tagList.size(); i++) {
                jo.put(tagList.get(i));
            }
            request.setTags(jo);
            RequestManager.getInstance().executeAsync(request);
        } else {
            finishWithResult();
        }
    }

    /**
     * Returns null for a null or empty list, but an empty array when every entry has a blank
     * value. Example: two contacts, one blank, give a one-element array. A put that throws drops
     * only that entry.
     */
    private JSONArray buildCustomRemarkJson(List<LoginContact> contacts) {
        JSONArray result = null;
        if (contacts != null && contacts.size() > 0) {
            result = new JSONArray();
            for (int i = 0; i < contacts.size(); i++) {
                LoginContact contact = contacts.get(i);
                if (contact == null || StringUtils2.isNullOrBlank(contact.value))
                    continue;
                JSONObject jo = new JSONObject();
                try {
                    jo.put("name", contact.name);
                    jo.put("value", contact.value);
                    jo.put("permission", contact.permission);
                    jo.put("publicid", contact.publicid);
                    jo.put("type", contact.type);
                    jo.put("uri", contact.uri);
                    result.put(jo);
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Inflated with no parent, so the row's root layout params from XML are not applied when it is
     * added to extraRemarkLayout.
     */
    private View getContentView() {
        return LayoutInflater.from(this).inflate(R.layout.card_contact_item, null);
    }

    /**
     * Picking the customer label shows the owning customer only if one came with the intent; any
     * other choice hides that row.
     */
    private void showCrmTypeDialog(final String[] items) {
        DialogUtils.createAlertBuilder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                crmTypeView.setText(items[which]);
                if (getString(R.string.contact_customer).equals(items[which])) {
                    if (!StringUtils2.isNullOrBlank(customerBelong)) {
                        ((TextView) belongCustomerLayout.findViewById(R.id.item_belong_customer_value)).setText(customerBelong);
                        belongCustomerLayout.setVisibility(View.VISIBLE);
                    } else {
                        belongCustomerLayout.setVisibility(View.GONE);
                    }
                } else {
                    belongCustomerLayout.setVisibility(View.GONE);
                }
            }
        }).show();
    }

    /**
     * Resets remarkContacts and shows tags and CRM type before parsing; for a customer with an
     * owner it sets the owner text but leaves the row's visibility as the layout defines it.
     */
    private void loadRemarkData(String remarkDetail) {
        remarkContacts = new ArrayList<>();
        showTags(extTags);

        if (!StringUtils2.isNullOrBlank(customerType)) {
            crmTypeView.setText(customerType);
        }

        if (!StringUtils2.isNullOrBlank(crmTypeView.getText().toString())) {
            if (getString(R.string.contact_customer).equals(crmTypeView.getText().toString())) {
                if (!StringUtils2.isNullOrBlank(customerBelong)) {
                    ((TextView) belongCustomerLayout.findViewById(R.id.item_belong_customer_value)).setText(customerBelong);
                } else {
                    belongCustomerLayout.setVisibility(View.GONE);
                }
            } else {
                belongCustomerLayout.setVisibility(View.GONE);
            }
        } else {
            belongCustomerLayout.setVisibility(View.GONE);
        }

        // A JSON parse error jumps past refreshContactViews, so no contact rows or defaults are
        // built; entries parsed before the error stay in parsedContacts.
        try {
            if (!StringUtils.isBlank(remarkDetail)) {
                JSONArray remarkArray = new JSONArray(remarkDetail);
                for (int i = 0; i < remarkArray.length(); i++) {
                    LoginContact loginContact = LoginContact.parse(remarkArray.getJSONObject(i));
                    parsedContacts.add(loginContact);
                }
            }

            refreshContactViews(parsedContacts);

        } catch (Exception ex) {
        }

    }

    /**
     * Sends crm type, picture id and contacts as JSON. Success and error both continue to
     * submitTags, so a failed remark save still saves tags and closes.
     */
    private void submitRemark(String picId) {
        SaveContactRemarkRequest request = new SaveContactRemarkRequest(new NetworkResponse2.RequestCallback() {
            @Override
            protected void onSuccess(Object data) {
                submitTags(extTags);
            }

            @Override
            protected void onError(NetworkException error) {
                submitTags(extTags);
            }
        });
        request.setContactExtId(personId);
        request.setCrmType(crmTypeView.getText().toString());
        request.setPicId(picId);
        //把更多备注信息加入到核心备注列表中
        if (collectExtraRemarks().size() > 0) {
            remarkContacts.addAll(collectExtraRemarks());
        }
        request.setCustomRemark(buildCustomRemarkJson(remarkContacts));
        RequestManager.getInstance().executeAsync(request);
    }

    //按名字查找
    private int indexOfContactName(List<LoginContact> list, String name) {
        // Returns the first index whose name equals the given name, or -1; a contact with a null
        // name would throw.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).name.equals(name))
                return i;
        }
        return -1;
    }

    //添加所有剩余的联系人
    private void addAllContacts(List<LoginContact> source, List<LoginContact> destination) {
        for (LoginContact contact :
                source) {
            addContactRow(contact, destination);
            destination.add(contact);
        }
    }

    //按照类型查找
    private int indexOfContactType(List<LoginContact> list, String type) {
        // Same linear search as indexOfContactName, matching the type code instead.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).type.equals(type)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Allows one image and hides both bars; the result returns under request 258.
     */
    public void openCardImageChooser() {
        // 打开多张图片选择
        Intent intent = new Intent();
        intent.setClass(EditExtraFriendRemarkActivity.this, MultiImageChooseActivity.class);
        intent.putExtra("max", 1);
        intent.putExtra("bottombarhide", true);
        intent.putExtra("titlebarhide", true);
        startActivityForResult(intent, 258);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(getString(R.string.extfriend_edit_remark));
        titleBar.setBtnStyleDark(true);
        titleBar.setRightBtnText(getString(R.string.extfriend_save_remark));
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        // The right title button starts the save chain.
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRemark();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //标签
                case 1:
                    // When the tag screen returns a list, it replaces extTags; otherwise the list
                    // becomes only the single new tag.
                    if (data != null) {
                        String nameResultBack = data.getStringExtra("intent_new_tags_back");
                        List<String> tags = (List<String>) data.getSerializableExtra("intent_tags_list_back");
                        if (tags != null) {
                            extTags.clear();
                            extTags.addAll(tags);
                        }else{
                            extTags.clear();
                            extTags.add(nameResultBack);
                        }
                        showTags(extTags);
                    }
                    break;
                //提取标签
                case 100:
                    if (data != null) {
                        // Request 100 comes from extra remark rows, whose label is read from the
                        // view at save time, so only the views change here.
                        String tag = data.getStringExtra("extra_contact_tag");
                        if (!TextUtils.isEmpty(tag) && editingItemView!=null) {
                            ((TextView)editingItemView.findViewById(R.id.tv_key)).setText(tag);
                            ((EditText)editingItemView.findViewById(R.id.et_value)).setHint(getString(R.string.extfriend_input_hint)+tag);
                        }
                    }
                    break;
                case 102:
                    if (data != null) {
                        String tag = data.getStringExtra("extra_contact_tag");
                        if (!TextUtils.isEmpty(tag) && editingItemView != null) {
                            ((TextView) editingItemView.findViewById(R.id.tv_key)).setText(tag);
                            ((EditText) editingItemView.findViewById(R.id.et_value)).setHint(getString(R.string.extfriend_input_hint) + tag);
                            // Typed rows are saved from their LoginContact, not from the view, so
                            // the new label must also go into the object.
                            selectedContact.name = tag;
                        }
                    }
                    break;
                // 识别名片
                case 258: {
                    // With more than one item the loop would leave the last path; the chooser is
                    // limited to one.
                    String imagePath = "";
                    List<MediaItem> selectedChoses = (List<MediaItem>) data.getExtras().get("result");
                    for (MediaItem item : selectedChoses) {
                        imagePath = item.getData();
                    }
                    LoadingDialogHelper.getInstance().showDialog(this, CursorUtils.getStringById(R.string.ext_89));
                    new CardRecognizer(new CardRecognizer.RecognizeCallback() {
                        @Override
                        public void onRecognized(ContactInfo contactInfo, String path) {
                            // Only the processed image path is used; the recognized contact
                            // details from this flow are ignored.
                            Message message = new Message();
                            message.obj = path;
                            handler.sendMessage(message);
                            LoadingDialogHelper.getInstance().dismissDialog();
                        }

                        @Override
                        public void onRecognizeFailed() {
                            LoadingDialogHelper.getInstance().dismissDialog();
                            ToastUtils.showShortToastById(EditExtraFriendRemarkActivity.this, R.string.card_recognize_error);
                        }
                    }).recognize(imagePath);
                }
                break;
                case contactInfoRequestCode: {
                    // Merges a scanned card into the current rows. The card's image path replaces
                    // any earlier one, so it will be uploaded on save.
                    ContactInfo info = (ContactInfo) data.getSerializableExtra("tag_contact_info");
                    cardImagePath = data.getStringExtra("tag_img_path");
                    // Rows left empty, including unfilled defaults, are dropped first, so the
                    // refresh below re-adds only the defaults still missing.
                    Iterator<LoginContact> itor = remarkContacts.iterator();
                    while (itor.hasNext()) {
                        LoginContact remarkContact = itor.next();
                        if (StringUtils.isEmpty(remarkContact.value)) {
                            itor.remove();
                        }
                    }
                    // Clearing is needed because the last refresh left the other-type contacts in
                    // this list; appending without it would duplicate them.
                    parsedContacts.clear();
                    parsedContacts.addAll(remarkContacts);
                    List<LoginContact> cache = LoginContact.dealwith(info.getItems());
                    // Card entries are dropped when their value equals an existing value. Example:
                    // existing phone "123", card phone "123" and email "a@b" leave only the email
                    // to add.
                    for (LoginContact contact : parsedContacts) {
                        itor = cache.iterator();
                        while (itor.hasNext()) {
                            LoginContact cardContact = itor.next();
                            if (cardContact.value.equals(contact.value)) {
                                itor.remove();
                            }
                        }

                    }
                    parsedContacts.addAll(cache);
                    // refreshContactViews moves every contact back into remarkContacts, so
                    // emptying it first keeps each object from being listed twice.
                    remarkContacts.clear();
                    //直接加载一张名片
                    Bitmap bm = BitmapUtils.loadBitmap(this, cardImagePath);
                    cardImageView.setImageBitmap(bm);
                    cardShowLayout.setVisibility(View.VISIBLE);
                    refreshContactViews(parsedContacts);
                    break;
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_moreremark: {
                // A new extra remark starts with the WeChat label and write permission; its label
                // can be changed through request 100.
                LoginContact contact = new LoginContact();
                contact.name = getString(R.string.contact_wechat);
                contact.permission = "W";
                addExtraRemarkItem(contact);
                break;
            }

            case R.id.ll_item_tags:
                // With no tags shown, the tag screen opens empty; otherwise it also gets the
                // current list so it can edit it.
                if (StringUtils2.isNullOrBlank(tagsValueView.getText().toString())) {
                    Intent intent = new Intent();
                    intent.putExtra("intent_is_from_editextfriend_remark", true);
                    intent.setClass(this, SetExtFriendTags.class);
                    startActivityForResult(intent,1);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("intent_is_from_editextfriend_remark", true);
                    intent.putExtra("intent_is_from_remark_no_null", true);
                    intent.putExtra("intent_tags_list", (Serializable) extTags);
                    intent.setClass(this, SetExtFriendTags.class);
                    startActivityForResult(intent,1);
                }
                break;
            case R.id.items_crm_type:
                pickCrmType();
                break;
            case R.id.rl_card_show:
                openCardImageChooser();
                break;
            case R.id.ll_click_2_add_card:
                //添加图片
                if (!PermissionUtils.hasPermissions(EditExtraFriendRemarkActivity.this, Manifest.permission.CAMERA)) {
                    // Without camera permission this tap only requests it under code 1004 and does
                    // not start the camera.
                    PermissionUtils.requestPermissions(EditExtraFriendRemarkActivity.this, 1004, Manifest.permission.CAMERA);
                } else {
                    // The camera flow returns under contactInfoRequestCode with contact info and
                    // an image path.
                    CameraFetureBizActivity.launchWithType(this, contactInfoRequestCode, 302);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be looked up before loadRemarkData fills them, and loadCardImage runs after
        // it so the card view stays hidden until the server image loads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_extrafriend_remark_edit);
        initTitleBar(this);
        initViews();
        initIntentData();
        loadRemarkData(remarkJson);
        loadCardImage();
        bindListeners();
    }
}
