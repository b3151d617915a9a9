/*
 * Lets the user pick phone contacts, one or several, and returns them to the caller as a list
 * under select_mobile_contact_result. The intent sets multi-select, minimum and maximum counts, a
 * JSON array of already chosen phone and name pairs, and a flag passed to the
 * ContactInvitePresenter. The presenter delivers contacts through showDepts and is asked to
 * re-filter on each search change. In single mode a tap finishes at once; in multi mode taps
 * toggle contacts, matched by fixed number, in selectedContacts, and that list drives the bottom
 * strip and the confirm button. selectedSource mirrors selectedContacts for the adapter's check
 * marks, and a header row offers select-all over the contacts currently listed.
 */
package com.galvonex.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.PhoneContact;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.melvenix.android.ui.view2.IndexableListView;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.galvonex.contact.view.DeptListView;
import com.galvonex.contact.invite.ContactInvitePresenter;
import com.galvonex.contact.adapter.ContactListAdapter;
import com.galvonex.ui.adapter.SelectedPersonAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 
 * 本地通讯录
 */
public class LocalMobileContactActivty extends SwipeBackActivity implements View.OnClickListener,
        DeptListView {
    
    /**
     * Result extra key; the chosen contacts are stored under it as a Serializable list in both
     * single and multi mode.
     */
    public static final String REQ_SELECT_LOCAL_CONTACT_KEY = "select_mobile_contact_result";
    /**
     * Request extras read by parseIntent; missing counts default to -1 and missing flags to false.
     */
    private static final String REQ_SELECT_LOCAL_CONTACT_MIN_KEY = "req_select_mobile_contact_min";
    private static final String REQ_SELECT_LOCAL_CONTACT_ISMULTI_KEY = "req_select_mobile_contact_ismulti";
    private static final String REQ_SELECT_LOCAL_CONTACT_MAX_KEY = "req_select_mobile_contact_max";
    private static final String REQ_SELECT_LOCAL_CONTACT_SELECTED = "req_select_mobile_contact_selected";
    private static final String REQ_SELECT_LOCAL_CONTACT_ONLY_MOBILENUMBER  = "REQ_SELECT_ONLY_MOBILENUMBER";
    //是不是多选
    private boolean multiSelect = false;
    //选择的最大数量
    private int maxCount;
    //选择的最小数量
    private int minCount;

    TextView searchButton;
    ImageView searchClear;
    EditText searchEdit;
    /**
     * Header label that onBackPressed makes visible again when a search is left.
     */
    private TextView localText;
    //headerview布局
    private LinearLayout selectAllLayout;

    //全选的控件
    private ImageView selectAllImage;

    /**
     * Contacts currently listed, refilled in place by showDepts; select-all copies from it and
     * toggleContact compares its size.
     */
    List<PhoneContact> contacts;
    //外部所传的已选列表
    private List<PhoneContact> selectedSource;
    //选中的列表，可能是内部，可能是外部
    private List<PhoneContact> selectedContacts;
    ContactInvitePresenter presenter;
    /**
     * Horizontal strip bound to selectedContacts; tapping an entry deselects it.
     */
    private HorizontalListView selectedList;
    private SelectedPersonAdapter selectedAdapter;

    private RelativeLayout bottomLayout;

    private TextView confirmButton;
    IndexableListView listView;
    //是不是全选
    private boolean selectAll = false;
    LinearLayout emptyLayout;
    
    TextView inviteButton;
    LinearLayout outsideFriendsLayout;
    /**
     * Set just before a programmatic setText so the next afterTextChanged skips re-filtering; that
     * callback resets it.
     */
    private boolean ignoreTextChange = false;
    ContactListAdapter adapter;
    /**
     * True while the trimmed search text is non-empty; it makes the back key clear the search
     * instead of leaving.
     */
    private boolean searching = false;
    /**
     * Permission view toggled by setEmptyVisible.
     */
    View permissionView;
    LinearLayout mHeaderLayout;
    /**
     * Passed to presenter.setIncludeAll in initPresenter.
     */
    private boolean onlyMobile =false;
    /**
     * 保存json数据
     */
    private String selectedJson;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cloudhub_contact_main);
        initTitleBar(this);
        // Order matters: parseIntent runs first because initHeaderView and initAdapter branch on
        // multiSelect and use selectedSource; initViews finds listView before the header and
        // footer are added to it, and both are added before initAdapter calls setAdapter.
        parseIntent();
        initViews();
        initHeaderView();
        initFooterView();
        initAdapter();
        initListeners();
        initSearchListener();
        // Created last, after every view and adapter exists; setIncludeAll is applied before the
        // presenter's onCreate runs.
        initPresenter();
    }
    
    private void parseIntent() {
        // Always non-null, even with no intent or JSON, so later code can add to it and clear it.
        selectedSource = new ArrayList<>();
        if(getIntent() != null) {
            multiSelect = getIntent().getBooleanExtra(REQ_SELECT_LOCAL_CONTACT_ISMULTI_KEY, false);
            minCount = getIntent().getIntExtra(REQ_SELECT_LOCAL_CONTACT_MIN_KEY, -1);
            maxCount = getIntent().getIntExtra(REQ_SELECT_LOCAL_CONTACT_MAX_KEY, -1);
            selectedJson = getIntent().getStringExtra(REQ_SELECT_LOCAL_CONTACT_SELECTED);
            onlyMobile = getIntent().getBooleanExtra(REQ_SELECT_LOCAL_CONTACT_ONLY_MOBILENUMBER, false);
            // The unbraced if guards the whole try block, so a blank selected extra skips parsing.
            if(!StringUtils.isBlank(selectedJson))
            try {
            	// Each element is read as an object with phone and name, and optString gives an
            	// empty string for a missing key; a malformed array, or an element that isn't an
            	// object, throws and is swallowed, keeping only the entries parsed before it.
            	JSONArray array = new JSONArray(selectedJson);
            	
            	if(array!=null&&array.length()>0){
            		
              		for(int i=0;i<array.length();i++){
            			PhoneContact mPhone = new PhoneContact();
            			mPhone.setNumber(array.optJSONObject(i).optString("phone").toString());
            			mPhone.setName(array.optJSONObject(i).optString("name").toString());
            					selectedSource.add(mPhone);
            		}
            	}
			} catch (Exception e) {
				
			}
        }
    }
    
    private void initAdapter() {
        contacts = new ArrayList<>();
        // selectedContacts starts empty and, in multi mode, receives a copy of the preselected
        // entries; it and selectedSource are separate lists that toggleContact keeps in step.
        selectedContacts = new ArrayList<>();
        selectedAdapter = new SelectedPersonAdapter(this, selectedContacts);
        selectedList.setAdapter(selectedAdapter);
        adapter = new ContactListAdapter(this, contacts);
        adapter.setShowInviteButton(false);
        // Multi mode shows the bottom bar with the strip and confirm button and gives the adapter
        // the preselected contacts as extra selections; single mode hides the bar and the
        // checkboxes.
        if(multiSelect) {
            bottomLayout.setVisibility(View.VISIBLE);
            adapter.setShowCheckbox(true);
            adapter.setSelectedContacts(null);
            if(selectedSource != null) {
                adapter.setExtraSelectedContacts(selectedSource);
                selectedContacts.addAll(selectedSource);
            }
        } else {
            bottomLayout.setVisibility(View.GONE);
            adapter.setExtraSelectedContacts(null);
            adapter.setSelectedContacts(null);
            adapter.setShowCheckbox(false);
        }
        selectedAdapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
       
    }
    
    private void initSearchListener() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = searchEdit.getText().toString();
                if(name != null && name.length() > 0) {
                    searchClear.setVisibility(View.VISIBLE);
                } else {
                    searchClear.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Skips one filter run after a multi-select tap clears the box, then re-arms
                // normal filtering.
                if(ignoreTextChange) {
                    ignoreTextChange = false;
                    return;
                }
                String name = s.toString().trim();
                // Whitespace-only text counts as no search: "  " trims to empty and leaves
                // searching false.
                if(name.length() == 0){
                    searching = false;
                }else{
                    searching = true;
                }
                // Every change, including clearing, re-filters through the presenter.
                presenter.filterContacts(name);
            }
        });
    }
    
    private void initPresenter() {
        presenter = new ContactInvitePresenter(this);
        presenter.setView(this);
        presenter.setIncludeAll(onlyMobile);
        presenter.onCreate();
    }

    private void initViews() {
        listView = (IndexableListView) findViewById(R.id.lv_cloudhub_all);
        permissionView   = findViewById(R.id.invite_local_contact_permission);
        bottomLayout = (RelativeLayout) findViewById(R.id.person_select_bottom_layout);
        selectedList = (HorizontalListView) findViewById(R.id.hlv_selected_person);
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setFastScrollEnabled(true);
    }

    private void initListeners() {
        // Touching the list hides the keyboard; returning false keeps scrolling and clicks
        // working.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityUtils.hideKeyboard(LocalMobileContactActivty.this);
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(view == mHeaderLayout){
                    return;
                }
                //头部
                int count = listView.getHeaderViewsCount();
                if(position - count >= 0){
                    PhoneContact phone = contacts.get(position - count);
                    if(phone != null) {
                        if(multiSelect) {
                            // The search text is cleared without triggering a new filter, then the
                            // tapped contact is toggled.
                            ignoreTextChange = true;
                            searchEdit.setText("");
                            toggleContact(phone);
                        } else {
                            // Single mode returns the tapped contact alone and closes at once.
                            List<PhoneContact> selectContacts = new ArrayList<PhoneContact>();
                            selectContacts.add(phone);
                            Intent intent = new Intent();
                            intent.putExtra(REQ_SELECT_LOCAL_CONTACT_KEY, (Serializable)selectContacts);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
                
            }
        });
        
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Confirm enforces the bounds from the intent: with min 1 and max 5, zero selected
            	// shows the minimum toast and six shows the limit toast, and either case keeps the
            	// screen open.
            	if(LocalMobileContactActivty.this.selectedContacts.size()<minCount){
                    ToastUtils.showShortToast(LocalMobileContactActivty.this,String.format(getString(R.string.toast_75), minCount));
            		return;
            	}
                if(LocalMobileContactActivty.this.selectedContacts.size() > maxCount) {
                	ToastUtils.showShortToast(LocalMobileContactActivty.this, getString(R.string.contact_choose_members_limit, maxCount));
                    return;
                }
                if(multiSelect && selectedContacts != null) {
                    // A new list is returned so the result does not share the live selection list.
                    List<PhoneContact> selectPersons = new ArrayList<PhoneContact>();
                    selectPersons.addAll(selectedContacts);
                    Intent intent = new Intent();
                    intent.putExtra(REQ_SELECT_LOCAL_CONTACT_KEY, (Serializable) selectPersons);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        
        selectedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every strip entry is already selected, so toggling it removes it.
                if(selectedContacts != null && selectedContacts.size() > 0 && position >= 0) {
                    PhoneContact e = selectedContacts.get(position);
                    toggleContact(e);
                }
            }
        });
       
    }
    
    /**
     * 头部listveiw里面填充点击外部的view
     */
    private void initHeaderView() {
        // Same search header as the external-contact screen, plus a select-all row and a local
        // label; the select-all row is shown only in multi mode.
        mHeaderLayout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cloudhub_contact_headerview, null);
        outsideFriendsLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.ll_to_outside_friends);
        searchButton = (TextView) mHeaderLayout.findViewById(R.id.searchBtn);
        searchButton.setVisibility(View.GONE);
        outsideFriendsLayout.setVisibility(View.GONE);
        searchEdit = (EditText) mHeaderLayout.findViewById(R.id.txtSearchedit);
        searchClear = (ImageView) mHeaderLayout.findViewById(R.id.search_header_clear);
        listView.addHeaderView(mHeaderLayout);
        // 设置点击去外部好友的事件
        outsideFriendsLayout.setOnClickListener(this);
        //设置清空
        searchClear.setOnClickListener(this);
        //全选layout
        selectAllLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.ll_select_all);
        //全选按钮
        selectAllImage = (ImageView)mHeaderLayout.findViewById(R.id.im_select_all);
        localText = (TextView)mHeaderLayout.findViewById(R.id.txt_local);
        if(multiSelect){
        	selectAllLayout.setVisibility(View.VISIBLE);
        }
        selectAllImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, then rebuilds both selection lists: checking fills them with
                // every contact now listed, which may be a filtered subset, and unchecking empties
                // them.
                setSelectAllChecked(!selectAll);
                if(selectAll){
                    selectedSource.clear();
                    selectedContacts.clear();
                    if(contacts != null && selectedSource != null){
                    	selectedSource.addAll(contacts);
                	}
                    if(selectedSource != null && selectedContacts != null){
                        selectedContacts.addAll(selectedSource);
                    }
                }else{
                	selectedSource.clear();
                	selectedContacts.clear();
                }
                adapter.notifyDataSetChanged();
                selectedAdapter.notifyDataSetChanged();
                // The label count comes from selectedSource, which holds the same entries as
                // selectedContacts after either branch.
                updateConfirmButton(selectedSource);
            }
        });
    }
    
    /**
     * Removes every entry with the same fixed number; the i-- after a removal re-checks the index
     * the next element shifted into, so [A, A, B] becomes [B] when removing A.
     */
    private void removeContact(PhoneContact phone,  List<PhoneContact> selectedContacts) {
        if(phone != null && selectedContacts !=null && !selectedContacts.isEmpty()){
            for(int i =0; i < selectedContacts.size(); i++){
                if(i >=0 && phone.getNumberFixed().equals(selectedContacts.get(i).getNumberFixed())){
                    selectedContacts.remove(i);
                    i--;
                }
            }
        }
    }
    
    private void initFooterView() {
        // Empty-result footer with an invite button; it starts hidden, and showDepts only ever
        // hides it again.
        emptyLayout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fag_invite_local_contact_search_null, null);
        inviteButton = (TextView) emptyLayout.findViewById(R.id.invite_local_contact_search_null_btn_invite);
        inviteButton.setText(getString(R.string.contact_extfriend_add_rightnow));
        inviteButton.setOnClickListener(this);
        listView.addFooterView(emptyLayout);
        emptyLayout.setVisibility(View.GONE);
    }
    
    /**
     * Membership is by equal getNumberFixed values, not by object identity; a null contact or an
     * empty list gives false.
     */
    private boolean containsContact(PhoneContact phone, List<PhoneContact> selectedContacts) {
        if(phone != null && selectedContacts != null && !selectedContacts.isEmpty()) {
           for(int i = 0; i < selectedContacts.size(); i++) {
               if(phone.getNumberFixed().equals(selectedContacts.get(i).getNumberFixed())) {
                   return true;
               }
           }
        }
        return false;
    }
    
    /**
     * With items, enables the button and shows the count in its label; with none or null, disables
     * it and restores the default text.
     */
    private void updateConfirmButton(List<PhoneContact> selectedContacts) {
        if(selectedContacts != null && selectedContacts.size() > 0) {
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
            confirmButton.setFocusable(true);
            confirmButton.setText(getString(R.string.personcontactselect_btn_text_with_size, selectedContacts.size()));
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setClickable(false);
            confirmButton.setFocusable(false);
            confirmButton.setText(getString(R.string.personcontactselect_default_btnText));
        }
    }
    
    /**
     * Adds the contact if no entry shares its fixed number, otherwise removes every entry that
     * does, then syncs the check marks, the strip and the confirm button.
     */
    private void toggleContact(PhoneContact phone) {
        if(phone != null) {
            if(containsContact(phone, selectedContacts)) {
                // Removing anything clears the select-all mark in multi mode.
                if(multiSelect)
                    setSelectAllChecked(false);
                removeContact(phone, selectedContacts);
            } else {
                selectedContacts.add(phone);
                // Select-all turns on when the selected count reaches the listed count: with 3
                // listed and 2 selected, adding the third gives 3 == 3.
                if(multiSelect && contacts != null && (selectedContacts.size() == contacts.size())){
                    setSelectAllChecked(true);
                }
            }
            // selectedSource is refilled from selectedContacts and handed back to the adapter, so
            // the list's check marks match the strip.
            if(selectedSource != null && selectedContacts != null) {
                selectedSource.clear();
                selectedSource.addAll(selectedContacts);
                adapter.setExtraSelectedContacts(selectedSource);
            }
            updateConfirmButton(selectedContacts);
            adapter.notifyDataSetChanged();
            selectedAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 设置全选状态
     * @param isChecked
     */
    public void setSelectAllChecked(boolean isChecked) {
        // Only the flag and the icon change; callers update the selection lists themselves.
        this.selectAll =isChecked;
        if(selectAll){
            selectAllImage.setImageResource(R.drawable.common_select_check);
        }else{
            selectAllImage.setImageResource(R.drawable.common_select_uncheck);
        }
    }
    
    
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.contact_local_mobile_contact);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        // Title-bar back finishes without a result, unlike the back key, which first leaves an
        // active search.
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



	@Override
	public void setEmptyVisible(boolean visible) {
		if (visible) {
			permissionView.setVisibility(View.VISIBLE);
		} else {
			permissionView.setVisibility(View.GONE);
		}
	}
    
    @Override
    public void setLoadMoreEnabled(boolean enable) {
    	// The select-all row follows the enable flag, but only in multi mode.
    	if(selectAllLayout != null && multiSelect){
            selectAllLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
    	}
    }
    
    @Override
    public void onBackPressed() {
        // While searching, back clears the search and restores the header instead of leaving;
        // setText fires afterTextChanged, which re-filters with an empty string.
        if(searching){
            searchClear.setVisibility(View.GONE);
            selectAllImage.setVisibility(View.VISIBLE);
            localText.setVisibility(View.VISIBLE);
            searchEdit.setText("");
            searching    = false;
        }else{
            super.onBackPressed();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_header_clear:
                searchEdit.setText("");
                break;
            case R.id.invite_local_contact_search_null_btn_invite:
                // Passes the search box to the presenter's invite-from-input action.
                presenter.inviteFromInput(searchEdit);
                break;
            default:
                break;
        }
    }
    @Override
    public void showErrorText(String text) {
        // The text becomes the section letters for the adapter and the fast-scroll index; blank
        // text, or a missing list or adapter, changes nothing.
        if(!StringUtils.isBlank(text) && listView!=null && adapter!=null){
            adapter.setSectionLetters(text);
            if(listView.getmScroller() != null)
                listView.getmScroller().setSections((String[]) adapter.getSections());
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void showDepts(List<PhoneContact> depts, boolean isLast) {
        // Select-all is marked only in multi mode, when the delivered list is non-empty and
        // exactly as long as selectedSource: 10 contacts with 10 preselected gives a checked mark,
        // and any other case unchecks it.
        if(multiSelect && depts != null && !depts.isEmpty() && selectedSource != null && depts.size() == selectedSource.size()){
            setSelectAllChecked(true);
        }else{
            setSelectAllChecked(false);
        }
        // A non-empty list replaces the listed contacts in place; an empty one clears them only
        // when isLast is set, so an empty intermediate delivery leaves the old rows.
        if((depts != null) && (depts.size() > 0)) {
            emptyLayout.setVisibility(View.GONE);
            if(contacts != null) {
                contacts.clear();
                contacts.addAll(depts);
            }

        } else {
            if(isLast && contacts != null) {
                contacts.clear();
            }
        }
        adapter.notifyDataSetChanged();
    }
}
