/*
 * Shared state for presenters that report to a ChooseResultView. The setters replace the view, the
 * chosen positions, the pending items, the current position and the selection limit, and
 * subclasses read these when deciding the next step.
 */
package com.welrirex.imagechoose.presenter;

import com.welrirex.imagechoose.mvp.Presenter;
import com.welrirex.imagechoose.view.callback.ChooseResultView;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePresenter implements Presenter {

    protected ChooseResultView view;
    /**
     * Stays -1 until setCurrentPosition is called.
     */
    protected int currentPosition = -1;
    protected List<Integer> selectedPositions = new ArrayList<>();
    protected List<Object> pendingItems = new ArrayList<>();
    protected int maxCount = 9;

    public void setView(ChooseResultView view) {
        this.view = view;
    }

    public void setSelectedPositions(List<Integer> selectedPositions) {
        // Keeps the caller's list object itself, so later changes made through the caller's
        // reference are seen here.
        this.selectedPositions = selectedPositions;
    }

    public void setPendingItems(List<Object> pendingItems) {
        this.pendingItems = pendingItems;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
