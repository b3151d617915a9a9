/*
 * Full-screen popup that lists top-menu items in a RecyclerView laid out by FlowDragLayoutManager
 * and backed by TopMenuAdapter. Callers set the items and a click listener, both forwarded to the
 * adapter, and then show the popup under an anchor. Tapping the root area or outside the window
 * dismisses it. On Android 7.0 and later it is placed manually just below the anchor and sized to
 * the remaining screen height.
 */
package com.galvonex.ui.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.hqy.yzj.R;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.ShowTopMenuData;
import com.galvonex.ui.adapter.TopMenuAdapter;
import com.galvonex.ui.todonoticenew.category.flowlayout.FlowDragLayoutManager;
import com.galvonex.utils.ScreenUtils;

import java.util.List;

public class TopMenuPopupWindow extends PopupWindow {
    private Context mContext;
    private RecyclerView mRecyclerView;
    private TopMenuAdapter menuAdapter;

    public TopMenuPopupWindow(Context context) {
        super(context);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // Being focusable and outside-touchable lets both outside taps and the back key close the
        // popup.
        setFocusable(true);
        setTouchable(true);
        // 设置窗口点击外部取消
        setOutsideTouchable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.popup_bg_v9));
        setAnimationStyle(R.style.adminlocation_popupwindow_anim);
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.fellow_top_title_popup_window_layout, null);
        setContentView(view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        /*layoutManager 自定义  */
        FlowDragLayoutManager layoutManager = new FlowDragLayoutManager();
        mRecyclerView.setLayoutManager(layoutManager);
        menuAdapter = new TopMenuAdapter();
        mRecyclerView.setAdapter(menuAdapter);
        // A click that reaches the root view, rather than a menu item, dismisses the popup.
        view.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * The listener is stored on the adapter, which reports item clicks to it.
     */
    public void setOnItemClickListener(TopMenuPopupWindow.OnMenuItemClickListener selectListener) {
        if (null != menuAdapter) {
            menuAdapter.setMenuListener(selectListener);
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    /**
     * Replaces the adapter's items and redraws the whole list.
     */
    public void setMenuData(List<ShowTopMenuData.MenuItem> items) {
        if (null != menuAdapter) {
            menuAdapter.setMenuItems(items);
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // 7.0 及以上手动计算弹出位置和高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The height is set before showAtLocation so the window opens at that size. For
            // example, an anchor whose top is at 200px with height 56 gives anchorBottom 256; on a
            // 1920px screen the popup is 1664px tall, at x 0 and y 256.
            final int[] anchorPos = new int[2];
            anchor.getLocationOnScreen(anchorPos);
            final int anchorBottom = anchorPos[1] + anchor.getHeight();
            // 获取屏幕高度
            int screenHeight = ScreenUtils.getScreenHeight(mContext);
            // 设置PopupWindow高度
            setHeight(screenHeight - anchorBottom);
            showAtLocation(anchor, Gravity.NO_GRAVITY, 0, anchorBottom);
        } else {
            // Below 7.0 the base drop-down is used, with the MATCH_PARENT height set in the
            // constructor.
            super.showAsDropDown(anchor);
        }
    }

    public interface OnMenuItemClickListener {
        void onItemClick(ShowTopMenuData.MenuItem item);
    }
}
