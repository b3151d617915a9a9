/*
 * Binds brand entries into a category list, each row showing a logo with a default drawable, the
 * brand name, and a note line only when the note is non-empty. getView turns away recycled views
 * of any other layout, so bindView only sees rows whose tag it can cast to its own holder.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.ListUtils;
import com.dornemex.eas.eclite.common.adapter.BaseListAdapter;
import com.dornemex.eas.eclite.model.BrandInfo;

/**
 * 显示应用分类列表
 */
public class AppCategoryAdapter2 extends BaseListAdapter<BrandInfo> {

    public AppCategoryAdapter2(Activity context) {
        super(context, R.layout.fag_app_category_list_item);
    }

    private class CategoryViewHolder {
        public ImageView logoView;
        public TextView nameView;
        public TextView detailView;

        public CategoryViewHolder(View view) {
            logoView = (ImageView) view.findViewById(R.id.app_category_list_item_logo);
            nameView = (TextView) view.findViewById(R.id.app_category_list_item_tv_name);
            detailView = (TextView) view.findViewById(R.id.app_category_list_item_tv_detail);
        }
    }

    /**
     * 绑定视图和数据对象
     * @param itemData 列表项数据对象
     * @param view item对应的视图
     * @param position 列表项的索引
     */
    @Override
    protected void bindView(BrandInfo itemData, View view, int position) {
        // The holder is stored in the tag on the first bind, so later binds of the same row skip
        // the three view lookups.
        CategoryViewHolder holder = (CategoryViewHolder) view.getTag();
        if (holder == null) {
            holder = new CategoryViewHolder(view);
            view.setTag(holder);
        }
        ImageLoader.loadDefaultTransformedImage(context, itemData.logoPath,
                holder.logoView, R.drawable.app_img_app_normal);
        holder.nameView.setText(itemData.brandName);
        // Both branches set visibility because a recycled row may come from the other case; GONE
        // lets rows without a note collapse.
        if (ListUtils.isEmpty(itemData.note)) {
            holder.detailView.setVisibility(View.GONE);
        } else {
            holder.detailView.setVisibility(View.VISIBLE);
            holder.detailView.setText(itemData.note);
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView不是列表项视图时置null，不复用该视图
        if (convertView == null || convertView.getId() == R.id.app_category_list_item) {
            return super.getView(position, convertView, parent);
        } else {
            // Passing null keeps a view of another layout away from bindView, where its tag would
            // not cast to CategoryViewHolder.
            return super.getView(position, null, parent);
        }
    }
}
