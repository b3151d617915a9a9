/*
 * A single shared popup window that drops down below an anchor view and lists the user's networks,
 * with a loading header and a settings button. show() must be called first: it inflates the
 * layout, builds the adapter over the popup's own networks list and wires the click handlers.
 * updateNetworks() later replaces that list's contents and refreshes the adapter. Item taps are
 * shifted past the header row and reported to the Listener, as are settings taps. On Android N and
 * later, the drop-down is placed with showAtLocation and given a height that fills the screen
 * below the anchor.
 */
package com.galvonex.contact.network;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.util.DensityUtils;
import com.galvonex.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络切换Popup
 */

public class NetworkPopup extends PopupWindow implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView settingsButton; // 设置 button
    /**
     * The one shared instance. show() configures it directly, so each call overwrites the context,
     * listener and views of the previous one.
     */
    private static NetworkPopup instance = null;
    private Context mContext;
    private Listener listener;
    /**
     * This list object is never replaced. updateNetworks copies into it, so the adapter built in
     * show() sees every update. Its contents stay from the last update, even across later show()
     * calls.
     */
    private List<CompanyNetwork> networks = new ArrayList<>(); // 网络列表
    private NetworkAdapter adapter;
    private ListView mListView;
    /**
     * Refers to the header built by the most recent show(). It stays null until show() has run.
     */
    private LinearLayout loadingView;

    private NetworkPopup() {
    }

    private RelativeLayout rootLayout;

    /**
     * The first call creates the instance and later calls return that same object.
     */
    public static NetworkPopup getInstance() {
        if (instance == null) {
            synchronized (NetworkPopup.class) {
                instance = new NetworkPopup();
            }
        }
        return instance;
    }

    /**
     * 添加Loading视图,作为头部添加到ListView中，当网络列表数据为空时显示
     */
    private void addLoadingView() {
        // Depends on mContext and mListView, so it is only valid after show() has assigned them.
        // The header counts as a ListView position, which is why onItemClick subtracts the header
        // count.
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(
                R.layout.popwindow_mynetwork_loading, null);
        loadingView = (LinearLayout) headerView.findViewById(R.id.loading_root);
        if (networks != null && !networks.isEmpty()) {
            loadingView.setVisibility(View.GONE);// 1.如果当前网络列表不为空，应该隐藏加载提示视图
        } else {
            loadingView.setVisibility(View.VISIBLE);// 2.如果当前网络列表为空，应该先显示加载提示视图
        }
        mListView.addHeaderView(headerView);
    }

    /**
     * 超过6行时，列表高度固定为6行（每行60dp）
     *
     * @param showRows 显示行数
     */
    private void adjustListHeight(int showRows) {
        // Lists of up to six rows keep their layout height. For 8 rows the height becomes 6 ×
        // 60dp, which is 1080 px on a screen where 60dp is 180 px.
        if (showRows > 6) {
            android.view.ViewGroup.LayoutParams lp = mListView
                    .getLayoutParams();
            lp.height = DensityUtils.dipToPx(mContext, 60.0F) * 6;
            mListView.setLayoutParams(lp);
        }
    }

    /**
     * 展示网络切换Popup ,下拉样式
     *
     * @param context           context
     * @param viewAsDropDownAnchor 依附控件
     * @param listener 事件监听
     */
    public void show(Context context, View viewAsDropDownAnchor,
                     Listener listener) {
        // The context must be set first, because the inflater, adapter and header below all use
        // it.
        this.mContext = context;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.popwindow_mynetwork, null);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_popup_root);
        mListView = (ListView) view.findViewById(R.id.mListView);
        settingsButton = (TextView) view.findViewById(R.id.btn_set_network);
        adapter = new NetworkAdapter(mContext, networks);

        // The header is added before setAdapter, an order that older Android versions require for
        // header views.
        addLoadingView();
        mListView.setAdapter(adapter);
        // Sizes the list for whatever networks the popup already holds from an earlier update. The
        // list may be empty on first use.
        adjustListHeight(networks.size());

        instance.setContentView(view);
        // Full width and height. On Android N and later, showAsDropDown below resets the height to
        // the space under the anchor.
        instance.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        instance.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        instance.setTouchable(true);
        instance.setFocusable(true);
        instance.setOutsideTouchable(true);
        instance.setContentView(view);

        instance.setBackgroundDrawable(context.getResources().getDrawable(R.color.popup_bg_v9));

        setAnimationStyle(R.style.adminlocation_popupwindow_anim);
        // Goes through the override below rather than straight to PopupWindow.
        instance.showAsDropDown(viewAsDropDownAnchor);

        mListView.setOnItemClickListener(this);
        settingsButton.setOnClickListener(this);
        // Once shown, the inflated view has a parent container. Taps on that container that no
        // child consumes dismiss the popup.
        if (view.getParent() instanceof View) {
            ((View) view.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 刷新网络列表
     */
    public void updateNetworks(List<CompanyNetwork> networks) {
        // A null list is ignored, leaving the current rows and loading header unchanged. Otherwise
        // the loading header is hidden even if the new list is empty.
        if (networks != null) {
            if (loadingView != null) {// 如果有提示加载视图，隐藏起来，因为数据已经返回
                loadingView.setVisibility(View.GONE);
            }
            adjustListHeight(networks.size());
            // The list is cleared and refilled rather than reassigned, so the adapter's reference
            // keeps pointing at the data it shows.
            this.networks.clear();
            this.networks.addAll(networks);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_popup_root:// 点击根视图，隐藏Popup
                if (instance != null && instance.isShowing()) {
                    instance.dismiss();
                }
                break;
            // Settings taps are only forwarded. Any dismissing is left to the listener.
            case R.id.btn_set_network:// 网络设置按钮点击
                if (listener != null) {
                    listener.onSettingsClick();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Ignores taps while there is no data (only the header can be tapped then) or no one to
        // notify.
        if (networks == null | networks.isEmpty()) {
            return;
        }
        if (listener == null) {
            return;
        }
        // 点击的是头部加载视图时不应该触发
        int headerCount = mListView.getHeaderViewsCount();
        position = position - headerCount;
        if(position < 0){
            return;
        }
        CompanyNetwork network = networks.get(position);// 选中的网络
        if (network == null) {
            return;
        }
        listener.onNetworkSelected(network);
    }

    @Override
    public void showAsDropDown(View viewAsDropDownAnchor) {
        // Computes the anchor's bottom edge on screen and shows the popup there, with a height
        // that fills the rest of the screen. For example, an anchor at y=200 that is 150 px tall
        // gives topY 350, and on a 2000 px screen the popup is 1650 px tall.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            viewAsDropDownAnchor.getLocationOnScreen(location);
            int topY = location[1] + viewAsDropDownAnchor.getHeight();
            setHeight(ScreenUtils.getScreenHeight(mContext) - topY);
            showAtLocation(viewAsDropDownAnchor, Gravity.NO_GRAVITY, 0, topY);
        } else {
            // Before Android N, the default drop-down placement is used with the height set in
            // show().
            super.showAsDropDown(viewAsDropDownAnchor);
        }
    }

    /**
     * Callbacks from the popup. onNetworkSelected receives the element from the popup's own list
     * at the tapped row.
     */
    public interface Listener {

        /**
         * 用户选中网络事件
         *
         * @param network 用户选中的网络
         */
        void onNetworkSelected(CompanyNetwork network);

        /**
         * 设置按钮点击事件
         */
        void onSettingsClick();
    }

}
