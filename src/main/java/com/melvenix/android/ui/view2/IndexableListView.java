/*
 * Extends ListView with an optional IndexScroller, created by setFastScrollEnabled(true) and
 * dropped by setFastScrollEnabled(false). While it exists, the list passes its touches, size
 * changes and adapter on to it, and draws it after the list's own content. A fling detected on
 * touches the scroller does not consume calls its show method.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class IndexableListView extends ListView {
	private boolean fastScrollEnabled = false;
	private IndexScroller scroller = null;
	private GestureDetector mGestureDetector = null;
	private boolean notResizeScroller = false;

	public IndexableListView(Context context) {
		super(context);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Touches the scroller reports as consumed never reach the list or its children; all
		// others go through normal dispatch.
		return (scroller != null && scroller.onTouchEvent(event)) ? true : super.dispatchTouchEvent(event);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (scroller != null) {
			scroller.draw(canvas);
		}
	}

	@Override
	public boolean isFastScrollEnabled() {
		return fastScrollEnabled;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (scroller != null && !notResizeScroller) {
			scroller.onSizeChanged(w, h, oldw, oldh);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scroller != null && scroller.onTouchEvent(event)) {
			return true;
		}

		// Built lazily on the first touch the scroller leaves unconsumed, then reused; it only
		// watches for flings and does not consume the event, which still reaches ListView's own
		// handling.
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					if (scroller != null) {
						scroller.show();
					}
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			});
		}
		mGestureDetector.onTouchEvent(event);

		return super.onTouchEvent(event);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (scroller != null) {
			scroller.setAdapter(adapter);
		}
	}

	@Override
	public void setFastScrollEnabled(boolean fastScrollEnabled) {
		this.fastScrollEnabled = fastScrollEnabled;
		if (this.fastScrollEnabled) {
			if (scroller == null) {
				scroller = new IndexScroller(getContext(), this);
			}
		} else {
			if (scroller != null) {
				scroller.hide();
				scroller = null;
			}
		}
	}

	/**
	 * When true, onSizeChanged no longer forwards new sizes, so the scroller keeps its earlier
	 * size.
	 */
	public void setNotReSizeScroller(boolean notResizeScroller) {
		this.notResizeScroller = notResizeScroller;
	}

	public void setmScroller(IndexScroller mScroller) {
		this.scroller = mScroller;
	}

	public IndexScroller getmScroller() {
		return scroller;
	}
}
