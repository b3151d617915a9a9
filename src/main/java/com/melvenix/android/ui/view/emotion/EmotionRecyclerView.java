/*
 * A grid RecyclerView that reports taps to a listener and, when preview is on, shows a popup with
 * the full image of the cell under a long press. The popup follows the finger as it slides across
 * cells. onTouchEvent records the child under the touch and feeds every event to the gesture
 * detector. The long-press handler snapshots each visible child's window rectangle with a URL,
 * creates the popup lazily and shows it above the pressed cell; ACTION_MOVE hit-tests the finger
 * against those snapshots, and ACTION_UP dismisses the popup. setGifUrls must be called before a
 * long press, and the popup and image loading use the context kept only by the two-argument
 * constructor.
 */
package com.melvenix.android.ui.view.emotion;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.hqy.yzj.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class EmotionRecyclerView extends RecyclerView {

    private OnItemClickListener onItemClickListener;

    /**
     * Field initialisers run after the superclass constructor, so getContext() already returns the
     * view's context here, before either constructor body runs.
     */
    private GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {

            // Long press only acts when preview is on and a child is under the finger; the item
            // listener hears about it before the preview starts.
            if (showPreView && pressedView != null) {
                if (pressedView != null && onItemClickListener != null)
                    onItemClickListener.onItemLongPress(pressedView, getChildAdapterPosition(pressedView));

                int position = getChildAdapterPosition(pressedView);
                // The window offset of this view lets ACTION_MOVE convert view-local touch
                // coordinates into the window coordinates the child rectangles use.
                getLocationInWindow(windowLocation);
                childRects.clear();
                pressedPosition = position;

                lastPosition = pressedPosition;

                if (preViewListener != null)
                    preViewListener.onPreViewChanged(true);

                // Each visible child's bounds are captured once per long press, in window
                // coordinates, and paired with the URL at the same child index; moves test only
                // these snapshots.
                for (int i = 0; i < getChildCount(); i++) {

                    View child = getChildAt(i);
                    int[] location = new int[2];
                    if (child != null) {
                        child.getLocationInWindow(location);

                        RectF childRect = new RectF(location[0], location[1], location[0] + child.getWidth(), location[1] + child.getHeight());
                        String baseUrl = gifUrls.get(i);
                        Pair<RectF, String> pair = new Pair<RectF, String>(childRect, baseUrl);
                        childRects.add(pair);
                    }
                }

                // Built on the first long press only and reused afterwards; the popup is 160 by
                // 146 dp and is neither touchable nor focusable, so touches pass through it to
                // this view.
                if (popupWindow == null) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    popupView = inflater.inflate(R.layout.emoji_popup_layout, null);

                    popupWindow = new PopupWindow(popupView, DensityUtils.dip2px(mContext, 160), DensityUtils.dip2px(mContext, 146), true);
                    popupWindow.setTouchable(false);
                    popupWindow.setFocusable(false);
                    popupWindow.setOutsideTouchable(true);
                    popupImage = (ImageView) popupView.findViewById(R.id.imageview);

                    pressedWidth = pressedView.getWidth();
                    pressedHeight = pressedView.getHeight();

                    popupWidth = popupWindow.getWidth();
                    popupHeight = popupWindow.getHeight();
                }

                pressedView.setPressed(true);
                ImageLoader.createImageRequest(mContext)
                        .load(gifUrls.get(position))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(popupImage);

                // The popup is centred on the cell with its bottom at the cell's top: a cell
                // spanning x 300 to 400 with top 800 and a 440 by 400 popup gives x = 350 - 220 =
                // 130 and y = 800 - 400 = 400.
                RectF rectF = childRects.get(position).first;

                // A null or empty URL shows no popup, though the cell stays highlighted.
                if (!TextUtils.isEmpty(gifUrls.get(position))) {

                    popupWindow.showAtLocation(EmotionRecyclerView.this, Gravity.NO_GRAVITY, (int) (rectF.centerX() - popupWidth / 2), (int) (rectF.top - popupHeight));
                }
                // Tells ACTION_MOVE to drag the popup along with the finger instead of only moving
                // the highlight.
                longPressed = true;
                super.onLongPress(e);
            }
        }


        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // A tap reports the adapter position of the child under the finger and clears its
            // pressed state; returning true marks the tap as consumed.
            if (pressedView != null && onItemClickListener != null) {
                onItemClickListener.onItemTap(pressedView, getChildAdapterPosition(pressedView));
            }

            if (pressedView != null) {
                pressedView.setPressed(false);
            }
            return true;
        }
    });

    private View pressedView;

    private boolean longPressed = false;

    /**
     * -1 means no cell is highlighted; ACTION_UP and ACTION_CANCEL reset it to -1 after clearing
     * the pressed state.
     */
    private int pressedPosition = 0;
    private int lastPosition = 0;
    private Context mContext;
    private int[] windowLocation = new int[2];

    private View popupView;
    private PopupWindow popupWindow;
    private ImageView popupImage;
    /**
     * Window-space bounds of the visible children with their URLs, rebuilt on each long press and
     * read by ACTION_MOVE.
     */
    private List<Pair<RectF, String>> childRects = new ArrayList<>();

    /**
     * Full-size image URLs looked up by the same index as the cells; null entries mean no preview.
     */
    private List<String> gifUrls;

    int pressedWidth = 0;
    int pressedHeight = 0;

    int popupWidth = 0;
    int popupHeight = 0;

    /**
     * When false, touches only toggle pressed state and report taps; no popup is shown.
     */
    private boolean showPreView = false;

    private PreViewListener preViewListener;

    public EmotionRecyclerView(Context context) {
        super(context);
    }

    public EmotionRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Only single taps and long presses are handled, so double-tap detection is turned off.
        mGestureDetector.setOnDoubleTapListener(null);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("atto", "onTouchEvent event:" + event.toString());
        // The child is looked up before the detector runs because the tap and long-press callbacks
        // act on pressedView.
        pressedView = findChildViewUnder(event.getX(), event.getY());
        mGestureDetector.onTouchEvent(event);

        // Without preview, a down highlights the touched cell and an up or cancel clears every
        // visible child.
        if (!showPreView) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (pressedView != null) {
                        pressedView.setPressed(true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    for (int i = 0; i < getChildCount(); i++) {
                        getChildAt(i).setPressed(false);
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (pressedView != null) {
                        pressedView.setPressed(true);
                        pressedPosition = getChildAdapterPosition(pressedView);
                    }
                    break;
                // Ending the gesture hides the popup, reports that preview is off and clears the
                // highlight on both the current and the previous cell.
                case MotionEvent.ACTION_UP:
                    if (popupWindow != null)
                        popupWindow.dismiss();

                    if (preViewListener != null)
                        preViewListener.onPreViewChanged(false);

                    longPressed = false;
                    lastPosition = pressedPosition;
                    if (pressedPosition != -1) {
                        getChildAt(pressedPosition).setPressed(false);
                    }
                    pressedPosition = -1;


                    if (lastPosition >= 0)
                        getChildAt(lastPosition).setPressed(false);

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Touch coordinates are relative to this view, so the saved window offset is
                    // added before testing the window-space rectangles; if several contain the
                    // point, the last one wins.
                    float x = windowLocation[0] + event.getX();
                    float y = windowLocation[1] + event.getY();

                    int position = -1;
                    for (int i = 0; i < childRects.size(); i++) {
                        if (childRects.get(i).first.contains(x, y)) {
                            position = i;
                        }
                    }

                    if (longPressed) {
                        Pair<RectF, String> pair = null;
                        if (position != -1) {
                            pair = childRects.get(position);

                            // Staying on the same cell needs no redraw, so the event is consumed
                            // early.
                            if (pressedPosition == position)
                                return true;

                            lastPosition = pressedPosition;
                            pressedPosition = position;

                            // Moving to a new cell re-shows the popup over it with that cell's
                            // image and moves the pressed state from the old cell to the new one.
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                                ImageLoader.createImageRequest(mContext)
                                        .load(gifUrls.get(pressedPosition))
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .into(popupImage);
                                float popupX = pair.first.centerX() - popupWidth / 2;
                                float popupY = pair.first.top - popupHeight;

                                if (lastPosition >= 0)
                                    getChildAt(lastPosition).setPressed(false);

                                getChildAt(pressedPosition).setPressed(true);


                                if (!TextUtils.isEmpty(gifUrls.get(pressedPosition))) {
                                    popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, (int) popupX, (int) popupY);
                                }


                            }

                        } else {
                            // Sliding off every cell hides the popup and clears the last
                            // highlight, leaving pressedPosition at -1 until the finger enters
                            // another cell.
                            lastPosition = pressedPosition;
                            pressedPosition = -1;
                            popupWindow.dismiss();

                            if (lastPosition >= 0)
                                getChildAt(lastPosition).setPressed(false);
                        }

                    } else {
                        // Before a long press fires, moving onto another cell only clears the
                        // highlight on the old one.
                        if (position != -1 && pressedPosition != position) {
                            lastPosition = pressedPosition;
                            pressedPosition = position;
                            if (lastPosition >= 0)
                                getChildAt(lastPosition).setPressed(false);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // After a long press a cancel leaves the preview as it is; otherwise the
                    // highlight is cleared as on ACTION_UP.
                    if (!longPressed) {
                        if (pressedView != null) {
                            pressedView.setPressed(false);
                        }
                        lastPosition = pressedPosition;
                        if (pressedPosition != -1) {
                            getChildAt(pressedPosition).setPressed(false);
                        }
                        pressedPosition = -1;
                        if (lastPosition != -1) {
                            getChildAt(lastPosition).setPressed(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Every event is consumed, so this view receives the whole gesture from down to up.
        return true;
    }

    /**
     * The list must line up with the grid items, because the long-press and move handlers read
     * URLs by the same index.
     */
    public void setGifUrls(List<String> gifUrls) {
        this.gifUrls = gifUrls;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setPreViewListener(PreViewListener preViewListener) {
        this.preViewListener = preViewListener;
    }

    public void setShowPreView(boolean showPreView) {
        this.showPreView = showPreView;
    }

    /**
     * Receives the adapter position of the tapped or long-pressed child.
     */
    public interface OnItemClickListener {
        void onItemTap(View view, int position);

        void onItemLongPress(View view, int position);
    }


}
