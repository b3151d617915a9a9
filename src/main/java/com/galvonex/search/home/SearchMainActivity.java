/*
 * Search screen with one text box shared by a row of tabbed result pages. Each tab's fragment is
 * registered as a text watcher on the box, so typing reaches every page, while the activity itself
 * only toggles the clear icon and broadcasts a clear event when the box empties. The tab strip and
 * the pager are kept in step through selectTab. EventBus events from the pages change the box text
 * and hint, jump between tabs, show the clear icon or open the feedback popup. Registration in
 * onCreate is paired with unregistration in onDestroy.
 */
package com.galvonex.search.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.util.TrackUtils;
import com.galvonex.assistant.StatisticsTracker;
import com.galvonex.common.util.ContextUtils;
import com.galvonex.common.util.MainThreadHelper;
import com.galvonex.common.util.StatusBarUtil;
import com.galvonex.common.util.ViewFinder;
import com.galvonex.common.ui.NoScrollViewPager;
import com.galvonex.search.all.cache.SearchAllCache;
import com.galvonex.search.base.SearchInputListener;
import com.galvonex.search.file.manager.SearchFileFilterManager;
import com.galvonex.search.home.event.EditTextEvent;
import com.galvonex.search.home.event.FeedbackEvent;
import com.galvonex.search.home.event.SearchClearEvent;
import com.galvonex.search.home.event.SearchTypeEvent;
import com.galvonex.search.home.event.SearchVisibilityEvent;
import com.galvonex.search.result.TabItem;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also registered as a TextWatcher on the search box in initViews.
 */
public class SearchMainActivity extends SwipeBackActivity implements TextWatcher {
    private NoScrollViewPager viewPager;
    private CommonTabLayout tabLayout;
    private EditText searchEditText;
    private ImageView clearIcon;
    private TextView cancelText;
    /**
     * Keyed 0..n-1 in insertion order, so valueAt(i) and get(i) return the same tab; this class
     * and the adapter use both forms.
     */
    private SparseArray<SearchTab> tabs;
    private SearchPagerAdapter pagerAdapter;
    private ArrayList<CustomTabEntity> tabEntities;
    /**
     * Set from intent extras in initTabs and copied into every fragment as its auto-search flag.
     */
    private boolean fromMessage = false;
    /**
     * Set from intent extras. When true, every fragment reloads on resume, and the screen is
     * locked to page 1 with the tab strip hidden.
     */
    private boolean fromColleague = false;

    private SearchFeedbackPopup feedbackPopup;


    /**
     * The text passed here goes into the "content" extra, which fillContentFromIntent later copies
     * into the search box.
     */
    public static void start(Activity activity, String inputContent) {
        Intent mIntent = new Intent(activity, SearchMainActivity.class);
        mIntent.putExtra("content", inputContent);
        activity.startActivity(mIntent);
    }
    private void fillContentFromIntent() {
        if (getIntent().hasExtra("content")) {
            String content = getIntent().getStringExtra("content");
            if (!TextUtils.isEmpty(content)) {
                // Setting the text fires every registered watcher, so the tabs receive the
                // prefilled keyword like typed input. The caret is then moved to the end.
                searchEditText.setText(content);
                searchEditText.setSelection(content.length());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These collections must exist before initTabs fills them.
        tabs = new SparseArray<>();
        tabEntities = new ArrayList<>();
        setContentView(R.layout.act_search_main);
        setupStatusBar();
        // Views have to be bound before initTabs, which attaches each fragment to searchEditText.
        // initTabs has to run before initViews, which gives tabEntities to the strip and tabs to
        // the adapter.
        bindViews(getWindow().getDecorView());
        initTabs();
        setListeners();
        initViews();

        EventBus.getDefault().register(this);
        // Opening the keyboard, focusing and filling in the text wait 300 ms after creation
        // instead of running at once.
        MainThreadHelper.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ContextUtils.showSoftInput(SearchMainActivity.this);
                searchEditText.requestFocus();
                fillContentFromIntent();
            }
        }, 300);
        StatisticsTracker.getInstance().markSearch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground with it showing.
        if (ContextUtils.isSoftInputShown(this)) {
            ContextUtils.hideSoftInput(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus drops this activity when it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        StatisticsTracker.getInstance().endSession();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextEvent(EditTextEvent event) {
        // A null field leaves that part of the box unchanged. Empty text clears the box and skips
        // moving the caret.
        if (event.hintText != null) {
            searchEditText.setHint(event.hintText);
        }
        if (event.text != null) {
            searchEditText.setText(event.text);
            if (event.text.length() > 0) {
                searchEditText.setSelection(event.text.length());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchItemMoreClickEvent(SearchTypeEvent event) {
        TrackUtils.reportSearchMore("" + event.searchType);
        // From the all-results tab, the event records the type in SearchAllCache and jumps to a
        // page. Types 0 to 2 open page 1, 3 and 4 open page 2, 5 and 6 page 3, and 7 and 8 page 4.
        // Any other type leaves the page as it is. For example, type 4 lands on page 2, the group
        // chat fragment.
        if (tabLayout.getCurrentTab() == 0) {
            //ALL情况
            SearchAllCache.getInstance().setCurrentType(event.searchType);
            switch (event.searchType) {
                case 0:
                    viewPager.setCurrentItem(1, false);
                    break;
                case 1:
                    viewPager.setCurrentItem(1, false);
                    break;
                case 2:
                    viewPager.setCurrentItem(1, false);
                    break;

                case 3:
                    viewPager.setCurrentItem(2, false);
                    break;
                case 4:
                    viewPager.setCurrentItem(2, false);
                    break;

                case 5:
                    viewPager.setCurrentItem(3, false);
                    break;
                case 6:
                    viewPager.setCurrentItem(3, false);
                    break;

                case 7:
                    viewPager.setCurrentItem(4, false);
                    break;

                case 8:
                    viewPager.setCurrentItem(4, false);
                    break;
            }

        } else {
            // From any other tab, no jump happens; the type is passed to the current fragment's
            // selectFilter instead.
            final SearchInputListener currentFragment = tabs.valueAt(tabLayout.getCurrentTab()).fragment;
            if (currentFragment != null) {
                currentFragment.selectFilter(event.searchType);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearIconVisibilityEvent(SearchVisibilityEvent event) {
        clearIcon.setVisibility(event.visibility);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowFeedbackPopEvent(FeedbackEvent event) {
        // The popup view is inflated only once and reused on later feedback events.
        if (feedbackPopup == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.search_main_pop_feedback, null);
            feedbackPopup = new SearchFeedbackPopup(this, view);
        }
        feedbackPopup.show2();
    }

    private void initTabs() {
        // The hint array is read with the same index as the tab array, so it must have at least as
        // many entries or the loop throws.
        final String[] tabsString = getResources().getStringArray(R.array.search_main_tab_array);
        final String[] hintTexts = getResources().getStringArray(R.array.search_main_et_hint_array);
        // Both flags are read before the loop because createTab copies them into each fragment.
        if (getIntent().hasExtra("search_from_message")) {
            fromMessage = getIntent().getBooleanExtra("search_from_message", false);
        }
        if (getIntent().hasExtra("search_from_colleague")) {
            fromColleague = getIntent().getBooleanExtra("search_from_colleague", false);
        }
        for (int i = 0; i < tabsString.length; i++) {
            final SearchTab tab = createTab(i, tabsString[i], hintTexts[i]);
            tabs.append(i, tab);
            tabEntities.add(new TabItem(tabsString[i]));
            // Requires each tab fragment to be a TextWatcher. The box then notifies every tab on
            // each edit, not only the visible one.
            searchEditText.addTextChangedListener(tab.fragment);
        }

        SearchFileFilterManager.getInstance().loadAuthors();
    }

    private SearchTab createTab(int position, String title, String hintText) {
        final SearchTab tab = new SearchTab();
        tab.fragment = SearchFragmentFactory.createFragment(position);
        tab.fragment.setAutoSearch(fromMessage);
        tab.fragment.setReloadOnResume(fromColleague);
        tab.position = position;
        tab.title = title;
        tab.hintText = hintText;
        return tab;
    }

    private void initViews() {
        searchEditText.addTextChangedListener(this);
        tabLayout.setTabData(tabEntities);

        // Keeps up to four pages on each side of the current one alive. With the factory's five
        // positions, every page stays built.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), tabs);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setScroll(true);
        // A colleague search opens on page 1 with the tab strip hidden and swiping turned off, so
        // the user cannot leave that page.
        if (fromColleague) {
            viewPager.setCurrentItem(1, false);
            tabLayout.setVisibility(View.GONE);
            viewPager.setScroll(false);
        } else {
            viewPager.setCurrentItem(0, false);
        }
    }

    private void setupStatusBar() {
        WindowBarUtils.setStatusBarColor2(this, R.color.fc6, true);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.fc6), 0);
        // Looks up search_main_root, so it must run after setContentView.
        StatusBarUtil.fitRootView(findViewById(R.id.search_main_root));
        StatusBarUtil.setLightMode(this, true);
    }

    private void setListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe passes true so the strip follows the pager. Tab taps below pass false
                // because the strip already shows the choice.
                selectTab(position, true);
                TrackUtils.reportSearchTab(String.valueOf(position), fromMessage, fromColleague);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                selectTab(position, false);
                viewPager.setCurrentItem(position, false);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsTracker.getInstance().reportSearchPositive();
                // The cancel report sends "1" when the search came from messages and "2"
                // otherwise.
                if (fromMessage) {
                    TrackUtils.reportSearchNewCancel("1");
                } else {
                    TrackUtils.reportSearchNewCancel("2");
                }
                // With the keyboard showing, it is hidden first and finish waits 240 ms; otherwise
                // the screen closes at once.
                if (ContextUtils.isSoftInputShown(SearchMainActivity.this)) {
                    ContextUtils.hideSoftInput(SearchMainActivity.this);
                    MainThreadHelper.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 240);
                } else {
                    finish();
                }
            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (ContextUtils.isSoftInputShown(SearchMainActivity.this)) {
                        ContextUtils.hideSoftInput(SearchMainActivity.this);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                }
                // Returning false lets the EditText still handle every key, Enter included.
                return false;
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsTracker.getInstance().reportSearchNegative();
                // Clearing a non-empty box already runs afterTextChanged. The lines below still
                // hide the icon and post the clear event when the box was empty, for example when
                // the icon showed only for an active file filter.
                if (!TextUtils.isEmpty(searchEditText.getText())) {
                    searchEditText.setText("");
                }
                clearIcon.setVisibility(View.GONE);
                postRefreshEvent();
            }
        });
    }

    private void postRefreshEvent() {
        EventBus.getDefault().post(new SearchClearEvent());
    }

    /**
     * Sets the box hint from the tab at position. On page 3 an active file filter keeps the clear
     * icon visible even with an empty box. On other pages the icon is hidden when the box is
     * empty, and otherwise left as it is.
     */
    private void selectTab(int position, boolean updateTab) {
        if (updateTab && position != tabLayout.getCurrentTab()) {
            tabLayout.setCurrentTab(position);
        }
        searchEditText.setHint(tabs.valueAt(position).hintText);

        if (position == 3) {
            if (SearchFileFilterManager.getInstance().hasActiveFilter()) {
                clearIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (TextUtils.isEmpty(searchEditText.getText())) {
                clearIcon.setVisibility(View.GONE);
            }
        }
    }

    private void bindViews(@NonNull View root) {
        searchEditText = ViewFinder.findView(root, R.id.search_main_et);
        clearIcon = ViewFinder.findView(root, R.id.search_header_clear);
        tabLayout = ViewFinder.findView(root, R.id.search_main_tab);
        viewPager = ViewFinder.findView(root, R.id.search_main_vp);
        cancelText = ViewFinder.findView(root, R.id.search_main_cancel_tv);
    }

    public String getKeyword() {
        // Returns the box text with surrounding spaces removed, so "  abc " gives "abc".
        return searchEditText.getText().toString().trim();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An emptied box, whether by typing, the clear icon or an event, hides the icon and
        // broadcasts SearchClearEvent. Any text shows the icon.
        if (TextUtils.isEmpty(s)) {
            clearIcon.setVisibility(View.GONE);
            postRefreshEvent();
        } else {
            clearIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the fade transition on every exit path, the delayed cancel finish included.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
