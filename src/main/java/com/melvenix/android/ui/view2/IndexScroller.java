/*
 * Draws a vertical strip of section labels at the right edge of a ListView and jumps the list to a
 * section when the strip is touched. Its owner is expected to call onSizeChanged, draw and
 * onTouchEvent. onSizeChanged sets the strip bounds, and draw lays out the labels and computes
 * sectionOffset and sectionTopY. onTouchEvent uses those values in getSectionForY and asks the
 * adapter's SectionIndexer for list positions. A Handler-driven state machine moves between hidden
 * (0), fading in (1), shown (2) and fading out (3), updating fadeProgress and invalidating the
 * list on each tick.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.melvenix.android.util.DensityUtils;

public class IndexScroller {

    private float density;

    private float scaledDensity;

    /**
     * Vertical shift of the label column, recomputed on every draw. It stays 0 until the first
     * draw, so touch mapping before then ignores it.
     */
    private float sectionOffset;

    private float barWidth;

    private float edgePadding;

    private float bubblePadding;

    /**
     * Baseline y of the first label, or -1 until draw has placed a first label that is not "-".
     * Touches above it scroll the list to the top.
     */
    private float sectionTopY = -1;

    private float fadeProgress = 1;

    /**
     * Starts at 2 with no tick queued, so the bar is drawn and touchable at once and stays so
     * until hide() is called.
     */
    private int mState = 2;

    /**
     * -1 while no finger is on the bar; draw shows the preview bubble only while this is 0 or
     * more.
     */
    private int currentSection = -1;

    private int viewWidth;

    private int viewHeight;

    private RectF bounds;

    private boolean isTouching = false;

    private Context mContext;

    private ListView mListView = null;

    private SectionIndexer indexer = null;

    private String[] sections = null;

    /**
     * Drops any pending tick so only one is ever queued, then posts the next one time ms from now.
     */
    private void scheduleAnimation(long time) {
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + time);
    }

    private boolean contains(float x, float y) {

        // Determine if the point is in index bar region, which includes the
        // right margin of the bar
        return (x >= bounds.left) && (y >= bounds.top) && (y <= bounds.top + bounds.height());
    }

    public void hide() {
        if (mState == 2)
            setState(3);
    }

    /**
     * Only starts a fade-in from the hidden state. While fading out it resets opacity to full and
     * restarts the 3000 ms wait before fading. In states 1 and 2 it does nothing.
     */
    public void show() {
        if (mState == 0)
            setState(1);
        else if (mState == 3)
            setState(3);
    }

    /**
     * Out-of-range values are ignored. Entering 1 starts the fade-in immediately from 0. Entering
     * 3 restarts at full opacity and waits 3000 ms before the first fade step. Entering 0 or 2
     * cancels pending ticks.
     */
    private void setState(int state) {
        if (state < 0 || state > 3)
            return;
        mState = state;
        switch (mState) {
        case 0:
            mHandler.removeMessages(0);
            break;

        case 1:
            fadeProgress = 0;
            scheduleAnimation(0);
            break;

        case 2:
            mHandler.removeMessages(0);
            break;

        case 3:
            fadeProgress = 1;
            scheduleAnimation(3000);
            break;
        }
    }

    public IndexScroller(Context context, ListView lv) {
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        mListView = lv;
        mContext = context;
        setAdapter(mListView.getAdapter());
        barWidth = 25 * density;
        edgePadding = 5 * density;
        bubblePadding = 5 * density;
    }

    /**
     * Built without a Looper argument, so it runs on the looper of the thread that constructs the
     * scroller. Each tick moves fadeProgress 20% of the remaining way. From 0, the fade-in first
     * exceeds 0.9 on the 11th tick (1 - 0.8^11 ≈ 0.914), about 110 ms at 10 ms spacing. The
     * fade-out likewise drops below 0.1 after 11 ticks.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (mState) {
            case 1:
                fadeProgress += 0.20 * (1 - fadeProgress);
                if (fadeProgress > 0.9) {
                    fadeProgress = 1;
                    setState(2);
                }
                mListView.invalidate();
                // setState(2) clears the queue, but this tick is posted afterwards. So 10 ms later
                // case 2 hands over to state 3 and its 3000 ms wait.
                scheduleAnimation(10);
                break;

            case 2:
                setState(3);
                break;

            case 3:
                fadeProgress -= fadeProgress * 0.20;
                if (fadeProgress < 0.1) {
                    fadeProgress = 0;
                    setState(0);
                }
                mListView.invalidate();
                // After reaching state 0 one more tick is still posted; it matches no case, which
                // ends the cycle.
                scheduleAnimation(10);
                break;
            }
        }
    };

    /**
     * Returns 0 when there are two or fewer sections. Otherwise the band between the margins is
     * split into sections.length - 2 equal slices. For example, top 100, height 560, edgePadding
     * 10, sectionOffset 20 and 27 sections give slices of (560 - 20 - 40) / 25 = 20. Then y = 250
     * maps to (250 - 100 - 20) / 20 = 6.5, truncated to 6. Any y below 130 yields 0, and any y at
     * or past 630 yields 26.
     */
    private int getSectionForY(float y) {
        if (sections == null || sections.length <= 2) {
            return 0;
        }

        if (y < (bounds.top + edgePadding + sectionOffset)) {
            return 0;
        } else if (y >= (bounds.top + bounds.height() - edgePadding - sectionOffset)) {
            return sections.length - 1;
        } else {
            return (int) (((y - bounds.top - sectionOffset) / ((bounds.height() - 2 * edgePadding - 2 * sectionOffset) / (sections.length - 2))));
        }
    }

    /**
     * Does nothing while hidden or before onSizeChanged has set bounds. The strip background is
     * painted fully transparent.
     */
    public void draw(Canvas canvas) {
        if (mState == 0 || bounds == null)
            return;

        Paint indexbarPaint = new Paint();
        indexbarPaint.setColor(Color.TRANSPARENT);
        indexbarPaint.setAntiAlias(true);
        canvas.drawRect(bounds, indexbarPaint);

        if (sections == null || sections.length <= 0)
            return;
        // While a finger is on the bar, a centered square bubble shows the current label, except
        // for "-" entries. Its side is the large text's height plus bubblePadding on both sides.
        // For example, a 1080x1920 view with a 140 px bubble gives the rect from 470,890 to
        // 610,1030.
        if (currentSection >= 0) {
            if (!TextUtils.equals(sections[currentSection], "-")) {
                Paint previewPaint = new Paint();
                previewPaint.setColor(0xFF000000);
                previewPaint.setAlpha(96);
                previewPaint.setAntiAlias(true);
                previewPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

                Paint previewTextPaint = new Paint();
                previewTextPaint.setColor(0xFFFFFFFF);
                previewTextPaint.setAntiAlias(true);
                previewTextPaint.setTextSize(50 * scaledDensity);

                float previewTextWidth = previewTextPaint.measureText(sections[currentSection]);
                float previewSize = 2 * bubblePadding + previewTextPaint.descent() - previewTextPaint.ascent();
                RectF previewRect = new RectF((viewWidth - previewSize) / 2, (viewHeight - previewSize) / 2,
                        (viewWidth - previewSize) / 2 + previewSize, (viewHeight - previewSize) / 2 + previewSize);

                canvas.drawRoundRect(previewRect, 5 * density, 5 * density, previewPaint);
                canvas.drawText(sections[currentSection],
                        previewRect.left + (previewSize - previewTextWidth) / 2 - 1,
                        previewRect.top + bubblePadding - previewTextPaint.ascent() + 1, previewTextPaint);
            }
        }

        Paint indexPaint = new Paint();
        indexPaint.setColor(0xFF000000);
        indexPaint.setAntiAlias(true);
        indexPaint.setTextSize(12 * scaledDensity);

        // The usable height is always divided into 28 rows, whatever the section count.
        // sectionOffset then adds half a row for each entry short of 29, plus half the gap between
        // row height and text height. For example, 20 px rows, 14 px text and 27 sections give 3 +
        // 20 = 23 px.
        float sectionHeight = (bounds.height() - 2 * edgePadding) / 28;
        float textHeight = indexPaint.descent() - indexPaint.ascent();
        sectionOffset = (sectionHeight - textHeight) / 2 + (29 - sections.length) * sectionHeight / 2;

        // Each label is centered within barWidth and placed by its index, so "-" entries still
        // take a row but are not drawn. sectionTopY is set only when the first entry is drawn.
        for (int i = 0; i < sections.length; i++) {
            if (!TextUtils.equals(sections[i], "-")) {
                float paddingLeft = (barWidth - indexPaint.measureText(sections[i])) / 2;
                canvas.drawText(sections[i], paddingLeft + bounds.left,
                        bounds.top + edgePadding + i * sectionHeight + sectionOffset - indexPaint.ascent(), indexPaint);
                if (i == 0) {
                    sectionTopY = bounds.top + edgePadding + sectionOffset - indexPaint.ascent();
                }
            }
        }

    }

    /**
     * Replaces only the labels that are drawn and used for touch mapping; the indexer that
     * supplies positions stays the same.
     */
    public void setSections(String[] sections) {
        this.sections = sections;
    }

    /**
     * Places the strip barWidth wide, edgePadding in from the right edge and 50 dp in from the top
     * and bottom. draw skips all work until this has run.
     */
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        this.bounds = new RectF(w - edgePadding - barWidth, DensityUtils.dipToPx(mContext, 50), w - edgePadding,
                h - DensityUtils.dipToPx(mContext, 50));
    }

    /**
     * Returns false when there is no indexer, so the list handles the event itself. Returning true
     * marks the gesture as taken by the bar.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (indexer == null)
            return false;

        // If down event occurs inside index bar region, start indexing
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (mState != 0 && contains(ev.getX(), ev.getY())) {
                // It demonstrates that the motion event is started from index
                // bar
                if (sectionTopY != -1 && ev.getY() < sectionTopY) {
                    mListView.setSelection(0);
                    break;
                }
                isTouching = true;

                // Determine which section the point is in, and move the list to
                // start of that section
                currentSection = getSectionForY(ev.getY());
                // A computed section at or past the indexer's section count is stepped back by
                // one.
                if (indexer.getSections() != null) {
                    if (currentSection >= indexer.getSections().length) {
                        currentSection--;
                    }
                }
                mListView.setSelection(indexer.getPositionForSection(currentSection));
                return true;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (isTouching) {
                if (contains(ev.getX(), ev.getY())) {
                    // Determine which section the point is in, and move the
                    // list to start of that section
                    currentSection = getSectionForY(ev.getY());
                    // A position of -1 is skipped. Any other position is shifted by the list's
                    // header count.
                    int position = indexer.getPositionForSection(currentSection);
                    Log.d("IndexScroller", String.valueOf(position));
                    if (position > -1) {
                        mListView.setSelection(position + mListView.getHeaderViewsCount());
                    }
                }
                return true;
            }
            break;

        case MotionEvent.ACTION_UP:
            if (isTouching) {
                isTouching = false;
                // Clearing currentSection removes the preview bubble on the next draw.
                currentSection = -1;
                return true;
            }
            break;
        }
        return false;
    }

    /**
     * An adapter that does not implement SectionIndexer leaves the previous indexer and sections
     * in place. For one that does, getSections() must return a String[] for the cast to succeed.
     */
    public void setAdapter(Adapter adapter) {

        if (adapter instanceof SectionIndexer) {
            indexer = (SectionIndexer) adapter;
            sections = (String[]) indexer.getSections();
        }

    }

}
