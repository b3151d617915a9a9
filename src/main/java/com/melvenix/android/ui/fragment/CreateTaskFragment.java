/*
 * Lets the user compose a new task, or edit an existing one, and posts it to the server. onCreate
 * finds the views, reads the intent extras and builds the executor grid; a non-null "task" extra
 * switches the screen into edit mode. The executor list ends in a null entry that the grid shows
 * as an add slot. Tapping that slot opens contact selection, and onActivityResult uses the picked
 * contacts to rebuild both the list and the comma-joined id string. Each text change refreshes the
 * remaining-count label, and submitTask checks it before doCreateTask sends the request built by
 * createRequest.
 */
package com.melvenix.android.ui.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.hqy.yzj.R;
import com.melvenix.android.emoji.Action;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dailog.SoftInputDatePickerDialog;
import com.melvenix.android.dao.TodoDao;
import com.melvenix.android.domain.TodoMessage;
import com.melvenix.android.domain.TodoTask;
import com.melvenix.android.domain.TodoTask.TodoExecutor;
import com.melvenix.android.domain.User;
import com.melvenix.android.request.SnsPostRequest;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.SelectReplyContactActivity;
import com.melvenix.android.ui.adapter.UserHeaderAdapter;
import com.melvenix.android.ui.view2.ExpressionPanel;
import com.melvenix.android.ui.view2.HighLightTextView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DateFormats;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.EmojiHelper;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.Logger;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.SystemUtils.DisplayUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.contact.domain.SelectBackConfig;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.utils.DateFormatUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CreateTaskFragment extends SwipeBackActivity implements OnClickListener {

	/**
	 * Request code for the contact picker opened from the grid's add slot; the picked list comes
	 * back through SelectedPersonStore, not through the result intent.
	 */
	private static final int DIRECTOR_ID = 14;
	/**
	 * Request code whose result sets visibility, groupId and the scope label in onActivityResult.
	 */
	private static final int VISIBILILTY_ID = 13;
	/**
	 * Request code for mention selection; its result is inserted into the content at cursorPos.
	 */
	private static final int REQ_CODE_REPLY = 25;
	/**
	 * Users currently shown as executors, converted to Person objects so the picker opens with
	 * them preselected; replaced by the picker's result.
	 */
	private List<User> selectedUsers = new ArrayList<User>(); // 已添加执行人manager
	/**
	 * Adapter data for the executor grid; the last element is the null add slot. In edit mode this
	 * is the task's own executor list.
	 */
	private List<TodoTask.TodoExecutor> executors = new ArrayList<TodoTask.TodoExecutor>(); // 添加执行人的manager
	RelativeLayout executorsGrid; // gridview的布局
	private GridView executorGridView; // 执行人gridView
	private UserHeaderAdapter executorAdapter;
	private TodoTask task;
	private String todoId;
	private String taskOwner;
	private String forwardContentText;
	private LoadingDialog progressDialog;
	private Button btnCreate;
	private TextView tvScope;
	private TextView tvFinishDate;
	RelativeLayout finishDateLayout, scopeLayout, attachsDetailLayout;
	LinearLayout attachsLayout;
	private EditText etContent;
	private View taskLayout;
	private TextView tvNum;
	/**
	 * Comma-joined executor ids built by updateExecutorIds and sent as the "executors" parameter.
	 */
	private String executorIds; // 执行人的IDs
	/**
	 * Lets the pre-draw listener measure the forwarded text only once.
	 */
	private boolean lineCountChecked = false;
	/**
	 * Forwarded text with more lines than this shows the expand label.
	 */
	private final int maxCollapsedLines = 6;
	private LinearLayout executorsForwardLayout; // 显示原内容的区域
	private HighLightTextView forwardContentView; // 显示原内容的Textview

	private TextView executorsExpandView;
	int position;
	/**
	 * Chooses the update or create endpoint, the success and failure toasts, and whether an
	 * updated task is returned to the caller.
	 */
	private boolean isNewTask = true;
	/**
	 * Read with a default of -1; in createRequest only 0, 1 and 2 pick a specialised create
	 * endpoint.
	 */
	private Integer sourceType;
	private String sourceId;

	private SpannableString spannableContent;
	private Action category;
	private String groupId; // 所属群组
	private String groupName;

	/**
	 * Budget measured in the weighted units of getWordCount, not in characters.
	 */
	private int maxLength = 1000; // 最大字数
	/**
	 * Set from the time picker, but doCreateTask overwrites it with the label text before building
	 * the request.
	 */
	private String needFinishDate = "";
	/**
	 * Sent only when creating a task; replaced by the VISIBILILTY_ID result.
	 */
	private String visibility = "private"; // 可见范围

	private ArrayList<Person> cachedContacts = new ArrayList<Person>();

	private String content;
	// 表情功能
	private ImageButton btnMention, btnTopic, btnEmoji;
	// 输入框光标位置
	private int cursorPos = 0;

	// 表情
	private ExpressionPanel emojiPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_new);
		initTitleBar(this);
		// Views must be looked up before initData fills them, and initData creates the adapter
		// that the listeners and grid depend on.
		initViews();
		initData();
		initListeners();
	}

	private void initViews() {
		attachsLayout = (LinearLayout) findViewById(R.id.attachs_layout);
		attachsDetailLayout = (RelativeLayout) findViewById(R.id.attachs_detail_layout);
		btnCreate = (Button) findViewById(R.id.btn_task_create);

		executorsGrid = (RelativeLayout) findViewById(R.id.task_executors_grid);
		finishDateLayout = (RelativeLayout) findViewById(R.id.task_finish_date);
		scopeLayout = (RelativeLayout) findViewById(R.id.task_scope);
		tvScope = (TextView) findViewById(R.id.tv_task_private);

		executorsForwardLayout = (LinearLayout) findViewById(R.id.task_executors_ll_forward);
		executorsExpandView = (TextView) findViewById(R.id.task_executors__tv_expand);
		forwardContentView = (HighLightTextView) findViewById(R.id.tv_forward_content);

		tvFinishDate = (TextView) findViewById(R.id.tv_task_finish_date);
		etContent = (EditText) findViewById(R.id.content);
		taskLayout = findViewById(R.id.layout_task);
		tvNum = (TextView) findViewById(R.id.tv_num);

		btnMention = (ImageButton) findViewById(R.id.task_new_act_mention);
		btnTopic = (ImageButton) findViewById(R.id.task_new_act_topic);
		btnEmoji = (ImageButton) findViewById(R.id.task_new_act_smile);
		etContent = (EditText) findViewById(R.id.content);
		// The panel binds to etContent, so it must be created after that view is found.
		emojiPanel = new ExpressionPanel(this, etContent, findViewById(R.id.task_new_root));
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		task = (TodoTask) getIntent().getSerializableExtra("task");
		todoId = getIntent().getStringExtra("todo_id");
		category = (Action) getIntent().getSerializableExtra("category");
		sourceId = getIntent().getStringExtra("sourceId");
		sourceType = getIntent().getIntExtra("sourceType", -1);

		// Called after the task extra is read because the title and right button text depend on
		// whether task is null.
		setupTitleBar();
		if (task != null) {
			isNewTask = false;
			// Appends the null add slot straight into the task's list, which executors then
			// aliases.
			task.executors.add(null);
			executors = task.executors;
			etContent.setText(task.content);
			// The text watcher is attached only later in initListeners, so the count label has to
			// be set by hand here.
			tvNum.setText(getContentCountText());
			btnCreate.setVisibility(View.INVISIBLE);
			findViewById(R.id.task_executors_lineaer).setVisibility(View.VISIBLE);
			findViewById(R.id.task_scope).setVisibility(View.GONE);
			// Besides returning the label text, this seeds the picker fields from the task's due
			// date.
			tvFinishDate.setText(getFinishDateText());
			executorAdapter = new UserHeaderAdapter(this, executors);
			executorAdapter.setItemPadding(getGridPadding());

			// The forwarded-content area is shown only when both the original author and the
			// original content are non-blank.
			if (DensityUtils.isBlank(task.origUserName) || DensityUtils.isBlank(task.origContent)) {
				executorsForwardLayout.setVisibility(View.GONE);
				forwardContentView.setVisibility(View.GONE);
			} else {
				executorsForwardLayout.setVisibility(View.VISIBLE);
				forwardContentView.setVisibility(View.VISIBLE);
				setForwardText("@" + task.origUserName + ":" + task.origContent);
			}
			refreshHeader();
		} else {
			isNewTask = true;
			btnCreate.setVisibility(View.VISIBLE);
			findViewById(R.id.task_executors_lineaer).setVisibility(View.VISIBLE);
			findViewById(R.id.task_scope).setVisibility(View.GONE);

			forwardContentText = getIntent().getStringExtra("forwardContent");
			taskOwner = getIntent().getStringExtra("task_owner");
			if (StringUtils2.isNotEmpty(forwardContentText)) {
				// Content whose weighted length is over 140 is cut to its first 140 characters.
				// For example, 300 ASCII letters weigh 150 and are cut, while 200 ASCII letters
				// weigh 100 and are kept whole.
				Logger.logTagged("lenght", "getCount(forwardContent) == " + getTextLength(forwardContentText));
				setEditContent(getTextLength(forwardContentText) > 140 ? forwardContentText.substring(0, 140)
						: forwardContentText);
				tvNum.setText(getContentCountText());
				executorsForwardLayout.setVisibility(View.VISIBLE);
				forwardContentView.setVisibility(View.VISIBLE);
				// The forwarded label gets an "@owner:" prefix only when a task_owner extra is
				// present.
				if (TextUtils.isEmpty(taskOwner)) {
					setForwardText(forwardContentText);
				} else {
					setForwardText("@" + taskOwner + ":" + forwardContentText);
				}
			} else {
				executorsForwardLayout.setVisibility(View.GONE);
				forwardContentView.setVisibility(View.GONE);
			}

			tvFinishDate.setText(getFinishDateText());

			// 添加创建者为第一个执行人
			if (executors == null) {
				executors = new ArrayList<TodoTask.TodoExecutor>();
			}
			// The session user goes in first as a plain executor, followed by the null add slot.
			TodoExecutor creator = new TodoExecutor();
			creator.user = SessionConfig.getUser();
			creator.isDirector = false;
			creator.isFinish = false;
			executors.add(creator);
			executors.add(null);
			executorAdapter = new UserHeaderAdapter(this, executors);
			executorAdapter.setItemPadding(getGridPadding());
		}

		// Both branches have created executorAdapter, which the grid needs.
		initExecutorGrid();
	}

	private void initListeners() {
		ViewTreeObserver vto = forwardContentView.getViewTreeObserver();
		lineCountChecked = false;
		// The line count is known only after layout, so it is read on the first pre-draw.
		// Returning true lets the draw proceed.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!lineCountChecked) {
					int lineCount = forwardContentView.getLineCount();
					lineCountChecked = true;
					if (lineCount <= maxCollapsedLines) {
						executorsExpandView.setVisibility(View.GONE);
					} else {
						executorsExpandView.setVisibility(View.VISIBLE);
					}
				}
				return true;
			}
		});
		// 添加表情功能
		emojiPanel.setExtraClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel's extra button sends a DEL key event.
				ActivityUtils.sendKeyCode(KeyEvent.KEYCODE_DEL);
			}
		});
		emojiPanel.setPanelListener(new ExpressionPanel.PanelListener() {
			@Override
			public void onKeyboardStateChanged(boolean isShown) {
				// The bottom toolbar is visible only while the keyboard is shown, and the emoji
				// icon is reset when the keyboard hides.
				findViewById(R.id.task_new_act_bottom_btnlayout).setVisibility(isShown ? View.VISIBLE : View.GONE);
				if (!isShown)
					btnEmoji.setImageResource(R.drawable.status_btn_face_normal);
			}

			@Override
			public void onChange(boolean isKeyboardShown) {
				btnEmoji.setImageResource(isKeyboardShown ? R.drawable.status_btn_keyboard_normal
						: R.drawable.status_btn_face_normal);
			}
		});
		btnEmoji.setOnClickListener(this);
		etContent.addTextChangedListener(mTextWatcher);
		findViewById(R.id.task_new_scrollview).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ActivityUtils.hideKeyboard(CreateTaskFragment.this);
				// The keyboard is hidden first, and then the scroll view still handles the touch
				// itself.
				return v.onTouchEvent(event);
			}
		});
		// 时间设置器
		finishDateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker();

			}

		});

		scopeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// 添加创建按钮事件
		btnCreate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitTask();
			}
		});
		taskLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.hideKeyboard(CreateTaskFragment.this);
			}
		});

		// 转发任务的@
		btnMention.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				openReplyContactSelect();
			}
		});

		// #功能未启用
		btnTopic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
			}
		});
	}

	private void initExecutorGrid() {
		// Inflates the grid, attaches the adapter in four columns and sizes the container. It then
		// wires the add slot to the contact picker and finally copies the non-null executors into
		// selectedUsers.
		View header = LayoutInflater.from(this).inflate(R.layout.private_header_grid, null);
		executorGridView = (GridView) header.findViewById(R.id.gridview);
		// With the trailing null, the list [A, null] produces "A," here, because the null
		// contributes an empty slot.
		updateExecutorIds(executors);
		executorGridView.setAdapter(executorAdapter);
		executorGridView.setNumColumns(4);
		executorsGrid.addView(header);
		updateGridLayout();
		executorGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Only the null add slot responds; tapping a person does nothing.
				if (executors.get(position) == null) {
					ActivityUtils.hideKeyboard(CreateTaskFragment.this);
					cachedContacts = toCachedContacts(selectedUsers);

					Intent intent = new Intent(CreateTaskFragment.this, PersonContactsSelectActivity.class);
					// The preselected people travel through the process-wide store;
					// onActivityResult reads the picked list back from the same store and then
					// clears it.
					SelectedPersonStore.getInstance().setObject(cachedContacts);

					intent.putExtra("is_initselectpersononcreate_choice", true);
					Bundle bundle = new Bundle();

					SelectBackConfig selectBackConfig = new SelectBackConfig();
					selectBackConfig.setNeedPersonListBack(true);
					bundle.putSerializable("personcontactselect_needresult_type", selectBackConfig);
					intent.putExtras(bundle);

					startActivityForResult(intent, DIRECTOR_ID);

				}
			}
		});

		// Appends to selectedUsers, skipping the add slot and any executor without a user.
		for (TodoExecutor executor : executors) {
			// 保存到已选user
			if (selectedUsers == null)
				selectedUsers = new ArrayList<User>();
			if (executor != null && executor.user != null) {
				selectedUsers.add(executor.user);
			}
		}

	}

	private void refreshHeader() {

	}

	/**
	 * 计算剩余可输入字数，并按是否超出设置颜色
	 */
	private String getContentCountText() {
		// Returns maxLength minus the weighted count. Content that is blank after trimming returns
		// the full 1000 without changing the colour. A negative result means the content is over
		// the limit and is drawn in red; for example, a weight of 1010 gives "-10".
		int cur = maxLength;
		if (DensityUtils.isBlank(etContent.getText().toString().trim())) {
			cur = maxLength;
		} else {
			cur = getWordCount();
			cur = maxLength - cur;
			boolean legalCount = cur > -1;
			if (legalCount) {
				tvNum.setTextColor(Color.rgb(190, 190, 190));
			} else {
				tvNum.setTextColor(Color.rgb(255, 0, 0));
			}
		}
		return String.valueOf(cur);
	}

	private int getWordCount() {
		String tmpContent = etContent.getText().toString().trim();
		Pattern urlPattern = Pattern.compile("(http[s]?://[a-zA-Z0-9!\"#$%&'()*+,-./:;<=>?@[\\\\]^_`{|}~]*)(\\s)*");
		int imageAndVoice = 0;
		Matcher m = urlPattern.matcher(tmpContent);
		// The matcher keeps scanning the original string, so a URL that appears twice still counts
		// 20 even though the first replace removed both copies.
		while (m.find()) {
			tmpContent = tmpContent.replace(m.group(1), "");
			imageAndVoice += 1;
		}
		return imageAndVoice * 10 + getTextLength(tmpContent);
	}

	/**
	 * 时间选择器
	 */
	private int year;
	/**
	 * Zero-based, as Calendar and DatePicker supply it; formatFinishDate receives month + 1.
	 */
	private int month;
	private int day;

	/**
	 * 24-hour value from HOUR_OF_DAY, matching the 24-hour mode the time picker is opened in.
	 */
	private int hour;
	private int minute;

	private void showDatePicker() {
		// Opens at the stored date, which getFinishDateText seeds from the task's due date or the
		// current time.
		SoftInputDatePickerDialog dialog = new SoftInputDatePickerDialog(CreateTaskFragment.this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
						CreateTaskFragment.this.year = year;
						CreateTaskFragment.this.month = month;
						CreateTaskFragment.this.day = dayOfMonth;
						// One date pick opens one time picker. The flag becomes true again once
						// the time picker closes; until then, further date picks only store the date.
						if (isPickingTime) {
							isPickingTime = false;
							showTimePicker();
						}
					}
				}, year, month, day);
		dialog.show();
	}

	private void showTimePicker() {
		TimePickerDialog timePicker = new TimePickerDialog(CreateTaskFragment.this,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
						hour = hourOfDay;
						minute = minutes;
						// Adding 1 turns the zero-based month into a calendar month, so 0 is
						// written as "01".
						needFinishDate = formatFinishDate(year, month + 1, day, hour, minute);
						tvFinishDate.setText(needFinishDate);
						// The flag is re-armed both here and on dismiss, so cancelling the time
						// picker also lets the next date pick open it again.
						isPickingTime = true;
					}
				}, hour, minute, true);
		timePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				isPickingTime = true;
			}
		});
		timePicker.show();
	}

	private boolean isPickingTime = true;

	/**
	 * 提交任务方法
	 */
	private void submitTask() {
		// The count is computed before the checks and also refreshes the label colour. The checks
		// run in order: network, empty content, then the limit, and only the first failure is
		// reported.
		content = etContent.getText().toString();
		String count = getContentCountText();
		// 无网络
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.showToast(this, getString(R.string.no_connection), 0);
			// 未输入内容
		} else if (!StringUtils2.isNotEmpty(content)) {
			ToastUtils.showToast(this, getString(R.string.status_notnull), 0);
			// 超出字数
		} else if (Integer.parseInt(count) < 0) {
			ToastUtils.showShortToast(this, getString(R.string.status_fulltext_hint));
		} else {
			doCreateTask();
		}
	}

	private void doCreateTask() {
		progressDialog = new LoadingDialog(CreateTaskFragment.this, R.style.v9DialogStyle);
		progressDialog.setMessage(getString(R.string.ext_286));
		progressDialog.show();
		// The label holds either getFinishDateText's formatted date or formatFinishDate's output,
		// so an untouched picker still sends the preset date.
		needFinishDate = tvFinishDate.getText().toString();
		SnsPostRequest request = createRequest(new NetworkResponse2.RequestCallback<JSONObject>() {

			protected void handleResult(JSONObject result) {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					TodoTask task = new TodoTask(result);
					ActivityUtils.hideKeyboard(CreateTaskFragment.this);
					if (!isNewTask) {
						ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_15), 0);
						Intent intent = new Intent();
						intent.putExtra("task", task);
						setResult(RESULT_OK, intent);

						// 更新内容
						if (todoId != null && category != null) {
							TodoDao todoDao = new TodoDao(getApplicationContext(), category);
							TodoMessage todo = todoDao.findByTodoId(todoId);
							if (todo != null) {
								todo.setContent(content);
								todoDao.updateMessage(todo);
							}
						}
					} else {
						setResult(RESULT_OK);
						ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_16), 0);
					}
					finish();
				} catch (Exception e) {
					if (!isNewTask) {
						ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_17), 0);
					} else {
						ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_18), 0);
					}
					ActivityUtils.hideKeyboard(CreateTaskFragment.this);
				}

			}

			@Override
			protected void onError(NetworkException exception) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// Every network failure is reported with the timeout message.
				ToastUtils.showToast(CreateTaskFragment.this, getString(R.string.conn_timeout), 1);
			}

			@Override
			protected void onSuccess(JSONObject response) {
				handleResult(response);
			}
		});
		RequestManager.getInstance().executeAsync(request);
	}

	/**
	 * 计算日期的方法
	 */
	private String getFinishDateText() {
		// Uses the task's due date, or the current time for new tasks and tasks without one. It
		// also seeds year through minute for the pickers as a side effect.
		Calendar cal = Calendar.getInstance();

		Date date = null;
		if (task != null) {
			if (task.needFinishDate != null) {
				date = task.needFinishDate;
			} else {
				date = new Date();
			}
		} else {
			date = new Date();
		}

		cal.setTime(date);
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);

		return DateFormatUtils.getDateTimeFormat().format(date);
	}

	private void updateGridLayout() {
		int rows = 0;
		if (executors != null) {
			// rows is the ceiling of size / 4.
			rows = executors.size() % 4 == 0 ? executors.size() / 4 : executors.size() / 4 + 1;
		}
		int height;
		// When size > 1 and size % 4 == 1, the last row holds only the add slot and is counted at
		// 81dp instead of 104dp. For example, 5 entries give 104 + 81 + 30 = 215dp, and 3 entries
		// give 104 + 30 = 134dp.
		if (executors.size() > 1 && executors.size() % 4 == 1) {
			rows--;
			height = rows * DisplayUtils.dpToPx(104.0F) + DisplayUtils.dpToPx(81.0F) + DisplayUtils.dpToPx(30.0F);
		} else {
			height = rows * DisplayUtils.dpToPx(104.0F) + DisplayUtils.dpToPx(30.0F);
		}
		executorsGrid.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		executorsGrid.setPadding(getGridPadding(), executorsGrid.getPaddingTop(), getGridPadding(),
				executorsGrid.getPaddingBottom());
	}

	private int getGridPadding() {
		int width = 480;
		int[] size = DisplayUtils.getScreenSize();
		if (size != null && size.length > 0) {
			width = size[0];
		}
		// Screen width (480 as a fallback) minus four 55dp cells, divided by 10. With 1080px and
		// 55dp = 165px, that is (1080 - 660) / 10 = 42px.
		return (width - DisplayUtils.dpToPx(55.0F) * 4) / 10;
	}

	private void openReplyContactSelect() {
		// 防止群组清除后崩溃
		if (!TextUtils.isEmpty(groupId)) {
			ActivityUtils.hideKeyboard(CreateTaskFragment.this);
			Intent intent = new Intent();
			intent.setClass(CreateTaskFragment.this, SelectReplyContactActivity.class);
			intent.putExtra("groupId", groupId);
			startActivityForResult(intent, REQ_CODE_REPLY);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	private SnsPostRequest createRequest(NetworkResponse2.RequestCallback<JSONObject> callback) {
		// Starts with the generic create path and switches to the update path in edit mode. The
		// due date falls back to the current time, and the executors fall back to the session
		// user's id.
		String path = "/task/create.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		params.put("needFinishDate", StringUtils2.isNotEmpty(needFinishDate) ? needFinishDate + ""
				: DateFormats.currentFullTime());
		params.put("attachmentIds", "");
		params.put("executors", StringUtils2.isNotEmpty(executorIds) ? executorIds : SessionConfig.getUser().getId());
		if (isNewTask) {
			params.put("visibility", visibility);
			params.put("groupId", StringUtils2.isNotEmpty(groupId) ? groupId : "");
			params.put("taskNewId", "");
			params.put("isNew", "no");
			// sourceType picks an endpoint specialised to the source item and adds that item's id;
			// -1 matches no case and keeps the generic path.
			switch (sourceType) {
			case 0:
				path = "/task/create/microblog.json";
				params.put("microblogId", sourceId);
				break;
			case 1:
				path = "/task/create/comment.json";
				params.put("commentId", sourceId);
				break;
			case 2:
				path = "/task/create/dm.json";
				params.put("messageId", sourceId);
				break;
			}

		} else {
			path = String.format("/task/update/%s.json", task.id);
		}
		SnsPostRequest request = new SnsPostRequest(path, callback);
		request.setParams(params);
		return request;
	}

	/**
	 * 将user转成缓存用的personList
	 * 
	 * @param users
	 * @return
	 */
	private ArrayList<Person> toCachedContacts(List<User> users) {
		// Users are kept only when the Cache returns a Person with a non-null wbUserId, so users
		// not found in the cache are left out of the preselection.
		ArrayList<Person> cachedContacts1 = new ArrayList<Person>();
		if (users != null) {
			for (User user : users) {
				if (user != null) {
					Person p = Cache.getPersonByPersonId(user.id);
					if (p != null && p.wbUserId != null) {
						cachedContacts1.add(p);
					}
				}
			}
		}

		return cachedContacts1;
	}

	/**
	 * 将personList转成user
	 * 
	 * @param list
	 * @return
	 */
	private List<User> toUsers(List<Person> list) {
		// The User id is taken from wbUserId; entries without one are skipped.
		List<User> users = new ArrayList<User>();
		if (list != null) {
			for (Person p : list) {
				if (p != null && p.wbUserId != null) {
					User u = new User();
					u.id = p.wbUserId;
					u.profileImageUrl = p.photoUrl;
					u.screenName = p.name;
					users.add(u);
				}
			}
		}

		return users;
	}

	/**
	 * 根据执行人列表更新执行人IDs
	 * 
	 * @param executors
	 */
	private void updateExecutorIds(List<TodoExecutor> executors) {
		// Each non-null executor adds "id,", a null entry or one without a user adds ",", and the
		// final comma is dropped. For example, [A, B] gives "A,B", and an empty or null list gives
		// "".
		StringBuffer sb = new StringBuffer();
		if (executors != null && executors.size() != 0) {
			for (TodoExecutor executor : executors) {
				if (executor != null && executor.user != null) {
					sb.append(executor.user.id);
					sb.append(",");
				} else {
					sb.append(",");
				}
			}
			executorIds = sb.substring(0, sb.length() - 1);
		} else {
			executorIds = "";
		}
	}

	private String formatFinishDate(int year, int month, int day, int hour, int minute) {
		// Expects a one-based month and zero-pads month, day, hour and minute. For example, month
		// 3, day 9, 8:05 gives "-03-09 08:05" after the year.
		StringBuilder sb = new StringBuilder();
		sb.append(year).append("-");
		if (month < 10)
			sb.append("0");
		sb.append(month).append("-");
		if (day < 10)
			sb.append("0");
		sb.append(day + " ");
		if (hour < 10) {
			sb.append("0" + hour);
		} else {
			sb.append(String.valueOf(hour));
		}
		sb.append(":");
		if (minute < 10) {
			sb.append("0" + minute);
		} else {
			sb.append(String.valueOf(minute));
		}
		return sb.toString();
	}

	private int getTextLength(String text) {
		int length = 0;
		int doubleByteCount = 0;
		try {
			// In GBK each character takes one or two bytes, so the byte count minus the character
			// count gives the number of two-byte characters. If the charset is unavailable, the
			// result is 0.
			doubleByteCount = String.valueOf(text).getBytes("GBK").length - text.length();
			int singleByteCount = text.length() - doubleByteCount;
			if (singleByteCount > 0) {
				// Single-byte characters count as half, rounded up. For example, "ab中" gives 1 + 1
				// = 2, and "abc" gives 0 + 2 = 2.
				length = singleByteCount / 2 + (singleByteCount % 2);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return length + doubleByteCount;
	}

	private void setEditContent(String createContent) {
		// Shortest bracketed runs without whitespace, such as "[smile]", are turned into emoji
		// images.
		spannableContent = EmojiHelper.buildEmojiText(this, createContent, "\\[\\S*?\\]");
		etContent.setText(spannableContent);
		etContent.setSelection(etContent.getText().length()); // 光标定位到末尾
	}

	private void setForwardText(String content) {
		spannableContent = EmojiHelper.buildEmojiText(this, content, "\\[\\S*?\\]");
		forwardContentView.setText(spannableContent, "", "");
	}

	/**
	 * 用接过来的责任人列表来更新当前执行人列表
	 * 
	 * @param users
	 */
	public void updateExecutors(List<User> users) {
		// Rebuilds the executors from the picked users in their order. Users already present,
		// matched by id, keep their isDirector and isFinish values, and all others start as false.
		List<TodoExecutor> updatedExecutors = new ArrayList<TodoExecutor>();
		if (users != null) {
			for (User user : users) {
				TodoExecutor executor = new TodoExecutor();
				executor.user = user;
				executor.isDirector = false;
				executor.isFinish = false;
				for (TodoExecutor old : executors) {
					if (old != null && old.user.id != null && old.user.id.equals(user.id)) {
						executor.isDirector = old.isDirector;
						executor.isFinish = old.isFinish;
						break;
					}
				}
				updatedExecutors.add(executor);
			}
			// Ids are computed before the add slot is appended, so no empty trailing id appears. A
			// null users list leaves everything unchanged.
			updateExecutorIds(updatedExecutors);
			updatedExecutors.add(null);
			executors = updatedExecutors;
			if (executorAdapter != null) {
				updateGridLayout();
				executorAdapter.setItems(executors);
				executorAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 初始化标题
	 */
	@Override
	protected void setupTitleBar() {
		// The title and button text depend on whether task is null; the right button submits in
		// both modes, including edit mode where btnCreate is hidden.
		super.setupTitleBar();
		titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
		titleBar.setSystemStatusBg(this);
		if (task == null) {
			titleBar.setTopTitle(R.string.ext_282);
			titleBar.setRightBtnText(getString(R.string.ext_283));
			titleBar.setRightBtnStatus(View.VISIBLE);
		} else {
			titleBar.setTopTitle(R.string.ext_284);
			titleBar.setRightBtnText(getString(R.string.ext_285));
			titleBar.setRightBtnStatus(View.VISIBLE);
		}
		titleBar.setTopRightClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitTask();
			}
		});
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picked people are read from SelectedPersonStore rather than from data, and the store
		// is cleared afterwards.
		if (requestCode == DIRECTOR_ID && resultCode == RESULT_OK && data != null) {
			// 将从选人过来的cachedlist更新到执行人列表
			ArrayList<Person> chosenContact = (ArrayList<Person>) SelectedPersonStore.getInstance().getObject();
			selectedUsers.clear();
			selectedUsers = toUsers(chosenContact);
			updateExecutors(selectedUsers);
			SelectedPersonStore.getInstance().setObject(null);

		}
		if (requestCode == VISIBILILTY_ID && resultCode == RESULT_OK && data != null) {
			visibility = data.getStringExtra("visibility");
			groupId = data.getStringExtra("groupId");
			groupName = data.getStringExtra("groupName");
			if ("private".equals(visibility)) {
				groupName = SystemUtils.getString2(R.string.create_task_1);
			} else {
				if (!StringUtils2.isNotEmpty(groupName))
					groupName = SystemUtils.getString2(R.string.create_task_2);
			}
			tvScope.setText(groupName);
		}

		if (requestCode == REQ_CODE_REPLY && resultCode == RESULT_OK && data != null) {
			final boolean isAll = data.getBooleanExtra("at_all", false);
			String content = etContent.getText().toString();
			StringBuffer contentInsert = new StringBuffer();
			// The character at cursorPos, if there is one, is dropped and replaced by the
			// mentions. For example, "ab@cd" with cursorPos 2 and Ann picked becomes "ab@Ann cd".
			String before = content.substring(0, cursorPos);
			int nextCursorPos = cursorPos + 1;
			if (nextCursorPos <= content.length()) {
				nextCursorPos = 1;
			} else {
				nextCursorPos = 0;
			}
			String after = content.substring(cursorPos + nextCursorPos, content.length());

			if (isAll) {
				contentInsert.append("@ALL ");
			} else {
				List<Person> list = (List<Person>) data.getSerializableExtra("reply_contact_result");
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						Person person = list.get(i);
						contentInsert.append("@").append(person.name).append(" ");
					}
				}
			}

			etContent.setText(before + contentInsert.toString() + after);
			// Places the cursor right after the inserted mentions.
			etContent.setSelection((before + contentInsert.toString()).length());
			tvNum.setText(getContentCountText());
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 输入框字数限制是1000
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Records where the last edit started; mention insertion uses this position.
			cursorPos = start;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Keeps the remaining-count label and its colour in step with every edit.
			tvNum.setText(getContentCountText());
		}
	};

	@Override
	public void onBackPressed() {
		// The first back press closes the emoji panel, and a later one finishes the screen.
		if (emojiPanel.isPanelShown()) {
			emojiPanel.hide();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the emoji button is registered with this listener; it switches between the panel
		// and the keyboard.
		switch (v.getId()) {
		case R.id.task_new_act_smile:
			if (emojiPanel.isPanelShown()) {
				emojiPanel.hide();
				ActivityUtils.showKeyboard(CreateTaskFragment.this, etContent);
			} else {
				ActivityUtils.hideKeyboard(CreateTaskFragment.this);
				emojiPanel.show();
			}
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// The panel is released before the superclass tears down the activity.
		emojiPanel.recycle();
		emojiPanel = null;

		super.onDestroy();
	}
}
