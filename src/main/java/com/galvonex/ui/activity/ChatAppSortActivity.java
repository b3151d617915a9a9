/*
 * Shows a group's apps as a scrolling board of draggable columns, with at most eight apps per
 * column, and lets the user reorder them. onCreate builds the title bar and the board before it
 * creates ChatAppSortPresenter and calls its setIntent and start. The GroupChatContract.Presenter
 * methods act as callbacks: onMembersSelected rebuilds the board from an app list, removeMember
 * shows a wait dialog and onSaveClicked dismisses it. The right title button switches edit mode on
 * and off. Leaving edit mode with a changed order sends the sorted IDs and apps to
 * presenter.showGroupMembers, while backing out offers to discard the changes by rebuilding the
 * board.
 */
package com.galvonex.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.domain.GroupAppInfo;
import com.galvonex.ui.contract.GroupChatContract;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.IndexListItemView;
import com.galvonex.ui.presenter.ChatAppSortPresenter;
import com.galvonex.ui.view.draglistview.BoardView;
import com.galvonex.ui.view.draglistview.CustomDragItem;
import com.galvonex.ui.view.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChatAppSortActivity extends SwipeBackActivity implements GroupChatContract.Presenter {
    public static String EXTRA_GROUP_ID = "sort_groupid";
    public static String EXTRA_GROUP_TYPE = "sort_group_type";
    public static String EXTRA_GROUP_RANGE = "sort_group_range";

    /**
     * Replaced through setPresenter or onResult, so later calls go to whichever instance was set
     * last.
     */
    private GroupChatContract.View2 presenter;
    private BoardView boardView;
    /**
     * Number of columns added since the last rebuild; addColumn uses it for the number shown in
     * each column header.
     */
    private int columnCount;
    /**
     * Top of the visible window frame in pixels, measured in onMembersSelected; 0 means it has not
     * been measured yet.
     */
    private int windowTop = 0;
    /**
     * Wait dialog shown by removeMember and dismissed by onSaveClicked; it is null when no dialog
     * is open, which stops removeMember from opening a second one.
     */
    private LoadingDialog loadingDialog = null;

    private void initPresenter() {
        presenter = new ChatAppSortPresenter(this);
        presenter.setIntent(getIntent());
        presenter.start();
    }

    private void submitSortChanges() {
        // The deleted app IDs are checked first; if isNameValid rejects them, the board stays in
        // edit mode and nothing is sent.
        if (presenter.isNameValid(boardView.getDelGroupAppFIDs())) {
            // An unchanged order needs no request, so the board simply returns to view mode.
            if (boardView.hasOrderChanged()) {
                presenter.showGroupMembers(boardView.getSortGroupAppFIDs(), boardView.getSortApps());
            } else {
                onSearchClicked();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void addColumn(List<Pair<Long, GroupAppInfo>> mItemArray) {
        // Each column gets its own adapter over the list it is given, with items inflated from
        // drag_sort_item.
        final DragItemAdapter listAdapter = new DragItemAdapter(mItemArray, R.layout.drag_sort_item, R.id.item, true);
        @SuppressLint("InflateParams") View headerView = View.inflate(this, R.layout.column_header, null);
        IndexListItemView indexListItemView = ((CommonListItem) headerView.findViewById(R.id.common_list_item)).getSmallTitleHolder();
        indexListItemView.setIndexBackgroundColor(getResources().getColor(R.color.dividing_line));
        // Header numbers start at 1: the third column added after a rebuild has columnCount 2 and
        // shows 3.
        indexListItemView.setTitle(String.format(getString(R.string.ext_255), columnCount + 1));
        boardView.addColumn(listAdapter, headerView, false);
        // Incremented after the header is built, so the next column gets the next number.
        columnCount++;
    }

    private void initView() {
        boardView = (BoardView) findViewById(R.id.board_view);
        boardView.setSnapToColumnsWhenScrolling(true); //捕捉水平移动、会滚动到最近列;
        boardView.setSnapToColumnWhenDragging(true);   //拖拽时捕捉垂直移动、会自动移动子Items；
        boardView.setSnapDragItemToTouch(true);
        boardView.setCustomDragItem(new CustomDragItem(this, R.layout.drag_sort_item));
        // Only the start of a drag is handled: it switches the board into edit mode and sets the
        // right button to done, the same as tapping edit.
        boardView.setBoardListener(new BoardView.BoardListener() {
            @Override
            public void onItemMoved(int columnIndex, int columnItemIndex, int targetColumnIndex, int targetColumnItemIndex) {
            }

            @Override
            public void onColumnChanged(int fromColumn, int toColumn) {
            }

            @Override
            public void onDragStarted(int columnIndex, int itemIndex) {
                titleBar.setRightBtnText(CursorUtils.getStringById(R.string.done));
                boardView.setEditMode(true);
            }
        });
    }

    @Override
    public void onResult(GroupChatContract.View2 presenter) {
        setPresenter(presenter);
    }

    public void setPresenter(GroupChatContract.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loadFirstPage() {
        boardView.saveOriApps();
    }

    @Override
    public void refresh() {
        // Sends the current order only when the board reports a change; otherwise refresh does
        // nothing.
        if (boardView.hasOrderChanged()) {
            presenter.showGroupMembers(boardView.getSortGroupAppFIDs(), boardView.getSortApps());
        }
    }


    public void confirmExit() {
        // There are three outcomes: in edit mode with changes, a confirmation dialog; in edit mode
        // without changes, edit mode just ends; outside edit mode, the screen closes.
        if (boardView.isEditMode()) {
            if (boardView.hasOrderChanged()) {
                com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(this, null, getString(R.string.ext_249), getString(R.string.ext_250), null, getString(R.string.ext_251), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        // Confirming discards the edits: edit mode ends and the board is rebuilt
                        // from boardView.getOriApps() through onMembersSelected.
                        onSearchClicked();
                        onMembersSelected(boardView.getOriApps());
                    }
                }).show();
            } else {
                onSearchClicked();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onSearchClicked() {
        // Leaves edit mode without sending anything, and the right button reverts to edit.
        titleBar.setRightBtnText(CursorUtils.getStringById(R.string.edit));
        boardView.setEditMode(false);
    }

    @Override
    public void onSaveClicked() {
        // The null check lets this run when no dialog is open, and clearing the field lets
        // removeMember open a new dialog later.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(CursorUtils.getStringById(R.string.ext_252));
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnText(CursorUtils.getStringById(R.string.edit));
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button acts as done in edit mode and as edit otherwise.
                if (boardView.isEditMode()) {
                    submitSortChanges();
                } else {
                    titleBar.setRightBtnText(CursorUtils.getStringById(R.string.done));
                    boardView.setEditMode(true);
                }
            }
        });

        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through confirmExit, so unsaved changes are handled the same
                // way as with the back key.
                confirmExit();
            }
        });
    }

    @Override
    public void finish() {
        // Every call to finish passes through here, so the caller always gets RESULT_OK, whether
        // or not anything was saved.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    public void onMembersSelected(List<GroupAppInfo> users) {
        // The board is rebuilt from scratch, so the columns and their numbering start over on
        // every call.
        boardView.removeAllColumns();
        columnCount = 0;
        List<Pair<Long, GroupAppInfo>> mItemArray = new ArrayList<>();
        int index = 0;
        if (users != null && users.size() > 0) {
            // Apps are grouped eight per column. With 19 apps, i 0 to 7 fill column 1 and 8 to 15
            // fill column 2, while 16 to 18 remain for the final column after the loop. The Pair
            // key is the position in the whole list, so keys stay unique across columns.
            for (int i = 0; i < users.size(); i++) {
                mItemArray.add(new Pair<>((long) i, users.get(i)));
                index++;
                if (index % 8 == 0) {
                    // A copy goes to addColumn because mItemArray is cleared and refilled right
                    // after.
                    List<Pair<Long, GroupAppInfo>> wantedArr = new ArrayList<>();
                    if (mItemArray != null) {
                        wantedArr.addAll(mItemArray);
                    }
                    addColumn(wantedArr);
                    mItemArray.clear();
                    index = 0;
                }
            }
            // Adds the remainder. When the count is a multiple of eight the remainder is empty and
            // no extra column is made; a null or empty list leaves the board with no columns.
            if (mItemArray.size() > 0) {
                addColumn(mItemArray);
            }
        }
        // The frame top is measured once and cached; a measured value of 0 is measured again on
        // the next call.
        if (windowTop == 0) {
            Rect outRect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            this.windowTop = outRect.top;
        }
        boardView.adjustContainerHeight(titleBar, windowTop);
        boardView.setDelListener();
        boardView.setOriApps(users);
    }

    @Override
    public void onKeywordChanged(String keyword) {
        // The keyword callback only shows the text as a short toast.
        ToastUtils.showShortToast(this, keyword);
    }

    @Override
    public void onBackPressed() {
        // The back key follows the same path as the left title button, so it may leave edit mode
        // or show a prompt instead of closing.
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat_app_sort);
        initTitleBar(this);
        // The board is created before initPresenter, so boardView is already set if start calls
        // back into onMembersSelected or loadFirstPage right away.
        initView();
        initPresenter();
    }

    @Override
    public void removeMember(String message) {
        // Ignored while a dialog is already showing, so there is at most one wait dialog and the
        // message of later calls is dropped.
        if (loadingDialog == null) {
            loadingDialog = com.dornemex.eas.eclite.support.dialog.DialogUtils.createWaitDialog(this, message);
            loadingDialog.show();
        }
    }

}
