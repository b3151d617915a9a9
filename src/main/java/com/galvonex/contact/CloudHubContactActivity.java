/*
 * Shows the organisation's contact list, optionally filtered to external friends or a secret-org
 * list, and either opens a person or lets the user pick people to hand back to the caller.
 * readIntentData sets the mode flags first. The onCreate steps then build views, adapters, search
 * and presenter, and start a cursor loader whose results reach the contact adapter through
 * onLoadFinished. Selections live in the shared selectedPersons list and travel in and out through
 * the SelectedPersonStore singleton, not the result intent. Single picks in non-select mode return
 * at once as a serialized list under "select_cloudhub_contact_result".
 */
package com.galvonex.contact;

import android.Manifest;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dailog.ActionPopupWindow;
import com.melvenix.android.dao.MelvenixProvider;
import com.melvenix.android.dao.YZJkdweiboProvider;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.model.PersonItem;
import com.melvenix.android.model.SessionHolder;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.PersonListAdapter;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.melvenix.android.ui.view2.IndexableListView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.permission.PermissionDialogs;
import com.galvonex.contact.view.ContactView;
import com.galvonex.contact.presenter.ContactPresenter;
import com.galvonex.contact.adapter.ContactAdapter;
import com.galvonex.contact.helper.ContactPermissionChecker;
import com.galvonex.contact.personselected.helper.BottomBarHelper;
import com.galvonex.contact.request.CheckMobileVisibleRangeRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.ui.common.CommonListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 云之家联系人(云之家通讯录)
 */
public class CloudHubContactActivity extends SwipeBackActivity implements
		LoaderManager.LoaderCallbacks, View.OnClickListener, ContactView {

	TextView searchButton;
	LinearLayout mHeaderLayout;
	EditText searchEdit;
	ImageView searchClearBtn;

	/**
	 * Set in initContactList; initHeaderView adds a header to it, so click positions must subtract
	 * getHeaderViewsCount.
	 */
	IndexableListView contactListView;

	LinearLayout outsideFriendsLayout;
	LinearLayout mobileInputLayout;

	TextView emptyView;

	// 通讯录
	ContactAdapter contactAdapter;
	/**
	 * List-based adapter over contacts, used only for a secret org outside ext-friend mode;
	 * contactAdapter is cursor-based and used otherwise.
	 */
	PersonListAdapter secretContactAdapter;
	// 已选择的人
	private SelectedPersonAdapter selectedAdapter;

	private View permissionView;
	private RelativeLayout bottomSelectLayout;
	private HorizontalListView selectedListView;
	private TextView confirmBtn;

	// 选择模式
	private boolean isExtFriendMode = false;
	/**
	 * Flags come from intent extras in readIntentData and must be set before the init methods,
	 * which branch on them.
	 */
	private boolean isSelectMode = false;
	/**
	 * When false, toggleSelectedPerson keeps at most one person in selectedPersons.
	 */
	private boolean isMultiSelect = true;
	/**
	 * Lets the confirm button stay enabled with an empty selection.
	 */
	private boolean showBottomBtnWhenEmpty = false;
	private boolean showMyself = false;
	private String groupId;

	Intent mIntent;

	// 通讯录
	List<Person> contacts;
	// 已选择的人
	private List<Person> selectedPersons;
	/**
	 * Label for the confirm button; falls back to a string resource when the intent supplies none.
	 */
	private String bottomBtnText;

	private ActionPopupWindow tipPopup;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};
	ContactPresenter contactPresenter;
	/**
	 * Rebuilt on every filter query; three LIKE patterns for the person tables, four for the
	 * ext-friend table.
	 */
	String[] selectionArgs;
	String[] queryArgs;

	/**
	 * Request code for ExtraFrendContactActivity, matched in onActivityResult.
	 */
	private final int requestExtFriend = 1;

	/**
	 * Posting this shows the free-call tip anchored on the first contact row.
	 */
	private Runnable showTipRunnable = new Runnable() {

		@Override
		public void run() {
			showFreeCallTip();
		}
	};

	/**
	 * Builds and updates the newer-style bottom bar when TeamSettings.isNewContactSelectedStyle is
	 * on in select mode.
	 */
	BottomBarHelper bottomSelectPresenter = new BottomBarHelper();

	/**
	 * 切换选中/未选中成员状态
	 *
	 * @param person
	 *            person
	 */
	private void toggleSelectedPerson(final Person person) {
		// People without isShowInSelectViewBottm are ignored entirely, so no list or button
		// changes happen for them.
		if (person != null && person.isShowInSelectViewBottm) {
			if (!isMultiSelect) {
				// Single-select replaces the whole selection: tapping B while A is picked leaves
				// just [B].
				selectedPersons.clear();
				selectedPersons.add(person);
			} else if (contactPresenter.isSelected(person, selectedPersons)) {
				// 如果是选中，则移除
				if (selectedPersons.indexOf(person) >= 0) {
					selectedPersons.remove(person);
				}
			} else {
				// 如果未选中，则添加
				selectedPersons.add(person);
			}
			// Both adapters read selectedPersons, so both are refreshed after every mutation,
			// followed by the button count.
			selectedAdapter.notifyDataSetChanged();
			contactAdapter.notifyDataSetChanged();
			refreshConfirmButton();
		}
	};

	private void initAdapters() {
		// contactAdapter starts with the empty contacts list and gets its cursor later from
		// onContactsLoaded.
		contactAdapter = new ContactAdapter(CloudHubContactActivity.this,
				contacts, selectedPersons, null);

		selectedAdapter = new SelectedPersonAdapter(this, selectedPersons);

		secretContactAdapter = new PersonListAdapter(this, contacts,
				selectedPersons, null);
		contactAdapter.setShowHeader(true);
		contactAdapter.setShowArrow(true);
		secretContactAdapter.setShowSections(false);

		if (isExtFriendMode) {
			contactAdapter.setExtFriendMode(true);
		}
		if (isSelectMode) {
			contactAdapter.setShowArrow(false);
			secretContactAdapter.setShowArrow(false);
		} else {
			contactAdapter.setShowArrow(true);
			secretContactAdapter.setShowArrow(true);
		}
		// Same condition as the click handler uses to pick where a tapped Person comes from, so
		// the two must change together.
		if (isExtFriendMode || !TeamSettings.isSecretOrg()) {
			contactListView.setAdapter(contactAdapter);
		} else {
			contactListView.setAdapter(secretContactAdapter);
		}
		selectedListView.setAdapter(selectedAdapter);
		// Needs confirmBtn, which is why initBottomBar runs before initAdapters in onCreate.
		refreshConfirmButton();
	}

	private void initSearch() {
		contactAdapter.setFilterQueryProvider(new FilterQueryProvider() {

			@Override
			public Cursor runQuery(CharSequence constraint) {

				// Every pattern wraps the typed text in wildcards: typing "li" gives "%li%" for
				// each placeholder, so any column containing it matches.
				selectionArgs = new String[] { "%" + constraint.toString() + "%",
						"%" + constraint.toString() + "%",
						"%" + constraint.toString() + "%" };

				queryArgs = new String[] { "%" + constraint.toString() + "%",
						"%" + constraint.toString() + "%",
						"%" + constraint.toString() + "%",
						"%" + constraint.toString() + "%" };

				// Ext-friend mode queries active ext contacts; a secret org queries the secret
				// person table; otherwise the person table, minus one fixed personId and ids
				// starting with EXT_ or XT_. All three sort by sortLetterSort then pinyin.
				return isExtFriendMode ? CloudHubContactActivity.this
						.getContentResolver()
						.query(MelvenixProvider.contactPersonUri,
								null,"ctFlag=1 and contactUserStatus ='ACTIVE'"
								+ " and (contactName like ? or name like ? or defaultPhone like ? or pinyin like ?)",
								queryArgs, "sortLetterSort ASC,pinyin ASC")
						: TeamSettings.isSecretOrg() ? CloudHubContactActivity.this
								.getContentResolver()
								.query(YZJkdweiboProvider.SECRET_PERSON_URI,
										null, "(name like ? or defaultPhone like ? or pinyin like ?)",
										selectionArgs, "sortLetterSort ASC,pinyin ASC")
								: CloudHubContactActivity.this
										.getContentResolver()
										.query(YZJkdweiboProvider.PERSON_URI,
												null,
												"personId != 'XT-10000' and ((status)&1)==1 and sychFlag=1 and personId not like 'EXT_%' and personId not like 'XT_%'"
														+ " and (name like ? or defaultPhone like ? or pinyin like ?)",
												selectionArgs,
												"sortLetterSort ASC,pinyin ASC");
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only toggles the clear button; the actual search runs in afterTextChanged.
				String searchText = searchEdit.getText().toString();
				if (searchText != null && searchText.length() > 0) {
					searchClearBtn.setVisibility(View.VISIBLE);
				} else {
					searchClearBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String searchText = s.toString().trim();
				// A secret org outside ext mode has no cursor to filter, so the presenter searches
				// instead, and clearing the text falls back to the empty view.
				if (!isExtFriendMode && TeamSettings.isSecretOrg()) {
					if (TextUtils.isEmpty(searchText)) {
						showEmptyView();
					} else {
						contactPresenter.search(searchText);
					}
				} else {
					if (contactAdapter != null) {
						// Runs the FilterQueryProvider above on a worker thread and swaps the
						// adapter's cursor with the result.
						contactAdapter.getFilter().filter(searchText);
					}
				}
			}
		});
	}

	private void initPresenter() {
		if (isExtFriendMode) {
			// The second constructor argument selects the presenter's mode: 3 for ext-friend mode,
			// 2 otherwise.
			contactPresenter = new ContactPresenter(this, 3);
		} else {
			contactPresenter = new ContactPresenter(this, 2);
		}
		// Settings are pushed before attachView and onCreate so the presenter starts with the
		// intent's flags.
		contactPresenter.setSelectMode(isSelectMode);
		contactPresenter.setShowMyself(showMyself);
		contactPresenter.attachView(this);
		contactPresenter.setGroupId(groupId);
		contactPresenter.onCreate();
	}

	private void initContactList() {
		contactListView = (IndexableListView) findViewById(R.id.lv_cloudhub_all);
		permissionView = findViewById(R.id.invite_local_contact_permission);
		emptyView = (TextView) findViewById(R.id.tv_empty_data);
		contactListView.setDivider(null);
		contactListView.setDividerHeight(0);
		contactListView.setFastScrollEnabled(true);
		contactListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the list keep handling the touch for scrolling and clicks.
				ActivityUtils.hideKeyboard(CloudHubContactActivity.this);
				return false;
			}
		});
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on the search header are ignored, and the headCount check drops any other
				// header positions.
				if (view != mHeaderLayout) {
					int headCount = contactListView.getHeaderViewsCount();
					if (position - headCount >= 0) {
						Person p;

						// Example: with one header, position 3 maps to item 2 of either the cursor
						// adapter or the contacts list.
						if (isExtFriendMode || !TeamSettings.isSecretOrg()) {
							p = (Person) contactAdapter
									.getItem(position - headCount);
						} else {
							p = contacts.get(position - headCount);
						}

						if (p == null) {
							return;
						}

						// In ext select mode the presenter can veto a person, and the tap does
						// nothing.
						if (isExtFriendMode && isSelectMode
								&& contactPresenter.isUnselectable(p)) {
							return;
						}
						// Marked ACTIVE before being opened, toggled or returned.
						p.contactUserStatus = "ACTIVE";

						if (isExtFriendMode) {
							if (isSelectMode) {
								toggleSelectedPerson(p);
							} else {
								// Ids ending in "_yzjend" are the ones addPhoneResult builds for
								// phone-entered people; those and empty ids go through
								// handleExtPerson with a type-3 PersonItem instead of the
								// user-info screen.
								if (!TextUtils.isEmpty(p.id) && !p.id.endsWith("_yzjend")) {
									IntentHelper.openUserInfoNoResult(CloudHubContactActivity.this, p);
								} else {
									PersonItem personItem = new PersonItem();
									personItem
											.setPosition(position
                                                    - headCount);
									personItem.setPersonDetail(p);
									personItem.setType(3);
									contactPresenter
											.handleExtPerson("EXTDETAIL",
													"TXLSHOUQUAN",
													personItem);
								}
							}
						} else if(TeamSettings.isAllowHidePhoneUserCall()){
							// When the team allows calling hidden-phone users, the tapped person
							// is returned at once with no server check.
							List<Person> personList = new ArrayList<Person>();
							personList.add(p);
							returnResult(personList);
						} else {
							// Otherwise the server is asked whether this person's mobile is
							// visible; the activity finishes only on true, and false or an error
							// just shows a toast.
							final Person targetPerson = p;
							CheckMobileVisibleRangeRequest request = new CheckMobileVisibleRangeRequest(new NetworkResponse2.RequestCallback<Boolean>() {
								@Override
								protected void onError(NetworkException exception) {
									ToastUtils.showShortToast(CloudHubContactActivity.this,exception.getErrorMessage());
								}

								@Override
								protected void onSuccess(Boolean result) {
									handleResult(result);
								}

								protected void handleResult(Boolean result) {
									if (result) {
										List<Person> personList = new ArrayList<Person>();
										personList.add(targetPerson);
										returnResult(personList);
									} else {
										ToastUtils.showShortToast(CloudHubContactActivity.this,CursorUtils.getString(R.string.contact_cloudhub_empty_hide_phone_error));
									}
								}

							});
							// Only the tapped person's id is checked, and the request runs
							// asynchronously, so the result callback may fire later.
							request.setCheckedPersonIds(p.id);
							RequestManager.getInstance().executeAsync(request);
						}
					}
				}
			}
		});
		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	private void readIntentData() {
		mIntent = getIntent();
		// Both lists are created before any adapter is built, so adapters never receive null
		// lists.
		contacts = new ArrayList<Person>();
		selectedPersons = new ArrayList<Person>();
		if (mIntent != null) {
			isExtFriendMode = mIntent.getBooleanExtra(
					"intent_from_extfriend_activity", false);
			isSelectMode = mIntent.getBooleanExtra(
					"intent_is_selected_model", false);
			// Multi-select defaults to true when the extra is absent.
			isMultiSelect = mIntent.getBooleanExtra("intent_is_multi", true);
			showBottomBtnWhenEmpty = mIntent.getBooleanExtra(
					"is_show_bottom_btn_selected_empty", false);
			showMyself = mIntent.getBooleanExtra("intent_is_show_myself",
					false);
			groupId = mIntent.getStringExtra("intent_extra_groupid");

			if (isExtFriendMode) {
				UserPrefs.setContactExtPersonRedCircle(false);
				// Opening ext-friend mode clears the red-dot preference and posts the current
				// session on the bus.
				BusProvider.post(new SessionHolder(SessionConfig.getSession()));
			}

			if (isSelectMode) {
				// Preselected people arrive through the singleton store; it is cleared after
				// copying so a later screen does not see stale data.
				List<Person> selected = (List<Person>) SelectedPersonStore
						.getInstance().getObject();
				if (selected != null) {
					selectedPersons.addAll(selected);
					SelectedPersonStore.getInstance().clear();
				}
			}

			bottomBtnText = mIntent
					.getStringExtra("intent_personcontact_bottom_text");
			if (TextUtils.isEmpty(bottomBtnText)) {
				bottomBtnText = CursorUtils
						.getString(R.string.personcontactselect_default_btnText);
			}
		}
	}

	private void initHeaderView() {
		// Inflated without a parent and added as a list header in this method, so contactListView
		// must already exist.
		mHeaderLayout = (LinearLayout) ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.cloudhub_contact_headerview, null);

        outsideFriendsLayout = (LinearLayout) mHeaderLayout
                .findViewById(R.id.ll_to_outside_friends);
		mobileInputLayout = (LinearLayout) mHeaderLayout
				.findViewById(R.id.ll_to_mobile_input);
        searchButton = (TextView) mHeaderLayout
                .findViewById(R.id.searchBtn);
        searchButton.setVisibility(View.GONE);
        searchEdit = (EditText) mHeaderLayout
                .findViewById(R.id.txtSearchedit);
        // Header children are looked up inside the inflated layout, not the activity content view.
        searchEdit.setHint(R.string.contact_extfriend_mobile_contact_search_hint);
		searchClearBtn = (ImageView) mHeaderLayout
				.findViewById(R.id.search_header_clear);

		if (isExtFriendMode) {
            outsideFriendsLayout.setVisibility(View.GONE);
		}

		// The phone-number entry row is offered only when picking people.
		if (isSelectMode) {
			mobileInputLayout.setVisibility(View.VISIBLE);
		} else {
			mobileInputLayout.setVisibility(View.GONE);
		}

		contactListView.addHeaderView(mHeaderLayout);

        outsideFriendsLayout.setOnClickListener(this);
		searchClearBtn.setOnClickListener(this);
		mobileInputLayout.setOnClickListener(this);
	}

	private void finishWithResult() {
		// Outside select mode the activity just finishes with no result set.
		if (isSelectMode) {
			Intent intent = new Intent();
			// Back and title-bar exits publish the current selection with intent_is_confirm_to_end
			// false; confirm paths use true.
			SelectedPersonStore.getInstance().setObject(selectedPersons);
			intent.putExtra("intent_is_confirm_to_end", false);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	private void addPhoneResult(Intent data) {
		String name = data.getStringExtra("result_name_back");
		String phone = data.getStringExtra("result_phone_back");
		Person personDetail = new Person();
		// Builds a local Person for a typed number, using the phone as the name when the name is
		// blank.
		personDetail.defaultPhone = phone;
		personDetail.name = StringUtils2.isBlank(name) ? phone : name;
		personDetail.contactName = StringUtils2.isBlank(name) ? phone : name;
		String userIdEnd = "";
		userIdEnd += TextUtils.isEmpty(name) ? phone : name;
		// The id is the phone, then the hash of the name (or the phone when the name is empty),
		// then "_yzjend". Name "Ann" with phone "555" gives "555" + 65985 + "_yzjend" =
		// "55565985_yzjend"; a negative hash adds a minus sign.
		personDetail.id = personDetail.defaultPhone + +userIdEnd.hashCode() + "_yzjend";
		// Goes through the same toggle as a list tap, so a repeated entry that the presenter sees
		// as selected is removed again.
		toggleSelectedPerson(personDetail);
	}

	private void initBottomLayout() {
		// The newer style hides the old bottom bar and hosts the helper's view in
		// layout_detail_bottom, with callbacks that mirror the confirm button.
		if (TeamSettings.isNewContactSelectedStyle()) {
			if (isSelectMode) {
				findViewById(R.id.person_select_bottom_layout).setVisibility(
						View.GONE);
				((RelativeLayout) findViewById(R.id.layout_detail_bottom))
						.setVisibility(View.VISIBLE);
				View detailBottomView = bottomSelectPresenter.createView(new BottomBarHelper.BottomBarCallback() {

					@Override
					public void onConfirmClick() {
						Intent intent = new Intent();
						SelectedPersonStore.getInstance().setObject(selectedPersons);
						intent.putExtra("intent_is_confirm_to_end", true);
						setResult(RESULT_OK, intent);
						finish();
					}

					@Override
					public void onCountClick() {
						// Opens the helper's selected-people list.
						bottomSelectPresenter.openSelectedList(CloudHubContactActivity.this);
					}
				});
				((RelativeLayout) findViewById(R.id.layout_detail_bottom))
						.addView(detailBottomView);
			}
		}
	}

	private void createTipPopup(int layoutId, int parentId) {
		tipPopup = new ActionPopupWindow(this,
                                      ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, R.style.adminlocation_popupwindow_anim,
				layoutId, parentId);
		// Not focusable, so the tip does not take input from the list underneath.
		tipPopup.setFocusable(false);
		tipPopup.setBackgroundDrawable(this.getResources().getDrawable(R.color.transparent));
	}


	private void initBottomBar() {
		confirmBtn = (TextView) findViewById(R.id.confirm_btn);
		selectedListView = (HorizontalListView) findViewById(R.id.hlv_selected_person);
		bottomSelectLayout = (RelativeLayout) findViewById(R.id.person_select_bottom_layout);
		// The old bottom bar is shown only in select mode, though initBottomLayout may hide it
		// again for the newer style.
		if (isSelectMode) {
			bottomSelectLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_select_persons).setVisibility(
					View.VISIBLE);
		} else {
			bottomSelectLayout.setVisibility(View.GONE);
			findViewById(R.id.bottom_select_persons).setVisibility(
					View.GONE);
		}
		selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// Tapping a chip in the selected row toggles, and so removes, that person.
				if (position >= 0) {
					Person p = selectedPersons.get(position);
					if (p != null) {
						toggleSelectedPerson(p);
					}
				}
			}
		});
		confirmBtn.setOnClickListener(this);
		initBottomLayout();
	}

	private void refreshConfirmButton() {
		// Example: label "OK" with three people selected shows "OK(3)"; with none it shows "OK"
		// and is disabled.
		if (selectedPersons != null && selectedPersons.size() > 0) {
			confirmBtn.setEnabled(true);
			confirmBtn.setClickable(true);
			confirmBtn.setText(bottomBtnText + "(" + selectedPersons.size()
					+ ")");
		} else {
			confirmBtn.setEnabled(false);
			confirmBtn.setClickable(false);
			confirmBtn.setText(bottomBtnText);
		}
		// This overrides the disabled state above, leaving the button usable with an empty
		// selection.
		if (showBottomBtnWhenEmpty) {
			confirmBtn.setEnabled(true);
			confirmBtn.setEnabled(true);
			confirmBtn.setClickable(true);
		}

		// Keeps the newer-style bar in step with the same list and label.
		if (isSelectMode && TeamSettings.isNewContactSelectedStyle()) {
			bottomSelectPresenter.updateSelection(selectedPersons, showBottomBtnWhenEmpty,
					bottomBtnText);
		}
	}

	private void requestContactPermission() {
		// Request code 2001 asks for READ_CONTACTS; grant leads to loadContacts, denial to the
		// denied dialog.
		requestPermissions(
				2001,
				new PermissionCallback() {

					@Override
					public void onPermissionsGranted(int requestCode, List<String> perms) {
						loadContacts();
					}

					@Override
					public void onPermissionsDenied(int requestCode, List<String> perms) {
						showNoPermission();
					}
				}, Manifest.permission.READ_CONTACTS);
	}

	private void loadContacts() {
		// The checker reports whether any contacts can be read; without them the no-permission
		// path runs.
		new ContactPermissionChecker(this, new ContactPermissionChecker.CountCallback() {
			@Override
			public void onHasContacts() {
				// With rows already in the cursor the list shows; otherwise the empty state
				// depends on the OS level: below Android M a permission hint, from M on the plain
				// empty text.
				if (contactAdapter != null
						&& contactAdapter.getCursor() != null
						&& contactAdapter.getCursor().getCount() > 0) {
					permissionView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					contactListView.setVisibility(View.VISIBLE);
				} else {
					contactListView.setVisibility(View.GONE);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						permissionView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					} else {
						permissionView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}

				if (contactPresenter != null) {
					// Loading local contacts runs in either branch once contacts are known to
					// exist.
					contactPresenter.loadLocalContacts();
				}

			}

			@Override
			public void onNoContacts() {
				showNoPermission();
			}
		}).checkContacts();
	}

	private void showNoPermission() {
		// 显示空页面时，永远在上面，和联系人列表互斥
		if (contactAdapter != null && contactAdapter.getCursor() != null
				&& contactAdapter.getCursor().getCount() >= 0) {
			permissionView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			contactListView.setVisibility(View.VISIBLE);
		} else {
			permissionView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			contactListView.setVisibility(View.GONE);
		}
		// The dialog's button listener does nothing beyond the dialog's own dismissal.
		PermissionDialogs.showDeniedDialog(
				CloudHubContactActivity.this,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}, this.getString(R.string.contact_recommend_famous_tip3));
	}

	private void showFreeCallTip() {
		// The preference is cleared before showing, so the tip is requested only once.
		UserPrefs.setContactExtPersonFreeCallTip(false);
		createTipPopup(R.layout.tip_contact_extperson_freecall,
				R.id.layout_add_deptmanager_dialog);
		tipPopup.getTextView()
				.setText(
						getResources().getString(
								R.string.contact_extperson_free_call_tips));

		if (!tipPopup.isShowing()) {
			// 在联系人个数不为空，且在可视区域有item的时候弹出tip
			if (contactAdapter.getCursor() != null
					&& contactAdapter.getCursor().getCount() > 0
					&& contactListView.getChildAt(1) != null) {
				CommonListItem firstItemView = (CommonListItem) contactListView
						.getChildAt(1).findViewById(R.id.common_list_item);
				if (firstItemView != null) {
					ImageView contact_bg = firstItemView.getContactInfoHolder()
							.getAvatar();
					if (contact_bg != null) {
						// Anchored under the first row's avatar with zero offsets.
						tipPopup.showAsDropDown(contact_bg,
								DensityUtils.dipToPx(this, 0),
								DensityUtils.dipToPx(this, 0));
					}
				}
			}
		}
	}

	private void showEmptyView() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) emptyView
				.getLayoutParams();
		// Pushes the empty text 110dp down, below the header area.
		lp.setMargins(0, DensityUtils.dipToPx(this, 110), 0, 0);
		emptyView.setLayoutParams(lp);
		// Ext-friend mode never shows this text; the other modes pick a message by whether the org
		// is secret.
		if (!isExtFriendMode) {
			emptyView.setVisibility(View.VISIBLE);

			if (TeamSettings.isSecretOrg()) {
				emptyView.setText(R.string.contact_cloudhub_empty_secret);
			} else {
				emptyView.setText(R.string.contact_cloudhub_empty_default);
			}
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 返回联系人(普通联系/隐私模式)
	 */
	private void returnResult(List<Person> selectedCloudhubContacts) {
		// A null list is ignored and the activity stays open.
		if (selectedCloudhubContacts != null) {
			Intent extrafriendIntent = new Intent();
			extrafriendIntent.putExtra(
					"select_cloudhub_contact_result",
					(Serializable) selectedCloudhubContacts);
			setResult(RESULT_OK, extrafriendIntent);
			finish();
		}
	}

	public void onContactsLoaded(Loader<Cursor> loader, Cursor cursor) {
		// changeCursor closes the previous cursor, unlike swapCursor.
		contactAdapter.changeCursor(cursor);

		if (contactPresenter != null) {
			contactPresenter.onCursorLoaded();
		}

		// With data, the empty text hides and the ext-friend entry appears outside ext mode; with
		// none, showEmptyView runs.
		if (cursor != null && cursor.getCount() > 0) {
			emptyView.setVisibility(View.GONE);
			if (isExtFriendMode) {
				outsideFriendsLayout
						.setVisibility(View.GONE);
			} else {
				outsideFriendsLayout
						.setVisibility(View.VISIBLE);
			}
		} else {
			showEmptyView();
		}
		contactAdapter.notifyDataSetChanged();
	}

	@Override
	public void showLoading() {
		// An empty message shows the dialog with no text.
		LoadingDialogHelper.getInstance().showDialog(this, "");
	}

	@Override
	public void hideLoading() {
		if (LoadingDialogHelper.getInstance().isShowing()) {
			LoadingDialogHelper.getInstance().dismissDialog();
		}
	}

	public void openMobileInvite() {
		Intent intent = new Intent();
		intent.setClass(this, InvitesPhoneNumberActivity.class);
		intent.putExtra("intent_is_from_mobilecontactselector", true);
		// Request code 30 is handled in onActivityResult, which turns the returned name and phone
		// into a selected Person.
		startActivityForResult(intent, 30);
	}

	@Override
	public void updateContacts(List<Person> persons) {
		if (contactAdapter != null) {
			contactAdapter.setPersons(persons);
			contactAdapter.notifyDataSetChanged();
		}
	}

	@com.squareup.otto.Subscribe
	public void doAddExtFriends(final PersonItem personItem) {
		if (contactPresenter != null && personItem != null) {
			if (personItem.getType() == 2) {
				contactPresenter.doAddExtFriends(personItem);
			} else if (personItem.getType() == 1) {
				contactPresenter.doInviteExtFriends(personItem);
			}
		}
	}

	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();
		// Title depends on the mode flag, so readIntentData must have run before this.
		if (isExtFriendMode) {
			titleBar.setTopTitle(R.string.extfriend_mobile_contact);
		} else {
			titleBar.setTopTitle(R.string.contact_yzj_contact);
		}
		titleBar.setRightBtnStatus(View.INVISIBLE);
		titleBar.setTopLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                finishWithResult();
            }
        });
    }

	@Override
	public void onSearchTextChanged(String text) {
        // Both branches set the keyword (empty text clears it) and reload the fast-scroll sections
        // from the adapter so the index matches the filtered rows.
        if (!TextUtils.isEmpty(text)) {
            contactAdapter.setKeyword(text);
            if (contactListView.getmScroller() != null) {
                contactListView.getmScroller().setSections((String[]) contactAdapter.getSections());
            }
            contactAdapter.notifyDataSetChanged();
        } else {
			contactAdapter.setKeyword("");
            if (contactListView.getmScroller() != null) {
                contactListView.getmScroller().setSections((String[]) contactAdapter.getSections());
            }
            contactAdapter.notifyDataSetChanged();
        }
    }

	@Override
	public void onPermissionChecked(boolean hasPermission) {
		// With permission the runtime request runs; without it the list is simply shown with no
		// placeholder.
		if (hasPermission) {
			requestContactPermission();
		} else {
			contactListView.setVisibility(View.VISIBLE);
			permissionView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Returns whatever ExtraFrendContactActivity picked straight to this activity's caller.
		case requestExtFriend:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					List<Person> extrafriendPersons = (List<Person>) data
							.getSerializableExtra("goto_extrafriend_contact_result");
					if (data != null) {
						returnResult(extrafriendPersons);
					}
				}
			}
			break;
		case 30:
			// 接收返回结果
			if (data != null
					&& RESULT_OK == resultCode) {
				addPhoneResult(data);
			}
			break;
        }
	}

	@Override
	public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

	@Override
	public void onClick(View v) {
		// Header rows, the clear button and the old confirm button all share this handler through
		// their ids.
		switch (v.getId()) {
		case R.id.ll_to_outside_friends:
			// 手机外部人员
			Intent extrafrendIntent = new Intent(CloudHubContactActivity.this,
					ExtraFrendContactActivity.class);
			startActivityForResult(extrafrendIntent, requestExtFriend);
			break;
		case R.id.ll_to_mobile_input:
			openMobileInvite();
			break;

		case R.id.search_header_clear:
			searchEdit.setText("");
			break;

		case R.id.confirm_btn:
			Intent intent = new Intent();
			// Publishes the selection through the store and marks the exit as a confirmation.
			SelectedPersonStore.getInstance().setObject(selectedPersons);
			intent.putExtra("intent_is_confirm_to_end", true);
			setResult(RESULT_OK, intent);
			this.finish();
			break;

		case R.id.invite_local_contact_search_null_btn_invite:
			// Passes the search box itself, so the presenter reads its current text.
			contactPresenter.inviteBySearchText(searchEdit);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cloudhub_contact_main);
		// Order matters: flags first, then the list before its header, the bottom bar before
		// adapters (refreshConfirmButton uses confirmBtn), adapters before search, and the loader
		// last so results find contactAdapter ready.
		readIntentData();
		initTitleBar(this);
        initContactList();
		initHeaderView();
        initBottomBar();
		initAdapters();
		initSearch();
		initPresenter();
		getLoaderManager().initLoader(0, null, CloudHubContactActivity.this);
		// Registered after the presenter exists, since doAddExtFriends forwards to it.
		BusProvider.register(this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		// Ext mode loads active ext contacts and normal mode loads the filtered person table; a
		// secret org builds no loader and shows the empty text, its list coming from the presenter
		// instead.
		if (isExtFriendMode) {
			loader = new CursorLoader(CloudHubContactActivity.this,
					MelvenixProvider.contactPersonUri, null,
					"ctFlag=1 and contactUserStatus ='ACTIVE'", null,
					"sortLetterSort ASC,pinyin ASC");
		} else {
			if (TeamSettings.isSecretOrg()) {
				showEmptyView();
			} else {
				loader = new CursorLoader(CloudHubContactActivity.this,
						YZJkdweiboProvider.PERSON_URI, null,
						"personId != 'XT-10000' and ((status)&1)==1 and sychFlag=1 and personId not like 'EXT_%' and personId not like 'XT_%'",
						null,
						"sortLetterSort ASC,pinyin ASC");
			}
		}
		return loader;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so the bus stops calling this activity.
		BusProvider.unregister(this);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// Loader callbacks are declared raw, so the data is cast to Cursor here.
		onContactsLoaded(loader, (Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the cursor so the adapter stops reading from it.
		contactAdapter.changeCursor(null);
	}

	@Override
	public void onContactsReady(List<Person> contactList, boolean b2clound) {
		// Fills the list behind secretContactAdapter; the click handler also indexes this list
		// directly in secret mode.
		if (contactList == null || contactList.isEmpty()) {
			showEmptyView();
		} else {
			emptyView.setVisibility(View.GONE);
			contacts.clear();
			contacts.addAll(contactList);
			secretContactAdapter.notifyDataSetChanged();
		}
	}
}
