/*
 * Shows apps as pages of a ViewPager, one page per inner list. Each page is an inflated list
 * layout whose RecyclerView gets a four-column grid and a new CommonAppAdapter holding that page's
 * apps. setPages copies the outer list into pageData, instantiateItem inflates and binds the page
 * at a given index, and destroyItem removes it. getItemPosition reports every page as gone, so
 * after notifyDataSetChanged the pager rebuilds all pages and no page keeps old data.
 */
package com.galvonex.ui.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.domain.CommonAppBean;
import com.galvonex.ui.adapter.appcenter.AppListHolder;

import java.util.ArrayList;
import java.util.List;

public class AppPagerAdapter extends PagerAdapter {

    private List<List<CommonAppBean>> pageData = new ArrayList<>();
    private Activity activity;

    public AppPagerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return pageData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

        @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = View.inflate(activity, R.layout.app_list_item_layout, null);
        AppListHolder holder = new AppListHolder(v);
        bindPage(position,holder);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * A null argument is ignored and the current pages stay. Otherwise the outer list is copied,
     * so later changes to the caller's outer list do not reach the pager. The caller still has to
     * notify the pager itself.
     */
    public void setPages(List<List<CommonAppBean>> pages) {
        if (null != pages) {
            this.pageData.clear();
            this.pageData.addAll(pages);
        }
    }

    private void bindPage(int page, AppListHolder holder) {
        List<CommonAppBean> apps = pageData.get(page);
        holder.recyclerView.setLayoutManager(new GridLayoutManager(this.activity, 4));
        CommonAppAdapter appAdapter = new CommonAppAdapter(activity);
        holder.recyclerView.setAdapter(appAdapter);
        appAdapter.setApps(apps);
        appAdapter.notifyDataSetChanged();
    }
}
