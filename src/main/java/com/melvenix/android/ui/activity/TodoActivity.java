package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.TopWorkTypesDialog;
import com.melvenix.android.emoji.Action;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.CreateTaskFragment;
import com.melvenix.android.ui.fragment.WorkFragment;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.Logger;
import com.melvenix.android.util.TrackUtils;

/**
 * 代办主页面
 */
public class TodoActivity extends SwipeBackActivity implements
		View.OnClickListener {

	// 当前显示的fragment的tag
	private String Tag = "";

	/** 选项控件 */
	private TextView tv_todofinish, tv_todofinished, tv_todoignore;

	/** 选项控件下的下划线 */
	private View line_todofinish, line_todofinished, line_todoignore;

	/**
	 * The same value appears as the literal case 17 in onActivityResult, so the two must change
	 * together.
	 */
	private final int requestCode = 17;
	/**
	 * Read only in onActivityResult; the jump back to the UNDO tab happens only while this is 0,
	 * its default.
	 */
	private int pendingCount;
	private TopWorkTypesDialog dialog = null;

	/**
	 * <默认构造函数>
	 */
	public TodoActivity() {
		Tag = "";
	}

	/**
	 * 绑定各个选项的点击事件
	 */
	private void bindClickListeners() {
		tv_todofinish.setOnClickListener(this);
		tv_todofinished.setOnClickListener(this);
		tv_todoignore.setOnClickListener(this);
	}

	/** 改变当前活动选项卡的改变（选项卡上的文本变色和底部分割线） */
	private void updateTabState(Action.ActionType actionType)
	{
		// Exactly one underline stays visible; for example, DONE shows only line_todofinished and
		// hides the other two.
		line_todofinish.setVisibility(actionType == Action.ActionType.UNDO ? View.VISIBLE : View.INVISIBLE);
		line_todofinished.setVisibility(actionType == Action.ActionType.DONE ? View.VISIBLE : View.INVISIBLE);
		line_todoignore.setVisibility(actionType == Action.ActionType.IGNORE ? View.VISIBLE : View.INVISIBLE);

		// The active tab's text gets color fc5 and the other two get fc2.
		tv_todofinish.setTextColor(getResources().getColor(actionType == Action.ActionType.UNDO ? R.color.fc5 : R.color.fc2));
		tv_todofinished.setTextColor(getResources().getColor(actionType == Action.ActionType.DONE ? R.color.fc5 : R.color.fc2));
		tv_todoignore.setTextColor(getResources().getColor(actionType == Action.ActionType.IGNORE ? R.color.fc5 : R.color.fc2));
		
		// Styling comes first and the fragment swap follows, so onCreate, onClick and
		// onActivityResult all get both just by calling this method.
		setTodoState(actionType);
	}

	/**
	 * 切换不同的fragment
	 */
	private void showFragment(Action.ActionType actionType) {
		// Before the first switch Tag is "", so this lookup is expected to find no current
		// fragment, and the switch below is forced.
		KDBaseFragment fragment = (KDBaseFragment) findFragment(Tag);
		KDBaseFragment _fragment = (KDBaseFragment) findFragment(String
				.valueOf(actionType));

		// A swap happens only when nothing is shown yet or the target differs, so tapping the
		// active tab again does nothing. Example: with Tag "UNDO", tapping DONE finds the UNDO
		// fragment as current and no "DONE" fragment. A new WorkFragment for DONE is then created
		// and switched in under the tag "DONE".
		if (fragment == null || fragment != _fragment) {
			if (_fragment == null) {
				_fragment = WorkFragment.newInstance(actionType);
			}
			switchFragment(R.id.work_types_ll_bg, fragment, _fragment,
					String.valueOf(actionType));
			// Records the shown fragment's tag, so the next call can find it as the current one.
			Tag = String.valueOf(actionType);
		}
	}

	/** 初始化视图 */
	private void initViews() {
		tv_todofinish = (TextView) this.findViewById(R.id.tv_todofinish);
		tv_todofinished = (TextView) this.findViewById(R.id.tv_todofinished);
		tv_todoignore = (TextView) this.findViewById(R.id.tv_todoignore);

		line_todofinish = findViewById(R.id.line_todofinish);
		line_todofinished = findViewById(R.id.line_todofinished);
		line_todoignore = findViewById(R.id.line_todoignore);
	}

	/**
	 * 依照ActionType来显示不同的fragment
	 *
	 * @param actionType {@link Action.ActionType}
	 */
	public void setTodoState(Action.ActionType actionType) {
		// Sets the title again on every tab change, before the fragment swap.
		titleBar.setTopTitle(R.string.ext_166);
		showFragment(actionType);
	}

	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();

		titleBar.setTitleBgColorAndStyle(R.color.fc5,false,true);
		titleBar.setSystemStatusBg(this);

		titleBar.setTitle(R.string.ext_166);

		titleBar.setRightBtnStatus(View.VISIBLE);

		titleBar.setRightBtnIcon(R.drawable.selector_common_btn_create);
		titleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//添加新事件
				IntentHelper.startActivityForResultWithBundle(TodoActivity.this, CreateTaskFragment.class, requestCode);
				// Reports a "task_create" tracking event each time the create button is tapped.
				TrackUtils.reportSimple("task_create");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case 17:
				// Runs only for this screen's own request code, a RESULT_OK result and a
				// pendingCount of 0. The switch to UNDO is posted 300 ms later on a Handler bound
				// to the calling thread's looper.
				if (resultCode == RESULT_OK && pendingCount == 0)
				{
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							updateTabState(Action.ActionType.UNDO);
						}
					},300);
				}
				break;
			default:
				break;
		}

	}

	@Override
	public void onClick(View v)
	{
		// Matches by view reference, so clicks from any other view are ignored.
		if (v == tv_todofinish)
		{
			updateTabState(Action.ActionType.UNDO);
		}
		else if (v == tv_todofinished)
		{
			updateTabState(Action.ActionType.DONE);
		}
		else if (v == tv_todoignore)
		{
			updateTabState(Action.ActionType.IGNORE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_todo);
		initTitleBar(this);
		initViews();
		bindClickListeners();

		Action.ActionType actionType = Action.ActionType.UNDO;
		Uri uri = getIntent().getData();
		String typeStr = null;
		if (uri != null && "todolist".equals(uri.getHost())) {
			typeStr = uri.getQueryParameter("type");
		}
		if (typeStr != null)
		{
			if (typeStr.equals("undo") || typeStr.equals("todo"))
			{
				actionType = Action.ActionType.UNDO;
			}
			else if (typeStr.equals("done"))
			{
				actionType = Action.ActionType.DONE;
			}
			else if (typeStr.equals("ignore"))
			{
				actionType = Action.ActionType.IGNORE;
			}

			Logger.logTagged("TodoActivity", typeStr);
		}
		// Sets the starting tab, which also loads its fragment.
		updateTabState(actionType);
	}

}
