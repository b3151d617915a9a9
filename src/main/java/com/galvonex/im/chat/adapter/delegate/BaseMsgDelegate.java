/*
 * Builds and binds chat message rows in which a shared frame (avatar, name, footer, merge tip,
 * select check, bubble) wraps a content view supplied by a subclass. createMessageViewHolder picks
 * a frame layout from layoutId, asks the subclass for a content holder and puts its view inside
 * the bubble. Binding fills the frame parts, then passes the message to the subclass's
 * onBindViewHolder unless msgType is 9. After that it attaches listeners from the shared
 * ChatItemCallback. A posted task flashes the bubble when the message matches the callback's
 * highlight id and position range.
 */
package com.galvonex.im.chat.adapter.delegate;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.Message2;
import com.galvonex.im.chat.adapter.ItemViewProvider;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.holder.MessageFooterHolder;
import com.galvonex.im.chat.adapter.holder.MessageTipHolder;
import com.galvonex.im.chat.adapter.holder.MessageUserHolder;
import com.galvonex.im.chat.adapter.holder.MsgStatusHolder;
import com.galvonex.im.chat.adapter.holder.SelectCheckHolder;
import com.melvenix.android.ui.view2.ChatMsgBubbleView;

/**
 * 消息项目的通用项
 *
 */
public abstract class BaseMsgDelegate<Content extends Message2, SubViewHolder extends BaseViewHolder> extends ItemViewProvider {

	public Activity activity;

	/**
	 * All part holders are built on the same inflated frame view; the content holder's view is
	 * added into the bubble once, so each content holder belongs to exactly one row.
	 */
	static class MessageViewHolder extends RecyclerView.ViewHolder {
		private MessageUserHolder avatarPart;
		private MsgStatusHolder namePart;
		private MessageFooterHolder timePart;
		private MessageTipHolder mergePart;
		private SelectCheckHolder statusPart;
		private View itemLayout;
		private ChatMsgBubbleView bubbleView;
		private BaseViewHolder contentAdapter;
		private View itemView;

		MessageViewHolder(Activity activity, View view, BaseViewHolder contentAdapter) {
			super(view);
			itemView = view;
			avatarPart = new MessageUserHolder(activity, view);
			namePart = new MsgStatusHolder(activity, view);
			timePart = new MessageFooterHolder(activity, view);
			mergePart = new MessageTipHolder(activity, view);
			statusPart = new SelectCheckHolder(view);
			bubbleView = (ChatMsgBubbleView) view.findViewById(R.id.message_content);
			itemLayout = view.findViewById(R.id.item_layout);
			bubbleView.addView(contentAdapter.itemView);
			this.contentAdapter = contentAdapter;
		}

	}

	@NonNull
	@Override
	protected RecyclerView.ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int layoutId) {
		return createMessageViewHolder(inflater, parent, layoutId);
	}

	@NonNull
	protected MessageViewHolder createMessageViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int layoutId) {

		int msgLayoutId;
		// layoutId picks the frame: 0 gives the middle frame, any negative value the left frame,
		// any positive value the right frame, so -1 goes left and 2 goes right; the subclass
		// receives the same layoutId.
		if (layoutId == 0) {
			msgLayoutId = R.layout.message_middle_frame;
		} else if(layoutId <= -1){
			msgLayoutId = R.layout.message_left_frame;
		}else{
			msgLayoutId = R.layout.message_right_frame;
		}

		BaseViewHolder contentViewHolder = onCreateViewHolder(inflater, parent, layoutId);
		return new MessageViewHolder(activity, inflater.inflate(msgLayoutId, parent, false), contentViewHolder);
	}

	@Override
	protected void bindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object item, ChatItemCallback callback) {
		bindMessage((MessageViewHolder)viewHolder, (Message2)item,  callback);
	}

	protected void bindMessage(@NonNull MessageViewHolder viewHolder, @NonNull Message2 message, final ChatItemCallback callback) {

		/**消息体发送者名字*/
		if (!message.isMiddle) {
			viewHolder.namePart.bind(message,  callback);
			/**是否显示时间*/
			viewHolder.timePart.bindFooter(message, callback);
			/**头像*/
			viewHolder.avatarPart.bind(message, callback);
		}

		// pos is one less than the holder position; the item at pos - 1 is passed to the merge
		// part as the neighbour, and the merge result with pos decides the top spacing.
		int pos = getPosition(viewHolder) - 1;
		boolean isMerged = viewHolder.mergePart.bind(message, getAdapter().getItemAt(pos - 1), callback, pos, getAdapter().getItemCount());
		setItemTopSpacing(!isMerged && pos == 0, viewHolder.itemLayout);
		viewHolder.statusPart.bindCheck(message, callback);

		// Type 9 rows stop here, so they get no content binding, tags, listeners or highlight.
		if (message.msgType == 9) {
			return;
		}

		viewHolder.bubbleView.setIsMergeMode(callback.mergeMode);

		/**具体消息体信息 */
		onBindViewHolder(((SubViewHolder)viewHolder.contentAdapter), ((Content)message), callback, pos);
		// flashHighlight's posted task reads this tag later, so it has to be set before that call.
		viewHolder.bubbleView.setTag(message);
		viewHolder.bubbleView.setOnClickListener(callback.onClickListener);

		// Long-click goes on both the content view and the bubble, only for types other than 14, 0
		// and -1 and only when the callback supplies a listener.
		if (message.msgType != 14 && message.msgType != 0 &&
				message.msgType != -1  && callback.onLongClickListener != null) {
            viewHolder.contentAdapter.itemView.setTag(message);
			viewHolder.bubbleView.setTag(message);
            viewHolder.contentAdapter.itemView.setOnLongClickListener(callback.onLongClickListener);
			viewHolder.bubbleView.setOnLongClickListener(callback.onLongClickListener);
		}

		/**
		 * 高亮显示会话记录
		 */
		flashHighlight(viewHolder, callback);
	}

	/**
	 * Both branches cast to LinearLayout.LayoutParams; an unmerged first row gets top margin 0,
	 * while every other row copies its bottom margin to the top, so a bottom margin of 8 gives a
	 * top of 8.
	 */
	private void setItemTopSpacing(boolean first, View itemLayout){
		if(first) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
			lp.setMargins(lp.leftMargin, 0, lp.rightMargin, lp.bottomMargin);
			itemLayout.setLayoutParams(lp);
		}else{
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
			lp.setMargins(lp.leftMargin, lp.bottomMargin, lp.rightMargin, lp.bottomMargin);
			itemLayout.setLayoutParams(lp);
		}
	}


	/**
	 * 搜索记录，高亮显示
	 * @param viewHolder
	 * @param callback
	 */
	private void flashHighlight(final MessageViewHolder viewHolder, final ChatItemCallback callback) {
		if (viewHolder.bubbleView.getTag() != null) {
			// The check runs after the current bind, and it rereads the tag because the holder may
			// have been rebound to another message by then.
			viewHolder.bubbleView.post(new Runnable() {
				@Override
				public void run() {
					Message2 tagMsg = (Message2) viewHolder.bubbleView.getTag();
					if (callback != null && tagMsg != null) {
						if (TextUtils.equals(callback.highlightMsgId, tagMsg.msgId)) {
							if (tagMsg.msgType == 14 || tagMsg.msgType == 0
									|| tagMsg.msgType == -1)
								return;

							// Start and end may arrive in either order, so start 12 and end 5 give
							// the inclusive range 5 to 12, checked against the raw holder position
							// rather than pos.
							int maxPos = Math.max(callback.highlightStartPos, callback.highlightEndPos);
							int minPos = Math.min(callback.highlightStartPos, callback.highlightEndPos);
							int cur = getPosition(viewHolder);
							if(cur > maxPos || cur < minPos)
								return;

							// Clearing the id makes the flash happen once; later binds of the same
							// message no longer match.
							callback.highlightMsgId = null;
							viewHolder.bubbleView.clearAnimation();

							// Fades between full and 0.3 alpha in six 300 ms passes, about 1.8 s,
							// and the even number of reversing passes ends back at full opacity.
							AlphaAnimation aa = new AlphaAnimation(1.0f, 0.3f);//高亮闪动
							aa.setRepeatCount(5);
							aa.setDuration(300);
							aa.setRepeatMode(Animation.REVERSE);
							viewHolder.bubbleView.startAnimation(aa);
						}
					}
				}
			});
		}
	}


	/**
	 * The returned holder's itemView is added into the bubble, so it must not already have a
	 * parent.
	 */
	protected abstract BaseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int layoutId);

	/**
	 * Called after the frame parts are bound, with pos being the holder position minus one.
	 */
	protected abstract void onBindViewHolder(@NonNull SubViewHolder subViewHolder, @NonNull Content message, final ChatItemCallback callback, int pos);

}
