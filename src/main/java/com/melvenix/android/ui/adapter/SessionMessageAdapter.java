package com.melvenix.android.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.ChatMessage;
import com.melvenix.android.domain.ChatMessage.SenderType;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.view2.MessageViewFactory;
import com.galvonex.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.TreeMap;

/**
 * Flattens time-bucketed messages into one list: each key of the map gives a TIME header row
 * followed by that bucket's messages, in ascending key order because the map is a TreeMap.
 */
public class SessionMessageAdapter extends BaseAdapter {

	public static interface MessageActionListener {
		public void onPhotoClick(View v, ChatMessage message);

		public void onAdditionClick(View v, ChatMessage message);

		public void onContentClick(View v, ChatMessage message);

		public boolean onContentLongClick(View v, ChatMessage message);

		public void onResendClick(View v, ChatMessage message);

		public void onCancelClick(View v, ChatMessage message);

		public void onDeleteClick(View v, ChatMessage message);
	}

	private final int TYPE_ME = 0;
	private final int TYPE_OTHER = 1;
	private final int TYPE_SYSTEM = 2;
	private final int TYPE_TIME = 3;

	private ArrayList<ChatMessage> items;

	private Context mContext;

	private TreeMap<Long, ArrayList<ChatMessage>> groupedMessages;
	private LinkedList<ChatMessage> recycledTimeItems;
	private MessageActionListener listener;

	public SessionMessageAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Returns the change in row count, e.g. 10 rows before and 13 after gives 3; the result is
	 * negative when rows shrink. setMessages must run first, or the map, list and pool are null
	 * here.
	 */
	@SuppressLint("SimpleDateFormat")
	private int rebuildItems() {
		// Locks the caller's map object, which only keeps out writers that lock the same map.
		synchronized (groupedMessages) {
			Long[] times = new Long[groupedMessages.size()];
			groupedMessages.keySet().toArray(times);
			int oldCount = items.size();
			items.clear();
			LinkedList<ChatMessage> recycledTimeItem = new LinkedList<ChatMessage>();
			Date d = new Date();
			for (int i = 0; i < times.length; i++) {
				// Headers are taken from the pool first. Only headers created in this pass go back
				// into the pool for the next pass.
				ChatMessage chatMessage = recycledTimeItems.poll();
				if (chatMessage == null) {
					chatMessage = new ChatMessage();
					// The TIME type is set only on creation; reused headers keep it from when they
					// were built.
					chatMessage.mType = ChatMessage.SenderType.TIME;
					recycledTimeItem.add(chatMessage);
				}
				d.setTime(times[i]);

				chatMessage.mText = DateFormatUtils.formatDateTime(times[i]);
				// The header id is the bucket key in milliseconds, written as text.
				chatMessage.mId = String.valueOf(times[i].longValue());

				items.add(chatMessage);
				// An empty bucket yields a header row with no messages after it.
				items.addAll(groupedMessages.get(times[i]));
			}
			recycledTimeItems.clear();
			recycledTimeItems.addAll(recycledTimeItem);
			return items.size() - oldCount;
		}
	}

	/**
	 * Calls super directly because the override below would rebuild the list a second time.
	 */
	public int refreshItems() {
		int newItemCount = rebuildItems();
		super.notifyDataSetChanged();
		return newItemCount;
	}

	public void setListener(MessageActionListener l) {
		listener = l;
	}

	/**
	 * Keeps the caller's map itself, so later changes to it show up on the next rebuild. Also
	 * resets the list and the header pool.
	 */
	public void setMessages(TreeMap<Long, ArrayList<ChatMessage>> messages) {
		groupedMessages = messages;
		items = new ArrayList<ChatMessage>();
		recycledTimeItems = new LinkedList<ChatMessage>();
		rebuildItems();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids shift when rows are inserted above.
		return position;
	}

	/**
	 * Any sender type other than ME, OTHER or TIME is shown as a system row. Results must stay
	 * within 0–3 to match getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		SenderType type = items.get(position).getType();
		return type == SenderType.ME ? TYPE_ME
				: (type == SenderType.OTHER ? TYPE_OTHER
						: (type == SenderType.TIME ? TYPE_TIME : TYPE_SYSTEM));
	}

	/**
	 * The resend, cancel and delete handlers read the message from the keyed tag, not the plain
	 * tag that the holder handlers below use.
	 */
	private OnClickListener resendClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onResendClick(v, (ChatMessage) v
						.getTag(R.id.session_message_tag_key));
			}
		}
	};

	private OnClickListener cancelClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onCancelClick(v, (ChatMessage) v
						.getTag(R.id.session_message_tag_key));
			}
		}
	};

	private OnClickListener deleteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onDeleteClick(v, (ChatMessage) v
						.getTag(R.id.session_message_tag_key));
			}
		}
	};

	private OnClickListener photoClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onPhotoClick(v, (ChatMessage) v.getTag());
			}
		}
	};

	/**
	 * The addition and content handlers ignore taps on a holder with no child views.
	 */
	private OnClickListener additionClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				ViewGroup vp = (ViewGroup) v;
				if (vp.getChildCount() > 0) {
					listener.onAdditionClick(v, (ChatMessage) vp.getTag());
				}
			}
		}
	};

	private OnLongClickListener contentLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if (listener != null) {
				ViewGroup vp = (ViewGroup) v;
				if (vp.getChildCount() > 0) {
					return listener.onContentLongClick(v,
							(ChatMessage) vp.getTag());
				}
			}
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};

	private OnClickListener contentClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				ViewGroup vp = (ViewGroup) v;
				if (vp.getChildCount() > 0) {
					listener.onContentClick(v, (ChatMessage) vp.getTag());
				}
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessage item = items.get(position);
		int type = getItemViewType(position);
		View view = convertView;
		ViewGroup contentHolder = null;
		ViewGroup additionHolder = null;

		switch (type) {
		case TYPE_ME:
			// A recycled view is reused only if its root id matches this row type. Listeners are
			// attached only when the view is inflated, since the handlers read the message from
			// the tags each time.
			if (view == null || view.getId() != R.id.session_message_me_item_root) {
				view = LayoutInflater.from(mContext).inflate(R.layout.session_message_me_item, null);
				view.findViewById(R.id.session_message_me_contentHolder).setOnClickListener(contentClickListener);
				view.findViewById(R.id.session_message_me_contentHolder).setOnLongClickListener(contentLongClickListener);
				view.findViewById(R.id.session_message_me_additionHolder).setOnClickListener(additionClickListener);
				view.findViewById(R.id.photo).setOnClickListener(photoClickListener);
			}
			contentHolder = (ViewGroup) view.findViewById(R.id.session_message_me_contentHolder);
			additionHolder = (ViewGroup) view.findViewById(R.id.session_message_me_additionHolder);
			ImageView photo = (ImageView) view.findViewById(R.id.photo);
			// Tags are set on every bind because a recycled view may have shown another message.
			photo.setTag(item);
			additionHolder.setTag(item);
			contentHolder.setTag(item);
			ImageLoader.loadImageWithSmallPlaceholder(mContext, ImageLoader.appendThumbnailSpec(item.mUser.profileImageUrl), photo, R.drawable.common_img_people);
			break;
		case TYPE_OTHER:
			if (view == null || view.getId() != R.id.session_message_other_item_root) {
				view = LayoutInflater.from(mContext).inflate(R.layout.session_message_other_item, null);
				view.findViewById(R.id.session_message_other_contentHolder).setOnClickListener(contentClickListener);
				view.findViewById(R.id.session_message_other_contentHolder).setOnLongClickListener(contentLongClickListener);
				view.findViewById(R.id.session_message_other_additionHolder).setOnClickListener(additionClickListener);
				view.findViewById(R.id.photo).setOnClickListener(photoClickListener);
			}

			TextView name = (TextView) view.findViewById(R.id.session_message_other_name);
			name.setText(item.mUser.screenName);

			contentHolder = (ViewGroup) view.findViewById(R.id.session_message_other_contentHolder);
			additionHolder = (ViewGroup) view.findViewById(R.id.session_message_other_additionHolder);
			ImageView photo1 = (ImageView) view.findViewById(R.id.photo);
			photo1.setTag(item);
			additionHolder.setTag(item);
			contentHolder.setTag(item);

			ImageLoader.loadImageWithSmallPlaceholder(mContext, ImageLoader.appendThumbnailSpec(item.mUser.profileImageUrl), photo1, R.drawable.common_img_people);
			break;
		case TYPE_TIME:
			if (view == null || view.getId() != R.id.session_message_time_item_root) {
				view = LayoutInflater.from(mContext).inflate(R.layout.session_message_time_item, null);
			}
			TextView textView = (TextView) view.findViewById(R.id.session_message_time_textview);
			textView.setText(item.mText);
			textView.setTag(item);
			break;
		case TYPE_SYSTEM:
			if (view == null || view.getId() != R.id.session_message_system_item_root) {
				view = LayoutInflater.from(mContext).inflate(R.layout.session_message_system_item, null);
			}
			TextView sysMsg = (TextView) view.findViewById(R.id.session_message_system_textview);
			// System rows also expect mUser to be set.
			sysMsg.setText(item.mUser.screenName + " "+ item.getText());
			sysMsg.setTag(item);
			break;
		}
		// For TIME and SYSTEM rows both holders stay null and are passed as null.
		MessageViewFactory.getInstance().createView(mContext, contentHolder, additionHolder, item, resendClickListener, deleteClickListener, cancelClickListener);

		return view;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of TYPE_ values (0–3).
		return 4;
	}

	@Override
	public void notifyDataSetChanged() {
		rebuildItems();
		super.notifyDataSetChanged();
	}

}
