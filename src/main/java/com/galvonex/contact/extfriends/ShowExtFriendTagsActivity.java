/*
 * Shows the external-contact tags loaded by LoadListPresenter, which calls back into this activity
 * through the ListView2 methods startLoading, showResults, showNoData and setMoreEnabled. onCreate
 * runs its steps in a fixed order. initData creates tagList and reads the mode flags, and
 * initListView binds the adapter to that list and creates the header layout that setListeners then
 * needs. initPresenter starts the first load last. Tapping a tag opens the detail screen with the
 * selection options, and a confirmed result from it is passed back up while this screen closes.
 * The header row and the empty-state button both open SetExtFriendTags to add a tag.
 */
package com.galvonex.contact.extfriends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.domain.ExtTag;
import com.galvonex.ui.adapter.ExtTagAdapter;
import com.galvonex.ui.contract.LoadListContract;
import com.galvonex.ui.presenter.LoadListPresenter;
import com.galvonex.ui.view2.ListView2;

import java.util.ArrayList;
import java.util.List;

public class ShowExtFriendTagsActivity extends SwipeBackActivity implements ListView2 {
    private LinearLayout headerMainLayout;
    private LinearLayout nullTagsLayout, addTagsButton;
    private ListView tagListView;
    ExtTagAdapter tagsAdapter;
    private LoadListContract tagsPresenter;
    private List<ExtTag> tagList;
    private View headerView;
    /**
     * Request code for the detail screen; onActivityResult matches it with the literal 1.
     */
    public final int requestCode = 1;
    /**
     * isSelectModel hides the add-tag header, skips the reload on resume, and makes back return a
     * result with confirm set to false.
     */
    private boolean isSelectModel = false, showEmptyBottomBtn = false;
    private int maxSelectCount;
    private String bottomBtnText;

    /**
     * 初始化数据
     */
    private void initData() {
        tagList = new ArrayList<ExtTag>();
        if (getIntent() != null) {
            isSelectModel = getIntent().getBooleanExtra("intent_is_selectmodel", false);
            showEmptyBottomBtn = getIntent().getBooleanExtra("is_show_bottom_btn_selected_empty", false);
            bottomBtnText = getIntent().getStringExtra("intent_personcontact_bottom_text");
            // -1 when the caller gives no limit; here the value is only passed on to the detail
            // screen.
            maxSelectCount = getIntent().getIntExtra("intent_maxselect_person_count", -1);
            // Missing or empty button text falls back to the default string resource.
            if (TextUtils.isEmpty(bottomBtnText)) {
                bottomBtnText = CursorUtils.getStringById(R.string.personcontactselect_default_btnText);
            }
        }
    }

    /**
     * 创建并初始化数据层logic
     */
    private void initPresenter() {
        tagsPresenter = new LoadListPresenter(this);
        tagsPresenter.setCallback(this);
        // Asks for the first page as soon as the callback is set.
        tagsPresenter.loadNextPage();
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        nullTagsLayout = (LinearLayout) findViewById(R.id.ll_extfriend_tags_null_main);
        tagListView = (ListView) findViewById(R.id.lv_tags);
        addTagsButton = (LinearLayout) findViewById(R.id.tv_add_extfriend_tags);
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List positions count header rows, so the tag index is position minus
                // getHeaderViewsCount. Example: with the one header from initListView, position 3
                // maps to tagList index 2, and position 0, the header itself, fails the >= 0
                // check.
                if (adapterView != headerView && tagList != null && tagList.size() > 0) {
                    int positions = tagListView.getHeaderViewsCount();
                    if (position - positions >= 0) {
                        ExtTag tag = tagList.get(position - positions);
                        if (tag != null) {
                            // The detail screen gets the whole tag plus the selection settings
                            // this activity was started with, so those settings carry on to it.
                            Intent intent = new Intent();
                            intent.putExtra("intent_from_preview_taginfo", tag);
                            intent.putExtra("intent_set_extfriendtags_values", tag.getTag());
                            intent.putExtra("intent_is_select_model", isSelectModel);
                            intent.putExtra("is_show_bottom_btn_selected_empty", showEmptyBottomBtn);
                            intent.putExtra("intent_personcontact_bottom_text", bottomBtnText);
                            intent.putExtra("intent_maxselect_person_count", maxSelectCount);
                            intent.setClass(ShowExtFriendTagsActivity.this, ExtfriendTagsDetailActivity.class);
                            // Started for a result so that a confirm from the detail screen can
                            // close this screen too.
                            startActivityForResult(intent, requestCode);
                        }
                    }
                }
            }
        });
        addTagsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ShowExtFriendTagsActivity.this, SetExtFriendTags.class);
                startActivity(intent);
                TrackUtils.reportSimple("exfriend_tag_add");
            }
        });
        headerMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ShowExtFriendTagsActivity.this, SetExtFriendTags.class);
                startActivity(intent);
                TrackUtils.reportSimple("exfriend_tag_add");
            }
        });
    }

    /**
     * 初始化标签表格
     */
    private void initListView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.extfriend_tags_header, null);
        headerMainLayout = (LinearLayout) headerView.findViewById(R.id.ll_header_main);
        // The header holds headerMainLayout, which setListeners uses, so initListView must run
        // before it.
        tagListView.addHeaderView(headerView);
        tagsAdapter = new ExtTagAdapter(this, tagList);
        tagListView.setAdapter(tagsAdapter);
        if (isSelectModel) {
            headerMainLayout.setVisibility(View.GONE);
        } else {
            headerMainLayout.setVisibility(View.VISIBLE);
        }
        // The list stays hidden until showResults or setMoreEnabled(false) shows it.
        tagListView.setVisibility(View.GONE);
    }

    // 根据屏幕高度设置空标签布局的上边距
    private void centerNullLayout() {
        try {
            // Screen height less 44dp.
            int iDesiredHeight = getWindowManager().getDefaultDisplay().getHeight()
                    - DensityUtils.dipToPx(ShowExtFriendTagsActivity.this, 44);
            int iWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int iHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            nullTagsLayout.measure(iWidthSpec, iHeightSpec);
            // Integer arithmetic: the free space is cut into whole 120ths, and 32 of them become
            // the top padding. Example: 1788px available minus a 400px layout gives 1388, 1388/120
            // = 11, and 11*32 = 352px.
            int top = (iDesiredHeight - nullTagsLayout.getMeasuredHeight()) / 120 * 32;
            nullTagsLayout.setPadding(0, top, 0, 0);
            nullTagsLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            nullTagsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showNoData() {
        // Only dismisses the loading dialog from startLoading; the views stay as they were.
        if (LoadingDialogHelper.getInstance().isShowing()) {
            LoadingDialogHelper.getInstance().dismissDialog();
        }
    }


    @Override
    public void showResults(List<ExtTag> list) {
        // A null list leaves the views unchanged.
        if (list != null) {
            tagListView.setVisibility(View.VISIBLE);
            if (tagList != null) {
                tagListView.setVisibility(View.VISIBLE);
                // Refilled in place because tagList is the object given to ExtTagAdapter, so
                // notifyDataSetChanged redraws from it.
                tagList.clear();
                tagList.addAll(list);
                tagsAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * 设置标题栏
     */
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(getResources().getString(R.string.extfriend_tags_title));
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In select mode the caller gets RESULT_OK with confirm set to false, which tells
                // it the screen was left without confirming.
                if (isSelectModel) {
                    Intent intent = new Intent();
                    intent.putExtra("intent_is_confirm_to_end", false);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ShowExtFriendTagsActivity.this.finish();
                }
            }
        });
    }

    /**
     * 为true时显示空标签布局，否则显示list内容
     */
    @Override
    public void setMoreEnabled(boolean moreEnabled) {
        if (moreEnabled) {
            // centerNullLayout also makes the empty layout visible, so no separate show call is
            // needed.
            centerNullLayout();
            tagListView.setVisibility(View.GONE);
        } else {
            nullTagsLayout.setVisibility(View.GONE);
            tagListView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 处理标签详情页返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (data != null) {
                    if (RESULT_OK == resultCode) {
                        // Only a confirmed end is passed up; any other result keeps this list open
                        // so another tag can be chosen.
                        if (data.getBooleanExtra("intent_is_confirm_to_end", false)) {
                            Intent intent = new Intent();
                            intent.putExtra("intent_is_confirm_to_end", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化title bar及页面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_show_extfriend_tags);
        initTitleBar(this);
        initData();
        initViews();
        initListView();
        setListeners();
        initPresenter();
    }

    /**
     * 重新获得焦点
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so in browse mode a page is requested again at
        // start and on each return, which lets tags added in SetExtFriendTags appear; select mode
        // loads only once.
        if (tagsPresenter != null && !isSelectModel) {
            tagsPresenter.loadNextPage();
        }

    }

    /**
     * 获取列表内容中
     */
    @Override
    public void startLoading() {
        // Paired with showNoData, which dismisses this dialog if it is still showing.
        LoadingDialogHelper.getInstance().showDialog(this, getString(R.string.contact_please_wait));
    }
}
