/*
 * Turns a list of Person records into contact rows for a list widget. getView inflates or reuses a
 * row and keeps its views in a ColleagueHolder stored in the view tag. It then sets the row
 * background from the watermark flag and calls fillItem, which fills the avatar, name, job title,
 * icons, alphabet header and badge. The watermark flag and title map can be changed after
 * construction, but their setters only store the value, so the list must be refreshed to show the
 * change.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Person;

import java.util.HashMap;
import java.util.List;

/**
 * 同事列表的适配器
 *
 */
public class ColleagueAdapter extends BaseAdapter {
	private final int maxCount = 10;
	private List<Person> colleagues;
    private Context mContext;
	private boolean showFlagA = false;
    private boolean showTitle = false;
    private boolean showTag = false;
    private boolean showWaterMark = false;
    /**
     * Optional map from person id to a job title that replaces Person.jobTitle whenever the mapped
     * value is non-empty.
     */
    private HashMap<String, String> titleMap;

	public ColleagueAdapter(Context context, List<Person> colleagues,
                            boolean showFlagA, boolean showtitle, boolean showtag) {
		mContext = context;
		this.colleagues = colleagues;
        this.showFlagA = showFlagA;
        this.showTitle = showtitle;
        this.showTag = showtag;
	}

	/**
	 * Caches the header views and a ContactViewHolder for one row, so a recycled row skips
	 * repeated findViewById calls.
	 */
	private class ColleagueHolder {
		ContactViewHolder itemView;
        LinearLayout titleLayout;
        TextView title;

		public ColleagueHolder(View convertView) {
            titleLayout = (LinearLayout) convertView.findViewById(R.id.titleLayout);
            title = (TextView) convertView.findViewById(R.id.title);
			itemView = new ContactViewHolder(convertView);
		}
	}




	/**
	 * The manager, tag and second-line toggles each set both states, so a reused row does not keep
	 * the previous person's icons.
	 */
	private void fillItem(ColleagueHolder holder,final Person colleague,
                          final int position) {
		String name = colleague.name;
        String jobTitle = colleague.jobTitle ;
        // The lookup uses the person id, and a missing or empty entry falls back: with the map
        // {"p1": "Lead"}, p1 shows "Lead" and everyone else shows Person.jobTitle.
        if (titleMap != null) {
            jobTitle = titleMap.get(colleague.id);
            if(TextUtils.isEmpty(jobTitle)){
                jobTitle = colleague.jobTitle ;
            }
        }
        // Asks for an avatar size spec of 180 (1.5 × 120).
        String photoUrl = ImageLoader.appendSpec(colleague.photoUrl, (int)(1.5f * 120));
        holder.itemView.contactInfoHolder.loadAvatarWithName(photoUrl, colleague.workStatus);

        if (showFlagA) {
            holder.itemView.contactInfoHolder.setSecondLayoutVisibility(View.VISIBLE);
        }else {
            holder.itemView.contactInfoHolder.setSecondLayoutVisibility(View.GONE);
        }

        if(colleague.manager == 1){
            holder.itemView.contactInfoHolder.setIconManagerVisibility(View.VISIBLE);
        }else{
            holder.itemView.contactInfoHolder.setIconManagerVisibility(View.GONE);
        }


        // The group header always shows on the first row; on later rows it shows only when the
        // person is flagged as starting a new letter.
        if (showTitle) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(colleague.stort);
            holder.titleLayout.setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.titleLayout.setVisibility(View.VISIBLE);
            } else {
                holder.titleLayout.setVisibility(colleague.isFirstAlphabet ? View.VISIBLE : View.GONE);
            }
        }

        if (showTag) {
            holder.itemView.contactInfoHolder.setOutsideFriendsIconVisibility(View.VISIBLE);
        } else {
            holder.itemView.contactInfoHolder.setOutsideFriendsIconVisibility(View.GONE);
        }


		// A literal "null" string is treated like an empty name and is never displayed.
		if (StringUtils2.isNotEmpty(name) && !"null".equals(name)) {
			holder.itemView.contactInfoHolder.setFirstLineText(name.trim()); 
		} else {
			holder.itemView.contactInfoHolder.setFirstLineText("");
		}

		if (StringUtils2.isNotEmpty(jobTitle) && !"null".equals(jobTitle)) {
			holder.itemView.contactInfoHolder.setSecondLineText(jobTitle.trim());
		} else {
			// This runs after the showFlagA toggle, so an empty or "null" title hides the second
			// line even when showFlagA is true; if it ran earlier, the flag would show the empty
			// line again.
			holder.itemView.contactInfoHolder.setSecondLineText("");
			holder.itemView.contactInfoHolder.setSecondLayoutVisibility(View.GONE);
		}

        // getDimension returns pixels as a float, and the cast truncates it to an int for the
        // badge size.
        holder.itemView.contactInfoHolder.updateBadge(holder.itemView.contactInfoHolder.badgeView, colleague,
                (int) mContext.getResources().getDimension(R.dimen.dimen_36));

	}

	@Override
	public int getCount() {
		return null != colleagues ? colleagues.size() : 0;
	}

    public void setTitleMap(HashMap<String, String> titleMap) {
        this.titleMap = titleMap;
    }

	@Override
	public Object getItem(int position) {
		return null != colleagues ? colleagues.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
        final Person colleague = colleagues.get(position);
		ColleagueHolder holder = null;
		// A null view means there is nothing to recycle, so a fresh row is inflated and its holder
		// is stored in the tag for later reuse.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.colleague_list_item, null);
			holder = new ColleagueHolder(view);
			view.setTag(holder);
		} else {
			holder = (ColleagueHolder) view.getTag();
		}

        if (showWaterMark) {
            holder.itemView.contactInfoHolder.setRootBackgroundRes(mContext.getResources().getColor(R.color.transparent));
        } else {
            holder.itemView.contactInfoHolder.setRootBackgroundRes(R.drawable.selector_listview_item);

        }

        fillItem(holder, colleague, position);

		return view;
	}

    public void setIsShowWaterMark(boolean value) {
        showWaterMark = value;
    }
}
