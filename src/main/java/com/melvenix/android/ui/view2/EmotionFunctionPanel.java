/*
 * Drives the chat input's bottom panel, which switches between a paged grid of function icons and
 * an emotion picker. The panel fills the grid pages from the custom-emotion map when that map is
 * non-empty, and from the emotion map otherwise. It sizes the pager to two icon rows and keeps
 * page-indicator dots in step with the selected page. A global layout listener on the panel
 * compares the root view's height with the largest recent height. From that comparison it hides
 * the panel, runs a show request that was deferred, or reports keyboard state to the
 * PanelListener. show() and the layout listener share pendingShow and suppressNextLayout, which
 * pass a show request from one layout pass to the next.
 */
package com.melvenix.android.ui.view2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hqy.yzj.R;
import com.melvenix.android.emoji.category.EmojiCategory;
import com.melvenix.android.emoji.manager.EmojiCategoryManager;
import com.melvenix.android.emoji.model.EmojiItem;
import com.melvenix.android.emoji.model.ResourceEmojiItem;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.activity.EmotionEditActivity;
import com.melvenix.android.ui.adapter.SessionFunctionAdapter;
import com.melvenix.android.ui.adapter.ViewPagerAdapter;
import com.melvenix.android.ui.appcenter.EmotionModel;
import com.melvenix.android.ui.view.emotion.EmotionPackageViewPager;
import com.melvenix.android.ui.view.emotion.ItemClickListener;
import com.melvenix.android.util.EmojiHelper;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SchemeRouter;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.domain.GroupAppInfo;
import com.galvonex.im.recentemoji.RecentEmojiRepository;
import com.galvonex.ui.adapter.SessionFuncAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 消息中表情、功能面板
 */

public class EmotionFunctionPanel implements View.OnClickListener {

    // 显示类型：表情或者功能按钮
    private int showType = 0; // 0.功能　1.表情

    private View rootView;
    private EditText inputText;
    private Activity activity;
    /**
     * When positive, initLayout gives the panel a fixed size of full screen width by this height.
     */
    private int height;
    /**
     * Along with cellWidth being zero, this gates the one-time pager setup in initLayout.
     */
    private boolean firstLayout = true;
    private int mCurrentIndex = 0;
    // 父布局
    private LinearLayout padLayout;
    // 主布局
    private FrameLayout panelLayout;
    // 功能图标面板容器
    private ViewPager functionPager;

    private boolean layoutReady = true;

    private final int columnCount = 4;
    private final int initialPage = 0;
    private final int itemsPerPage = 8;
    /**
     * The last page selected in the pager. Dots are restored from it when the function tab is
     * shown again.
     */
    private int currentPage = initialPage;
    /**
     * Zero means not yet computed. initLayout sets it to the screen width less the pager padding,
     * divided by the column count.
     */
    private int cellWidth = 0;
    private int verticalSpacing;
    // 表情包
    private EmotionPackageViewPager emotionPager;
    private int itemSize = 0;
    // 表情
    private LinkedHashMap emotionMap;
    private LinkedHashMap customEmotionMap;
    /**
     * The largest recent measured height of the root view. Heights below it are read as the root
     * having been shrunk.
     */
    private int lastHeight = 0;
    private PanelSendListener sendListener;
    private int pageCount = 0;
    private SessionFuncAdapter extraAdapter;
    /**
     * Set by show() when the root height differs from lastHeight. The layout listener then
     * performs the show on a later pass.
     */
    private boolean pendingShow = false;
    /**
     * Set just before a deferred show, so that the layout pass the show itself triggers does not
     * report the keyboard state as false.
     */
    private boolean suppressNextLayout = false;
    private AdapterView.OnItemClickListener itemClickListener;
    private ExpressionPanel.PanelListener panelStateListener;
    private View.OnClickListener extraClickListener;
    private boolean limitLength = false;

    public EmotionFunctionPanel(Activity activity, EditText inputText, View rootView, LinkedHashMap<Integer, Pair<Integer, String>> emotionMap) {
        this(activity, inputText, rootView, 0, emotionMap, null, true);
    }

    public EmotionFunctionPanel(Activity activity, EditText inputText, View rootView, LinkedHashMap<Integer, Pair<Integer, String>> emotionMap, LinkedHashMap<String, Pair<String, GroupAppInfo>> customEmotionMap,
                                boolean showIcons) {
        this(activity, inputText, rootView, 0, emotionMap, customEmotionMap, showIcons);
    }

    public EmotionFunctionPanel(Activity activity, EditText inputText, View rootView, int height, LinkedHashMap<Integer, Pair<Integer, String>> emotionMap, LinkedHashMap<String, Pair<String, GroupAppInfo>> customEmotionMap,
                                boolean showIcons) {
        this.activity = activity;
        padLayout = activity.findViewById(R.id.session_function_item_padlayout);
        panelLayout = activity.findViewById(R.id.session_function_item_layout);
        functionPager = activity.findViewById(R.id.session_function_item_vPager);
        verticalSpacing = (int) activity.getResources().getDimension(R.dimen.common_margin_dz3);
        emotionPager = activity.findViewById(R.id.epp_emotion);
        emotionPager.setItemClickListener(new ItemClickListener() {

            @Override
            public void onClick(View view, int pageIndex, int position, EmojiItem emojiItem) {
                // The page index picks the behaviour: page 0 edits the input text, page 1 handles
                // the manage entry or custom items, and page 2 sends name:info through
                // sendListener.
                switch (pageIndex) {
                    case 0:
                        // Type -2 items are not inserted. They are forwarded to extraClickListener
                        // instead.
                        if (emojiItem.getType() != -2) {
                            String inputInfo = emojiItem.getInfo();
                            StringBuffer strBuf = new StringBuffer(inputText.getText().toString());
                            int index = inputText.getSelectionEnd();
                            // The emoji text goes in at the cursor. Example: text "ab" with the
                            // cursor at 1 and info "[x]" becomes "a[x]b".
                            strBuf.insert(index, inputInfo);

                            if (limitLength) {
                                int maxLength = 140;
                                int textLength = strBuf.length();
                                // Past 140 characters, everything from the cursor to the end is
                                // cut, including the inserted text. Example: 139 characters with
                                // the cursor at the end plus a 4-character code gives 143, which
                                // is cut back to 139.
                                if (textLength > maxLength) {
                                    strBuf.delete(index, textLength);
                                }
                            }

                            // Re-renders the whole text, turning each bracketed token that matches
                            // the regex into an emoji span.
                            SpannableString spaninfo = EmojiHelper.buildEmojiText(activity, strBuf.toString(), "\\[\\S*?\\]");
                            inputText.setText(spaninfo);
                            int offset = inputInfo != null ? inputInfo.length() : 0;
                            // 超长被截断时光标不能超出文本末尾
                            inputText.setSelection(Math.min(index + offset, inputText.getText().length()));
                            if (emojiItem instanceof ResourceEmojiItem) {
                                String emojiCode = emojiItem.getInfo();
                                // Only resource emojis are recorded. The recording runs on the
                                // computation scheduler, and its result is ignored.
                                RecentEmojiRepository.getInstance().recordEmojiUsage(CurrentUser.get().userId, emojiCode)
                                        .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                                        .subscribe();
                            }
                        } else {
                            if (extraClickListener != null) {
                                extraClickListener.onClick(view);
                            }
                        }
                        break;
                    case 1:
                        if (emojiItem.getType() == -1) { //管理
                            IntentHelper.startActivity2(activity, EmotionEditActivity.class);

                        } else { //自定义
                            sendListener.onClick(emojiItem.getInfo(), emojiItem.getFileId(), emojiItem.getName());
                        }

                        break;
                    case 2:
                        sendListener.onClick(emojiItem.getName() + ":" + emojiItem.getInfo(), emojiItem.getFileId(), emojiItem.getInfo());
                        break;
                }

            }
        });
        this.height = height;

        // 输入框
        this.inputText = inputText;
        this.emotionMap = emotionMap;
        this.customEmotionMap = customEmotionMap;

        // initLayout runs before rootView is assigned and before the layout listener is added. The
        // listener is registered last, because it reads rootView.
        initLayout(height);
        if (!showIcons) {
            loadIcons();
        }
        this.rootView = rootView;

        panelLayout.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    /**
     * 通过监听布局变化来得到键盘变化
     * 布局变下来，表示键盘弹下来，这时需要变换表情图标
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // lastHeight moves up freely, but it follows a drop only when the drop is
                    // under 150. A shrink of 150 or more therefore leaves lastHeight at the taller
                    // value.
                    if (rootView.getMeasuredHeight() > lastHeight || Math.abs(lastHeight - rootView.getMeasuredHeight()) < 150) {
                        lastHeight = rootView.getMeasuredHeight();
                    }


                    // 软键盘已显示，做软键盘已显示要做的事
                    if (lastHeight > 0) {
                        // After that update, this check fails only when the root sits 150 or more
                        // below lastHeight. Smaller drops have just reset lastHeight to the
                        // current height.
                        if (isKeyboardVisible()) {
                            if (pendingShow) {
                                pendingShow = false;
                                // The deferred show runs 120 ms later. Setting suppressNextLayout
                                // first stops the layout pass caused by the panel appearing from
                                // reporting false.
                                panelLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        suppressNextLayout = true;
                                        showByType(showType);
                                        if (panelStateListener != null) {
                                            panelStateListener.onChange(true);
                                        }
                                        if (panelStateListener != null) {
                                            panelStateListener.onKeyboardStateChanged(true);
                                        }
                                    }
                                }, 120);
                            } else if (suppressNextLayout) {
                                suppressNextLayout = false;
                            } else {
                                // A layout pass near full height while the panel is hidden reports
                                // the keyboard state as false.
                                if (panelStateListener != null && !isPanelShown()) {
                                    panelStateListener.onKeyboardStateChanged(false);
                                }
                            }
                        } else {
                            // The root has shrunk a long way below lastHeight. The panel is
                            // hidden, and listeners are told it closed and that the keyboard state
                            // is true.
                            hidePanel();
                            if (panelStateListener != null) {
                                panelStateListener.onChange(false);
                            }
                            if (panelStateListener != null) {
                                panelStateListener.onKeyboardStateChanged(true);
                            }
                        }
                    }

                }
            };

    private boolean isKeyboardVisible() {
        // True when the current measured height is within 100 of lastHeight.
        return Math.abs(lastHeight - rootView.getMeasuredHeight()) < 100;
    }

    /**
     * 加载表情图标
     */
    private void loadIcons() {
        // Creates one ImageView per emoji category, showing a placeholder until the category icon
        // loads from its URL.
        List<EmojiCategory> categories = EmojiCategoryManager.getInstance().getCategories();
        ImageView[] imageViews = new ImageView[categories.size()];
        for (int i = 0; i < categories.size(); i++) {

            String url = categories.get(i).getIconUrl();
            imageViews[i] = new ImageView(activity);
            imageViews[i].setImageResource(R.drawable.smile_logo);
            ImageLoader.loadImageSource(activity,false, url, imageViews[i]);
        }
    }

    /**
     * 隐藏整个输入面板
     */
    private void hidePanel() {
        panelLayout.setVisibility(View.GONE);
    }

    private ArrayList<View> buildPages() {
        // A non-empty custom map takes precedence for both the page count and the entries.
        // Example: 20 entries at 8 per page gives ceil(2.5) = 3 pages.
        if (customEmotionMap != null && customEmotionMap.size() > 0)
            pageCount = (int) Math.ceil((customEmotionMap.size()) / (float) itemsPerPage);
        else
            pageCount = (int) Math.ceil((emotionMap.size()) / (float) itemsPerPage);
        ArrayList<View> views = new ArrayList<>();
        Set set = null;
        if (customEmotionMap != null && customEmotionMap.size() > 0)
            set = customEmotionMap.entrySet();
        else
            set = emotionMap.entrySet();
        // One iterator is shared across all pages, so each page continues where the previous one
        // stopped. Page 2 in the example gets entries 16 to 19.
        Iterator iter = set.iterator();

        for (int p = 0; p < pageCount; p++) {
            GridView gridView = new GridView(activity);

            gridView.setHorizontalSpacing(0);
            gridView.setVerticalSpacing(verticalSpacing);
            gridView.setNumColumns(columnCount);
            gridView.setSelector(activity.getResources().getDrawable(
                    R.drawable.transparent_background));

            // 填充item
            LinkedHashMap amap = new LinkedHashMap<>();
            int size = 0;
            if (customEmotionMap != null && customEmotionMap.size() > 0) {
                size = customEmotionMap.size();
            } else {
                size = emotionMap.size();
            }
            for (int i = p * itemsPerPage; i < size; i++) {
                if (i < ((p + 1) * itemsPerPage)) {
                    if (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        amap.put(entry.getKey(), entry.getValue());
                    }
                } else {
                    break;
                }
            }

            // 设置事件监听
            if (customEmotionMap != null && customEmotionMap.size() > 0) {
                // This field is reassigned on every page, so it ends up holding the last page's
                // adapter. That adapter is the one notifyDataChanged refreshes.
                extraAdapter = new SessionFuncAdapter(activity, amap, this);

                gridView.setAdapter(extraAdapter);
            } else {
                gridView.setAdapter(new SessionFunctionAdapter(activity, amap,
                        this));
            }
            views.add(gridView);
        }
        return views;
    }

    private void buildPageIndicators() {
        LinearLayout indicator = activity.findViewById(R.id.session_function_item_imageDot);
        indicator.removeAllViews();

        // Dots are created only when there are at least two pages. With fewer, the indicator stays
        // empty and setCurrentDot has nothing to mark.
        if (pageCount >= 2) {
            int size = activity.getResources()
                    .getDrawable(R.drawable.message_btn_display_press)
                    .getIntrinsicWidth();
            ImageView[] image = new ImageView[pageCount];
            for (int i = 0; i < image.length; i++) {
                image[i] = new ImageView(activity);
                LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(
                        size, size);
                // Half a dot width on each side puts one dot width between adjacent dots.
                ivParams.setMargins(size / 2, 0, size / 2, 0);
                image[i].setLayoutParams(ivParams);
                indicator.addView(image[i]);
            }
        }
    }

    private void initLayout(int height) {
        // Setup runs only while cellWidth is zero and firstLayout is still true. Because
        // firstLayout is cleared at the end, later calls skip it.
        if (0 == cellWidth) {
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            if (height > 0) {
                LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(width,
                        height);
                panelLayout.setLayoutParams(panelParams);
            }

            if (true == firstLayout) {
                cellWidth = (width - functionPager.getPaddingLeft()
                        - functionPager.getPaddingRight() + 0) / columnCount;
                itemSize = cellWidth;
                int avatarSize = (int) activity.getResources().getDimension(
                        R.dimen.common_big_avatar_size);
                // Example: a screen 1080 wide with no pager padding gives cellWidth 270. With an
                // avatar size of 240 the gap is 30, which is under 35, so itemSize becomes 278 and
                // the pager height is 278 * 2 plus one vertical spacing and the padding.
                if (itemSize - avatarSize < 35) {
                    itemSize += 8;
                }
                // 两行图标加一个行间距
                LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(
                        width, itemSize * 2 + verticalSpacing
                        * 1 + functionPager.getPaddingTop()
                        + functionPager.getPaddingBottom());
                functionPager.setLayoutParams(pagerParams);
                ArrayList<View> pages = buildPages();
                setupPager(pages);
                buildPageIndicators();
                setCurrentDot(initialPage,
                        R.id.session_function_item_imageDot);
            }
        }
        firstLayout = false;
        layoutReady = true;
    }

    private void setupPager(ArrayList<View> pages) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(
                activity, pages);
        functionPager.setAdapter(adapter);
        // Each page selection records the page and moves the highlighted dot.
        functionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                setCurrentDot(currentPage,
                        R.id.session_function_item_imageDot);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        functionPager.setCurrentItem(initialPage);
    }

    /**
     * Type 1 shows the emotion picker, and every other value shows the function grid.
     */
    private void showByType(int type) {
        panelLayout.setVisibility(View.VISIBLE);

        //显示表情和功能面板
        switch (type) {
            case 1:
                showEmotionPanel();
                break;
            default:
                showFunctionPanel();
                break;
        }
    }

    /**
     * 同步自定义表情
     */
    public void hideSoftInput() {
        // Only triggers a sync of custom emotions through EmotionModel.
        EmotionModel.getInstance().syncCustomEmotion();
    }

    /**
     * Return true if panel is shown.
     */
    public boolean isPanelShown() {
        // In emotion mode the panel counts as shown only if the emotion pager is visible as well.
        if (showType == 1) {
            return panelLayout.getVisibility() == View.VISIBLE && isEmotionPanelShown();
        } else {
            return panelLayout.getVisibility() == View.VISIBLE;
        }

    }

    /**
     * 检测表情面板是否已经显示
     *
     * @return boolean
     */
    public boolean isEmotionPanelShown() {
        return emotionPager.getVisibility() == View.VISIBLE && panelLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示表情TAB
     */
    public void showEmotionPanel() {
        showType = 1;
        this.emotionPager.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the function pad keeps its layout space while the emotion
        // pager covers the frame.
        padLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示功能TAB
     */
    public void showFunctionPanel() {
        showType = 0;
        this.emotionPager.setVisibility(View.INVISIBLE);
        padLayout.setVisibility(View.VISIBLE);
        // Restores the highlighted dot for the page that was last selected.
        setCurrentDot(this.currentPage,
                R.id.session_function_item_imageDot);
    }

    public void notifyDataChanged() {
        if (extraAdapter != null)
            extraAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setPanelStateListener(ExpressionPanel.PanelListener listener) {
        panelStateListener = listener;
    }

    public void setPanelSendListener(PanelSendListener listener) {
        sendListener = listener;
    }

    /**
     * 设置当前显示的图标圆点位置
     *
     * @param currentItem 当前位置
     * @param dotId       显示圆点的布局ID
     */
    public void setCurrentDot(int currentItem, int dotId) {
        LinearLayout layout = activity.findViewById(dotId);
        // Every child of the dot layout is cast to ImageView. The dot whose index matches is drawn
        // pressed, and all the others normal.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (i == currentItem) {
                ((ImageView) layout.getChildAt(i))
                        .setImageResource(R.drawable.message_btn_display_press);
            } else {
                ((ImageView) layout.getChildAt(i))
                        .setImageResource(R.drawable.message_btn_display_normal);
            }
        }
    }

    public void setExtraClickListener(View.OnClickListener listener) {
        extraClickListener = listener;
    }

    public void setLimitLength(boolean limitLength) {
        this.limitLength = limitLength;
    }

    public void hide() {
        // Unlike the hide path in the layout listener, this reports only the panel closing and
        // does not report keyboard state.
        hidePanel();
        if (panelStateListener != null) {
            panelStateListener.onChange(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Nothing happens unless an item listener is set, and that includes the GroupAppInfo
        // routing below.
        if (itemClickListener != null) {
            Integer position = null;
            // The tag holds either the position itself, or a view whose tag holds the position or
            // a GroupAppInfo. A GroupAppInfo opens through SchemeRouter and does not reach the
            // item listener.
            if (v.getTag() instanceof Integer) {
                position = (Integer) v.getTag();
            } else if (v.getTag() instanceof View) {
                if (((View) v.getTag()).getTag() instanceof Integer) {
                    position = (Integer) ((View) v.getTag()).getTag();
                } else if (((View) v.getTag()).getTag() instanceof GroupAppInfo) {
                    SchemeRouter.openAppItem((GroupAppInfo) ((View) v.getTag()).getTag());
                }
            }
            if (position != null)
                itemClickListener.onItemClick(null, v, position, v.getId());
        }
    }

    @SuppressLint("NewApi")
    public void recycle() {
        // Detaches the keyboard layout listener so that later layout passes stop changing the
        // panel.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN) {
            panelLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        } else {
            panelLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
        }
    }

    public void show() {
        show(0);
    }

    public void show(int type) {
        showType = type;
        // Does nothing when the panel is already shown. The panel is shown at once only when the
        // root height equals lastHeight. Otherwise the request waits in pendingShow for the layout
        // listener.
        if (!isPanelShown()) {
            if (lastHeight == rootView.getMeasuredHeight()) {
                showByType(type);
                if (panelStateListener != null) {
                    panelStateListener.onChange(true);
                }
            } else {
                pendingShow = true;
            }
        }
    }

    public interface PanelSendListener {
        void onClick(Uri uri, String info);

        /**
         * Page 1 passes info, file id and name here, and page 2 passes name:info, file id and
         * info.
         */
        void onClick(String info, String fileId, String isUseGif);
    }
}
