/*
 * Shows undertakers as rows with a masked avatar image and a name, reusing row views through a
 * UserItemHolder kept in the view tag. The adapter keeps its own list, which setUnderTakers
 * refills from the caller's list, and getView reads each entry's icon and name from it.
 */
package com.melvenix.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.groupfile.UserItemHolder;
import com.dornemex.eas.eclite.message.openapi.operation.params.GetActionUnderTakerParams;

import java.util.ArrayList;
import java.util.List;

public class UnderTakerAdapter extends BaseAdapter {
    /**
     * Filled only through setUnderTakers and starts empty, so getCount is 0 until data is set.
     */
    private List<GetActionUnderTakerParams.UnderTaker> underTakers = new ArrayList();

    public int getCount() {
        return this.underTakers.size();
    }

    public Object getItem(int position) {
        return this.underTakers.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View convertView2;
        UserItemHolder holder;
        if (convertView == null) {
            // Rows are inflated with the application context, not the parent's, and without a
            // parent.
            convertView2 = LayoutInflater.from(MelvenixApplication.getContext()).inflate(R.layout.item_img_word, null);
            holder = new UserItemHolder(convertView2);
            convertView2.setTag(holder);
        } else {
            convertView2 = convertView;
            holder = (UserItemHolder) convertView2.getTag();
        }
        // The same placeholder drawable is passed for both image arguments, so an avatar that is
        // still loading and one that fails look the same.
        ImageLoader.loadImageWithMask(MelvenixApplication.getContext(), this.underTakers.get(position).icon, holder.iconView, R.drawable.common_img_place_pic, R.drawable.common_img_place_pic, true);
        holder.nameView.setText(this.underTakers.get(position).name);
        return convertView2;
    }

    /**
     * A null argument keeps the current rows, while an empty list clears them; this does not call
     * notifyDataSetChanged, so the caller must call it to redraw.
     */
    public void setUnderTakers(List<GetActionUnderTakerParams.UnderTaker> underTakers) {
        if (underTakers != null) {
            this.underTakers.clear();
            this.underTakers.addAll(underTakers);
        }
    }
}
