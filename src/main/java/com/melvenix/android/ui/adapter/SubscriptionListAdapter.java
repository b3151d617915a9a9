/*
 * Shows a flat list of SectionItem in a RecyclerView as either title rows or icon-and-name rows.
 * getItemViewType maps compact items to the title layout and the rest to the item layout, and
 * onCreateViewHolder and onBindViewHolder switch on the same two codes. An item row shows either a
 * portal person, whose icon click goes to onItemClick, or the entry whose title equals the ext_170
 * string, whose icon click goes to onMoreClick.
 */
package com.melvenix.android.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.sections.SectionItem;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.Person;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty so getItemCount works before setItems; setItems stores the caller's list itself
     * and does not notify, so the caller must refresh the adapter afterwards.
     */
    protected List<SectionItem> items=new ArrayList<>();
    protected SubscriptionActionListener listener;
    /**
     * Codes that only need to differ from each other; getItemViewType and onCreateViewHolder must
     * use the same pair.
     */
    private final int viewTypeTitle=101;
    private final int viewTypeItem=102;

    public void setListener(SubscriptionActionListener listener) {
        this.listener = listener;
    }

    public void setItems(List<SectionItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isCompact()?viewTypeTitle:viewTypeItem;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionItem item=items.get(position);
        if(holder instanceof TitleViewHolder){
            ((TitleViewHolder)holder).titleView.setText(item.getTitleName());
        }
        if(holder instanceof ItemViewHolder){
            // A portal takes precedence; otherwise only the item whose title matches the ext_170
            // string is filled. Any other item keeps whatever text, image and click listener the
            // recycled holder already had.
            if(item.getPortal()!=null){
                ImageLoader.loadImageWithSmallPlaceholder(MelvenixApplication.getContext(),item.getPortal().getPhotoUrl(),((ItemViewHolder) holder).iconView,R.drawable.app_img_app_normal);
                ((ItemViewHolder) holder).titleView.setText(item.getPortal().name);
                ((ItemViewHolder) holder).titleView.setTextColor(MelvenixApplication.getContext().getResources().getColor(R.color.fc1));
                ((ItemViewHolder) holder).iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so one set after binding still
                        // receives the click.
                        if(listener!=null){
                            listener.onItemClick(item.getPortal());
                        }
                    }
                });
            }
            else if (item.getTitleName()!=null&&item.getTitleName().equals(SystemUtils.getString2(R.string.ext_170))){
                ((ItemViewHolder) holder).iconView.setImageResource(item.getImageResource());
                ((ItemViewHolder) holder).titleView.setText(item.getTitleName());
                ((ItemViewHolder) holder).titleView.setTextColor(MelvenixApplication.getContext().getResources().getColor(R.color.fc2));
                ((ItemViewHolder) holder).iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){
                            listener.onMoreClick();
                        }
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder=null;
        if(viewType==viewTypeTitle){
            // Inflated without a parent, using the application context rather than the list's.
            View view= LayoutInflater.from(MelvenixApplication.getContext()).inflate(R.layout.layout_subscription_list_title,null);
            viewHolder=new TitleViewHolder(view);

        }
        else {
            View view= LayoutInflater.from(MelvenixApplication.getContext()).inflate(R.layout.layout_subscription_list_item,null);
            viewHolder=new ItemViewHolder(view);
        }
        return viewHolder;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder{
        public TextView titleView;
        public ImageView iconView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView=(TextView)itemView.findViewById(R.id.text_view);
            iconView=(ImageView)itemView.findViewById(R.id.image_view);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder{
        public TextView titleView;
        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView=(TextView)itemView.findViewById(R.id.textview);
        }
    }

    public interface SubscriptionActionListener {
        void onMoreClick();
        void onItemClick(Person portalPerson);
    }
}
