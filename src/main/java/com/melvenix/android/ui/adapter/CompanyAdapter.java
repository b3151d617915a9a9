/*
 * Shows a list of company networks, each with a photo, a name and one button whose look depends on
 * whether the network is already bound. getView reuses rows through a view holder kept in the
 * row's tag and styles each row from its CompanyNetwork. Every relation button shares the listener
 * given to the constructor and carries its row position as the tag, so the listener finds the
 * company by reading that position. The list is read directly on every call, so it must be
 * non-null.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.image.ImageLoader;

import java.util.List;

public class CompanyAdapter extends BaseAdapter {

    private List<CompanyNetwork> companies;
    private Context mContext;
    private View.OnClickListener clickListener;

    public CompanyAdapter(List<CompanyNetwork> members, Context c, View.OnClickListener clickListener) {
        companies = members;
        mContext = c;
        this.clickListener = clickListener;
    }

    /**
     * Swaps the backing list but does not call notifyDataSetChanged, so the caller must do that
     * before the list shows the new data.
     */
    public void setCompanies(List<CompanyNetwork> companies) {
        this.companies = companies;
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompanyViewHolder holder;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false keeps the layout params from
            // the item XML without adding the row to the parent yet.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_my_company_associated_item,
                    parent, false);
            holder = new CompanyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CompanyViewHolder) convertView.getTag();
        }

        CompanyNetwork company = companies.get(position);
        ImageLoader.loadImageWithPlaceholder(mContext, company.networkPhotoUrl, holder.avatar, R.drawable.changeteam_tip_placeholder);

        // Both branches set every styled property, including the same fc6 button text colour, so a
        // recycled row never keeps the other state's look. Bound rows get the relation-button
        // selector and fc5 name colour; unbound rows get the common-login selector and fc1.
        // Concatenating with "" turns a null name into the text "null".
        if (company.hasBind) {
            holder.relationButton.setText(R.string.remove_associated);
            holder.relationButton.setTextColor(mContext.getResources().getColor(R.color.fc6));
            holder.relationButton.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_relation));
            holder.resultText.setTextColor(mContext.getResources().getColor(R.color.fc5));
            holder.resultText.setText("" + company.networkName);
        } else {
            holder.relationButton.setText(R.string.associated);
            holder.relationButton.setTextColor(mContext.getResources().getColor(R.color.fc6));
            holder.relationButton.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_common_login));
            holder.resultText.setTextColor(mContext.getResources().getColor(R.color.fc1));
            holder.resultText.setText("" + company.networkName);
        }

        // The position is stored as a boxed Integer on each bind, so a recycled button always
        // reports its current row.
        holder.relationButton.setTag(position);
        holder.relationButton.setOnClickListener(clickListener);

        // Hides the divider only under the final row. For example, with 4 companies only position
        // 3 loses its line.
        boolean isLast = (position == getCount() - 1);
        holder.divider.setVisibility(isLast ? View.GONE : View.VISIBLE);

        return convertView;
    }

    public class CompanyViewHolder {
        public ImageView avatar;
        public TextView resultText;
        public Button relationButton;
        public View divider;

        public CompanyViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.company_avatar);
            resultText = (TextView) view.findViewById(R.id.my_company_item_tv_result);
            relationButton = (Button) view.findViewById(R.id.relation);
            divider = view.findViewById(R.id.line);
        }
    }
}
