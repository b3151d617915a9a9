/*
 * Shows a paged grid of emoji icons under a text field and shows or hides that panel as the
 * measured height of a bottom view changes. Construction finds the panel and pager in the
 * activity, sizes the grid cells from the screen width, builds one grid page per 20 icons and a
 * row of page dots, then registers a global-layout listener. Tapping an icon inserts its name into
 * the EditText and re-renders the whole text through the emoji helper. show() either opens the
 * panel at once or sets a pending flag that the layout listener uses on a later pass. recycle()
 * removes the listener.
 */
package com.melvenix.android.ui.view2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hqy.yzj.R;
import com.melvenix.android.ui.adapter.SmileGridAdapter;
import com.melvenix.android.ui.adapter.ViewPagerAdapter;
import com.melvenix.android.util.EmojiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressionPanel {

    /**
     * Seven columns times three rows gives 21 cells, which is why a page holds 20 icons plus one
     * delete cell.
     */
    private final int COLUMN_COUNT = 7; // 水平方向表情按钮个数
    private final int spacingHorizontal = 0, spacingVertical = 0;// 水平方向间距,垂直方向间距
    private final int ICON_LIMIT = 21; // 每个表情界面上的表情按钮个数, 超出换页显示.
    private final int PAGE_SIZE = 20;
    private Activity activity;
    private LinearLayout panelLayout; // 表情面板布局
    private ViewPager mPager; // 表情布局的ViewPager
    private EditText inputText; // 输入表情区域的EditText
    private int itemWidth = 0, itemHeight = 0; // 表情按钮的尺寸
    private int pageCount = 0; // ViewPager表情界面数
    private View rootView;
    /**
     * Measured height of the bottom view, taken on the first layout pass that reports it; zero
     * means not yet captured, and every height check compares against it.
     */
    private int baseHeight = 0;
    private PanelListener panelListener;
    private View.OnClickListener extraClickListener;
    private boolean pendingShow = false;// 等待键盘收起
    /**
     * Set when a delayed open has just run, so the next near-baseline layout pass only clears the
     * flag and sends no keyboard callback.
     */
    private boolean panelShown = false;

    /**
     * Runs on every layout pass of the panel's tree. Height near the baseline either finishes a
     * pending show, reports a keyboard change, or clears panelShown; height far from the baseline
     * hides the panel.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The first pass where the bottom view has a measured height fixes the baseline; until
            // then a zero baseline skips all handling.
            if (baseHeight == 0) {
                baseHeight = rootView.getMeasuredHeight();
            }

            if (baseHeight > 0) {
                if (isKeyboardVisible()) {
                    if (pendingShow) {
                        pendingShow = false;
                        // The panel is made visible 120 ms later, not on this pass; onChange(true)
                        // and onKeyboardStateChanged(true) are sent from inside that delayed
                        // runnable.
                        panelLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                panelShown = true;
                                panelLayout.setVisibility(View.VISIBLE);
                                if (panelListener != null) {
                                    panelListener.onChange(true);
                                    panelListener.onKeyboardStateChanged(true);
                                }
                            }
                        }, 120);
                    } else if (!panelShown) {
                        // Reports false only when the panel is not visible, so layout passes while
                        // the panel is open stay silent.
                        if (panelListener != null && (!isPanelShown())) {
                            panelListener.onKeyboardStateChanged(false);
                        }
                    } else {
                        panelShown = false;
                    }
                } else {
                    // Height has moved 100 px or more from the baseline: the panel is hidden and
                    // listeners get onChange(false), then onKeyboardStateChanged(true).
                    panelLayout.setVisibility(View.GONE);
                    if (panelListener != null) {
                        panelListener.onChange(false);
                    }

                    if (panelListener != null) {
                        panelListener.onKeyboardStateChanged(true);
                    }
                }
            }
        }
    };

    /**
     * 
     * @param inputText
     *            编辑框控件，用于关联表情数据
     * @param bottomPanel
     *            表情面板的底部视图，用来计算键盘展开合拢的状态
     */
    public ExpressionPanel(Activity activity, EditText inputText, View bottomPanel) {
        // Passes a minimum height of 0, which leaves the panel's own layout params unchanged.
        this(activity, inputText, bottomPanel, 0);
    }

    public ExpressionPanel(Activity activity, EditText inputText, View bottomPanel, int minHeight) {
        this.activity = activity;
        // The panel and pager must be found before initLayout, which reads the pager padding and
        // replaces both views' layout params.
        this.panelLayout = (LinearLayout) activity.findViewById(R.id.status_new_expression_item_layout);
        this.mPager = (ViewPager) activity.findViewById(R.id.status_new_expression_item_vPager);
        this.inputText = inputText;
        initLayout(minHeight);
        this.rootView = bottomPanel;
        // The listener stays attached to the panel's tree until recycle() is called.
        panelLayout.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    /**
     * True when the bottom view's current measured height is within 100 px of the baseline, e.g.
     * baseline 1800 and current 1750 gives true, current 1100 gives false.
     */
    private boolean isKeyboardVisible() {
        return Math.abs(baseHeight - rootView.getMeasuredHeight()) < 100;
    }

    // 获取page表情布局View
    private ArrayList<View> buildPages() {

        List<Map<String, Object>> expressionData = getExpressionData();
        // Rounds up so a partial last page still gets its own page, e.g. 45 icons give ceil(2.25)
        // = 3 pages.
        pageCount = (int) Math.ceil(expressionData.size() / (float) PAGE_SIZE);

        ArrayList<View> pages = new ArrayList<View>();
        for (int page = 0; page < pageCount; page++) {
            GridView initPage = createPageGrid(page, inputText);
            initPage.setHorizontalSpacing(spacingHorizontal);
            initPage.setVerticalSpacing(spacingVertical);
            initPage.setNumColumns(COLUMN_COUNT);
            pages.add(initPage);
        }

        return pages;
    }

    // ViewPager中的小点
    private void buildDots() {
        // Rebuilds the dot row from scratch with one ImageView per page; the images are set later
        // by updateDots.
        LinearLayout dot = (LinearLayout) activity.findViewById(R.id.status_new_expression_item_imageDot);
        dot.removeAllViews();
        // Each dot is a square as wide as the selected-dot drawable, with half that width as
        // margin on each side.
        int dotWidth = activity.getResources().getDrawable(R.drawable.message_btn_display_press).getIntrinsicWidth();
        ImageView[] dots = new ImageView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            dots[i] = new ImageView(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotWidth, dotWidth);
            lp.setMargins(dotWidth / 2, 0, dotWidth / 2, 0);
            dots[i].setLayoutParams(lp);
            dot.addView(dots[i]);
        }
    }

    /**
     * Wraps each emoji resource id in a map under the key "image"; inside this class only the list
     * size is used, to count pages.
     */
    public static List<Map<String, Object>> getExpressionData() {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Map<String, Object> itemData;
        for (int i = 0; i < EmojiHelper.emojiResIds.length; i++) {
            itemData = new HashMap<String, Object>();
            itemData.put("image", EmojiHelper.emojiResIds[i]);
            data.add(itemData);
        }
        return data;
    }

    /**
     * Builds one page from the slice of emoji ids starting at pageIndex * 20 and appends the
     * delete icon as the last cell.
     */
    private GridView createPageGrid(final int pageIndex, final EditText editText) {
        GridView initPage = new GridView(activity);

        int pageItemCount = PAGE_SIZE;
        // Only the page that runs past the end of the emoji array is shortened, e.g. 45 icons on
        // page 2: 60 > 45, so it holds 45 % 20 = 5 icons plus the delete cell.
        if (((pageIndex + 1) * PAGE_SIZE) > EmojiHelper.emojiResIds.length)
            pageItemCount = EmojiHelper.emojiResIds.length % PAGE_SIZE;

        int[] subArray = new int[pageItemCount + 1];
        for (int i = 0; i < pageItemCount; i++) {
            subArray[i] = EmojiHelper.emojiResIds[pageIndex * PAGE_SIZE + i];
        }
        subArray[pageItemCount] = R.drawable.status_btn_delete_normal;

        SmileGridAdapter emojiAdapter = new SmileGridAdapter(activity, subArray);
        emojiAdapter.setItemSize(itemWidth, itemHeight);
        initPage.setAdapter(emojiAdapter);
        initPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every position except the last maps to an emoji; the last cell is the delete
                // icon.
                if (position < parent.getAdapter().getCount() - 1) {
                    // The name index mirrors the id slice, e.g. page 1 position 3 reads name 23.
                    String faceName = EmojiHelper.emojiNames[(pageIndex * PAGE_SIZE) + position];

                    StringBuffer imgNameBuffer = new StringBuffer(editText.getText().toString());
                    // Inserts at the selection end, replacing nothing, then rebuilds the whole
                    // text so every bracketed token with no whitespace inside is re-rendered.
                    int start = editText.getSelectionEnd();
                    imgNameBuffer.insert(start, faceName);
                    SpannableString spBuffer = EmojiHelper.buildEmojiText(activity, imgNameBuffer.toString(), "\\[\\S*?\\]");
                    editText.setText(spBuffer);
                    // Moves the cursor to just after the inserted name, since setText resets the
                    // selection.
                    editText.setSelection(start + faceName.length());
                } else { // 点击删除按钮
                    // Delete handling is left to the caller through setExtraClickListener; with no
                    // listener set the cell does nothing.
                    if (extraClickListener != null) {
                        extraClickListener.onClick(view);
                    }
                }
            }
        });
        return initPage;
    }

    private void setupPager(ArrayList<View> pages) {
        mPager.setAdapter(new ViewPagerAdapter(activity, pages));

        // Only page selection is handled, to move the highlighted dot.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mPager.setCurrentItem(0);
    }

    private void initLayout(int minHeight) {
        // itemWidth stays zero until this block runs, so the layout is built only once.
        if (itemWidth == 0) {
            final int dispWidth = activity.getResources().getDisplayMetrics().widthPixels;
            if (minHeight > 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dispWidth, minHeight);
                panelLayout.setLayoutParams(lp);
            }
            // Cells share the screen width minus the pager's horizontal padding, e.g. 1080 px with
            // no padding gives 1080 / 7 = 154 px square cells.
            final int contentWidth = dispWidth - mPager.getPaddingLeft() - mPager.getPaddingRight();
            itemWidth = (contentWidth + 0) / COLUMN_COUNT;
            itemHeight = itemWidth;
            // Three rows of cells plus vertical padding, e.g. 3 * 154 = 462 px.
            int gridHeight = itemHeight * 3 + mPager.getPaddingTop() + mPager.getPaddingBottom();// 表情键盘高度
            LinearLayout.LayoutParams paraPager = new LinearLayout.LayoutParams(dispWidth, gridHeight);
            mPager.setLayoutParams(paraPager);
            setupPager(buildPages());
            // The dots must exist before updateDots(0) marks the first one, because updateDots
            // only walks existing children.
            buildDots();
            updateDots(0);
        }
    }

    public boolean isPanelShown() {
        return this.panelLayout.getVisibility() == View.VISIBLE;
    }

    public void setPanelListener(PanelListener listener) {
        panelListener = listener;
    }

    public void setExtraClickListener(View.OnClickListener listener) {
        extraClickListener = listener;
    }

    // 改变ViewPager下小点的选中状态
    public void updateDots(int curSel) {
        // Marks exactly one dot as selected; an index beyond the dot count leaves every dot in the
        // normal image.
        LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.status_new_expression_item_imageDot);
        for (int index = 0; index < linearLayout.getChildCount(); index++) {
            if (index == curSel) {
                ((ImageView) linearLayout.getChildAt(index)).setImageResource(R.drawable.message_btn_display_press);
            } else {
                ((ImageView) linearLayout.getChildAt(index)).setImageResource(R.drawable.message_btn_display_normal);
            }
        }
    }

    /**
     * Hides the panel at once without touching pendingShow or panelShown.
     */
    public void hide() {
        panelLayout.setVisibility(View.GONE);
        if (panelListener != null) {
            panelListener.onChange(false);
        }
    }

    /**
     * onChange reports panel visibility; onKeyboardStateChanged receives the boolean values the
     * layout listener and delayed show pass.
     */
    public static interface PanelListener {
        public void onChange(boolean isOpen);

        public void onKeyboardStateChanged(boolean isClose);
    }

    @SuppressLint("NewApi")
    public void recycle() {
        // Uses removeOnGlobalLayoutListener only when the SDK level is exactly JELLY_BEAN, and the
        // older removeGlobalOnLayoutListener on every other level.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            panelLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        } else {
            panelLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
        }
    }

    public void show() {
        if (!isPanelShown()) {
            // Opens at once only when the bottom view is exactly at its baseline height; any
            // difference defers the opening to the layout listener via pendingShow.
            if (baseHeight == rootView.getMeasuredHeight()) {
                panelLayout.setVisibility(View.VISIBLE);
                if (panelListener != null) {
                    panelListener.onChange(true);
                }
            } else {
                pendingShow = true;
            }
        }
    }
}
