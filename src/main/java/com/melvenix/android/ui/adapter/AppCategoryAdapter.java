/*
 * Binds a list of AppCase entries to list rows, one row per entry. getView inflates the row layout
 * only when no recycled view is offered, and keeps that row's three child views in a
 * CategoryViewHolder stored as the view's tag, so later binds skip the view lookups. Each bind
 * loads the icon, with a fallback drawable, and builds the name from the title and, when present,
 * the industry. The description line is hidden when the description is empty.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.AppCase;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.ListUtils;

import java.util.List;

/**
 * 应用分类适配器
 */
@Deprecated
public class AppCategoryAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * The list passed to the constructor, kept by reference; getCount, getItem and getView all
     * read it directly, so it must not be null.
     */
    private List<AppCase> categories;

    public AppCategoryAdapter(Context context, List<AppCase> categories) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The row position itself serves as the item id.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder comes either from a fresh inflate or from the tag set on an earlier inflate,
        // so each recycled view carries exactly one holder.
        CategoryViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fag_app_category_list_item, null);
            holder = new CategoryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }
        AppCase entity = categories.get(position);

        // While the icon loads, or if it fails, the row shows app_img_app_normal.
        ImageLoader.loadDefaultTransformedImage(mContext, entity.icon, holder.logoView, R.drawable.app_img_app_normal);

        // With an empty industry the title is shown alone; otherwise title and industry are passed
        // to the app_case_title format string, for example title "CRM" and industry "Retail" both
        // end up in one line.
        String name = TextUtils.isEmpty(entity.industry) ?
                entity.title : mContext.getString(R.string.app_case_title, entity.title, entity.industry);
        holder.nameView.setText(name);
        // Visibility is set in both branches because a recycled row may still be GONE from an
        // earlier entry that had no description.
        if (ListUtils.isEmpty(entity.desc)) {
            holder.detailView.setVisibility(View.GONE);
        } else {
            holder.detailView.setVisibility(View.VISIBLE);
            holder.detailView.setText(entity.desc);
        }
        return convertView;
    }

    /**
     * Caches the logo, name and detail views of one inflated row.
     */
    private class CategoryViewHolder {
        public ImageView logoView;
        public TextView nameView;
        public TextView detailView;

        public CategoryViewHolder(View convertView) {
            logoView = (ImageView) convertView
                    .findViewById(R.id.app_category_list_item_logo);
            nameView = (TextView) convertView
                    .findViewById(R.id.app_category_list_item_tv_name);
            detailView = (TextView) convertView
                    .findViewById(R.id.app_category_list_item_tv_detail);
        }
    }
}
