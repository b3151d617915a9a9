/*
 * Lists newly joined members, each with an avatar, name, job title and a greet button. Tapping
 * greet sets greeted to 1, refreshes the list, stores the person through PersonDataHelper and
 * opens a chat through ColleagueNewMembersActivity, so the adapter's activity must be that class.
 * setMembers only swaps the list reference; the list redraws on the next notifyDataSetChanged.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.fragment.ColleagueNewMembersActivity;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.Person;

import java.util.List;

public class NewMemberAdapter extends BaseAdapter {

	private Activity activity;
	private List<Person> members;

	public void setMembers(List<Person> members) {
		this.members = members;
	}

	public NewMemberAdapter(Activity activity, List<Person> members) {
		this.activity = activity;
		this.members = members;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked to read it.
		return members != null ? members.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return members != null ? members.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is built once per inflated view and kept in the view's tag for later reuse.
		Person member = members.get(position);
		MemberViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.common_member_newjoin_item, null);
			holder = new MemberViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MemberViewHolder) convertView.getTag();
		}
		bindMember(holder, member, position);
		return convertView;
	}

	private void bindMember(final MemberViewHolder holder, final Person person, final int position) {
		String name = person.name;
		String jobTitle = person.jobTitle;

		// The avatar is requested through ImageLoader.appendSpec with spec 180.
		String imageUri = ImageLoader.appendSpec(person.photoUrl, 180);
		ImageLoader.loadPersonImage(activity, imageUri, holder.avatarView);

		// An empty name, or the literal text "null", is shown as an empty string; other names are
		// trimmed.
		if (StringUtils2.isNotEmpty(name) && !"null".equals(name)) {
			holder.title.setText(name.trim());
		} else {
			holder.title.setText("");
		}
		// greeted equal to 1 gives the white background with fc2 text, any other value the normal
		// background with fc6; the button stays clickable in both states.
		if (person.greeted == 1) {
			holder.inviteButton.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
			holder.inviteButton.setTextColor(activity.getResources().getColor(R.color.fc2));
		} else {
			holder.inviteButton.setBackgroundResource(R.drawable.bg_invite_btn_add);
			holder.inviteButton.setTextColor(activity.getResources().getColor(R.color.fc6));
		}
		// The department line is hidden when the job title is empty or the text "null", and
		// cleared so a recycled row shows nothing old.
		if (StringUtils2.isNotEmpty(jobTitle) && !"null".equals(jobTitle)) {
			holder.departmentView.setText(jobTitle.trim());
			holder.departmentView.setVisibility(View.VISIBLE);
		} else {
			holder.departmentView.setText("");
			holder.departmentView.setVisibility(View.GONE);
		}

		// The listener is replaced on every bind, so it always acts on the person bound last.
		// greeted is set before notifyDataSetChanged so the rebind already shows the greeted
		// style.
		holder.inviteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (person != null) {
					TrackUtils.reportSimple("sayhello");
					person.greeted = 1;
					NewMemberAdapter.this.notifyDataSetChanged();
					PersonDataHelper.getInstance().updatePerson(person, false);
					((ColleagueNewMembersActivity) activity).openChat(person);
				}
			}
		});
	}

	private class MemberViewHolder {
		ImageView avatarView;
		TextView title;
		Button inviteButton;
		TextView departmentView;

		public MemberViewHolder(View convertView) {
			this.avatarView = (ImageView) convertView.findViewById(R.id.common_member_item_iv_avatar);
			this.title = (TextView) convertView.findViewById(R.id.common_member_item_tv_name);
			this.inviteButton = (Button) convertView.findViewById(R.id.colleague_join_confirm_btn);
			this.departmentView = (TextView) convertView.findViewById(R.id.common_member_item_tv_department);
		}
	}

	private final int maxItems = 10;
}
