/*
 * Shows each forward target as an avatar cell in a RecyclerView. The adapter holds the caller's
 * list by reference and reads it whenever it binds a row. Creating a row inflates one item layout
 * into an AvatarHolder. Binding that row loads the target's photo URL into the holder's image
 * view, with a small people placeholder.
 */
package com.galvonex.im.forward.title;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.galvonex.im.forward.ForwardTarget;

import java.util.List;

/**
 * Every holder this adapter creates is an AvatarHolder, so the cast in onBindViewHolder holds for
 * each view type.
 */
public class ForwardAvatarAdapter extends RecyclerView.Adapter {

    public static class AvatarHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;

        public AvatarHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.forward_image_icon);
        }
    }

    private Context mContext;
    private List<ForwardTarget> items;

    public ForwardAvatarAdapter(Context context, List<ForwardTarget> models) {
        mContext = context;
        items = models;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AvatarHolder imageHolder = (AvatarHolder) holder;
        bindItem(imageHolder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the list can be absent before any targets are known.
        return items == null ? 0 : items.size();
    }

    public AvatarHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.forward_multi_title_item, parent, false);
        return new AvatarHolder(v);
    }

    public void bindItem(AvatarHolder holder, int position) {
        ForwardTarget model = items.get(position);
        // The placeholder drawable is shown while the image loads.
        ImageLoader.loadImageWithSmallPlaceholder(mContext, model.getPhotoUrl(), holder.avatar, R.drawable.common_img_people);
    }

}
