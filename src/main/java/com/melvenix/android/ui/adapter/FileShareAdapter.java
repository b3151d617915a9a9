/*
 * Lists people with a name and a photo, and reuses rows through a FileShareViewHolder kept in each
 * view's tag. getView reads the person at the given position and substitutes a blank-named
 * placeholder for a null entry. It then loads the photo from the person's photoUrl after passing
 * that URL and 180 to ImageLoader.appendSpec.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.dornemex.eas.eclite.model.Person;

import java.util.List;

public class FileShareAdapter  extends BaseAdapter {
	private List<Person> persons;
	private Context ctx;
	public  String type = "";
	public FileShareAdapter(Context ctx, List<Person> persons) {
		this.ctx = ctx;
		this.persons=persons;
	}
	
	/**
	 * Replaces the backing list and accepts null, in which case getCount reports zero rows.
	 */
	public void setPersons(List<Person> persons) {
		this.persons = persons;
	}

	@Override
	public int getCount() {
		return persons==null?0:persons.size();
	}

	@Override
	public Object getItem(int position) {
		return persons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileShareViewHolder holder;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.file_shareperson_item,
					null);
			holder = new FileShareViewHolder();
			holder.photoView = (ImageView) convertView.findViewById(R.id.photo);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_fileshare_name);

			// The holder is stored as the tag so a recycled view skips the findViewById lookups in
			// the else branch.
			convertView.setTag(holder);
		} else {
			holder = (FileShareViewHolder) convertView.getTag();
		}
		Person p = persons.get(position);
		// A null entry becomes a new Person with an empty name, so the recycled row's name and
		// photo views are still reset instead of showing an earlier person.
		if (p == null) {
			p = new Person();
			p.name = "";
		}

		holder.nameView.setText(p.name);

		String photoUrl = p.photoUrl;
		photoUrl = ImageLoader.appendSpec(photoUrl, 180);
		ImageLoader.loadDefaultImage(ctx, photoUrl, holder.photoView);

		return convertView;
	}
	public class FileShareViewHolder
	{
		public ImageView photoView;
		public TextView nameView;
	}
}
