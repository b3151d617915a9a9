/*
 * Runs in-group search: one search box whose text reaches every tab fragment through TextWatcher,
 * a tab bar synced both ways with the pager, and a quick-action panel shown while the box is
 * empty. onCreate must bind views before reading the intent extras, because each fragment built
 * from the extras is attached to the search box. The extras must be read before initViews, which
 * hands the tab list and fragment array to the tab bar and pager adapter. Coordination goes over
 * EventBus: clearing posts SearchClearEvent, a chosen sender arrives as a GroupMember, and
 * SearchGroupResetEvent sets the quick panel's visibility.
 */
package com.galvonex.search.ingroup;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.ui.activity.SelectReplyContactActivity;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.common.util.ContextUtils;
import com.galvonex.common.util.MainThreadHelper;
import com.galvonex.common.util.StatusBarUtil;
import com.galvonex.common.util.ViewFinder;
import com.galvonex.common.ui.NoScrollViewPager;
import com.galvonex.search.base.SearchInputListener;
import com.galvonex.search.home.event.SearchClearEvent;
import com.galvonex.search.ingroup.chatrecord.SearchInGroupChatFragment;
import com.galvonex.search.ingroup.data.GroupSearchManager;
import com.galvonex.search.ingroup.file.SearchInGroupFileFragment;
import com.galvonex.search.ingroup.model.GroupMember;
import com.galvonex.search.ingroup.SearchGroupResetEvent;
import com.galvonex.search.result.TabItem;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：群搜索Activity
 */

public class SearchInGroupActivity extends SwipeBackActivity implements TextWatcher {

    private EditText searchEdit;
    private ImageView clearButton;
    private TextView cancelButton;
    private TextView groupMemChatButton;
    private TextView atMeChatButton;
    private TextView groupFileButton;

    private CommonTabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private SearchInGroupPagerAdapter pagerAdapter;
    /**
     * Keyed by tab position 0..n-1 in append order; the same instance is read by index in the
     * pager adapter.
     */
    private SparseArray<SearchInGroupBaseFragment> fragments = new SparseArray<>();
    private ArrayList<CustomTabEntity> tabEntries = new ArrayList<>();

    /** 快捷按钮 */
    private View quickLayout;
    /** 群聊id */
    private String groupId;
    /** 是否携带发言人过来 */
    private boolean fromChatDoubleAction = false;
    /** 携带发言人姓名 */
    private String senderName;
    /** 携带发言人id */
    private String senderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_in_group);

        applyStatusBar();
        bindViews(getWindow().getDecorView());
        readIntentArgs();
        setListeners();
        initViews();

        // The keyboard is opened and the box focused 300 ms after creation, not synchronously
        // inside onCreate.
        MainThreadHelper.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ContextUtils.showSoftInput(SearchInGroupActivity.this);
                searchEdit.requestFocus();
            }
        }, 300);
        // Registration happens in onCreate, before onStart, so the GroupMember later posted by
        // selectSenderFromChat reaches onSelectGroupMemCallback.
        EventBus.getDefault().register(this);
        // Preloads this group's senders and files through the shared manager; onDestroy releases
        // it.
        GroupSearchManager.getInstance().loadSenders(groupId);
        GroupSearchManager.getInstance().loadGroupFiles(groupId);
    }

    /**
     * 读取传递过来的内容
     */
    private void readIntentArgs() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            groupId = args.getString("groupId");
            fromChatDoubleAction = args.getBoolean("IS_FROM_CHAT_DOUBLE_ACTION", false);
            senderId = args.getString("senderId");
            senderName = args.getString("name");

            // One fragment and one tab per entry of the title array, so the array length sets the
            // tab count; with no extras at all, no tabs are created.
            String[] tabTiles = getResources().getStringArray(R.array.search_in_group_tab_array);
            for (int i = 0; i < tabTiles.length; i++) {
                SearchInGroupBaseFragment fragment = createFragment(i);
                // Empty values leave the fragment's own empty-string defaults in place.
                if (!TextUtils.isEmpty(groupId)) {
                    fragment.groupId = groupId;
                }
                if (!TextUtils.isEmpty(senderId)) {
                    fragment.senderId = senderId;
                }
                if (!TextUtils.isEmpty(senderName)) {
                    fragment.senderName = senderName;
                }
                if (fragment != null) {
                    fragments.append(i, fragment);
                    tabEntries.add(new TabItem(tabTiles[i]));
                    // Every fragment watches the same EditText, so each tab receives every
                    // keystroke and decides itself whether to search.
                    searchEdit.addTextChangedListener(fragment);
                }
            }
        }
    }

    /**
     * 设置statusBar相关样式
     */
    private void applyStatusBar() {
        WindowBarUtils.setStatusBarColor2(this, R.color.fc6, true);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.fc6), 0);
        StatusBarUtil.fitRootView(findViewById(R.id.search_ingroup_root));
        StatusBarUtil.setLightMode(this, true);
    }

    /**
     * 设置相关监听
     */
    private void setListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reports the tab index, keeps the tab bar in step with the page, and picks the
                // hint: index 0 gets the conversation hint, every other index the alternate one.
                TrackUtils.reportWithOptions("group_search_tab_click", null, String.valueOf(position));
                tabLayout.setCurrentTab(position);
                if (position == 0) {
                    searchEdit.setHint(R.string.search_conversation_heard_et_hint);
                } else {
                    searchEdit.setHint(R.string.search_main_hint_array_3);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Switches without animation; the resulting onPageSelected sets the tab bar to the
                // same position, closing the two-way sync.
                viewPager.setCurrentItem(position, false);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the keyboard up, it is hidden first and the screen finishes 240 ms later.
                // The cancel tracking event (quick-panel or result-page, chosen by the panel's
                // visibility) is sent only on this path, not when the keyboard is already hidden.
                if (ContextUtils.isSoftInputShown(SearchInGroupActivity.this)) {
                    ContextUtils.hideSoftInput(SearchInGroupActivity.this);
                    MainThreadHelper.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (quickLayout.getVisibility() == View.VISIBLE) {
                                //在快捷菜单界面
                                TrackUtils.reportEventOnly("group_search_cancel");
                            } else {
                                //在查询结果页
                                TrackUtils.reportEventOnly("group_search_result_cancel");
                            }
                            finish();
                        }
                    }, 240);
                } else {
                    finish();
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness check matters: afterTextChanged clicks this button whenever the
                // text becomes empty, and an unconditional setText("") there would re-enter that
                // handler again and again.
                if (!TextUtils.isEmpty(searchEdit.getText())) {
                    searchEdit.setText("");
                }
                EventBus.getDefault().post(new SearchClearEvent());
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only hides the keyboard; returning false leaves the key to the EditText's
                // normal handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    /*隐藏键盘*/
                    if (ContextUtils.isSoftInputShown(SearchInGroupActivity.this)) {
                        ContextUtils.hideSoftInput(SearchInGroupActivity.this);
                    }
                }
                return false;
            }
        });

        groupMemChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.reportWithOptions("group_search_click_quick", null, "1");
                startSelectContact();
            }
        });

        atMeChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.reportWithOptions("group_search_click_quick", null, "2");
                // Moves to the conversation tab only when another tab is showing. Setting the text
                // then fires afterTextChanged here and in each fragment, which hides the quick
                // panel, and the cursor lands after "@name".
                if (tabLayout.getCurrentTab() != 0) {
                    viewPager.setCurrentItem(0, false);
                }
                String at = "@" + CurrentUser.get().name;
                searchEdit.setText(at);
                searchEdit.setSelection(at.length());
            }
        });

        groupFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.reportWithOptions("group_search_click_quick", null, "3");
                if (ContextUtils.isSoftInputShown(SearchInGroupActivity.this)) {
                    ContextUtils.hideSoftInput(SearchInGroupActivity.this);
                }

                // Jumps straight to the file tab (index 1) with the panel hidden, and calls
                // isSearchDeferred on that tab's fragment when it exists; the returned boolean is
                // not read here.
                quickLayout.setVisibility(View.GONE);
                viewPager.setCurrentItem(1, false);
                SearchInputListener searchInput = (SearchInputListener) fragments.get(1);
                if (searchInput != null) {
                    searchInput.isSearchDeferred();
                }
            }
        });
    }

    /**
     * 从群聊双击头像跳转，快速搜索发言人消息
     */
    private void selectSenderFromChat() {
        // The panel is hidden and tab 0 selected at once, while the GroupMember is posted 100 ms
        // later through the panel's message queue.
        quickLayout.setVisibility(View.GONE);
        /*跳转到群聊tab*/
        viewPager.setCurrentItem(0, false);
        quickLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                /*群聊时，双击的人如果是自己且是外部联系人，要进行转化*/
                if (!TextUtils.isEmpty(groupId) && groupId.endsWith("_ext")
                        && TextUtils.equals(CurrentUser.get().id, senderId)) {
                    // Overwrites the field itself, so any later read of senderId in this activity
                    // sees the external id.
                    senderId = CurrentUser.get().getExtId();
                }
                GroupMember selectedPerson = new GroupMember(senderName, senderId);
                // Delivered to subscribers in priority order; this activity's own handler is
                // declared with priority 2.
                EventBus.getDefault().post(selectedPerson);
            }
        }, 100L);
    }

    /**
     * 绑定视图
     */
    private void bindViews(@NonNull View view) {
        searchEdit = ViewFinder.findView(view, R.id.search_in_group_et);
        // The activity is the first watcher on the box; the fragments are added after it in
        // readIntentArgs.
        searchEdit.addTextChangedListener(this);

        clearButton = ViewFinder.findView(view, R.id.search_header_clear);
        tabLayout = ViewFinder.findView(view, R.id.search_in_group_tab);
        viewPager = ViewFinder.findView(view, R.id.search_in_group_vp);

        cancelButton = ViewFinder.findView(view, R.id.search_in_group_cancel);

        groupMemChatButton = ViewFinder.findView(view, R.id.search_type_group_mem_chat);
        atMeChatButton = ViewFinder.findView(view, R.id.search_type_at_me_chat);
        groupFileButton = ViewFinder.findView(view, R.id.search_type_group_file);
        quickLayout = ViewFinder.findView(view, R.id.search_in_group_quick_layout);
    }

    /**
     * 初始化相关视图
     */
    private void initViews() {
        // tabEntries and fragments must already be filled by readIntentArgs, or the bar and pager
        // start empty.
        tabLayout.setTabData(tabEntries);
        pagerAdapter = new SearchInGroupPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setScroll(false);
        // An offscreen limit of 2 keeps pages up to two positions away from the current one
        // attached.
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * 根据页面位置，创建不同的Fragment对象
     */
    private SearchInGroupBaseFragment createFragment(int position) {
        SearchInGroupBaseFragment fragment;
        // Position 0 gives the conversation search and 1 the file search; any higher position
        // falls back to another conversation search fragment.
        switch (position) {
            case 0:
                fragment = SearchInGroupChatFragment.newInstance();
                break;
            case 1:
                fragment = SearchInGroupFileFragment.newInstance();
                break;
            default:
                fragment = SearchInGroupChatFragment.newInstance();
                break;
        }
        return fragment;
    }

    /**
     * 选择发言人
     */
    public void startSelectContact() {
        // Opens the contact picker scoped to this group and the current user; it is started with
        // startActivity, not for a result.
        Intent intent = new Intent();
        intent.setClass(SearchInGroupActivity.this, SelectReplyContactActivity.class);
        String title = getString(R.string.ext_500);
        intent.putExtra("title", title);
        intent.putExtra("intent_from_searchconversation", true);
        intent.putExtra("groupId", groupId);
        intent.putExtra("intent_from_chatsetting_userid", CurrentUser.get().id);
        startActivity(intent);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text hides the clear button and runs its click handler only to post
        // SearchClearEvent, since setText is skipped for text that is already empty. It then shows
        // the quick panel again; any text does the reverse.
        if (TextUtils.isEmpty(s)) {
            clearButton.setVisibility(View.GONE);
            /*清空输入投向的广播*/
            clearButton.performClick();
            quickLayout.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            quickLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate and releases the shared manager together with
        // the screen.
        EventBus.getDefault().unregister(this);
        GroupSearchManager.getInstance().release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground, for example while the
        // contact picker is open.
        if (ContextUtils.isSoftInputShown(this)) {
            ContextUtils.hideSoftInput(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuickSearchVisibility(SearchGroupResetEvent event) {
        // Anyone posting SearchGroupResetEvent sets the quick panel's visibility directly.
        quickLayout.setVisibility(event.visibility);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 2)
    public void onSelectGroupMemCallback(GroupMember groupMember) {
        // Only the id is stored; senderName keeps its previous value.
        senderId = groupMember.personId;
        /*隐藏快捷按钮*/
        quickLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs only on the first onStart; the flag is cleared once the sender search is posted.
        if (fromChatDoubleAction) {
            fromChatDoubleAction = false;
            // Running from onStart means the pager already has its adapter and the activity is
            // already registered on EventBus.
            selectSenderFromChat();
        }
    }

    /**
     * 群内搜索Fragment pager适配器
     */
    public static class SearchInGroupPagerAdapter extends FragmentPagerAdapter {

        /**
         * Holds the activity's own SparseArray, not a copy, so getCount follows its size.
         */
        private SparseArray<SearchInGroupBaseFragment> fragments;

        public SearchInGroupPagerAdapter(FragmentManager fm, SparseArray<SearchInGroupBaseFragment> fragmentArray) {
            super(fm);
            fragments = fragmentArray;
        }

        @Override
        public Fragment getItem(int position) {
            // valueAt takes an index, not a key; the index matches the tab position because keys
            // were appended as 0..n-1.
            return fragments.valueAt(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns the position as text, for example "1"; visible tab titles come from the tab
            // bar's TabItem entries.
            return position + "";
        }

        /**
         * Without the super call, the fragment is never detached, so each tab keeps its view and
         * search state.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 保留已创建的页面，不销毁
        }
    }
}
