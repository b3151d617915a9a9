/*
 * Binds rows of a company cursor into list items that show a logo, name, verification mark,
 * default-company hint, member count, manager names and a status header. CursorAdapter calls
 * newView to inflate a row and attach a CompanyViewHolder, then bindView to fill it from the
 * current row through MyCompanyDao.fromCursor. The holder keeps the bound company so its
 * more-button dialog can pass it to the CompanyActionListener to open, dismiss or quit. Rows whose
 * unstatus is "APPLYED" are pending and get the validating header. A header shows only where the
 * status differs from the previous row's, which getItem reads by moving the shared cursor.
 */
package com.melvenix.android.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dao.MyCompanyDao;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.domain.NetworkUser;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.melvenix.android.util.StringUtils2;

import java.util.LinkedHashMap;

public class CompanyListAdapter extends CursorAdapter {
	private Context mContext;

	private CompanyActionListener actionListener;

	private LayoutInflater mInflater;

	/**
	 * Id of the user's current company, read from UserPrefs on first use and then kept for the
	 * adapter's lifetime, so a later change to that preference is not seen here.
	 */
	private String cachedNetworkId = null;
	
	/**
	 * When true, the current company's row hides its check mark as well as its arrow; set through
	 * setManaging and applied on the next bind.
	 */
	public boolean managing = false;
	
	public CompanyListAdapter(Context context) {
		// Starts with no cursor and with auto-requery off, so no rows show until a cursor is
		// supplied through the CursorAdapter API.
		super(context, null, false);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	private String getCachedNetworkId() {
		if (cachedNetworkId == null) {
			cachedNetworkId = UserPrefs.getNetworkId();
		}
		return cachedNetworkId;
	}

	public void setActionListener(CompanyActionListener actionListener) {
		this.actionListener = actionListener;
	}


	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The holder was attached in newView; a recycled view keeps its holder and is refilled
		// here with the new row.
		CompanyViewHolder holder = (CompanyViewHolder) view.getTag();

		// The row is read before the header step below, because getItem moves this same cursor to
		// the previous position.
		CompanyNetwork tmpNetwork = MyCompanyDao.fromCursor(mCursor);
		ImageLoader.loadDefaultTransformedImage(mContext,tmpNetwork.networkPhotoUrl, holder.logoView, R.drawable.changeteam_tip_placeholder);
		
		// Stores the row's company and listener in the holder so the more-button dialog acts on
		// this row, not on whatever row the view showed before.
		holder.bind(mCursor.getPosition(), tmpNetwork, actionListener);
		holder.nameView.setText(tmpNetwork.networkName);
		
		if(tmpNetwork.verified==1){
			holder.authenticationIcon.setVisibility(View.VISIBLE);
			holder.authenticationIcon.setBackgroundResource(R.drawable.authentication_tip_mark);
		}else{
			holder.authenticationIcon.setVisibility(View.GONE);
		}
		
		if(tmpNetwork.defNetwork == 1){
			holder.hintView.setVisibility(View.VISIBLE);
		}else{
			holder.hintView.setVisibility(View.GONE);
		}
		
		
		String userCount =  tmpNetwork.usercount;
		holder.memberCountView.setText(userCount);
		// A blank count hides both the count text and its icon rather than leaving an empty label.
		if(StringUtils2.isBlank(userCount)){
			holder.memberIcon.setVisibility(View.GONE);
			holder.memberCountView.setVisibility(View.GONE);
		} else {
			holder.memberIcon.setVisibility(View.VISIBLE);
			holder.memberCountView.setVisibility(View.VISIBLE);
		}
		
		// Builds the prefix, then each manager name with a trailing separator, then cuts the last
		// separator: managers A and B give the prefix followed by "A、B".
		StringBuilder manager = new StringBuilder();
		manager.append(mContext.getResources().getString(R.string.switch_company_manager));
		if(tmpNetwork.managers!=null){
			for (int i = 0; i < tmpNetwork.managers.size(); i++) {
				manager.append(tmpNetwork.managers.get(i).name + "、");
			}
			int po =  manager.lastIndexOf("、");
			if(po!=-1){
				manager.setLength(manager.length() - 1);
			}
		}
		holder.managersView.setText(manager.toString());

		// Pending rows use the plain colour and no check mark; only an accepted row whose id
		// matches the current company id is highlighted.
		if ("APPLYED".equals(tmpNetwork.unstatus)) {
			holder.nameView.setTextColor(holder.nameView.getResources().getColor(R.color.fc1));
			holder.checkIcon.setVisibility(View.GONE);
		} else {
			String networkId = getCachedNetworkId();
			if (tmpNetwork.networkId !=null && tmpNetwork.networkId.equals(networkId)) {
				holder.nameView.setTextColor(holder.nameView.getResources().getColor(R.color.fc5));
				// While managing, the current company shows no marker; otherwise it shows a check
				// icon loaded through Glide with centre crop and a rounded top-left corner.
				if (managing) {
					holder.arrowIcon.setVisibility(View.GONE);
					holder.checkIcon.setVisibility(View.GONE);
				} else {
					holder.arrowIcon.setVisibility(View.GONE);
					holder.checkIcon.setVisibility(View.VISIBLE);
					ImageLoader.createImageRequest(mContext).load(R.drawable.changeteam_tip_select).asBitmap()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(mContext),new jp.wasabeef.glide.transformations.RoundedCornersTransformation(context, ImageLoader.cornersRadius, 0, jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.TOP_LEFT))
					.into(holder.checkIcon);
				}
			} else {
				holder.nameView.setTextColor(holder.nameView.getResources().getColor(R.color.fc1));
				holder.checkIcon.setVisibility(View.GONE);
				holder.arrowIcon.setVisibility(View.GONE);
			}
		}

		// Position is taken before getItem moves the cursor. Row 0 always shows a header, and a
		// later row hides it only when the previous row has the same unstatus: statuses "APPLYED",
		// "APPLYED", null give the validating header, no header, then the joined header.
		int position = cursor.getPosition();
		if (position == 0) {
			if ("APPLYED".equals(tmpNetwork.unstatus)) {
				updateHeader(holder, false, R.string.my_company_tips_validating);
			} else {
				updateHeader(holder, false, R.string.my_company_tips_joined);
			}
		} else {
			// A null unstatus on the previous row never matches, so two consecutive rows with null
			// status each show the joined header.
			CompanyNetwork lastNetwork = (CompanyNetwork) getItem(position - 1);
			if (lastNetwork != null && lastNetwork.unstatus != null && lastNetwork.unstatus.equals(tmpNetwork.unstatus)) {
				if ("APPLYED".equals(tmpNetwork.unstatus)) {
					updateHeader(holder, true, R.string.my_company_tips_validating);
				} else {
					updateHeader(holder, true, R.string.my_company_tips_joined);
				}
			} else {
				if ("APPLYED".equals(tmpNetwork.unstatus)) {
					updateHeader(holder, false, R.string.my_company_tips_validating);
				} else {
					updateHeader(holder, false, R.string.my_company_tips_joined);
				}
			}
		}
	}

	/**
	 * Caches the row's child views and the company last bound to it; the more-button listener is
	 * installed once in the constructor and reads company when clicked, so it uses whatever the
	 * latest bind stored.
	 */
	private class CompanyViewHolder {
		ImageView logoView;
		TextView nameView;
		ImageView arrowIcon;
		ImageView checkIcon;
		LinearLayout itemContainer;
		TextView memberCountView;
		private CompanyNetwork company;
		private int mPosition;
		private CompanyActionListener actionListener;
		ImageView moreButton;
		TextView managersView;
		ImageView memberIcon;
		ImageView authenticationIcon;
		TextView hintView;
		public CompanyViewHolder(View itemView) {
			logoView = (ImageView) itemView.findViewById(R.id.my_company_item_iv_logo);
			nameView = (TextView) itemView.findViewById(R.id.my_company_item_tv_result);
			checkIcon = (ImageView) itemView.findViewById(R.id.my_company_item_iv_right);
			hintView = (TextView) itemView.findViewById(R.id.im_common_company_hint);
			itemContainer = (LinearLayout) itemView.findViewById(R.id.my_company_item);
			authenticationIcon = (ImageView) itemView.findViewById(R.id.iv_mycompany_authentication);
			arrowIcon = (ImageView) itemView.findViewById(R.id.iv_show_rightBtn);
			memberCountView = (TextView) itemView.findViewById(R.id.tv_member_count);
			managersView = (TextView) itemView.findViewById(R.id.tv_managers);
			moreButton = (ImageView) itemView.findViewById(R.id.iv_more_action);
			memberIcon = (ImageView) itemView.findViewById(R.id.iv_member_icon);
			init();
		}

		private void init() {
			// The dialog items are rebuilt on each click, so the second entry reflects the current
			// user at that moment: dismiss for the creator, quit for anyone else.
			moreButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					String[] pop_items = null;
					if (isCreator(company)) {
						pop_items = new String[]{moreButton.getResources().getString(R.string.my_company_pop_item_common),
                                moreButton.getResources().getString(R.string.my_company_pop_item_dismiss),
                                moreButton.getResources().getString(R.string.cancel)};
					} else {
						pop_items = new String[]{moreButton.getResources().getString(R.string.my_company_pop_item_common),
                                moreButton.getResources().getString(R.string.my_company_pop_item_quit),
                                moreButton.getResources().getString(R.string.cancel)};
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(null).setItems(pop_items,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which is the index into pop_items: 0 opens the company, 1 dismisses
							// or quits, 2 is cancel and does nothing.
							switch (which) {
							case 0:
								// Uses the adapter's listener, while case 1 uses the copy stored
								// in the holder by its last bind.
								if (CompanyListAdapter.this.actionListener != null) {
									CompanyListAdapter.this.actionListener.openCompany(company);
									TrackUtils.reportSimple("common_team_click");
								}
								break;
							case 1:
								// The creator dismisses; a manager who is not the creator quits
								// with amIAdmin true, anyone else with false.
								if (actionListener != null) {
									if (isCreator(company)) {
										actionListener.dismissCompany(company);
									} else if (isManager(company)) {
										actionListener.quitCompany(company, true);
									} else {
										actionListener.quitCompany(company, false);
									}
								}
								break;
							case 2:
								break;
							}
						}
					});
					AlertDialog dialogbuilder = builder.create();
					dialogbuilder.show();
					
				}
			});
		}
		
		/**
		 * True when the current user's id matches any manager's userId ignoring case; a null
		 * company or a null or empty manager list gives false.
		 */
		private boolean isManager(CompanyNetwork network){
			if (network == null || network.managers == null
					|| network.managers.size() == 0) {
				return false;
			}
			for (NetworkUser user : network.managers) {
				if (user.userId.equalsIgnoreCase(CurrentUser.get().getUserId())) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Unlike isManager this match is case-sensitive, and a blank creatorId never counts as the
		 * current user.
		 */
		private boolean isCreator(CompanyNetwork network) {
			if (network != null && !StringUtils2.isBlank(network.creatorId)
					&& network.creatorId.equals(CurrentUser.get().getUserId())) {
				return true;
			}
			return false;
		}

		/**
		 * Runs from both newView and bindView; the more button is hidden for pending "APPLYED"
		 * companies, so quitting or dismissing is offered only for joined ones.
		 */
		public void bind(int position, CompanyNetwork company,
				CompanyActionListener actionListener) {
			this.mPosition = position;
			this.company = company;
			this.actionListener = actionListener;

			LinkedHashMap<Integer, String> items = new LinkedHashMap<Integer, String>();
			if (isCreator(this.company)) {
				items.put(R.string.my_company_pop_item_dismiss, null);
			} else {
				items.put(R.string.my_company_pop_item_quit, null);
			}

			if ("APPLYED".equals(this.company.unstatus)) {
				moreButton.setVisibility(View.GONE);
			} else {
				moreButton.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Moves the adapter's cursor to position and builds a company from that row; any later read of
	 * the current row sees the moved cursor.
	 */
	public Object getItem(int position) {
		mCursor.moveToPosition(position);
		return MyCompanyDao.fromCursor(mCursor);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// only recycle views inflated from the company item layout
		if (convertView != null && convertView.getId() != R.id.my_company_item) {
			convertView = null;
		}
		
		// CursorAdapter inflates through newView when convertView is null and refills the view
		// through bindView in both cases.
		return super.getView(position, convertView, parent);
		
	}

	/**
	 * idEqual true hides a header added earlier; false shows it with tipId, inflating and
	 * inserting it as the container's first child the first time, then reusing it. Only a first
	 * child whose id is the header id is touched, so other content at index 0 is left alone.
	 */
	private void updateHeader(CompanyViewHolder tvi, boolean idEqual, int tipId) {
		if (idEqual) {
			View child = tvi.itemContainer.getChildAt(0);
			if (child.getId() == R.id.my_company_item_header) {
				child.setVisibility(View.GONE);
			}
		} else {
			View child = tvi.itemContainer.getChildAt(0);
			if (child.getId() == R.id.my_company_item_header) {
				TextView tipView = (TextView) child.findViewById(R.id.my_company_item_header_tips);
				tipView.setText(tipId);
				child.setVisibility(View.VISIBLE);
			} else {
				View lh = mInflater.inflate(R.layout.act_my_company_item_header,
						null);
				TextView tipView = (TextView) lh.findViewById(R.id.my_company_item_header_tips);
				tipView.setText(tipId);
				tvi.itemContainer.addView(lh, 0);
				// swallow clicks on the header so they don't reach the item
				lh.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated with parent for layout params but not attached, since the list adds the view
		// itself.
		View view = mInflater.inflate(R.layout.act_my_company_item, parent, false);
		CompanyViewHolder holder = new CompanyViewHolder(view);
		// Gives the holder an initial bind from this row; bindView, which CursorAdapter runs next,
		// binds it again.
		holder.bind(cursor.getPosition(), MyCompanyDao.fromCursor(cursor),
				actionListener);
		view.setTag(holder);
		return view;
	}
	
	/**
	 * Callbacks for the more-button dialog; quitCompany's flag tells whether the current user is
	 * among the company's managers.
	 */
	public static interface CompanyActionListener {
		public void openCompany(CompanyNetwork company);

		public void dismissCompany(CompanyNetwork company);

		public void quitCompany(CompanyNetwork company, boolean amIAdmin);
	}

	public void setManaging(boolean managing) {
		this.managing = managing;
	}
}
