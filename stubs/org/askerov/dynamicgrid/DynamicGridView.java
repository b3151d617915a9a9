// Stand-in for DynamicGrid (org.askerov.dynamicgrid; no artifact is served): a small working
// replacement written from the app's calls. In edit mode a touched item can be dragged: crossing
// another item moves it there (told to the OnDragListener) and lifting the finger drops it.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnEditModeChangeListener {
        void onEditModeChanged(boolean inEditMode);
    }

    private OnDragListener dragListener;
    private OnDropListener dropListener;
    private OnEditModeChangeListener editModeListener;
    private boolean editMode;
    private boolean wobble = true;
    private int dragPosition = INVALID_POSITION;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        dropListener = listener;
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener listener) {
        editModeListener = listener;
    }

    public void setWobbleInEditMode(boolean wobble) {
        this.wobble = wobble;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void startEditMode() {
        if (!editMode) {
            editMode = true;
            if (editModeListener != null) {
                editModeListener.onEditModeChanged(true);
            }
        }
    }

    public void stopEditMode() {
        dragPosition = INVALID_POSITION;
        if (editMode) {
            editMode = false;
            if (editModeListener != null) {
                editModeListener.onEditModeChanged(false);
            }
        }
    }

    public void onDestroy() {
        dragPosition = INVALID_POSITION;
        dragListener = null;
        dropListener = null;
        editModeListener = null;
    }

    private BaseDynamicGridAdapter dynamicAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof BaseDynamicGridAdapter ? (BaseDynamicGridAdapter) adapter : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editMode || dynamicAdapter() == null) {
            return super.onTouchEvent(event);
        }
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragPosition = position;
                if (position != INVALID_POSITION && dragListener != null) {
                    dragListener.onDragStarted(position);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragPosition != INVALID_POSITION && position != INVALID_POSITION && position != dragPosition
                        && dynamicAdapter().canReorder(position)) {
                    int from = dragPosition;
                    dynamicAdapter().reorderItems(from, position);
                    dragPosition = position;
                    if (dragListener != null) {
                        dragListener.onDragPositionsChanged(from, position);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragPosition != INVALID_POSITION) {
                    dragPosition = INVALID_POSITION;
                    if (dropListener != null) {
                        dropListener.onActionDrop();
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
