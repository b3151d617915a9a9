/*
 * Supplies the loading footer at the bottom of the person detail list. It inflates the footer
 * layout and caches its text view; binding only casts the item to FooterItem and changes nothing
 * on screen.
 */
package com.galvonex.contact.xtuserinfo.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.contact.xtuserinfo.model.FooterItem;

/**
 * 人员详情 底部加载视图适配器
 */
public class FooterAdapter extends me.drakeet.multitype.ItemViewBinder<Object, RecyclerView.ViewHolder> {
    private Context context;

    public FooterAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // Assumes this binder is registered only for FooterItem rows; any other item throws
        // ClassCastException.
        FooterViewHolder viewHolder = (FooterViewHolder) holder;
        FooterItem footerItem = (FooterItem) item;
        bindFooter(viewHolder, footerItem);
    }

    /**
     * An empty hook, so the footer shows the layout's own content. A subclass can override it to
     * fill footerValueView.
     */
    protected void bindFooter(@NonNull FooterViewHolder viewHolder, @NonNull final FooterItem footerItem) {
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createFooterViewHolder(inflater, parent);
    }

    @NonNull
    protected FooterViewHolder createFooterViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.xtuserinfo_loading_footer, parent, false);
        return new FooterViewHolder(itemView);
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter instance.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerValueView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerValueView = (TextView) itemView.findViewById(R.id.footer_value);
        }
    }
}
