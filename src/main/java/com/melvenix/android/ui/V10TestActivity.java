/*
 * Links the scroll position of an ObservableScrollView to a title bar and a header. On each
 * scroll, onScrolled compares the offset t with canOffset (header height minus title height) and
 * the direction, then picks one of three branches. Each branch fades the toolbar background and
 * the title and button backgrounds, and moves the header by the offset. initViews must run after
 * setContentView, because it looks up the views and registers the listener. Scrolling up with t
 * past canOffset matches no branch, so the views keep their last state.
 */
package com.melvenix.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.galvonex.ui.titlebar.CommonTitleBar;

public class V10TestActivity extends Activity {

    ObservableScrollView scrollView;
    ImageView headerImage;
    LinearLayout headerLayout;
    CommonTitleBar titleBar;
    float titleHeight;
    float headerHeight;

    // 按滑动距离渐显标题栏背景，同时渐隐标题和右侧按钮的背景
    private void updateTitleAlpha(int offset, float canOffset) {
        // newAlpha grows linearly from 0 to 255 as the offset moves across canOffset. Example:
        // offset 50 and canOffset 100 give (int)127.5 = 127 for the toolbar, and 128 for the title
        // and both right buttons.
        int newAlpha = (int) (Math.abs(offset) / Math.abs(canOffset) * 255);
        titleBar.getToolbar().getBackground().setAlpha(newAlpha);
        titleBar.getTitleView().getBackground().setAlpha(255 - newAlpha);
        titleBar.getHomeMainTitleHolder().getFirstRightBtn().getBackground().setAlpha(255 - newAlpha);
        titleBar.getHomeMainTitleHolder().getSecondRightBtn().getBackground().setAlpha(255 - newAlpha);
    }

    private void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.my_titlebar);
        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        headerImage = (ImageView) findViewById(R.id.iv_header);
        headerLayout = (LinearLayout) findViewById(R.id.lv_header);

        // getDimension returns pixels as a float, so canOffset is a float and t is compared
        // against it without rounding.
        titleHeight = getResources().getDimension(R.dimen.title_height);
        headerHeight = getResources().getDimension(R.dimen.titlebar_header_height);
        scrollView.setOnScrollListener(new ObservableScrollView.ScrollListener() {
            @Override
            public void onScrolled(int l, int t, boolean isUp) {
                // Example: a 200px header and a 50px title give 150px of scroll over which the
                // header collapses and the toolbar turns opaque.
                float canOffset = headerHeight - titleHeight;

                Log.e("asos", "dy = " + t + " isUp = " + isUp + " moveDistance = " + canOffset);
                //下拉操作
                if (!isUp && t <= canOffset) {
                    // Sets a white background on the holder's toolbar each time this branch runs,
                    // before the alpha values are applied.
                    titleBar.getHomeMainTitleHolder().getToolbar().setBackgroundColor(ContextCompat.getColor(V10TestActivity.this, android.R.color.white));

                    updateTitleAlpha(t, canOffset);

                    setHeaderOffset(t);
                }
                //下拉操作 终止临界点
                else if (!isUp && t > canOffset) {
                    // (1, 1) gives newAlpha 255: the toolbar is fully opaque and the title and
                    // button backgrounds are fully transparent.
                    updateTitleAlpha(1, 1);

                    // Pins the header at its full height instead of following t, so it stops
                    // moving once the limit is passed.
                    setHeaderOffset(headerHeight);
                    //设置title颜色
                    titleBar.getTitleView().setTextColor(getResources().getColor(R.color.fc1));
                    titleBar.getHomeMainTitleHolder().getDivideLine().setVisibility(View.VISIBLE);
                }
                //上滑操作
                else if (isUp && t <= canOffset) {

                    updateTitleAlpha(t, canOffset);

                    setHeaderOffset(t);

                    // Restores the fc6 title colour, the two icon selectors and the hidden
                    // divider. This undoes the fc1 colour and the visible divider set by the
                    // branch past the limit.
                    titleBar.getHomeMainTitleHolder().getTitleView().setTextColor(getResources().getColor(R.color.fc6));
                    titleBar.getHomeMainTitleHolder().setFirstRightBtnIcon(R.drawable.titlebar_at_selector);
                    titleBar.getHomeMainTitleHolder().setSecondRightBtnIcon(R.drawable.titlebar_person_selector);
                    titleBar.getHomeMainTitleHolder().getDivideLine().setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The layout moves up by the full offset while the image moves down by half, so the image
     * appears to scroll at half speed. Example: offset 100 puts the layout at -100 and the image
     * at +50.
     */
    private void setHeaderOffset(float offset) {
        headerLayout.setTranslationY(-offset);
        headerImage.setTranslationY(offset / 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because its findViewById lookups need
        // these views.
        setContentView(R.layout.activity_v10_test);
        initViews();
        titleBar.getHomeMainTitleHolder().setFirstRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(V10TestActivity.this, "setFirstRightBtnClickListener", Toast.LENGTH_SHORT).show();
            }
        });

        titleBar.getHomeMainTitleHolder().setSecondRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(V10TestActivity.this, "setSecondRightBtnClickListener", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
