package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dao.TodoDao;
import com.melvenix.android.domain.AppActionInfo;
import com.melvenix.android.domain.TodoMessage;
import com.melvenix.android.domain.User;
import com.melvenix.android.emoji.Action;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.request.SnsPostRequest;
import com.melvenix.android.ui.fragment.DiscussTaskFragment;
import com.melvenix.android.ui.view2.HighLightTextView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.EmojiHelper;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.media.PhotoHolder;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.utils.DateFormatUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TodoWorkAdapter extends CursorAdapter {
	public Activity mActivity;

	/**
	 * Status value sent with every update: "ignore" for an IGNORE adapter and "undo" otherwise; it
	 * is set once in the constructor.
	 */
	private String type = "undo";
	private LayoutInflater mLayoutInflater;

	private Action category;

	private TodoDao todoDao;
	/**
	 * Holds only the most recently opened dialog; the request callbacks dismiss whatever this
	 * field holds at the moment they run.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Overwritten on each bindView with that row's sender, so it reflects only the last row bound.
	 */
	private User user;

	/**
	 * Starts with no cursor and with auto-requery off, so rows appear only once a cursor is
	 * supplied; the DAO is built for the same category.
	 */
	public TodoWorkAdapter(Activity mActivity, Action category) {
		super(mActivity, null, false);
		this.mActivity = mActivity;
		this.category = category;
		this.mLayoutInflater = mActivity.getLayoutInflater();
		todoDao = new TodoDao(mActivity, this.category);
		if (this.category.equals(Action.ActionType.IGNORE)) {
			type = "ignore";
		} else {
			type = "undo";
		}
	}

	// Sends the chosen action for a todo and removes it locally on success
	private void updateStatus(final String todoId, String actId) {
		String path = String.format("/todo/update-status/%s.json", todoId);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("status", type);
		params.put("actId", actId);
		SnsPostRequest request = new SnsPostRequest(path, new NetworkResponse2.RequestCallback() {
			@Override
			protected void onSuccess(Object jsonObject) {
				handleSuccess((JSONObject) jsonObject);
			}

			protected void handleSuccess(JSONObject jsonObject) {
				int result = -1;
				boolean isSuccess = jsonObject.optBoolean("success", false);
				if (isSuccess) {
					result = todoDao.deleteByTodoId(todoId);
				}

				// All UI work is skipped when the activity is finishing, including dismissing the
				// dialog.
				if (!ActivityUtils.isActivityFinishing(mActivity)) {

					// A refresh needs both server success and at least one deleted row; if either
					// is missing, the same failure toast is shown.
					if (result > 0 && isSuccess) {
						notifyDataSetChanged();
					} else {
						ToastUtils.showToast(mActivity,
								mActivity.getString(R.string.toast_27), 0);
					}

					if (null != loadingDialog && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			}

			@Override
			protected void onError(NetworkException error) {
				// A network failure closes the dialog and shows a toast, and the local row is
				// kept.
				if (null != loadingDialog && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ToastUtils.showToast(mActivity,
						mActivity.getString(R.string.request_no_network_1), 0);
			}
		});
		request.setParams(params);
		RequestManager.getInstance().executeAsync(request);
	}

	/**
	 * Holds one row's views. The three footers come from the same layout, are inflated detached
	 * for each holder, and are attached to the action slots by bindView: footer1 carries the first
	 * action, footer3 the second and footer2 the comment count.
	 */
	private class TodoItemHolder {
		TextView title;
		HighLightTextView contentText;
		LinearLayout menuLayout;
		LinearLayout showLayout;
		RelativeLayout actionLayout1;
		RelativeLayout actionLayout2;
		RelativeLayout actionLayout3;
		View line1;
		View line2;
		View footer3;
		View footer1;
		View footer2;
		TextView updateTime;
		TextView userName;
		TextView commentIcon;
		TextView commentCount;
		TextView okIcon;
		TextView ignoreIcon;
		TextView actionText1;
		TextView actionText2;
		TextView doneIcon;
		TextView doneTime;
		LinearLayout contentLayout;
		ImageView avatar;

		public TodoItemHolder(View convertView) {
			title = (TextView) convertView.findViewById(R.id.work_title);
			contentText = (HighLightTextView) convertView
					.findViewById(R.id.work_content);
			menuLayout = (LinearLayout) convertView
					.findViewById(R.id.menu_layout);
			showLayout = (LinearLayout) convertView
					.findViewById(R.id.show_layout);

			contentLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_workcontent);
			doneIcon = (TextView) convertView.findViewById(R.id.done_icon);
			doneTime = (TextView) convertView.findViewById(R.id.done_time);

			updateTime = (TextView) convertView
					.findViewById(R.id.update_time);
			userName = (TextView) convertView.findViewById(R.id.username);
			avatar = (ImageView) convertView
					.findViewById(R.id.work_item_iv_avatar);
			actionLayout1 = (RelativeLayout) convertView
					.findViewById(R.id.view_1);
			actionLayout2 = (RelativeLayout) convertView
					.findViewById(R.id.view_2);
			actionLayout3 = (RelativeLayout) convertView
					.findViewById(R.id.view_3);
			line1 = convertView.findViewById(R.id.work_line_1);
			line2 = convertView.findViewById(R.id.work_line_2);
			footer3 = mLayoutInflater.inflate(R.layout.work_footer_item, null);
			footer1 = mLayoutInflater.inflate(R.layout.work_footer_item, null);
			footer2 = mLayoutInflater.inflate(R.layout.work_footer_item, null);
			commentCount = (TextView) footer2
					.findViewById(R.id.wrok_footer_item_text);
			actionText1 = (TextView) footer1
					.findViewById(R.id.wrok_footer_item_text);
			actionText2 = (TextView) footer3
					.findViewById(R.id.wrok_footer_item_text);
			commentIcon = (TextView) footer2
					.findViewById(R.id.wrok_footer_item_icon);
			okIcon = (TextView) footer1
					.findViewById(R.id.wrok_footer_item_icon);
			ignoreIcon = (TextView) footer3
					.findViewById(R.id.wrok_footer_item_icon);
			okIcon.setBackgroundResource(R.drawable.task_tip_ok);
			ignoreIcon.setBackgroundResource(R.drawable.task_tip_ignore);
		}
	}

	/**
	 * Views from newView have no tag yet, so the holder is created on the first bind and reused on
	 * later binds.
	 */
	private TodoItemHolder getHolder(View view) {
		TodoItemHolder holder = (TodoItemHolder) view.getTag();
		if (null == holder) {
			holder = new TodoItemHolder(view);
			view.setTag(holder);
		}
		return holder;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final TodoMessage todoMessage = TodoMessage.fromCursor(cursor);
		// If fromCursor yields null, the view is left as it was.
		if (null == todoMessage) return;
		TodoItemHolder holder = getHolder(view);
		if (null == holder || null == holder.contentText) {
			return;
		}
		// Joins the head and the body: head "Ann" and content "sign [smile]" give "Ann : sign
		// [smile]". The regex marks each shortest bracketed run without whitespace, such as
		// "[smile]", as an emoji token.
		String content = String.format("%s : %s", todoMessage.getContentHead(),
				todoMessage.getContent());
		SpannableString spaned = EmojiHelper.buildEmojiText(context, content, "\\[\\S*?\\]");


		holder.contentText.setText(spaned, null, null);


		holder.title.setText(todoMessage.getTitle());

		String imageUrl = "";
		// Without a sender, the row shows a fallback name string and passes an empty image URL to
		// the loader.
		String userName = context.getString(R.string.ext_188);

		user = todoMessage.getFrom_user();
		if (user != null) {
			imageUrl = user.profileImageUrl;
			userName = user.screenName;
		}

		ImageLoader.loadDefaultImage(context, imageUrl, holder.avatar);
		holder.userName.setText(userName);
		holder.updateTime.setText(DateFormatUtils.formatDisplayTime(todoMessage.getUpdateDate()));
		List<AppActionInfo> actionInfos = todoMessage.getActions();
		if (category.equals(Action.ActionType.UNDO)) {
			holder.menuLayout.setVisibility(View.VISIBLE);
			holder.showLayout.setVisibility(View.GONE);
			if (null != actionInfos && actionInfos.size() > 0) {
				// Three actions are treated like two: only the first two get buttons. Lists longer
				// than three are treated the same way.
				switch (actionInfos.size()) {
					default:
					case 3:
					case 2:
						holder.actionLayout3.setVisibility(View.VISIBLE);
						holder.actionLayout2.setVisibility(View.VISIBLE);
						holder.actionText1.setText(actionInfos.get(0).getTitle());
						holder.actionText2.setText(actionInfos.get(1).getTitle());

						// All slots are cleared before adding, because each footer is reused
						// across binds and Android throws when adding a view that still has a
						// parent.
						holder.actionLayout1.removeAllViews();
						holder.actionLayout2.removeAllViews();
						holder.actionLayout3.removeAllViews();

						// The -1, -1 arguments are MATCH_PARENT for width and height.
						holder.actionLayout2.addView(holder.footer1, -1, -1);
						holder.actionLayout3.addView(holder.footer3, -1, -1);

						if (todoMessage.getFromType().equals("task")) {
							holder.commentIcon.setBackgroundResource(R.drawable.task_tip_discuss);
							if (todoMessage.getTaskCommentCount() > 0) {
								holder.commentCount.setText(String.valueOf(todoMessage.getTaskCommentCount()));
							} else {
								// A zero comment count shows a placeholder string instead of "0".
								holder.commentCount.setText(R.string.ext_189);
							}
							holder.actionLayout1.addView(holder.footer2, -1, -1);
							holder.actionLayout1.setVisibility(View.VISIBLE);
							holder.line1.setVisibility(View.VISIBLE);

						} else {
							holder.actionLayout1.setVisibility(View.GONE);
							holder.line1.setVisibility(View.GONE);
						}

						break;
					case 1:
						holder.actionLayout1.setVisibility(View.GONE);
						holder.line1.setVisibility(View.GONE);
						holder.actionLayout3.setVisibility(View.VISIBLE);

						holder.actionText1.setText(actionInfos.get(0).getTitle());
						holder.actionLayout1.removeAllViews();
						holder.actionLayout2.removeAllViews();
						holder.actionLayout3.removeAllViews();

						holder.actionLayout3.addView(holder.footer1, -1, -1);

						if (todoMessage.getFromType().equals("task")) {
							holder.commentIcon.setBackgroundResource(R.drawable.task_tip_discuss);
							if (todoMessage.getTaskCommentCount() > 0) {
								holder.commentCount.setText(String.valueOf(todoMessage.getTaskCommentCount()));
							} else {
								holder.commentCount.setText(R.string.work_1);
							}

							holder.actionLayout2.removeAllViews();
							holder.actionLayout2.addView(holder.footer2, -1, -1);
							holder.actionLayout2.setVisibility(View.VISIBLE);

						} else {
							holder.actionLayout2.setVisibility(View.INVISIBLE);
						}

						break;

				}

			} else {
				// With no actions, all slots and divider lines are hidden but still take up their
				// space.
				holder.actionLayout1.setVisibility(View.INVISIBLE);
				holder.actionLayout2.setVisibility(View.INVISIBLE);
				holder.actionLayout3.setVisibility(View.INVISIBLE);
				holder.line1.setVisibility(View.INVISIBLE);
				holder.line2.setVisibility(View.INVISIBLE);
			}
		} else if (category.equals(Action.ActionType.IGNORE)) {
			holder.menuLayout.setVisibility(View.VISIBLE);
			holder.showLayout.setVisibility(View.GONE);
			if (null != actionInfos && actionInfos.size() > 0) {
				if (actionInfos.size() > 0) {
					// Only the first action gets a button here, in slot 3 through footer1; footer3
					// is not attached in this category.
					holder.actionLayout1.setVisibility(View.GONE);
					holder.line1.setVisibility(View.GONE);
					holder.actionLayout3.setVisibility(View.VISIBLE);
					holder.actionText1.setText(actionInfos.get(0).getTitle());
					holder.actionLayout3.removeAllViews();
					holder.actionLayout3.addView(holder.footer1, -1, -1);
				}

				if (todoMessage.getFromType().equals("task")) {
					holder.commentIcon.setBackgroundResource(R.drawable.task_tip_discuss);
					if (todoMessage.getTaskCommentCount() > 0) {
						holder.commentCount.setText(String.valueOf(todoMessage.getTaskCommentCount()));
					} else {
						holder.commentCount.setText(R.string.ext_189);
					}
					holder.actionLayout2.removeAllViews();
					holder.actionLayout2.addView(holder.footer2, -1, -1);
					holder.actionLayout2.setVisibility(View.VISIBLE);
				} else {
					holder.actionLayout2.setVisibility(View.INVISIBLE);
				}

			} else {
				holder.actionLayout2.setVisibility(View.GONE);
				holder.actionLayout1.setVisibility(View.GONE);
				holder.line1.setVisibility(View.GONE);
				holder.line2.setVisibility(View.GONE);

				if (todoMessage.getFromType().equals("task")) {
					holder.commentIcon.setBackgroundResource(R.drawable.task_tip_discuss);
					if (todoMessage.getTaskCommentCount() > 0) {
						holder.commentCount.setText(String.valueOf(todoMessage.getTaskCommentCount()));
					} else {
						holder.commentCount.setText(R.string.ext_189);
					}
					holder.actionLayout3.removeAllViews();
					holder.actionLayout3.addView(holder.footer2, -1, -1);
					holder.actionLayout3.setVisibility(View.VISIBLE);
				} else {
					holder.actionLayout3.setVisibility(View.INVISIBLE);
				}
			}

		} else {
			// Any other category shows the result instead of buttons: the action name, or a
			// default label, and the action time formatted as "yyyy-MM-dd HH:mm:ss", which is
			// hidden when there is no time.
			holder.menuLayout.setVisibility(View.GONE);
			holder.showLayout.setVisibility(View.VISIBLE);

			String doneString = SystemUtils.getString2(R.string.work_2);
			if (null != todoMessage && StringUtils2.isNotEmpty(todoMessage.getActName())) {
				doneString = todoMessage.getActName();
			}
			holder.doneIcon.setText(doneString);

			if (null != todoMessage && todoMessage.getActDate() != null) {
				String time = DateFormatUtils.formatDate(todoMessage.getActDate(), "yyyy-MM-dd HH:mm:ss");
				holder.doneTime.setText(time);
				holder.doneTime.setVisibility(View.VISIBLE);
			} else {
				holder.doneTime.setVisibility(View.GONE);
			}

		}
		holder.footer1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guards require a first action before the dialog opens, so an empty action
				// list makes the click do nothing.
				if (null == todoMessage || null == todoMessage.getActions()
						|| todoMessage.getActions().size() < 1
						|| null == todoMessage.getActions().get(0)) {
					return;
				}

				// The new dialog replaces the shared field before the request starts, so the
				// request callback dismisses this dialog.
				loadingDialog = new LoadingDialog(mActivity, R.style.v9DialogStyle);
				loadingDialog.setMessage(context.getString(R.string.ext_190));
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.show();
				updateStatus(todoMessage.getTodoId(), todoMessage.getActions().get(0).getActId());
			}
		});

		holder.footer3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Works like footer1 but for the second action, so it needs at least two entries.
				if (null == todoMessage || null == todoMessage.getActions()
						|| todoMessage.getActions().size() < 2
						|| null == todoMessage.getActions().get(1)) {
					return;
				}

				loadingDialog = new LoadingDialog(mActivity, R.style.v9DialogStyle);
				loadingDialog.setMessage(context.getString(R.string.ext_190));
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.show();
				updateStatus(todoMessage.getTodoId(), todoMessage.getActions().get(1).getActId());
			}
		});

		holder.footer2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, DiscussTaskFragment.class);
				intent.putExtra("category", category);
				intent.putExtra("todo_id", todoMessage.getTodoId());
				intent.putExtra("task_id", todoMessage.getFromId());
				mActivity.startActivity(intent);
			}
		});

		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a sender already in the person cache opens a profile; any other sender is
				// ignored.
				if (null == todoMessage.getFrom_user()) return;
				Person person = Cache.getPersonByPersonId(todoMessage.getFrom_user().id);
				if (person != null)
					IntentHelper.openUserInfoByModel(mActivity, person.id, (PhotoHolder.BaseModel) person);
			}
		});

		holder.contentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null == todoMessage
						|| !todoMessage.getFromType().equals("task")) {
					ToastUtils.showShortToast(mActivity, context.getString(R.string.ext_191));
					return;
				}
				Intent intent = new Intent(mActivity, DiscussTaskFragment.class);
				intent.putExtra("category", category);
				intent.putExtra("task_id", todoMessage.getFromId());
				intent.putExtra("todo_id", todoMessage.getTodoId());
				intent.putExtra("comment_count",
						todoMessage.getTaskCommentCount());
				mActivity.startActivity(intent);
			}
		});

	}

	@Override
	public Object getItem(int position) {
		// Moves the shared cursor as a side effect and needs a cursor to be set; any caller that
		// relied on the cursor's position sees it changed.
		mCursor.moveToPosition(position);
		return TodoMessage.fromCursor(mCursor);
	}

	@Override
	public View newView(final Context context, Cursor cursor, ViewGroup parent) {
		// The row is inflated without a parent, and getHolder attaches its holder on the first
		// bind.
		return mLayoutInflater.inflate(R.layout.work_item, null);
	}

}
