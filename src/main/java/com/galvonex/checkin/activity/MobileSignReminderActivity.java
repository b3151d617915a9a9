/*
 * Shows the user's check-in reminders in a list and keeps them in step with the server, the new
 * local reminder store and one repeating alarm. Loading follows one of three paths: old-format
 * rows are migrated to the server, the server list is fetched, or on a network error the locally
 * cached list is used. Every change is made to the shared in-memory list first. Then `refreshList`
 * sorts and redraws it and starts or cancels the alarm, and `syncReminder` sends the change. Only
 * a successful server reply writes the change to the local store. The time picker and a separate
 * repeat editor screen supply new and edited reminders, and a long press switches the adapter into
 * a delete mode.
 */
package com.galvonex.checkin.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.ui.SwipeBackActivity;

import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.galvonex.checkin.dao.SignRemindNewDao;
import com.galvonex.checkin.dao.SignReminderDao;
import com.galvonex.checkin.domain.SignRemindNewInfo;
import com.galvonex.checkin.domain.SignReminderInfo;
import com.galvonex.checkin.receiver.CheckinRemindReceiver;
import com.galvonex.checkin.request.ClockinNewRemindRequest;
import com.galvonex.checkin.request.SetClockinRemindRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MobileSignReminderActivity extends SwipeBackActivity {

	// 新增
	private final int TYPE_ADD = 0;
	// 修改
	private final int TYPE_UPDATE = 1;
	// 删除
	private final int TYPE_DEL = 2;
	/**
	 * The adapter is given this same list instance, so it must be changed in place and never
	 * reassigned, or the list view would stop reflecting changes.
	 */
	private List<SignRemindNewInfo> reminders = new ArrayList<SignRemindNewInfo>();
	private ListView listView;
	private ReminderAdapter adapter;
	private TextView addButton;
	private LinearLayout emptyView;
	/**
	 * Both alarm fields are set at the start of `loadReminders`, before its first `refreshList`,
	 * because `startAlarm` and `cancelAlarm` use them.
	 */
	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;
	/**
	 * Holds migrated reminders whose server add has not yet succeeded; when the last one is
	 * removed on success, the old store is emptied.
	 */
	private List<SignRemindNewInfo> pendingMigration = new ArrayList<SignRemindNewInfo>();

	/**
	 * Does the same as the title bar's create button: opens the picker for a brand-new reminder.
	 */
	private void initAddButton() {
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTimePicker(null, true);// 增加
			}
		});
	}

	private void loadReminders() {
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, CheckinRemindReceiver.class);
		// The receiver intent, request code 0 and flags 0 are the same on every launch, so
		// `cancelAlarm` matches the alarm set by an earlier run.
		alarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

		// Moves reminders from the old store into the new format one time. Each converted reminder
		// is sent to the server as an add, and the old rows are deleted once every add succeeds, so
		// later launches fetch from the server instead.
		SignReminderDao oldDao = new SignReminderDao("");
		List<SignReminderInfo> oldReminders = oldDao.queryAll();
		if (oldReminders != null && !oldReminders.isEmpty()) {
			// This local list shadows the field, which is why the next line writes through
			// `this.reminders`.
			List<SignRemindNewInfo> reminders = new ArrayList<SignRemindNewInfo>();
			convertOldReminders(oldReminders, reminders);
			// Migrated reminders are shown right away, before any server reply, so they have no
			// server id until their add requests succeed.
			this.reminders.addAll(reminders);
			refreshList();
		} else {
			fetchReminders();
		}
	}

	private void setupAdapter() {
		// Runs before `loadReminders` because `refreshList` reads the adapter's edit mode.
		adapter = new ReminderAdapter(reminders);
		listView.setAdapter(adapter);
	}

	/**
	 * 进入周期编辑
	 */
	/*
	 * type=1122:修改, type=1123:增加
	 */
	private void openRepeatEditor(SignRemindNewInfo info, int type) {

		// The type is passed on as the request code, and `onActivityResult` uses it to tell an add
		// result from an edit result.
		Intent repeatIntent = new Intent();
		repeatIntent.setClass(MobileSignReminderActivity.this,
				MobileSignRepeatActivity.class);
		repeatIntent.putExtra("signRemindNewInfo", info);
		startActivityWithAnim(repeatIntent, type, R.anim.bottom_to_top_in,
				R.anim.bottom_to_top_out);
	}

	/**
	 * 打开时间选择器
	 */
	private void showTimePicker(final SignRemindNewInfo reminder,
			final boolean isNew) {
		// Leaves delete mode first, so the list is back in normal mode behind the picker.
		if (adapter.editMode) {
			adapter.setEditMode(false);
			refreshList();
		}
		// A new reminder starts the picker at the current time; an existing one starts at its
		// stored time.
		int mHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int mMinute = Calendar.getInstance().get(Calendar.MINUTE);

		if (reminder != null) {
			// Expects "HH:mm" and splits at the first colon, dropping one leading zero from each
			// part: "08:05" gives hour "8" and minute "5", so the values are 8 and 5.
			String timeStr = reminder.getRemindTime();
			int fIndex = timeStr.indexOf(":");
			String hourStr = timeStr.substring(0, fIndex);
			String minuteStr = timeStr.substring(fIndex + 1);
			String hour = hourStr.startsWith("0") ? hourStr.substring(1)
					: hourStr;
			String minute = minuteStr.startsWith("0") ? minuteStr.substring(1)
					: minuteStr;
			mHour = Integer.parseInt(hour);
			mMinute = Integer.parseInt(minute);

		}
		final TimePickerDialog dialog = new TimePickerDialog(
				MobileSignReminderActivity.this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						String remindTime = formatTime(hourOfDay, minute);
						// A new reminder is not put in the list here: it goes to the repeat
						// editor, enabled and with week value 62, and is added only when the
						// editor returns it.
						if (isNew) {
							// 打开星期的对话框
							SignRemindNewInfo signReminder = new SignRemindNewInfo();
							signReminder.setRemind(true);
							signReminder.setRemindTime(remindTime);
							signReminder.setRemindWeekDate(62);
							openRepeatEditor(signReminder, 1123);
						} else {
							// An edit changes the list's own element in place, so the refresh
							// shows it before the update request is sent.
							if (reminder != null) {
								reminder.setRemindTime(remindTime);
								reminder.setRemind(true);
								refreshList();
								// 更新服务器
								syncReminder(reminder, 1);
							}
						}

					}
				}, mHour, mMinute, true);
		Window window = dialog.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.show();

	}

	/**
	 * Pads each part to two digits: (9, 5) gives "09:05" and (17, 30) gives "17:30". This matches
	 * the "HH:mm" form that the picker parsing and `sortReminders` read.
	 */
	private String formatTime(int hour, int minute) {
		String hourStr = "";
		String minuteStr = "";
		if (hour < 10) {
			hourStr = "0" + hour;
		} else {
			hourStr = String.valueOf(hour);
		}
		if (minute < 10) {
			minuteStr = "0" + minute;
		} else {
			minuteStr = String.valueOf(minute);
		}
		return hourStr + ":" + minuteStr;
	}

	/**
	 * Runs only when the server returns no reminders, and at most once per network setting. The
	 * flag is cleared before the two adds are sent, so it does not run again even if those adds
	 * fail. Both defaults start disabled, so the refresh cancels the alarm.
	 */
	private void createDefaultReminders() {
		if (AppSettings.isCreateSignReminder(SessionConfig.getNetwork())) {
			AppSettings.setCreateSignReminder(false,
					SessionConfig.getNetwork());
			List<SignRemindNewInfo> defaultReminders = new ArrayList<SignRemindNewInfo>();
			SignRemindNewInfo amReminder = new SignRemindNewInfo();
			amReminder.setRemind(false);
			amReminder.setRemindTime("08:30");
			amReminder.setRemindWeekDate(62);
			defaultReminders.add(amReminder);
			syncReminder(amReminder, TYPE_ADD);
			SignRemindNewInfo pmReminder = new SignRemindNewInfo();
			pmReminder.setRemind(false);
			pmReminder.setRemindTime("17:30");
			pmReminder.setRemindWeekDate(62);
			defaultReminders.add(pmReminder);
			syncReminder(pmReminder, TYPE_ADD);
			reminders.addAll(defaultReminders);
			refreshList();
		}
	}

	/**
	 * Every list change goes through here. It sorts in place, which can change row positions,
	 * redraws the list, and makes the alarm match whether any reminder is active.
	 */
	private void refreshList() {
		if (reminders == null || reminders.isEmpty()) {
			// Clearing edit mode on an empty list means the next added row is not shown in delete
			// mode.
			adapter.setEditMode(false);
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			cancelAlarm();
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			sortReminders(reminders);
			adapter.notifyDataSetChanged();
			if (hasEnabledReminder()) {
				startAlarm();
			} else {
				cancelAlarm();
			}
		}
	}

	/**
	 * A reminder counts only if it is switched on and has a non-zero week value. A switched-on
	 * reminder with week value 0 does not keep the alarm running.
	 */
	private boolean hasEnabledReminder() {
		for (int i = 0; i < reminders.size(); i++) {
			SignRemindNewInfo reminder = reminders.get(i);
			if (reminder.isRemind() && reminder.getRemindWeekDate() != 0) {
				return true;
			}
		}
		return false;
	}

	private void startAlarm() {
		// 从下一个整分钟开始，每分钟触发一次
		Calendar calendar = Calendar.getInstance();
		int second = calendar.get(Calendar.SECOND);
		second = 60 - second;
		calendar.add(Calendar.SECOND, second);
		// Any earlier schedule is cancelled first, so only one repeating alarm exists. `RTC` does
		// not wake a sleeping device.
		cancelAlarm();
		alarmManager.setRepeating(AlarmManager.RTC,
				calendar.getTimeInMillis(), 1000 * 60, alarmIntent);
	}

	private void cancelAlarm() {
		alarmManager.cancel(alarmIntent);
	}

	/**
	 * A successful reply with reminders fills the list and caches it, and a successful empty reply
	 * creates the defaults. A reply whose success flag is false changes nothing.
	 */
	private void fetchReminders() {

		ClockinNewRemindRequest request = new ClockinNewRemindRequest(
				new NetworkResponse2.RequestCallback() {
					protected void handleResponse(JSONObject response) {
						try {
							if (response != null
									&& response.optBoolean("success")) {
								Gson gson = new Gson();
								// If "data" is missing, the null array causes an exception on the
								// next call; the catch below absorbs it and the list stays
								// unchanged.
								JSONArray jsonArray = response
										.optJSONArray("data");
								List<SignRemindNewInfo> list = gson.fromJson(
										jsonArray.toString(),
										new TypeToken<List<SignRemindNewInfo>>() {
										}.getType());
								if (list != null && !list.isEmpty()) {
									// 保存配置
									saveFetchedReminders(list);
								} else {
									createDefaultReminders();
								}
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
					}

					@Override
					protected void onError(NetworkException exception) {
						// On a network error the new-format local cache is shown instead. If the
						// cache is empty, the list is left untouched.
						SignRemindNewDao dao = SignRemindNewDao.getInstance();
						List<SignRemindNewInfo> localReminds = dao.queryAll();
						if (localReminds != null && !localReminds.isEmpty()) {
							reminders.addAll(localReminds);
							refreshList();
						}

					}

					@Override
					protected void onSuccess(Object object) {
						handleResponse((JSONObject) object);
					}
				});
		RequestManager.getInstance().executeAsync(request);
	}

	/**
	 * 删除签到
	 */
	private void deleteReminder(SignRemindNewInfo reminder) {
		// The row disappears at once, but the local store row is deleted only after the server
		// confirms the delete.
		reminders.remove(reminder);
		refreshList();
		syncReminder(reminder, TYPE_DEL);
	}

	/**
	 * 增加/修改/删除
	 */
	private void syncReminder(final SignRemindNewInfo reminder,
			final int syncType) {

		// The request carries the id, operation type, time, enabled flag and week value. On
		// success, an add stores the server's id from "data" and saves the reminder, an update
		// saves it, and a delete removes it from the local store. A failed request changes nothing
		// in the local store, and the in-memory list keeps the edit.
		SetClockinRemindRequest request = new SetClockinRemindRequest(
				new NetworkResponse2.RequestCallback() {
					protected void handleResponse(JSONObject response) {
						try {
							if (response != null
									&& response.optBoolean("success")) {
								if (syncType == TYPE_ADD) {
									reminder.setId(response
											.optString("data"));
									SignRemindNewDao.getInstance().saveRemind(
											reminder);
									// `remove` returns false for adds that are not part of a
									// migration, so the emptiness check is skipped for them. If
									// any migration add fails, the old rows stay, and the next
									// launch migrates them all again.
									if (pendingMigration.remove(reminder)
											&& pendingMigration.isEmpty()) {
										new SignReminderDao("").deleteAll();
									}
								} else if (TYPE_UPDATE == syncType) {
									SignRemindNewDao.getInstance().saveRemind(
											reminder);
								} else {
									SignRemindNewDao.getInstance()
											.deleteRemind(reminder);
								}
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
					}

					@Override
					protected void onError(NetworkException exception) {

					}

					@Override
					protected void onSuccess(Object object) {
						handleResponse((JSONObject) object);
					}
				});
		// The id is read when the request is built; a reminder not yet added has no server id at
		// that point.
		request.setParams(reminder.getId(), syncType,
				reminder.getRemindTime(), reminder.isRemind(),
				reminder.getRemindWeekDate());
		RequestManager.getInstance().executeAsync(request);
	}

	/**
	 * The cancel button does nothing; confirming deletes the reminder.
	 */
	private void confirmDelete(final SignRemindNewInfo reminder) {
		com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(
				MobileSignReminderActivity.this,
				getString(R.string.checkin_sign_reminder_delete_dialog_title),
				getString(R.string.checkin_sign_reminder_delete_dialog_msg),
				SystemUtils.getString2(R.string.cancel),
				new DialogUtils.DialogClickListener() {
					@Override
					public void onButtonClick(View btn) {

					}
				}, SystemUtils.getString2(R.string.btn_dialog_ok),
				new DialogUtils.DialogClickListener() {
					@Override
					public void onButtonClick(View btn) {
						deleteReminder(reminder);
					}
				}, true, true);

	}

	/**
	 * In edit mode each row shows a delete button in place of its switch and arrow, and taps on
	 * the row are ignored.
	 */
	private class ReminderAdapter extends BaseAdapter {
		private LayoutInflater mInflater = LayoutInflater
				.from(MobileSignReminderActivity.this);
		private List<SignRemindNewInfo> list;
		private boolean editMode;

		public ReminderAdapter(List<SignRemindNewInfo> list) {
			this.list = list;
		}

		public void setEditMode(boolean editMode) {
			this.editMode = editMode;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, so ids change whenever sorting reorders the
			// rows.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.signreminder_list_item,
						null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are recycled, so `bind` sets the reminder and all listeners again on every
			// call.
			holder.bind(position);
			return convertView;
		}

		public class ViewHolder {
			TextView timeText;
			TextView weekText;
			SwitchCompat remindSwitch;
			ImageView deleteButton;
			RelativeLayout topRow;
			RelativeLayout bottomRow;
			ImageView arrowIcon;
			ImageView dividerLine;
			/**
			 * The listeners read this field when they fire, so they act on whichever reminder the
			 * row currently shows.
			 */
			SignRemindNewInfo reminder;

			public ViewHolder(View root) {
				timeText = (TextView) root.findViewById(R.id.tv_remindtime);
				weekText = (TextView) root.findViewById(R.id.tv_weekmark);
				remindSwitch = (SwitchCompat) root
						.findViewById(R.id.switch_signremid);
				deleteButton = (ImageView) root
						.findViewById(R.id.im_signremind_delete);
				topRow = (RelativeLayout) root.findViewById(R.id.signreminer_top);
				bottomRow = (RelativeLayout) root.findViewById(R.id.signreminer_bottom);
				arrowIcon = (ImageView) root.findViewById(R.id.im_signremind_arrow);
				dividerLine = (ImageView) root.findViewById(R.id.line_reminder);
			}

			public void bind(int position) {
				if (editMode) {
					remindSwitch.setVisibility(View.GONE);
					arrowIcon.setVisibility(View.GONE);
					deleteButton.setVisibility(View.VISIBLE);
					topRow.setEnabled(false);
					bottomRow.setEnabled(false);
				} else {
					deleteButton.setVisibility(View.GONE);
					remindSwitch.setVisibility(View.VISIBLE);
					arrowIcon.setVisibility(View.VISIBLE);
					topRow.setEnabled(true);
					bottomRow.setEnabled(true);
				}

				reminder = list.get(position);
				// 时间
				timeText.setText(reminder.getRemindTime());
				// 周期
				weekText.setText(reminder.getWeekMarks());

				if (reminder.isRemind()) {
					remindSwitch.setChecked(true);
				} else {
					remindSwitch.setChecked(false);
				}
				// 允许签到提醒
				remindSwitch
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								reminder.setRemind(isChecked);
								refreshList();
								// 更新服务器
								syncReminder(reminder, 1);
							}
						});

				// Tapping the time row edits the time. The row is also disabled in edit mode, and
				// the check here guards the same case.
				topRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!editMode) {
							showTimePicker(reminder, false);
						}
					}
				});

				// Tapping the week row opens the repeat editor with request code 1122, which is
				// the edit path.
				bottomRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 进入周期设置
						if (!editMode) {
							openRepeatEditor(reminder, 1122);
						}
					}
				});

				// A long press on either row or the divider enters edit mode; returning true
				// consumes the event, so no click follows.
				topRow.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (!editMode) {
							adapter.setEditMode(true);
							refreshList();
						}
						return true;
					}
				});

				// Deletion always asks for confirmation through `confirmDelete`.
				deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDelete(reminder);
					}
				});

				bottomRow.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (!editMode) {
							adapter.setEditMode(true);
							refreshList();
						}
						return true;
					}
				});

				dividerLine.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (!editMode) {
							adapter.setEditMode(true);
							refreshList();
						}
						return true;
					}
				});
			}
		}
	}

	/**
	 * Orders the reminders by time of day as parsed from "HH:mm", so "08:30" comes before "17:30".
	 * Equal times compare as 1.
	 */
	private void sortReminders(List<SignRemindNewInfo> list) {
		Collections.sort(list, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				SignRemindNewInfo reminder1 = (SignRemindNewInfo) o1;
				SignRemindNewInfo reminder2 = (SignRemindNewInfo) o2;
				Date date1 = DateUtils.parseTimestamp(
						reminder1.getRemindTime(), "HH:mm");
				Date date2 = DateUtils.parseTimestamp(
						reminder2.getRemindTime(), "HH:mm");
				return date1.before(date2) ? -1 : 1;
			}
		});
	}

	/**
	 * Shows the server list and caches it in the new local store, which `fetchReminders` falls
	 * back to on a later network error.
	 */
	private void saveFetchedReminders(List<SignRemindNewInfo> list) {
		reminders.addAll(list);
		refreshList();
		SignRemindNewDao.getInstance().bulkInsert(list);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.list_signremind);
		addButton = (TextView) findViewById(R.id.tv_addRemindInfo);
		emptyView = (LinearLayout) findViewById(R.id.layout_noSignRemindInfo);
	}

	/**
	 * Copies the time, enabled flag and week days into the new format. Each copy is tracked in
	 * `pendingMigration` and sent to the server as an add.
	 */
	private void convertOldReminders(List<SignReminderInfo> oldReminders,
			List<SignRemindNewInfo> newReminders) {
		for (SignReminderInfo oldReminder : oldReminders) {
			SignRemindNewInfo reminder = new SignRemindNewInfo();
			reminder.setRemindTime(oldReminder.getRemindTime());
			reminder.setRemind(oldReminder.isRemind());
			reminder.setRemindWeekDate(oldReminder.getWeekDays());
			newReminders.add(reminder);
			pendingMigration.add(reminder);
			syncReminder(reminder, TYPE_ADD);
		}
	}

	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();
		titleBar.setSystemStatusBg(this);
		titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
		titleBar.setTopTitle(R.string.checkin_sign_reminder_title);
		titleBar.setRightBtnIcon(R.drawable.selector_common_white_btn_create);
		// Opens the same add flow as the add button.
		titleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker(null, true);
			}
		});

		titleBar.setTopLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back arrow and system back behave the same way: the first press leaves edit
				// mode, and the next one closes the screen.
				if (adapter.editMode) {
					adapter.setEditMode(false);
					refreshList();
				} else {
					finish();
				}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both paths need result code 1122; request code 1123 appends and sends an add, and 1122
		// replaces entries by id and sends an update.
		if (data != null) {
			SignRemindNewInfo signInfo = (SignRemindNewInfo) data
					.getSerializableExtra("signReminderresultInfo");
			if (signInfo != null) {
				if (requestCode == 1123 && resultCode == 1122) {// 增加
					reminders.add(signInfo);

					syncReminder(signInfo, TYPE_ADD);
				} else if (requestCode == 1122 && resultCode == 1122) {// 修改
					// Each entry whose id equals the returned one is replaced at the same index,
					// so the list size and loop bounds do not change; `refreshList` then re-sorts.
					for (int i = 0; i < reminders.size(); i++) {
						if (StringUtils.equals(signInfo.getId(), reminders
								.get(i).getId())) {
							reminders.remove(i);
							reminders.add(i, signInfo);
						}
					}
					// 修改服务器

					syncReminder(signInfo, 1);
				}
				refreshList();
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (adapter.editMode) {
			adapter.setEditMode(false);
			refreshList();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be found before the button, adapter and loading steps that use them, and the
		// adapter must exist before `loadReminders` refreshes the list.
		setContentView(R.layout.mobile_sing_reminder);
		initTitleBar(this);
		initViews();
		initAddButton();
		setupAdapter();
		loadReminders();
	}

}
