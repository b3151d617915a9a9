/*
 * Lets the user pick persons by role and hands the picked persons back to the caller through
 * SelectedPersonStore. Options arrive as Intent extras, roles appear in one list, and the current
 * selection appears in a horizontal strip. onCreate fixes the order: views are found before
 * adapters are bound, the bottom bar is built before the first button refresh, and only then does
 * RoleListPresenter load data, which returns through showGroupTags and showMembers. Tapping a role
 * opens ExtfriendTagsDetailActivity with the selection placed in the store. onActivityResult then
 * either ends this screen as well or reloads the selection from the store.
 */
package com.galvonex.contact.role.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.galvonex.contact.extfriends.ExtfriendTagsDetailActivity;
import com.galvonex.contact.helper.SelectionLimitChecker;
import com.galvonex.contact.personselected.helper.BottomBarHelper;
import com.galvonex.contact.role.select.RoleListPresenter;
import com.galvonex.domain.AppRole;
import com.galvonex.ui.adapter.RoleListAdapter;
import com.galvonex.ui.contract.QrCodeView;
import com.galvonex.ui.view2.UserListView;

import java.util.ArrayList;
import java.util.List;

public class PersonContactRolesActivity extends SwipeBackActivity implements UserListView {

	private ListView mListView;
	private SelectedPersonAdapter selectedPersonAdapter;
	private RoleListAdapter roleAdapter;
	private TextView													confirmButton;

	/**
	 * This same list instance is handed to SelectedPersonAdapter, so it is changed in place with
	 * clear, addAll and remove; assigning a new list would leave the adapter showing the old one.
	 */
	private List<Person> 												selectedPersons;

	// 需要忽略的人员id列表
	public static List<String> 											ignorePersonIds = null;

	/**
	 * Shared with roleAdapter in the same way as selectedPersons, so showGroupTags refills it
	 * rather than replacing it.
	 */
	private List<AppRole> roles;
	// 自动传入参数开始  ↓↓↓↓↓↓↓↓↓↓

	private RoleListPresenter presenter;
	/**
	 * Equals 1, which is one of the two request codes that onActivityResult handles.
	 */
	public final int 													requestCode = 0X01;
	// 是否显示自己
	private boolean 													showMe = false;
	// 是否可多选
	private boolean 													multiple = true;
	// 是否显示群多选功能
	private boolean 													showSelectAll = true;
	// 是否显示空时按钮，默认不显示为灰
	private boolean 													showEmptyButton = false;
	// 显示底部按钮文字
	private String 														bottomText;
	// 最大可选数
	private int 														maxSelect = -1;
	// 最小可选数
	private int 														minSelect = -1;
	//组织架构的id
	private String                                                      groupId;
	//功能应用的id
	private String                                                      appId;
	//选中的角色ids
	private String                                                      selectedRoleIds;
	//标识来源是从获取企业号下的角色和人员的JSAPI中来
	private  boolean                                                    fromSelectPersonsInRole = false;
	//已选中的人员id列表
	private List<String> 												selectedPersonIds;
	// 自动传入参数结束  ↑↑↑↑↑↑↑↑↑↑
	private HorizontalListView selectedPersonsView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_personcontact_rolse);
		initTitleBar(this);

		// Must run before initData, because initData binds adapters to the list views found here.
		initViews();

		// When the new bottom style is on, this creates the helper's view before
		// updateConfirmButton passes the selection to bottomLayoutHelper.
		initBottomBar();
		initData();

		updateConfirmButton();

		// The tips dialog appears once for admins, because the flag is cleared right after it is
		// shown.
		if (TeamSettings.isColleagueRoleShown()&& CurrentUser.get().isAdmin()) {
			DialogUtils.showColleagueRoleTips(this).show();
			TeamSettings.setColleagueRoleShown(false);
		}

		bindListeners();
		// Runs last, after the adapters and listeners exist, so presenter callbacks can fill the
		// lists safely.
		loadRoles();

	}

	private void initData() {

		// Without an Intent, every option keeps its field default, such as multiple true and
		// maxSelect -1.
		if (getIntent() != null) {
			showMe = getIntent().getBooleanExtra("intent_is_showme", false);
			multiple = getIntent().getBooleanExtra("is_multiple_choice", true);
			showSelectAll = getIntent().getBooleanExtra("intent_is_show_selectAll", true);
			showEmptyButton = getIntent().getBooleanExtra(
					"is_show_bottom_btn_selected_empty", false);
			bottomText = getIntent().getStringExtra("intent_personcontact_bottom_text");

			maxSelect = getIntent().getIntExtra("intent_maxselect_person_count", -1);

			minSelect = getIntent().getIntExtra("intent_from_mini_selected", -1);
			// An empty or missing label falls back to the default string, so the confirm text
			// never starts with "null".
			if (TextUtils.isEmpty(bottomText)) {
				bottomText = SystemUtils.getString2(R.string.personcontactselect_default_btnText);
			}
			groupId =  getIntent().getStringExtra("intent_groupid");
			appId = getIntent().getStringExtra("intent_appid");

			selectedRoleIds =  getIntent().getStringExtra("intent_selected_role_ids");
			fromSelectPersonsInRole =  getIntent().getBooleanExtra("intent_is_from_select_persons_in_role_js",false);
			selectedPersonIds = getIntent().getStringArrayListExtra("intent_from_selected_person_ids");
			// Static list, set on each launch and cleared in onDestroy.
			ignorePersonIds = getIntent().getStringArrayListExtra("intent_from_ignores_person_ids");
		}

		// Created after the options are read and before the adapters that wrap them; the lists
		// start empty until the presenter responds.
		selectedPersons = new ArrayList<Person>();
		roles = new ArrayList<AppRole>();
		selectedPersonAdapter = new SelectedPersonAdapter(this,selectedPersons);
		roleAdapter = new RoleListAdapter(this,roles);
		selectedPersonsView.setAdapter(selectedPersonAdapter);
		mListView.setAdapter(roleAdapter);
	}

	private void loadRoles() {
		presenter = new RoleListPresenter(this);
		presenter.setView(this);
		// Takes the role-id path only when launched from the persons-in-role JS call with
		// non-empty role ids; the preselected person ids are loaded alongside. Otherwise the group
		// members for the current user's eid, groupId and appId are loaded.
		if(fromSelectPersonsInRole &&!TextUtils.isEmpty(selectedRoleIds) ){
			presenter.loadRolesByIds(selectedRoleIds);
			presenter.loadPersonsByIds(selectedPersonIds);
		}else {
			presenter.loadGroupMembers(CurrentUser.get().open_eid, groupId,appId);
		}
		// Called after either branch.
		presenter.restoreCachedPersons();
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.lv_roles);
		confirmButton = (TextView) findViewById(R.id.confirm_btn);
		selectedPersonsView = (HorizontalListView) findViewById(R.id.hlv_selected_person);
	}

	private void bindListeners() {
		selectedPersonsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a person in the strip removes that person from the selection and
				// refreshes the count on the confirm button.
				if (selectedPersons != null && selectedPersons.size() > 0) {
					Person person = selectedPersons.get(position);
					if (person == null) {
						return;
					}
					selectedPersons.remove(position);
					selectedPersonAdapter.notifyDataSetChanged();
					updateConfirmButton();
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(roles.size() > 0){
					// Subtracting the header count maps the tap to an index in roles; a tap on a
					// header gives a negative value and is ignored.
					position = position - mListView.getHeaderViewsCount();
					if(position >=0 ){
						AppRole role = roles.get(position);
						Intent intent = new Intent();
						// Puts the current selection in the store so the detail screen can start
						// from it; onActivityResult reads the store back when that screen returns.
						SelectedPersonStore.getInstance().setObject(selectedPersons);
						intent.setClass(PersonContactRolesActivity.this,ExtfriendTagsDetailActivity.class);
						intent.putExtra("forward_intent",  (Parcelable) getIntent().getParcelableExtra("forward_intent"));
						// 是否为多选标记
						intent.putExtra("forward_multi_mode",  getIntent().getBooleanExtra("forward_multi_mode",false));
						intent.putExtra("intent_companyRole_tags_title",role.getRolename());
						intent.putExtra("intent_companyRole_tags_id",role.getId());
						intent.putExtra("intent_is_from_companyRole_tags",true);
						intent.putExtra("intent_is_select_model",true);

						//把参数传递过来
						intent.putExtra("intent_is_showme", showMe);
						intent.putExtra("intent_is_multi", multiple);
						intent.putExtra("intent_is_show_selectAll", showSelectAll);
						intent.putExtra("is_show_bottom_btn_selected_empty", showEmptyButton);
						intent.putExtra("intent_personcontact_bottom_text", bottomText);

						intent.putExtra("intent_maxselect_person_count", maxSelect);

						intent.putExtra("intent_from_mini_selected", minSelect);

						startActivityForResult(intent, requestCode);

					}
				}
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button finishes with a confirmed result directly; the minimum-count check
				// runs only in the bottom bar's confirm.
				finishWithResult(true);
			}
		});
	}

	/**
	 * 初始化底部按钮布局
	 */
	BottomBarHelper bottomLayoutHelper = new BottomBarHelper();
	/**
	 * With the new style, the old bottom layout is hidden, and the helper's view is added to the
	 * detail bottom container.
	 */
	private void initBottomBar() {
		if (TeamSettings.isNewContactSelectedStyle()) {
			findViewById(R.id.person_select_bottom_layout).setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.layout_detail_bottom))
					.setVisibility(View.VISIBLE);
			View view = bottomLayoutHelper.createView(new BottomBarHelper.BottomBarCallback() {
				@Override
				public void onConfirmClick() {
					// When checkMinSelected returns true, the click does nothing here; otherwise
					// the screen finishes with a confirmed result.
					if (SelectionLimitChecker.getInstance().checkMinSelected(PersonContactRolesActivity.this, minSelect,
							selectedPersons)) {
					} else {
						finishWithResult(true);
					}
				}

				@Override
				public void onCountClick() {
					bottomLayoutHelper.openSelectedList(PersonContactRolesActivity.this);
				}
			});
			((RelativeLayout) findViewById(R.id.layout_detail_bottom))
					.addView(view);
		}
	}

	/**
	 * The button text gets the count appended, for example bottomText "OK" with 3 persons becomes
	 * "OK(3)". With no selection, the button is disabled and shows the bare label.
	 */
	private void updateConfirmButton(){
		if (selectedPersons != null && selectedPersons.size() > 0){
			confirmButton.setEnabled(true);
			confirmButton.setClickable(true);

			String updateText = bottomText + "(" + selectedPersons.size() + ")";
			confirmButton.setText(updateText);
		} else {
			confirmButton.setEnabled(false);
			confirmButton.setClickable(false);
			confirmButton.setText(bottomText);
		}
		// showEmptyButton keeps the button usable even with zero persons selected.
		if (showEmptyButton) {
			confirmButton.setEnabled(true);
			confirmButton.setClickable(true);
		}
		// 更新底部布局
		bottomLayoutHelper.updateSelection(selectedPersons, showEmptyButton, bottomText);
	}

	/**
	 * The selection goes back through SelectedPersonStore, not the Intent. result only sets
	 * "intent_is_confirm_to_end", and the result code is RESULT_OK either way.
	 */
	private void finishWithResult(boolean result) {
		Intent i = new Intent();
		SelectedPersonStore.getInstance().setObject(selectedPersons);
		i.putExtra("intent_is_confirm_to_end", result);
		setResult(RESULT_OK, i);
		super.finish();
	}

	@Override
	public void showGroupTags(List<AppRole> tags) {
		// A null list is ignored and leaves the current roles in place.
		if(tags != null){
			roles.clear();
			roles.addAll(tags);
			roleAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void showMembers(List<Person> members) {
		// A non-null list replaces the whole selection; the button is refreshed even when the list
		// is null.
		if(members != null){
			selectedPersons.clear();
			selectedPersons.addAll(members);
			selectedPersonAdapter.notifyDataSetChanged();
		}
		updateConfirmButton();
	}

	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();
		titleBar.setTopTitle(R.string.colleatue_roleinfo_title);
		titleBar.setTopLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back also stores the selection and returns RESULT_OK, but with the confirm
				// flag set to false.
				finishWithResult(false);
			}
		});
		if (CurrentUser.get().isAdmin()) {
			titleBar.setTitleRightImageVisible(true);
		} else {
			titleBar.setTitleRightImageVisible(false);
		}
		titleBar.setTitleRightImageViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showColleagueRoleTips(PersonContactRolesActivity.this).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static list so its ids do not carry over to the next launch.
		ignorePersonIds = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Case 1 matches this screen's requestCode for the role detail screen; 291 is handled the
		// same way.
		switch (requestCode) {
			case 1:
			case 291:
				if (data != null && RESULT_OK == resultCode) {
					// When the detail screen confirmed, this screen ends too and passes the
					// confirm flag upward, adding "forward_multi_send" when forward_multi_mode was
					// set on this screen's Intent.
					if (data.getBooleanExtra("intent_is_confirm_to_end", false)) {
						Intent i = new Intent();
						i.putExtra("intent_is_confirm_to_end", true);
						if (getIntent().getBooleanExtra("forward_multi_mode",false)) {
							i.putExtra("forward_multi_send", true);
						}
						setResult(RESULT_OK,i);
						finish();
					} else {
						// Otherwise the store's list is copied, the store is reset to null so the
						// same list is not read again, and the copy replaces the selection. A null
						// store value leaves the selection empty.
						List<Person> els = new ArrayList<Person>();
						@SuppressWarnings({ "unchecked", "static-access" })
						List<Person> data_in = (List<Person>) SelectedPersonStore.getInstance().getObject();
						if (data_in != null) {
							els.addAll(data_in);
						}
						SelectedPersonStore.getInstance().setObject(null);
						selectedPersons.clear();
						selectedPersons.addAll(els);
						selectedPersonAdapter.notifyDataSetChanged();
						updateConfirmButton();
					}
				}
				break;
		}
	}
}
