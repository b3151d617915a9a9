/*
 * Shows a popup preview of a GIF emoji when a grid item is long-pressed and lets the finger slide
 * across items to change it. onItemLongClick locks the EmojiViewPager, records the window
 * rectangles and URLs of the visible children, and shows the popup above the pressed item. onTouch
 * then hit-tests the finger against those rectangles on each move, moving the highlight and popup;
 * on up or cancel it dismisses the popup and unlocks the pager. setEmojiViewPager, setRootView and
 * setGifUrls must be called before a long press, and only the one-argument constructor stores the
 * context and registers both listeners.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.hqy.yzj.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.DensityUtils;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class EmojiGridView extends GridView implements View.OnTouchListener, AdapterView.OnItemLongClickListener {
    private Context mContext;
    /**
     * longPressing is true from the long click until release, and it gates move handling in
     * onTouch.
     */
    private boolean longPressing = false;
    /**
     * currentIndex is the child index of the highlighted item, or -1 once the finger has left
     * every item.
     */
    private int currentIndex = 0;
    private int lastIndex = 0;
    /**
     * The grid's position in the window is added to each event's view-relative coordinates, so the
     * point can be compared with itemRects, which hold window coordinates.
     */
    private int[] windowLocation=new int[2];
    private List<Pair<RectF, String>> itemRects=new ArrayList<>();
    public EmojiGridView(Context context) {
        super(context);
        mContext = context;
        setOnItemLongClickListener(this);
        setOnTouchListener(this);
    }

    public EmojiGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        parent.getLocationInWindow(windowLocation);
        int firstVisiblePosition=parent.getFirstVisiblePosition();
        int lastVisiblePosition=parent.getLastVisiblePosition();
        itemRects.clear();
        lastIndex = currentIndex;
        // currentIndex is the child index into itemRects and getChildAt, so it is offset by the
        // first visible position.
        currentIndex = position - firstVisiblePosition;

        // The pager is locked so a sideways slide over the emojis does not turn the page.
        viewPager.setNoScroll(true);
        for (int i=0;i<=lastVisiblePosition-firstVisiblePosition;i++){
            View child = parent.getChildAt(i);
            int[] tempLocation=new int[2];
            if (child != null) {
                child.getLocationInWindow(tempLocation);
                RectF rectF=new RectF(tempLocation[0],tempLocation[1],tempLocation[0]+child.getWidth(),tempLocation[1]+child.getHeight());
                // gifUrls is read by adapter position.
                String emoji=gifUrls.get(firstVisiblePosition + i);
                Pair<RectF, String> stringRectFPair=new Pair<>(rectF,emoji);
                itemRects.add(stringRectFPair);
            }
        }
        // The popup is built once, at 160 by 146 dp converted to pixels. Its size and the item
        // size are recorded from the first long press only.
        if (popupWindow == null) {
            popupView = LayoutInflater.from(mContext).inflate(R.layout.emoji_popup_layout, null);
            popupWindow = new PopupWindow(popupView, DensityUtils.dip2px(mContext, 160), DensityUtils.dip2px(mContext, 146), true);
            popupWindow.setTouchable(false);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupImage = (ImageView) popupView.findViewById(R.id.imageview);
            itemWidth = view.getWidth();
            itemHeight = view.getHeight();
            popupWidth = popupWindow.getWidth();
            popupHeight = popupWindow.getHeight();
        }
        view.setPressed(true);
        ImageLoader.createImageRequest(mContext).load(gifUrls.get(position)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(popupImage);
        RectF currentItemRectF = itemRects.get(currentIndex).first;
        //边界
        if(showFirst||!(currentIndex==0)){
            // The popup is centred above the item: with an item centre of 300, a top of 500, and a
            // popup of 320 by 292 px, it opens at (140, 208).
            popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, (int) (currentItemRectF.centerX() - popupWidth / 2), (int) (currentItemRectF.top - popupHeight));
            View gifExpression = view.findViewById(R.id.status_gif_expression_gridview_imageview);
            gifExpression.setBackgroundResource(R.drawable.bg_custom_emotion_item_image_press);
        }
        longPressing = true;
        // Returning true consumes the long click, so no item click follows it.
        return true;
    }

    private boolean showFirst=true;

    private View popupView;
    private ImageView popupImage;

    int itemWidth = 0;
    int itemHeight = 0;
    int popupWidth = 0;
    int popupHeight = 0;
    private List<String> gifUrls;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if(longPressing){
                    float x=windowLocation[0]+event.getX();
                    float y=windowLocation[1]+event.getY();
                    int tempIndex=-1;
                    // When more than one rectangle contains the point, the last one wins.
                    for (int i=0;i<itemRects.size();i++){
                        RectF rectF = itemRects.get(i).first;
                        if(rectF.contains(x,y)){
                            tempIndex=i;
                        }
                    }
                    // With the finger off every item, the popup closes, the previous item's
                    // background is reset and currentIndex becomes -1.
                    if(tempIndex==-1){
                        lastIndex = currentIndex;
                        currentIndex=tempIndex;
                        popupWindow.dismiss();
                        if(lastIndex>=0){
                            View child = getChildAt(lastIndex);
                            View gifExpression = child.findViewById(R.id.status_gif_expression_gridview_imageview);
                            gifExpression.setBackgroundResource(R.drawable.bg_custom_emotion_item_image);
                        }
                    }else{
                        Pair<RectF, String> tempPair = itemRects.get(tempIndex);
                        // Work happens only on entering a different item, so moves within the same
                        // item do not reload the image.
                        if(currentIndex!=tempIndex){
                            lastIndex=currentIndex ;

                            currentIndex = tempIndex;
                            if(popupWindow !=null){
                                popupWindow.dismiss();
                                ImageLoader.createImageRequest(mContext).load(tempPair.second).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(popupImage);
                                float dx = tempPair.first.centerX() - popupWidth / 2;
                                float dy = tempPair.first.top - popupHeight;
                                if(lastIndex>=0){
                                    View lastItem = getChildAt(lastIndex);
                                    View lastGifExpression = lastItem.findViewById(R.id.status_gif_expression_gridview_imageview);
                                    lastGifExpression.setBackgroundResource(R.drawable.bg_custom_emotion_item_image);
                                }
                                View currentItem=getChildAt(currentIndex);
                                View currentGifExpression=currentItem.findViewById(R.id.status_gif_expression_gridview_imageview);
                                currentGifExpression.setBackgroundResource(R.drawable.bg_custom_emotion_item_image_press);
                                //边界
                                if(showFirst||!(currentIndex==0)){
                                    popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, (int) dx, (int) dy);
                                }

                            }
                        }
                    }


                }
                break;
            // Releasing or cancelling hides the popup, unlocks the pager, clears the highlight and
            // resets currentIndex to -1.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                viewPager.setNoScroll(false);
                longPressing = false;
                lastIndex=currentIndex ;
                if(currentIndex!=-1){
                    View child = getChildAt(currentIndex);
                    View gifExpression = child.findViewById(R.id.status_gif_expression_gridview_imageview);
                    gifExpression.setBackgroundResource(R.drawable.bg_custom_emotion_item_image);
                }

                currentIndex=-1;

                if(lastIndex>=0){
                    View child = getChildAt(lastIndex);
                    View gifExpression = child.findViewById(R.id.status_gif_expression_gridview_imageview);
                    gifExpression.setBackgroundResource(R.drawable.bg_custom_emotion_item_image);
                }
                break;
        }

        // Returning false lets GridView keep handling the events, including its own long-press
        // detection.
        return false;
    }

    private PopupWindow popupWindow;
    private EmojiViewPager viewPager;

    public void setShowFirst(boolean showFirst) {
        this.showFirst = showFirst;
    }


    /**
     * rootView is the parent passed to showAtLocation, so it must be attached to a window before
     * the popup opens.
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    private View rootView;

    public void setEmojiViewPager(EmojiViewPager mViewPager) {
        this.viewPager=mViewPager;
    }


    public void setGifUrls(List<String> gifIds) {
        this.gifUrls = gifIds;
    }
}
