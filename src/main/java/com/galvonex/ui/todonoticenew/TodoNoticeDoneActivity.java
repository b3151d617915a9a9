package com.galvonex.ui.todonoticenew;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.flyco.tablayout.SlidingTabLayout;
import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.TagListActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.TrackUtils;
import com.galvonex.common.ui.NoScrollViewPager;
import com.galvonex.common.util.StatusBarUtil;
import com.galvonex.ui.todonoticenew.category.CategoryClickListener;
import com.galvonex.ui.todonoticenew.category.TagAdapter;
import com.galvonex.ui.todonoticenew.category.TagItem;
import com.galvonex.ui.todonoticenew.category.flowlayout.FlowDragLayoutManager;
import com.galvonex.ui.todonoticenew.data.TodoDataManager;
import com.galvonex.ui.todonoticenew.model.ScrollDirection;
import com.galvonex.ui.todonoticenew.util.TodoNoticeManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TodoNoticeDoneActivity extends SwipeBackActivity {

    private NoScrollViewPager viewPager;
    private SlidingTabLayout tabLayout;

    private View tagPullList;
    private RecyclerView tagRecycler;
    private TagAdapter tagAdapter;
    private List<TagItem> tagList;
    public static String EXTRA_CATEGORY = "category";
    private String category = "";
    /**
     * Starting page index; it stays 0 when no category is passed or no tag id matches.
     */
    private int currentPosition = 0;
    private AnimationSet showAnim, hideAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_todo_done_notice);

        initTitleBar(this);
        initStatusBar();
        findViews();
        // findViews must run first, because initTagList reads tagPullList. initData must precede
        // initTagList and initPager, which read tagList and currentPosition.
        initData();
        initTagList();
        initPager();
        initAnimations();

        // Paired with the unregister call in onDestroy; onPullListEvent is delivered only while
        // registered.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        tagList = TodoNoticeManager.getOtherTags();
        if(getIntent().hasExtra(EXTRA_CATEGORY)){
            category = getIntent().getStringExtra(EXTRA_CATEGORY);
        }

        if(!TextUtils.isEmpty(category)) {
            // For example, with tag ids [a, b, c] and category "c", the pager starts at page 2; an
            // unknown id falls back to 0.
            currentPosition = findTagPosition(category);
        }
    }

    private void findViews(){
        viewPager = (NoScrollViewPager) findViewById(R.id.todo_notice_viewpager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.todo_sliding_tab);
        tagPullList = findViewById(R.id.todo_tag_pull_list);
    }

    private void initStatusBar(){
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bg1), 0);
        StatusBarUtil.fitRootView(findViewById(R.id.todo_main_root));
        StatusBarUtil.setLightMode(this, true);
    }

    private void initAnimations(){
        showAnim = new AnimationSet(true);

        TranslateAnimation translateAnimation = new TranslateAnimation(0,0,-108f,0);
        Animation alphaAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1,1,0,1);
        alphaAnimation.setFillAfter(true);
        showAnim.addAnimation(alphaAnimation);
        // The set runs for 1000 ms with an accelerating curve. Its end listener is what makes the
        // list VISIBLE, after onPullListEvent has set it to INVISIBLE.
        showAnim.setDuration(1000);
        showAnim.setInterpolator(TodoNoticeDoneActivity.this, android.R.anim.accelerate_interpolator);
        showAnim.setAnimationListener(new AnimationSet.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tagPullList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hideAnim = new AnimationSet(true);
        Animation hideNonMove = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        alphaAnimation.setFillAfter(true);
        hideAnim.addAnimation(hideNonMove);
        // A fade-out lasting 800 ms with the same accelerating curve as showAnim.
        hideAnim.setDuration(800);
        hideAnim.setInterpolator(TodoNoticeDoneActivity.this, android.R.anim.accelerate_interpolator);
        hideAnim.setAnimationListener(new AnimationSet.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void initPager(){
        // An empty list gets the all tag, so the pager and tabs always have at least one page.
        if(tagList.size() == 0){
            tagList.add(TodoDataManager.createAllTag());
        }
        ArrayList<TodoNoticeDoneFragment> fragments = new ArrayList<TodoNoticeDoneFragment>(tagList.size());
        String[] tagNames = new String[tagList.size()];
        for(int i=0; i<tagList.size(); i++){
            TagItem tagItem = tagList.get(i);
            // The fragment for each tag is created from its id, and the tag's name becomes the tab
            // title at the same index.
            TodoNoticeDoneFragment todoNoticeDoneFragment = TodoNoticeDoneFragment.newInstance(tagItem.getTagId(), false);
            fragments.add(todoNoticeDoneFragment);
            tagNames[i] = tagItem.getTagName();
        }

        viewPager.setScroll(true);
        viewPager.setSmooth(false);
        TodoNoticePagerAdapter pagerAdapter = new TodoNoticePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Only the tag at the new position is marked selected, and the rest are cleared. A
                // position past the list end changes nothing.
                if(tagList.size() > position){
                    for(int i=0; i<tagList.size(); i++) {
                        TagItem tagItem = tagList.get(i);
                        if (i == position) {
                            tagItem.setSelected(true);
                        }
                        else{
                            tagItem.setSelected(false);
                        }
                    }
                    if(tagAdapter!=null)
                        tagAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tabs are bound before the jump, so moving to a non-zero currentPosition fires
        // onPageSelected and marks that tag selected; for position 0 no change fires.
        tabLayout.setViewPager(viewPager, tagNames);
        viewPager.setCurrentItem(currentPosition);
        viewPager.setOffscreenPageLimit(2);
        // 添加日志记录:打开‘已处理’列表时触发
        TrackUtils.reportWithLabel("todo_tab_open", getString(R.string.todonotice_track_have_been_solve));

    }

    private void initTagList() {
        // The recycler is looked up inside tagPullList, so findViews must have run first.
        tagRecycler = (RecyclerView) tagPullList.findViewById(R.id.todo_tag_recycler);
        FlowDragLayoutManager flowLayoutManager = new FlowDragLayoutManager();
        tagRecycler.setLayoutManager(flowLayoutManager);
        tagAdapter = new TagAdapter();
        tagRecycler.setAdapter(tagAdapter);
        tagAdapter.setTags(tagList);
        initTagListener();
    }

    private void initTagListener() {
        tagAdapter.setListener(new CategoryClickListener() {
            @Override
            public void onCategoryClick(int pos) {
                // Taps outside the adapter's range are ignored.
                if(pos >= 0 && pos < tagAdapter.getItemCount()){
                    viewPager.setCurrentItem(pos);
                }
            }
        });
    }

    /**
     * 打开设置：标记
     */
    private void openTagList() {
        // Entering the tag list hides the indicator and clears the preference that setupTitleBar
        // checks, so the indicator is not shown again.
        ActivityUtils.hideIndicator(titleBar.getTopRightBtn());
        // 取消开关使用.
        if (AppSettings.getBooleanDefaultTrue("mark_show_indicator_todo"))
            AppSettings.resetFlag("mark_show_indicator_todo");

        TrackUtils.reportSimple("mark_todo_entry");
        IntentHelper.startActivity2(this, TagListActivity.class);
    }

    /**
     * 查找标签所属的位置
     */
    private int findTagPosition(String category) {// 0 是默认值,即,如果没有找到,就使用默认值 0

        // The first tag whose id equals category wins; a null or empty category never reaches this
        // method.
        for(int i=0; i<tagList.size(); i++){
            TagItem item = tagList.get(i);
            if(TextUtils.equals(item.getTagId(), category))
                return i;
        }
        return 0;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void setupTitleBar() {
        titleBar.setTitlebarBackground(getResources().getColor(R.color.bg1));
        titleBar.getTopTitleView().setVisibility(View.GONE);
        titleBar.setTodoTitle(R.string.title_todo_done_new_notice);
        titleBar.setTodoTitleShow();
        titleBar.setLeftBtnStatus(View.VISIBLE);
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamSettings.setGoToTodoOrAt(false);
                setResult(1009);
                finish();
            }
        });
        // The pop-up and right buttons start hidden, but each one's listener opens the tag list.
        titleBar.setPopUpBtnStatus(View.GONE);
        titleBar.setPopUpBtnTextSize(getResources().getDimension(R.dimen.todo_notice_right_text));
        titleBar.setPopUpBtnText(R.string.title_item_flag);
        titleBar.setTopPopClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTagList();
            }
        });

        titleBar.setRightBtnStatus(View.GONE);
        // 去除长文本.
        titleBar.setRightBtnIconAndText(R.drawable.todonotice_sign_icon, "");
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTagList();
            }
        });
        // The indicator shows while the preference is unset or true; openTagList resets it.
        if (AppSettings.getBooleanDefaultTrue("mark_show_indicator_todo"))
            ActivityUtils.showIndicatorDefault(this, titleBar.getTopRightBtn());
    }

    @Override
    public void onBackPressed() {
        setResult(1009);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPullListEvent(ScrollDirection direction){
        // Needs more than four tags. For example, with five tags, direction 0 while the list is
        // gone starts the fade and hides the tabs, and the list stays INVISIBLE until the fade
        // ends. Direction 1 acts only on a VISIBLE list, so it does nothing during that fade.
        if(tagList != null && tagList.size() > 4) {
            if(direction.direction == 0 && tagPullList.getVisibility() == View.GONE){
                tagPullList.startAnimation(showAnim);
                tagPullList.setVisibility(View.INVISIBLE);
                tabLayout.setVisibility(View.GONE);
            } else if(direction.direction == 1 && tagPullList.getVisibility() == View.VISIBLE){
                tagPullList.setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
