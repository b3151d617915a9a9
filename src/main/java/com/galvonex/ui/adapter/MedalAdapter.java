/*
 * Shows up to three medal images in a RecyclerView, loading each Medal's URL into the row's
 * ImageView through ImageLoader. setMedals swaps in the list and refreshes the view. Every holder
 * is created as a MedalViewHolder, which the cast in onBindViewHolder relies on.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.galvonex.model.Medal;

import java.util.ArrayList;
import java.util.List;

/**
 * 勋章Adapter
 */
public class MedalAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty so getItemCount works before setMedals is called.
     */
    private List<Medal> medals = new ArrayList<>();

    private Context context;

    public MedalAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMedalViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMedal((MedalViewHolder) holder, position);
    }

    public MedalViewHolder createMedalViewHolder(ViewGroup parent, int viewtype) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        return new MedalViewHolder(layoutInflater.inflate(R.layout.medal_item, parent, false));
    }

    public void bindMedal(MedalViewHolder medalViewHolder, int position) {
        Medal medal = medals.get(position);
        ImageLoader.loadDefaultImage(context, medal.getUrl(), medalViewHolder.medalImage);
    }

    /**
     * A null list is ignored, so medals is never null. A non-null list is kept by reference rather
     * than copied.
     */
    public void setMedals(List<Medal> medals) {
        if (null == medals) {
            return;
        }
        this.medals = medals;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Caps the rows at three: five medals give 3 rows, and two medals give 2.
        return medals.size() > 3 ? 3 : medals.size();
    }

    public class MedalViewHolder extends RecyclerView.ViewHolder {
        private ImageView medalImage;

        public MedalViewHolder(View itemView) {
            super(itemView);
            medalImage = (ImageView) itemView.findViewById(R.id.im_medal_item);
        }
    }
}
