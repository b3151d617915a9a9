/*
 * Shows three swipeable tip pages with a circle indicator and an import button. onCreate sets the
 * title, then binds the button and pager, then configures the indicator, then builds the pages.
 * initButtonAndPager must run before initPager, which inflates into mViewPager. Confirming the
 * button's notice dialog starts the scanning activity and relabels the button. Page scrolling
 * moves the indicator through WebImportPageListener.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view2.NaviIndicatorView;
import com.melvenix.android.util.IntentHelper;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.galvonex.scan.CameraFetureBizActivity;

import java.util.ArrayList;
import java.util.List;

public class InviteWebImportActivity extends SwipeBackActivity {

    private ViewPager mViewPager;

    Button importButton;
    NaviIndicatorView indicatorView;

    private List<View> views;

    private void initPager() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Pages are inflated against the pager with attachToRoot false; the adapter attaches them
        // only when they are instantiated.
        View tips3View = inflater.inflate(R.layout.webimport_tips_3, mViewPager, false);
        View tips2View = inflater.inflate(R.layout.webimport_tips_2, mViewPager, false);
        View tips1View = inflater.inflate(R.layout.webimport_tips_1, mViewPager, false);
        // 准备数据源
        views = new ArrayList<View>();
        // List order, not inflation order, sets page order: tips 1, 2, then 3.
        views.add(tips1View);
        views.add(tips2View);
        views.add(tips3View);

        // 给ViewPager填充场景
        WebImportPagerAdapter adapter = new WebImportPagerAdapter(views);
        mViewPager.setAdapter(adapter);
        // The listener only feeds scroll progress to indicatorView, so the indicator must exist
        // before scrolling starts.
        mViewPager.setOnPageChangeListener(new WebImportPageListener());

    }

    private void initButtonAndPager() {
        importButton = (Button) findViewById(R.id.invite_web_import_btn);
        mViewPager = (ViewPager) findViewById(R.id.vPager);
        importButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Notice dialog with an empty title and a cancel button with no listener; only the
                // ext_114 button runs the callback below.
                DialogUtils.showNoticeDialog(InviteWebImportActivity.this, "",
                        InviteWebImportActivity.this.getResources().getString(R.string.invite_web_import_dialog_content),
                        getString(R.string.cancel), null, getString(R.string.ext_114),
                        new CommonDialog.DialogClickListener() {

                            @Override
                            public void onButtonClick(View btnView) {
                                IntentHelper.startActivity2(InviteWebImportActivity.this, CameraFetureBizActivity.class);
                                // The button label changes once the scan activity is launched, so
                                // on return it shows the reset text.
                                importButton.setText(InviteWebImportActivity.this.getResources().getString(R.string.invite_web_import_btn_reset));
                            }
                        });
            }
        });


    }

    private void initIndicatorView() {
        indicatorView = (com.melvenix.android.ui.view2.NaviIndicatorView) findViewById(R.id.animation_indicator_view);
        // The count of 3 matches the three pages built in initPager; the two must change together.
        indicatorView.setCirclesCounts(3);
        indicatorView.setCircleRadius(getResources().getDimensionPixelSize(R.dimen.indicator_radius));
        indicatorView.setCircleStoken(getResources().getDimensionPixelSize(R.dimen.indicator_margin));
    }

    class WebImportPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (indicatorView != null) {
                // position is the left page and positionOffset the fraction toward the next one,
                // e.g. halfway from page 0 to page 1 gives (0, 0.5).
                indicatorView.setCurrentPosition(position, positionOffset);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {

        }
    }

    /**
     * Adapter over a fixed list of prebuilt views. Each page's key object is its View, which is
     * why isViewFromObject compares by identity.
     */
    class WebImportPagerAdapter extends PagerAdapter {
        public List<View> views;

        public WebImportPagerAdapter(List<View> views) {
            this.views = views;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every item as changed on notifyDataSetChanged,
            // so pages are rebuilt.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in the list so instantiateItem can add it back.
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return views.size();// 这里应该返回集合的长度
        }

        @Override
        public Object instantiateItem(View container, int position) {

            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

        }
    }


    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.invite_web_import_title);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invite_web_import);
        initTitleBar(this);
        // The button and pager must be bound before initPager uses mViewPager.
        initButtonAndPager();
        initIndicatorView();
        initPager();


    }
}
