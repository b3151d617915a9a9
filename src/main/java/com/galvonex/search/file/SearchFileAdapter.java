/*
 * Shows search results in a list as file rows, all of one view type, each bound by a
 * SearchFileViewHolder that is kept in the row's tag for reuse. Each row also gets the result
 * after it, the current keyword and the isUnlimited flag inherited from SearchResultList.
 */
package com.galvonex.search.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.domain.SearchResult;
import com.galvonex.search.SearchParam;
import com.galvonex.search.base.SearchResultList;

public class SearchFileAdapter extends SearchResultList {

    public SearchFileAdapter(Context context, SearchParam searchParams) {
        super(context, searchParams);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            SearchFileViewHolder holder;
            // Reuse the recycled row only when its tag already holds this holder type; otherwise
            // inflate a new row and store a fresh holder in its tag.
            if (convertView == null || convertView.getTag() == null || !(convertView
                    .getTag() instanceof SearchFileViewHolder)) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.v8_fag_file_item_withavatar, parent, false);
                holder = new SearchFileViewHolder(convertView,mContext);
                convertView.setTag(holder);
            } else {
                holder = (SearchFileViewHolder) convertView.getTag();
            }

            SearchResult current = getItemAt(position);
            SearchResult next = null;
            // The last row has no result after it, so next stays null there; with 3 items,
            // position 2 gets null.
            if (position < getCount() - 1) {
                next = getItemAt(position + 1);
            }
            holder.bindItem(current, next, searchParams.getKeyWord(), isUnlimited);
        }
        return convertView;
    }

    @Override
    public SearchResult getItemAt(int position) {
        return dataList.get(position);
    }
}
