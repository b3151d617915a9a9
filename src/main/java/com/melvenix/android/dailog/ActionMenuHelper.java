/*
 * Shows a list dialog of share items whose labels come from string resources, and forwards a
 * tapped row to that item's own click listener along with the anchor view. While a dialog may be
 * open, the helper is registered on the Otto bus, so any PopUpWindowStateEvent closes it through
 * dismissDialog. dismissDialog calls reset, which unregisters from the bus and clears the static
 * touch coordinates that onTouch records.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

import com.melvenix.android.dailog.ShareDialog.ShareItem;
import com.melvenix.android.event.PopUpWindowStateEvent;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.SystemUtils.DisplayUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Description: 以列表对话框显示操作菜单
 */
public class ActionMenuHelper {

    public static final int defaultWidth = DisplayUtils.dpToPx(59);
    public static final int defaultHeight = DisplayUtils.dpToPx(70);
    public static final int shadowWidth = DisplayUtils.dpToPx(3);
    private static final int ARROW_WIDTH = DisplayUtils.dpToPx(20);
    private static final int arrowHeight = DisplayUtils.dpToPx(10);
    /**
     * Raw screen coordinates of the last ACTION_DOWN seen by onTouch; being static, they are
     * shared by all instances and cleared by reset.
     */
    private static float lastRawX;
    private static float lastRawY;
    private int mMaxItems;
    private int mScreenWidth;
    private int mScreenHeight;

    private Context mContext;

    private AlertDialog mDialog;

    /**
     * True while this instance is not registered on the bus; it keeps registration and
     * unregistration from happening twice.
     */
    private boolean mRegistered = true;

    public ActionMenuHelper(Context context) {
        mMaxItems = 5;
        mContext = context;
        mScreenWidth = DisplayUtils.getScreenSize()[0];
        mScreenHeight = DisplayUtils.getScreenSize()[1];
    }

    /**
     * Returns false so the touch is not consumed and normal click handling still runs; only
     * ACTION_DOWN updates the stored position.
     */
    public static boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastRawX = event.getRawX();
            lastRawY = event.getRawY();
        }
        return false;
    }

    public void showItemsDialog(final View anchor, final List<ShareItem> items) {
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }

        // Registration happens before the finishing and empty-list checks, so a call that returns
        // early still stays registered until reset.
        if (mRegistered) {
            BusProvider.getBus().register(this);
            mRegistered = false;
        }

        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }

        if (items == null || items.isEmpty()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        String[] mShareItems = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            String item = mContext.getString(items.get(i).labelRes);
            mShareItems[i] = item;
        }

        // which is the row index, and it matches the index in items because the label array was
        // built in the same order.
        mDialog = builder.setItems(mShareItems, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                items.get(which).clickListener.onClick(anchor);

            }
        }).create();
        mDialog.show();

    }

    @Subscribe
    public void onPopUpWindowStated(PopUpWindowStateEvent p){
        dismissDialog();
    }

    public void reset() {
        lastRawX = 0;
        lastRawY = 0;
        mMaxItems = 5;
        if (!mRegistered) {
            BusProvider.getBus().unregister(this);
            mRegistered = true;
        }
    }

    public void dismissDialog() {
        reset();
        if (mContext != null && mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }


    }

    /**
     * Affects only the current dialog, so a call before any show does nothing. Each
     * showItemsDialog creates a new dialog, so set the listener after showing.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        if (mDialog != null) {
            mDialog.setOnDismissListener(dismissListener);
        }
    }


}
