package com.galvonex.ui.view.draglistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * The copy of a dragged item that follows the finger above the board's columns. It is hidden
 * while nothing is dragged. Positions are touch positions inside the current column; the offset
 * is the column's position inside the board.
 */
public class DragFloatView {

    private View dragView;
    private float offsetX, offsetY;
    private float posX, posY;
    private float posTouchDx, posTouchDy;
    private boolean snapToTouch = true;
    private boolean dragging;

    public DragFloatView(Context context) {
        dragView = new View(context);
        hide();
    }

    public DragFloatView(Context context, int layoutId) {
        dragView = View.inflate(context, layoutId, null);
        hide();
    }

    public View getDragItemView() {
        return dragView;
    }

    /**
     * Shows what the clicked item looks like; a subclass may bind the item's own views instead.
     */
    public void onBindDragView(View clickedView, View dragView) {
        if (clickedView.getWidth() <= 0 || clickedView.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(clickedView.getWidth(), clickedView.getHeight(), Bitmap.Config.ARGB_8888);
        clickedView.draw(new Canvas(bitmap));
        dragView.setBackgroundDrawable(new BitmapDrawable(clickedView.getResources(), bitmap));
    }

    public void onMeasureDragView(View clickedView, View dragView) {
        dragView.setLayoutParams(new ViewGroup.LayoutParams(clickedView.getMeasuredWidth(), clickedView.getMeasuredHeight()));
        int widthSpec = View.MeasureSpec.makeMeasureSpec(clickedView.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(clickedView.getMeasuredHeight(), View.MeasureSpec.EXACTLY);
        dragView.measure(widthSpec, heightSpec);
        dragView.layout(0, 0, dragView.getMeasuredWidth(), dragView.getMeasuredHeight());
    }

    public boolean isSnapToTouch() {
        return snapToTouch;
    }

    public void setSnapToTouch(boolean snapToTouch) {
        this.snapToTouch = snapToTouch;
    }

    boolean isDragging() {
        return dragging;
    }

    void startDrag(View startFromView, float touchX, float touchY) {
        dragging = true;
        dragView.setVisibility(View.VISIBLE);
        onBindDragView(startFromView, dragView);
        onMeasureDragView(startFromView, dragView);
        if (snapToTouch) {
            // The item's centre jumps under the finger.
            posTouchDx = 0;
            posTouchDy = 0;
        } else {
            // The item keeps its distance to the finger.
            posTouchDx = startFromView.getX() + startFromView.getMeasuredWidth() / 2f - touchX;
            posTouchDy = startFromView.getY() + startFromView.getMeasuredHeight() / 2f - touchY;
        }
        setPosition(touchX, touchY);
    }

    void endDrag() {
        hide();
    }

    void hide() {
        dragging = false;
        dragView.setVisibility(View.GONE);
    }

    public void setPosition(float touchX, float touchY) {
        posX = touchX + posTouchDx;
        posY = touchY + posTouchDy;
        updatePosition();
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        updatePosition();
    }

    private void updatePosition() {
        dragView.setX(posX + offsetX - dragView.getMeasuredWidth() / 2f);
        dragView.setY(posY + offsetY - dragView.getMeasuredHeight() / 2f);
        dragView.invalidate();
    }
}
