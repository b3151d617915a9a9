/*
 * Shows an optional profile details screen that ContactCompleteNameActivity opens after a name is
 * saved. The user can pick an industry and a team scale in picker activities, toggle interest tags
 * fetched from the server, then submit or skip. onCreate builds the views and then calls loadTags,
 * which fills the shared tags list and hands it to renderTags; each tag view's clicks flip the
 * selected flag on its own item. submitCompleteInfo later reads those flags, the two picker
 * TextViews and CurrentUser's name to build SaveUserInfosRequest. Picker replies come back through
 * onActivityResult under request codes 15 and 11.
 */
package com.galvonex.account.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.Industry;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.account.login.request.FollowFunctionsRequest;
import com.galvonex.account.login.request.SaveUserInfosRequest;
import com.galvonex.contact.domain.SelectableItem;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.ui.activity.ChoseTeamTypeAndIndustryActivity;
import com.galvonex.ui.view.TagsFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class ContactPersonInfoCompleteActivity extends MelveNixFragmentActivity implements View.OnClickListener {
    private TagsFlowLayout tagsLayout;
    private RelativeLayout industryLayout;
    private RelativeLayout scaleLayout;
    private TextView skipText;
    private TextView industryText;
    private TextView scaleText;
    private TextView submitButton;
    private EditText nameEditText;
    /**
     * renderTags binds each view to these same objects, so their selected flags are what
     * submitCompleteInfo sends.
     */
    private List<SelectableItem> tags = null;
    private List<SelectableItem> chosenTags = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_personinfo_complete);
        initTitleBar(ContactPersonInfoCompleteActivity.this);
        initViews();
        initData();
    }

    private void initData() {
        // The list is created before the request starts, so the success callback and
        // submitCompleteInfo always find a non-null list.
        tags = new ArrayList<>();
        chosenTags = new ArrayList<>();
        loadTags();
    }

    private void initViews() {
        tagsLayout = (TagsFlowLayout) findViewById(R.id.contact_personinfo_complete_tags);
        industryLayout = (RelativeLayout) findViewById(R.id.contact_personinfo_complete_hangye);
        scaleLayout = (RelativeLayout) findViewById(R.id.contact_personinfo_complete_guimo);
        skipText = (TextView) findViewById(R.id.contact_personinfo_complete_skip);
        industryText = (TextView) findViewById(R.id.tv_hangye);
        scaleText = (TextView) findViewById(R.id.tv_guimo);
        submitButton = (TextView) findViewById(R.id.contact_personinfo_complete_btn);
        nameEditText = (EditText) findViewById(R.id.contact_personinfo_complete_input_name);
        industryLayout.setOnClickListener(this);
        scaleLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        skipText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contact_personinfo_complete_hangye:
                // onActivityResult matches request code 15 for the industry reply.
                startIndustryPicker(15);
                break;
            case R.id.contact_personinfo_complete_guimo:
                // This opens the scale list with request code 11. The arguments map as isList to
                // intent_get_scale, isRadio to intent_get_industry, isTitle to intent_get_type and
                // the empty request_url to intent_get_industry_id.
                startShowIndustryAndTypes(ContactPersonInfoCompleteActivity.this,
                        "", 11, true, false, false);
                break;
            case R.id.contact_personinfo_complete_btn:
                submitCompleteInfo();
                break;
            case R.id.contact_personinfo_complete_skip:
                // Skip closes the screen without sending anything and without clearing the
                // complete-info flag, unlike a successful submit.
                finish();
                break;
            default:
                break;
        }
    }

    private void startIndustryPicker(int requestCode) {
        Intent intent = new Intent
                ();
        intent.setClass
                (this, ChoseTeamTypeAndIndustryActivity.class);
        startActivityForResult(intent, requestCode);
    }

    private void startShowIndustryAndTypes(Context context, String request_url, int requestCode, boolean isList, boolean isRadio,
                                           boolean isTitle) {
        Intent intent = new Intent();
        intent.setClass(
                ContactPersonInfoCompleteActivity.this, ShowIndustryAndTypesActivity.class);
        intent.putExtra("intent_get_industry", isRadio);
        intent.putExtra("intent_get_scale", isList);
        intent.putExtra("intent_get_type", isTitle);
        intent.putExtra("intent_get_industry_id",
                request_url);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a reply with no data, leaves both texts as they were.
        if (data != null) {
            if (resultCode == RESULT_OK) {
                String industry;
                switch (requestCode) {
                    case 15:
                        TrackUtils.reportSimple("reg_completeInformation_industry_choose");
                        industry = data.getStringExtra("Industry");
                        // The industry reply joins its fields with "##", and only the part before
                        // the first separator is shown. For example, "Finance##12" gives
                        // "Finance".
                        String[] value = industry.split("##");
                        if (value != null) {
                            setTextIfNotEmpty(industryText, value[0]);
                        }
                        break;
                    case 11:
                        TrackUtils.reportSimple("reg_completeInformation_teamScale_choose");
                        // The scale picker returns a serialized Industry bean, and its name
                        // becomes the scale text that submitCompleteInfo sends.
                        Industry type = (Industry) data.getSerializableExtra("intent_get_industry_bean");
                        if (type != null) {
                            setTextIfNotEmpty(scaleText, type.name);
                        }
                        break;
                }
            }
        }
    }

    private View createTagItemView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the root's layout_* attributes are not applied; addView in renderTags
        // then gives the view tagsLayout's default layout params.
        return inflater.inflate(R.layout.contact_complete_info_selected_item, null);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        int aedit_bg = R.color.transparent;
        titleBar.setFullScreenBar(this);
        titleBar.setActionBarBackgroundDrawableId(aedit_bg);
        titleBar.setTitleDividelineVisible(View.GONE);

        WindowBarUtils.setStatusBarColor2(this, aedit_bg, true);
    }

    @Override
    public void onBackPressed() {
        // disable back
    }

    /**
     * When StringUtils2 reports the value empty, the view keeps its previous text instead of being
     * blanked.
     */
    private void setTextIfNotEmpty(TextView textView, String value) {
        if (!StringUtils2.isEmpty(value))
            textView.setText(value);
    }

    private void loadTags() {
        FollowFunctionsRequest api = new FollowFunctionsRequest(new NetworkResponse2.RequestCallback<List<SelectableItem>>() {

            @Override
            protected void onSuccess(List<SelectableItem> selectableItems) {
                // A null reply keeps whatever the list already held, and the tags are still
                // re-rendered.
                if (selectableItems != null) {
                    tags.clear();
                    tags.addAll(selectableItems);
                }
                // The field itself is passed, so clicks in renderTags change the objects that
                // submitCompleteInfo later reads.
                renderTags(tags);
            }


            @Override
            protected void onError(NetworkException exception) {

            }
        });
        RequestManager.getInstance().executeAsync(api);
    }

    /**
     * The request is built from current screen state at click time and runs asynchronously with no
     * loading dialog.
     */
    private void submitCompleteInfo() {
        SaveUserInfosRequest api = new SaveUserInfosRequest(new NetworkResponse2.RequestCallback<Void>() {
            @Override
            protected void onError(NetworkException exception) {
                // On error a toast shows the server message and the screen stays open for another
                // try.
                ToastUtils.showLongToast(ContactPersonInfoCompleteActivity.this, exception.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void aVoid) {
                // The flag is cleared only when the save succeeds.
                UserPrefs.setShowCompleteInfo(false);
                // The stored name is taken from nameEditText, trimmed, unless it is empty.
                String name = nameEditText.getText().toString().trim();
                if (!StringUtils2.isEmpty(name)) {
                    CurrentUser.get().userName = name;
                    AppPrefs.getInstance().putString2("xt_me_user_name", name);
                }
                finish();
            }
        });

        // The name comes from CurrentUser, which the previous screen set, not from nameEditText.
        api.setUserName(CurrentUser.get().userName);
        // Both values are whatever the TextViews show, including their layout text if a picker was
        // never used.
        api.setIndustry(industryText.getText().toString());
        api.setScale(scaleText.getText().toString());
        // The keys of selected tags are joined with commas, and the trailing comma is then cut.
        // For example, if "Sales" and "HR" are selected, "Sales,HR," becomes "Sales,HR".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).isSelected()) {
                builder.append(tags.get(i).getKey()).append(",");
            }
        }
        String functions = builder.toString();
        // When no tag is selected, the functions parameter is never set.
        if (functions != null && !functions.isEmpty()) {
            functions = functions.substring(0, functions.length() - 1);
            api.setFuncitons(functions);
        }
        RequestManager.getInstance().executeAsync(api);
    }

    private void renderTags(final List<SelectableItem> items) {
        tagsLayout.removeAllViews();
        // The layout is cleared before this check, so a null list leaves no tag views.
        if (items == null) {
            return;
        }
        tagsLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final SelectableItem item = items.get(i);
            View view = createTagItemView();
            final TextView tagView = (TextView) view.findViewById(R.id.tv_tags_valus);
            tagView.setText(item.getKey());
            // The index is captured for the listener. item and items.get(index) are the same
            // object, so reading one and writing the other stay consistent.
            final int index = i;
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap toggles the selection and its colours. A track event is reported
                    // only when a tag is selected, not when it is cleared.
                    if (!item.isSelected()) {
                        tagView.setBackgroundResource(R.drawable.bg_male_btn);
                        tagView.setTextColor(getResources().getColor(R.color.fc6));
                        items.get(index).setSelected(true);
                        TrackUtils.reportWithLabel("reg_completeInformation_function_choose", items.get(index).getKey());
                    } else {
                        tagView.setBackgroundResource(R.drawable.bt_tags_normal_border);
                        tagView.setTextColor(getResources().getColor(R.color.fc2));
                        items.get(index).setSelected(false);
                    }
                }
            });
            tagsLayout.addView(view);
        }
    }
}
