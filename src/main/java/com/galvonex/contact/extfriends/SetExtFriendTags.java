/*
 * Lets the user pick or type external-contact tags, then creates a new tag, renames an existing
 * one, or returns the chosen tags to the caller, depending on intent flags read in onCreate.
 * onCreate shows one of two layouts: a plain input box when remarkNotNull is false, or a flow of
 * removable tag chips that ends in an editable chip when it is true. Default tags from loadTags
 * fill tagGroup, and tapping one either replaces the input text or adds a chip. selectedTags is
 * the shared list that the chips, the Enter key handler and the save button all read and change.
 * Each chip change rebuilds the whole selected group and then adds the input chip back at the end.
 */
package com.galvonex.contact.extfriends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.AddExtTagRequest;
import com.galvonex.request.DefaultTagsRequest;
import com.galvonex.request.RenameExtTagRequest;
import com.galvonex.ui.view.TagsFlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SetExtFriendTags extends SwipeBackActivity {
    LinearLayout tagsViewRoot;
    TagsFlowLayout tagGroup;
    EditText tagInput;
    LinearLayout setTagsLayout, selectedGroupsLayout;
    TagsFlowLayout selectedTagGroup;
    /**
     * Set when editing a tag from its detail page; makes the save button rename previousValue
     * instead of creating a tag.
     */
    private boolean fromTagsDetail = false;
    /**
     * fromRemarkEdit makes save hand the result back to the caller with no server call;
     * remarkNotNull switches between single-tag input and multi-chip selection.
     */
    private boolean fromRemarkEdit = false, remarkNotNull = false;
    /**
     * Tags currently chosen; onCreate sets it from the intent list or to an empty ArrayList, so it
     * is non-null after creation.
     */
    private List<String> selectedTags;
    private List<String> loadedTags;
    /**
     * Tag name passed in by the caller; it is put in the input box and used as the old name when
     * renaming.
     */
    private String previousValue;

    /**
     * 创建常规状态标签view
     */
    private View createTagItemView() {
        // Inflated with no parent, so the caller must add the returned view to a group itself.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.extfriend_tags_item_normal, null);
    }

    /**
     * 加载后台默认标签
     */
    private void loadTags() {
        // Runs asynchronously; an error, or a null or empty result, leaves tagGroup as it was and
        // shows no message.
        DefaultTagsRequest request = new DefaultTagsRequest(new NetworkResponse2.RequestCallback<List<String>>() {
            @Override
            protected void onError(NetworkException e) {
            }

            @Override
            protected void onSuccess(List<String> result) {
                if (result != null && !result.isEmpty()) {
                    // A fresh list is built for each response, so a later load does not append to
                    // earlier tags.
                    loadedTags = new ArrayList<String>();
                    loadedTags.addAll(result);
                    showTags(loadedTags);
                }
            }
        });
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * 创建标签
     */
    private void saveNewTag() {
        // The text is trimmed before the blank check, so input of only spaces sends no request.
        final String tagName = tagInput.getText().toString().trim();
        if (StringUtils2.isNullOrBlank(tagName)) {
            return;
        }
        AddExtTagRequest request = new AddExtTagRequest(new NetworkResponse2.RequestCallback<Void>() {
            @Override
            protected void onError(NetworkException e) {
                ToastUtils.showShortToast(SetExtFriendTags.this, e.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void result) {
                // On success the new tag's name goes to the detail screen and this screen closes,
                // so pressing back does not return to the editor.
                Intent intent = new Intent();
                intent.putExtra("intent_set_extfriendtags_values", tagName);
                intent.setClass(SetExtFriendTags.this, ExtfriendTagsDetailActivity.class);
                startActivity(intent);
                finish();
            }
        });
        request.setTagName(tagName);

        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * 添加输入标签
     */
    String currentInput;

    private void addInputTag() {
        // Builds the trailing editable chip: it uses the selected-chip layout but hides the delete
        // icon and has an input background.
        View view = createSelectedTagView();
        final EditText inputTv = (EditText) view.findViewById(R.id.et_tags);
        inputTv.setHint(getString(R.string.extfriend_tags_input_hint));
        ImageView deleteTag = (ImageView) view.findViewById(R.id.iv_tags_delete);
        deleteTag.setVisibility(View.GONE);
        LinearLayout tagsViewRoot = (LinearLayout) view.findViewById(R.id.tags_edit_root);
        tagsViewRoot.setBackgroundResource(R.drawable.bg_tags_input_status);
        inputTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Cleared before each change and set to the full text after it, so it follows the
                // chip's latest content.
                currentInput = null;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                currentInput = editable.toString();
            }
        });
        inputTv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean returnvalue = false;
                // Only the key-down of Enter is handled, so the matching key-up does not add the
                // tag a second time.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String text = inputTv.getText().toString();
                    // Enter on an empty chip is consumed but adds nothing.
                    if (TextUtils.isEmpty(text)) {
                        return true;
                    }
                    // showSelectedTags removes every chip, including this input one, so
                    // addInputTag must follow to put a fresh empty input chip back at the end.
                    selectedTags.add(text);
                    showSelectedTags(selectedTags);
                    addInputTag();
                    returnvalue = true;
                }
                return returnvalue;
            }
        });
        selectedTagGroup.addView(view);

    }

    /**
     * 创建状态已选择状态标签view
     */
    private View createSelectedTagView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.extfriend_tags_item_selected, null);
    }

    /**
     * 标签重命名
     */
    private void renameTag(String oldTagName, final String newTagName) {
        // On success the new name goes back to the caller with RESULT_OK and the screen finishes;
        // oldTagName tells the server which tag to rename.
        RenameExtTagRequest request = new RenameExtTagRequest(new NetworkResponse2.RequestCallback() {
            @Override
            protected void onError(NetworkException e) {
                ToastUtils.showShortToast(SetExtFriendTags.this, e.getMessage());
            }

            @Override
            protected void onSuccess(Object result) {
                Intent intent = new Intent();
                intent.putExtra("intent_new_tags_back", newTagName);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        request.setFromTagName(oldTagName);
        request.setToTagName(newTagName);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * 显示常规状态标签
     */
    private void showTags(List<String> tags) {
        // Both branches clear the group; a null list just leaves it empty.
        if (tags == null) {
            tagGroup.removeAllViews();
        } else {
            tagGroup.removeAllViews();
            for (int i = 0; i < tags.size(); i++) {
                View rootView = createTagItemView();
                final TextView tv = (TextView) rootView.findViewById(R.id.tv_tags_valus);
                tv.setText(tags.get(i));
                tv.setClickable(false);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // onCreate already sets the list, but the click still creates one if it is
                        // null.
                        if (selectedTags == null) {
                            selectedTags = new ArrayList<String>();
                        }
                        // In single-tag mode the tapped tag replaces the input text, the cursor
                        // moves to its end, and the list is cut down to that one tag. In multi
                        // mode the tag is added only if absent, then the chips are rebuilt with
                        // the input chip last. Example: with [a, b] selected, tapping b changes
                        // nothing, and tapping c gives chips a, b, c, then the input chip.
                        if (!remarkNotNull) {
                            tagInput.setText(tv.getText().toString());
                            tagInput.setSelection(tv.getText().toString().length());
                            selectedTags.clear();
                            selectedTags.add(tv.getText().toString());
                        } else {
                            if (!selectedTags.contains(tv.getText().toString())) {
                                selectedTags.add(tv.getText().toString());
                                showSelectedTags(selectedTags);
                                addInputTag();
                            }
                        }
                    }
                });
                tagGroup.addView(rootView);
            }
        }
    }

    /**
     * 显示已选择状态标签
     */
    private void showSelectedTags(List<String> tags) {
        if (tags == null) {
            selectedTagGroup.removeAllViews();
        } else {
            selectedTagGroup.removeAllViews();
            for (int i = 0; i < tags.size(); i++) {
                View view = createSelectedTagView();
                final EditText inputTv = (EditText) view.findViewById(R.id.et_tags);
                inputTv.setText(tags.get(i));
                // Selected chips reuse the EditText layout but cannot take focus by touch or show
                // a cursor, so they act as fixed labels.
                inputTv.setFocusableInTouchMode(false);
                inputTv.setCursorVisible(false);
                ImageView deleteTag = (ImageView) view.findViewById(R.id.iv_tags_delete);
                deleteTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removal matches by text, so List.remove drops only the first equal
                        // entry; the group is then rebuilt and the input chip added again.
                        if (selectedTags != null) {
                            if (selectedTags.contains(inputTv.getText().toString())) {
                                selectedTags.remove(inputTv.getText().toString());
                                showSelectedTags(selectedTags);
                                addInputTag();
                            }
                        }
                    }
                });
                selectedTagGroup.addView(view);
            }
        }
    }


    /**
     * 设置标题栏
     */
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(getString(R.string.extfriend_set_tags));
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnText(getString(R.string.extfriend_save_remark));
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //编辑标签页进入修改
                if (fromTagsDetail) {
                    // Rename path: the old name came in through intent_previous_values, and
                    // renameTag's callback sends the result to the caller.
                    renameTag(previousValue, tagInput.getText().toString());
                } else if (fromRemarkEdit) {
                    TrackUtils.reportWithLabel("exfriend_tag_menu", getString(R.string.extfriend_tags_save_success));
                    Intent intent = new Intent();
                    intent.putExtra("intent_new_tags_back", tagInput.getText().toString());
                    // In single-tag mode the list is made to hold exactly the typed text, so the
                    // returned list matches intent_new_tags_back; in multi mode the chip list goes
                    // back as it is.
                    if (!remarkNotNull) {
                        selectedTags.clear();
                        selectedTags.add(tagInput.getText().toString());
                    }

                    // The cast holds because selectedTags is either the object read from a
                    // serializable extra or an ArrayList made in onCreate.
                    intent.putExtra("intent_tags_list_back", (Serializable) selectedTags);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {//直接新建标记
                    // With neither flag set, the tag is created on the server, and the screen
                    // closes only if that succeeds.
                    saveNewTag();
                }
            }
        });

    }

    /**
     * 初始化标签view布局
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setextfriend_tags);
        initTitleBar(this);
        // Extras are read before any view work because remarkNotNull and selectedTags decide which
        // layout and chips are built below.
        if (getIntent() != null) {
            previousValue = getIntent().getStringExtra("intent_previous_values");
            fromTagsDetail = getIntent().getBooleanExtra("intent_is_from_tagsdetail", false);
            fromRemarkEdit = getIntent().getBooleanExtra("intent_is_from_editextfriend_remark", false);
            remarkNotNull = getIntent().getBooleanExtra("intent_is_from_remark_no_null", false);
            selectedTags = (List<String>) getIntent().getSerializableExtra("intent_tags_list");
        }
        // An empty list by default lets the later handlers add and remove without null checks when
        // the caller passed no list.
        if (selectedTags == null) {
            selectedTags = new ArrayList<String>();
        }
        tagsViewRoot = (LinearLayout) findViewById(R.id.ll_tags_view_root);
        tagGroup = (TagsFlowLayout) findViewById(R.id.myTagGroup);
        tagInput = (EditText) findViewById(R.id.input_jobname);

        setTagsLayout = (LinearLayout) findViewById(R.id.set_tags_lay);
        selectedGroupsLayout = (LinearLayout) findViewById(R.id.ll_selected_groups);
        selectedTagGroup = (TagsFlowLayout) findViewById(R.id.myTagGroupSelect);

        // A blank previous value leaves the input empty.
        if (!StringUtils2.isNullOrBlank(previousValue)) {
            tagInput.setText(previousValue);
        }
        if (fromRemarkEdit) {
            TrackUtils.reportWithLabel("exfriend_tag_menu", getString(R.string.extfriend_tags_open_setting));
        }

        // Multi-chip mode shows the selected group and hides the plain input layout; single-tag
        // mode does the reverse.
        if (remarkNotNull) {
            selectedGroupsLayout.setVisibility(View.VISIBLE);
            setTagsLayout.setVisibility(View.GONE);
        } else {
            selectedGroupsLayout.setVisibility(View.GONE);
            setTagsLayout.setVisibility(View.VISIBLE);
        }
        // Existing chips come first and the input chip after them, so it sits last; loadTags fills
        // the default tags later, when the async request returns.
        showSelectedTags(selectedTags);
        addInputTag();
        loadTags();


    }

}
