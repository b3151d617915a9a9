/*
 * Shows and edits the manager list of a chat group. loadGroupData either loads the group from the
 * cache by groupId or, when only a user id is given, builds a ChatGroup locally. It turns the
 * group's managerIds string, a JSON array or a single ID, into managerIdList and then into Person
 * rows for the adapter. Adding goes through SelectReplyContactActivity, and the chosen people are
 * sent with AddGroupManagerRequest. Deleting arrives as a PersonItem event on the Otto bus and is
 * sent with DeleteManagerRequest. After each server success, the list, the count text and the
 * group's cached managerIds are updated; five managers is the cap shown and enforced on the add
 * row.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.model.PersonItem;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.PersonListAdapter;
import com.melvenix.android.dailog.DialogUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.AddGroupManagerRequest;
import com.dornemex.eas.eclite.message.DeleteManagerRequest;
import com.dornemex.eas.eclite.message.GroupManagerResponse;
import com.dornemex.eas.eclite.message.GroupManagerListResponse;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.melvenix.android.util.StringUtils2;
import com.squareup.otto.Subscribe;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 设置群管理员页面
 */
public class SetGroupManagersActivity extends SwipeBackActivity {

  TextView       managersCountText;
  ListView       managersListView;
  TextView       addManagerText;
  LinearLayout   addManagerLayout;

  PersonListAdapter managerAdapter;
  ChatGroup        group;
  private String   groupId;
  private String   userId;
  /**
   * requestCodeAddManager ties openAddManagerPage to onActivityResult. modeNormal and modeEdit are
   * the two values editMode takes.
   */
  private final int   modeNormal = 1,modeEdit = 2, requestCodeAddManager = 10;
  /**
   * Both the title-bar button and a long press call setEditMode with the current value, so every
   * call flips the mode.
   */
  private int         editMode = modeNormal;
  List<String> managerIdList = new ArrayList<String>();
  /**
   * Holds the raw string that parseManagerIds read last, which it overwrites as a side effect.
   */
  String           managerIds;// 管理员ID的字符串，JSON数组或单个ID
  List<Person>     managers = new ArrayList<Person>();
  List<Person> selectedManagers = new ArrayList<Person>();

  /**
   * 从上个页面android.content.Intent传过来的数据，组装群聊
   */
  private void loadGroupData() {
    Intent data = getIntent();
    groupId = data.getStringExtra("groupId");
    userId = data
        .getStringExtra("intent_from_chatsetting_userid");
    // A groupId that is present but not in the cache leaves group null, and the check below
    // finishes the page. A missing groupId with a blank user id finishes at once.
    if (!StringUtils2.isEmpty(groupId)) {
      group = Cache.loadGroup(groupId);
    } else {
      try {
        if (StringUtils2.isBlank(userId)) {
          finish();
          return;
        }
        Person person = Cache.getPersonByWbId(userId);

        // A group built here has groupType 1 and no managerIds, so parseManagerIds returns null
        // and the list starts out unloaded.
        group = new ChatGroup();
        group.groupType = 1;
        if (person != null)
          group.groupName = person.name;
      } catch (Exception e) {
        Logger.error("setGroupManagerActivity", e.getMessage() + "");
      }
    }

    // finish() does not stop this method, so the else branch is what keeps the code below from
    // using a null group.
    if (group == null) {
      finish();
    }else {
      // managerIdList and managers can both end up null when there are no IDs. The adapter is then
      // built on a null list and the count shows 0, and appendManagers later replaces it with a
      // real list.
      managerIdList = parseManagerIds(group);
      managers = loadManagers(managerIdList);
      managerAdapter = new PersonListAdapter(this, managers, selectedManagers);
      managerAdapter.setShowDelete(false);
  		managerAdapter.setShowCheckBox(false);
      // Renders as label(count/5). For example, three managers give "…(3/5)".
      managersCountText.setText(String.format("%1$s(%2$d/%3$d)", getString(R.string.common_mask_tips_admin), managers==null?0:managers.size(), 5));
      managersListView.setAdapter(managerAdapter);
      // At load time the cap is checked against group.managerList. After an add, it is checked
      // against the size of managers instead.
      if(group.managerList != null && group.managerList.size() >= 5){
      	addManagerLayout.setEnabled(false);
          addManagerText.setTextColor(getResources().getColor(R.color.fc3));
      }else {
      	addManagerLayout.setEnabled(true);
          addManagerText.setTextColor(getResources().getColor(R.color.fc5));
      }
    }
  }

  private void bindViews() {
    managersCountText = (TextView) findViewById(R.id.tv_managers);
    managersListView = (ListView) findViewById(R.id.listview_managers);
    addManagerLayout = (LinearLayout) findViewById(R.id.ll_add_group_manager);
    addManagerText = (TextView) findViewById(R.id.tv_add_group_manager);
    addManagerLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        openAddManagerPage();
      }
    });

    managersListView
        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view,
              int position, long id) {
            // The adapter is built on this same list, so a row position indexes it directly.
            Person p = managers.get(position);
            if (p != null) {
            	IntentHelper.openUserInfoNoResult(SetGroupManagersActivity.this, p);
            }
          }
        });
    
    managersListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			setEditMode(editMode);
			TrackUtils.reportWithLabel("session_settings_manager_edit", "LongClick");
			return true;
		}
	});
  }

  /**
   * 打开添加群管理员选择页面
   */
  private void openAddManagerPage() {
    Intent intent = new Intent();
    intent.setClass(this, SelectReplyContactActivity.class);
    intent.putExtra("groupId", groupId);
    intent.putExtra("intent_from_chatsetting_userid", userId);
    intent.putExtra("intent_not_show_managers", true);
    // Sends the current manager count, or 0 when the list was never loaded, along with a flag for
    // the selection page.
    intent.putExtra("intent_managers_numbers", managers==null?0:managers.size());
    startActivityForResult(intent, requestCodeAddManager);
    TrackUtils.reportSimple("session_settings_manager_add");
  }

  /**
   * 根据群管理员ID与群成员信息得到相应的群管理员数据
   */
  private List<Person> loadManagers(List<String> managerIds) {
    // Returns null rather than an empty list when there are no IDs, so callers must handle null.
    List<Person> items =null;
    if (managerIds != null && managerIds.size() > 0) {
    	items = PersonDataHelper.getInstance().getGroupPersons(group, managerIds);
    }
    return items;
  }

  private void appendManagers(List<Person> managers1) {
    // A list that was never loaded is created here. managers1 is added as given.
    if (managers1 == null)
      return;
    if (managers == null) {
      managers = new ArrayList<Person>();
      managerAdapter = new PersonListAdapter(this, managers, selectedManagers);
      managerAdapter.setShowDelete(editMode == modeEdit);
      managerAdapter.setShowCheckBox(false);
      managersListView.setAdapter(managerAdapter);
    }
    managers.addAll(managers1);
    managerAdapter.notifyDataSetChanged();
    managersCountText.setText(String.format("%1$s(%2$d/%3$d)", getString(R.string.common_mask_tips_admin), managers==null?0:managers.size(), 5));
    // The cap is re-evaluated after every add. For example, 4 existing plus 2 new makes 6, which
    // disables the row. This also sets the row's enabled state regardless of the edit mode.
    if(managers != null && managers.size() >=5 ){
        addManagerText.setTextColor(getResources().getColor(R.color.fc3));
        addManagerLayout.setEnabled(false);
    }else{
        addManagerText.setTextColor(getResources().getColor(R.color.fc5));
        addManagerLayout.setEnabled(true);
    }

  }

  /**
   * Returns an empty string, not "[]", for an empty list. Removing the last ID therefore stores a
   * blank managerIds, which parseManagerIds then reads as no managers.
   */
  private String listToJson(List<String> list) {
    if (list == null || list.size() <= 0)
      return "";
    JSONArray jsonArray = new JSONArray();
    for (int i = 0; i < list.size(); i++) {
      jsonArray.put(list.get(i));
    }
    return jsonArray.toString();
  }
  
  //设置编辑模式
  private void setEditMode(int mode){
	  // Leaving normal mode turns on delete marks, locks the add row and labels the title button
	  // "done". The other branch undoes all three.
	  if(mode == modeNormal){
		  titleBar.setRightBtnText(getString(R.string.done));
		  managerAdapter.setShowDelete(true);
		  managerAdapter.notifyDataSetChanged();
		  addManagerLayout.setEnabled(false);
		  addManagerText.setTextColor(getResources().getColor(R.color.fc3));
		  editMode = modeEdit;
	  }else{
		  titleBar.setRightBtnText(getString(R.string.edit));
		  managerAdapter.setShowDelete(false);
		  managerAdapter.notifyDataSetChanged();
		  addManagerLayout.setEnabled(true);
		  addManagerText.setTextColor(getResources().getColor(R.color.fc5));
		  editMode = modeNormal;
	  }
  }
  
  private void removeManagerId(String managerId){
	  if (StringUtils2.isBlank(managerId) || managerIdList == null) {
	      return;
	   }
	  // 在删除之前的群管理员中删掉该管理员，得到删除过的管理员ID列表
		for(int i = 0; i < managerIdList.size(); i++){
			if(managerIdList.contains(managerId)){
				managerIdList.remove(managerId);
			}
		}
		// Writes the shortened list back into the group and persists it through GroupCacheDao, so
		// the cached group matches the server after a delete.
		String temp = listToJson(managerIdList);
		if (group != null) {
			group.managerIds = temp;
			GroupCacheDao groupDao = new GroupCacheDao(SetGroupManagersActivity.this);
			groupDao.updateGroup(group);
		}
  }

  /*
   * 解析managerIds,返回为ArrayList,管理员ID
   * managerIds为JSONArray字符串或单个ID
   */
  private List<String> parseManagerIds(ChatGroup groupItem) {
    // Returns null for a missing group or blank IDs. Callers pass that null on, and loadManagers
    // returns null for it.
    if (groupItem == null || StringUtils2.isBlank(groupItem.managerIds)) {
      return null;
    }
    List<String> managerIds;
    managerIds = new ArrayList<String>();
    this.managerIds = groupItem.managerIds;
    // A string without "[" is a single plain ID, so "u1" becomes ["u1"]. Otherwise it is parsed as
    // a JSON array, so ["u1","u2"] gives two entries. On malformed JSON the stack trace is printed
    // and the entries read so far are returned.
    int i = this.managerIds.indexOf("[");

    if (i < 0) {
      managerIds.add(this.managerIds);
      return managerIds;
    }

    try {
      JSONArray jsonAr = new JSONArray(this.managerIds);
      for (int k = 0; k < jsonAr.length(); k++) {
        managerIds.add(jsonAr.get(k).toString());
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return managerIds;
  }

  /**
   * 远程添加群管理员
   * 
   * @param managers
   */
  public void addManagers(final List<Person> managers) {
    // A null or empty selection sends nothing. Only each Person's id goes into the request.
    if (managers != null && managers.size() > 0) {
      AddGroupManagerRequest request = new AddGroupManagerRequest();
      List<String> idStrs = new ArrayList<String>();
      for (Person p : managers) {
        idStrs.add(p.id);
      }
      request.groupId = groupId;
      request.managerIds.addAll(idStrs);
      NetRequestHelper.execute2(request, new GroupManagerListResponse(),
          new ResultCallback() {
            @Override
            public void onResult(Object response) {
              handleResponse((BaseResponse) response);
            }

            public void handleResponse(BaseResponse r) {
              // The visible list is updated before the cache. The stored IDs are read through
              // parseManagerIds, so blank or single plain-ID managerIds are handled.
              if (r.isSuccess()) {
                appendManagers(managers);
                if (group != null) {
                  List<String> people = new ArrayList<String>();
                  JSONArray jar;
                  try {
                    List<String> existing = parseManagerIds(group);
                    // When the new ID is u2, an existing "u1" becomes ["u1","u2"], and a blank
                    // value becomes ["u2"].
                    jar = new JSONArray(existing == null || existing.isEmpty() ? "[]" : listToJson(existing));
                    for (int i = 0; i < managers.size(); i++) {
                      people.add(managers.get(i).id);
                      jar.put(managers.get(i).id);
                    }
                    group.managerIds = jar.toString();
                    GroupCacheDao dao = new GroupCacheDao(
                        SetGroupManagersActivity.this);
                    dao.updateGroup(group);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }
              } else {
                // On failure, neither the list nor the cache is changed; only the server's error
                // text is shown.
                ToastUtils.showShortToast(SetGroupManagersActivity.this,r.getError());
              }
            }
          });
    }
  }

  @Override
  protected void setupTitleBar() {
    super.setupTitleBar();
    titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark,"");
    titleBar.setTopTitle(getString(R.string.chat_setting_changer_manager));
    titleBar.setRightBtnText(getString(R.string.edit));
    // The left button closes the page, and the right button toggles edit mode the same way a long
    // press does.
    titleBar.setTopLeftClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        SetGroupManagersActivity.this.finish();
      }
    });
    titleBar.setTopRightClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
    	  setEditMode(editMode);
    	  TrackUtils.reportWithLabel("session_settings_manager_edit", "TitleBar");
      }
    });

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);
    // Only a confirmed result from the add-manager page is handled. The selected people travel as
    // a serialized List of Person.
    if (requestCodeAddManager == requestCode && RESULT_OK == resultCode) {
      List<Person> manageList = (List<Person>) data
          .getSerializableExtra("intent_add_manager_result");
      if (manageList != null && manageList.size() > 0) {
        addManagers(manageList);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_set_groupmanagers);
    initTitleBar(this);
    bindViews();
    loadGroupData();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Delete events are received only between onResume and onPause, so events posted while the
    // page is in the background are not handled.
    BusProvider.unregister(this);
  }
  @Override
  protected void onResume() {
    super.onResume();
    BusProvider.register(this);
  }
    @Subscribe
    public void remoteDeleteManager(PersonItem item){
        // An event with no personName, or a list that was never loaded, is ignored.
        if (item == null || StringUtils2.isBlank(item.personName) || managers == null) {
            return;
        }
        // The last remaining manager cannot be removed; a notice is shown instead of the
        // confirmation.
        if(managers != null && managers.size() == 1){
            com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(SetGroupManagersActivity.this, "", getString(R.string.manager_min_tips), getString(R.string.sure), null);
        }else {
            final PersonItem fPerson = item;
            com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(SetGroupManagersActivity.this, "", getString(R.string.delete_manager_tips), getString(R.string.cancel), null, getString(R.string.sure), new DialogUtils.DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                  DeleteManagerRequest deleteRequest = new DeleteManagerRequest();
                  deleteRequest.groupId = groupId;
                  final String extId;
                  // The event's personName is sent as the manager ID. The one exception is when it
                  // names the current user in a group where isExtGroup() is true; then the current
                  // user's ext ID is sent instead.
                  if(CurrentUser.get().isCurrentMe(fPerson.personName)){
                      if(group != null && group.isExtGroup())
                          extId = CurrentUser.get().getExtId();
                      else{
                          extId = fPerson.personName;
                      }
                  } else {
                      extId = fPerson.personName;
                  }
                  deleteRequest.managerIds.add(extId);
                  NetRequestHelper.execute2(deleteRequest, new GroupManagerResponse(),
                      new ResultCallback() {
                        @Override
                        public void onResult(Object response) {
                          handleResponse((BaseResponse) response);
                        }

                        public void handleResponse(BaseResponse r) {
                          if (r.isSuccess()) {
                            // Removing someone else deletes the matching row and updates the
                            // count. Removing the current user, matched by either id or ext ID,
                            // only updates the cache and closes the page.
                            if(!extId.equals(CurrentUser.get().id) && !extId.equals(CurrentUser.get().getExtId())){
                            	 for (int i = 0; i < managers.size(); i++) {
                                     if (managers.get(i).id.equals(extId)) {
                                       managers.remove(i);
                                       managerAdapter.notifyDataSetChanged();

                                       // After a delete, the count text uses the manager_im label,
                                       // not the one used at load time.
                                       managersCountText.setText(String.format("%1$s(%2$d/%3$d)", getString(R.string.manager_im), managers.size(), 5));
                                       break;
                                     }
                                   }
                                   removeManagerId(extId);
                            }else{
                                removeManagerId(extId);
                                finish();
                            }
                          } else {
                              ToastUtils.showShortToast(SetGroupManagersActivity.this,r.getError().toString());
                          }
                        }
                      });
                }
            });
        }
    }
}
