/*
 * Shows the details of one organization received through Intent extras, and lets the user apply to
 * join it, remind its managers about a pending application, or leave it. onCreate creates the DAO,
 * finds the views, binds one shared click listener, and reads the CompanyNetwork extra.
 * bindCompanyInfo then fills the header fields and calls updateJoinState, which picks the visible
 * controls from the network's unstatus and joinable flag. A join reply updates
 * companyContact.unstatus and stores it through MyCompanyDao. It then either opens the workspace
 * or redraws the pending state and shows a notice dialog. companyContact, fromType and fromWhere
 * are shared fields read by the listener and the network callbacks.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dao.MyCompanyDao;
import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.domain.NetworkUser;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.MemberAdapter;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.message.openserver.JoinNetworkApplyRequest;
import com.dornemex.eas.eclite.message.openserver.JoinRequestRemindReq;
import com.dornemex.eas.eclite.message.openserver.JoinRequestRemindResp;
import com.dornemex.eas.eclite.message.openserver.NetworkInfoResponse;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.galvonex.account.login.activity.CreateEnterpriseActivity;
import com.galvonex.account.register.AccountChecks;

/**
 * 添加组织 -> 搜索/最近联系人 详情
 *
 */
public class CompanyDetailsActivity extends SwipeBackActivity {

	private Button joinButton ;
    private Button cancelJoinButton ;
    private Button rejoinButton ;
	private EditText descriptionEdit;
	
	private HorizontalListView memberListView ;
	private MemberAdapter memberAdapter ;
	
	private View registerTimeLayout ;
	private View memberCountLayout ;
	private View managerLayout ;
	private TextView registerTimeView ;
	private TextView managerNameView ;
	private TextView memberCountView ;
	
	private ImageView companyLogoView ;
	private TextView companyNameView ;
	
	private View contentView ;
	private View contactFriendsLayout;
	private View descriptionLayout ;
	private TextView joinedTipView;
	
	private View validatingLayout ;
	private TextView validatingTipView;
	
	/**
	 * Holds -1 until readIntentExtras replaces it, with 0 if the extra is absent. It feeds the
	 * tracking source on each button tap. It also sets the join request type: 2 gives SEARCH, 1
	 * gives CONTACT, and any other value leaves type unset.
	 */
	private int fromType = -1 ; 
	
	private String fromWhere = null;//点击的是加入时从哪个页面进来的
	
	private CompanyNetwork companyContact = null ;
	private MyCompanyDao companyDao = null ;
	
	/**
	 * One listener serves the three buttons and the content area, dispatched by view id. Each
	 * button first reports a tracking event whose source is derived from fromType.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
	        case R.id.company_details_btn_join :
	        	TrackUtils.reportInviteCompanyDetailsJoin(CompanyNetwork.getStatisticsSourceByFromType(fromType));
	            sendJoinRequest(companyContact);
	            break;
	        case R.id.company_details_btn_rejoin :
	        	TrackUtils.reportInviteCompanyDetailsRemind(CompanyNetwork.getStatisticsSourceByFromType(fromType));
	            sendRemindRequest(companyContact);
	            break;
	        case R.id.company_details_btn_cancel_join :
	        	TrackUtils.reportInviteCompanyDetailsCancel(CompanyNetwork.getStatisticsSourceByFromType(fromType));
	        	AccountChecks.getInstance().leaveNetwork(CompanyDetailsActivity.this, companyContact, true);
	            break;
			// A tap on the blank content area hides the keyboard that the description field may
			// have opened.
			case R.id.company_details_content:
				ActivityUtils.hideKeyboard(CompanyDetailsActivity.this);
				break;		
			}
		}
	};
	
	private void bindListeners(){
		joinButton.setOnClickListener(clickListener);
        cancelJoinButton.setOnClickListener(clickListener);
        rejoinButton.setOnClickListener(clickListener);
        contentView.setOnClickListener(clickListener);
	
		OsInfo.scrollToBottomOnKeyboard((ScrollView) findViewById(R.id.company_details_scroll));
	}
	
    private void enterCompanyWorkspace() {
        TrackUtils.reportInviteMyCompanyType("\u5de5\u4f5c\u570f\u8be6\u60c5");

        // When opened from SETCOMPANY, CreateEnterpriseActivity is started with CLEAR_TOP, which
        // closes activities above it if it is already in the task. The workspace is then opened
        // from the instance returned by getCurrentActivity when there is one, and from this screen
        // otherwise.
        if("SETCOMPANY".equals(fromWhere)) {
            Intent intent = new Intent(CompanyDetailsActivity.this, CreateEnterpriseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            resetClickGuard();
            Activity activity = CreateEnterpriseActivity.getCurrentActivity();
            if(activity != null) {
                IntentHelper.openMyCompany(activity, true, true);
            } else {
                IntentHelper.openMyCompany(this, true, true);
            }
        } else {
            IntentHelper.openMyCompany(this, true, true);
        }
    }

    /**
     * Picks the manager or colleague template and the matching name list. Example: isAdmin true
     * with managers A and B fills the template with both names joined by SPLIT_STRING. A null
     * network fills it with an empty string.
     */
    private String buildValidateMessage(boolean isAdmin, CompanyNetwork network) {
        int resid = isAdmin ? R.string.company_validate_dialog_tips_manager : R.string.company_validate_dialog_tips_colleague;
        String msg = getString(resid,
                 network  == null ? "" :
                CompanyNetwork.getManagersOrUsersStrs(isAdmin ? network.managers : network.users, CompanyNetwork.SPLIT_STRING));
        return msg ;
    }

    private void showValidateDialog(boolean isAdmin, CompanyNetwork network) {
        // The dialog is usually reached from a network callback, so it is skipped if the screen is
        // already closing rather than attached to a window that is going away. A null network
        // shows nothing.
        if(ActivityUtils.isActivityFinishing(this)) return ;
        if(network != null) {
            String msg = buildValidateMessage(isAdmin, network);
            String title = getString(R.string.company_validate_dialog_title);
            String button =  SystemUtils.getString2(R.string.btn_dialog_ok);
            DialogUtils.showNoticeDialog(CompanyDetailsActivity.this, title, msg, button, new CommonDialog.DialogClickListener() {

                @Override
                public void onButtonClick(View view) {
                    enterCompanyWorkspace();

                }
            });
        }


    }
	
	private void initViews(){
		
		companyLogoView = (ImageView) findViewById(R.id.company_details_iv_company_logo);
		companyNameView = (TextView) findViewById(R.id.company_details_tv_company_name);
		
		contentView = findViewById(R.id.company_details_content);
		
		managerLayout = findViewById(R.id.company_details_layout_manager);
		memberCountLayout = findViewById(R.id.company_details_ll_member_count);
		registerTimeLayout = findViewById(R.id.company_details_ll_register_time);
		managerNameView = (TextView) findViewById(R.id.company_details_tv_manager_name);
		memberCountView = (TextView) findViewById(R.id.company_details_tv_member_counts);
		registerTimeView = (TextView) findViewById(R.id.company_details_tv_register_time);
		
        contactFriendsLayout = findViewById(R.id.company_details_layout_contact_friends);
		descriptionLayout = findViewById(R.id.company_details_layout_description);
		descriptionEdit = (EditText) findViewById(R.id.company_details_edit_description);
		
		joinedTipView = (TextView) findViewById(R.id.company_details_tips_joined);
		
		validatingLayout = findViewById(R.id.company_details_layout_validating);
		validatingTipView = (TextView) findViewById(R.id.find_company_tips_validating);
		
		joinButton = (Button) findViewById(R.id.company_details_btn_join);
		cancelJoinButton = (Button) findViewById(R.id.company_details_btn_cancel_join);
		rejoinButton = (Button) findViewById(R.id.company_details_btn_rejoin);
		memberListView = (HorizontalListView)findViewById(R.id.company_details_horizontal_listview);
		
	}
	
	/**
	 * A null contact closes the screen. The register time and member count rows are hidden when
	 * their text is empty. The manager row shows only the first manager, and is hidden if the list
	 * is empty or that first entry is null.
	 */
	private void bindCompanyInfo(CompanyNetwork contact){
		if (contact == null) {
			finish();
			return;
		}
		
        ImageLoader.loadImageDefaultSize(this, contact.networkPhotoUrl, companyLogoView, R.drawable.changeteam_tip_placeholder);
        companyNameView.setText(contact.networkName);
        
        if (TextUtils.isEmpty(contact.regdate)) {
			registerTimeLayout.setVisibility(View.GONE);
		}else {
			registerTimeLayout.setVisibility(View.VISIBLE);
	        registerTimeView.setText(contact.regdate);
		}
        
        if (TextUtils.isEmpty(contact.usercount)) {
			memberCountLayout.setVisibility(View.GONE);
		}else {
			memberCountLayout.setVisibility(View.VISIBLE);
	        memberCountView.setText(contact.usercount);
		}
        
        if (contact.managers == null || contact.managers.isEmpty()) {			
        	managerLayout.setVisibility(View.GONE);
		} else {
			managerLayout.setVisibility(View.VISIBLE);
			NetworkUser manager = contact.managers.get(0);
			if (manager == null) {
				managerLayout.setVisibility(View.GONE);
			}else {				
				managerNameView.setText(manager.name);
			}
		}
        
           
        updateJoinState(contact) ;
	}
	
	/**
	 * Also called again from the join callback, so every state branch sets the description, tip,
	 * validating and join-button visibility explicitly. The member adapter is rebuilt on each call
	 * whenever users is non-empty.
	 */
	private void updateJoinState(CompanyNetwork contact){
		if(ActivityUtils.isActivityFinishing(this)) return ;
		if (contact == null) {
			finish();
			return;
		} else {
            if (contact.users != null && !contact.users.isEmpty()) {
                contactFriendsLayout.setVisibility(View.VISIBLE);
                memberAdapter = new MemberAdapter(this, contact.users);
                memberListView.setAdapter(memberAdapter);
            }else {
                contactFriendsLayout.setVisibility(View.GONE);
            }
			
			if ("JOINED".equals(contact.unstatus)) {
				descriptionLayout.setVisibility(View.GONE);
				joinedTipView.setVisibility(View.VISIBLE);
				joinedTipView.setText(R.string.find_company_details_tips_joined);
				
				// INVISIBLE rather than GONE keeps the validating area's space in the layout for
				// the joined and unjoinable states.
				validatingLayout.setVisibility(View.INVISIBLE);
				joinButton.setVisibility(View.GONE);
			}else if ("APPLYED".equals(contact.unstatus)) {
				descriptionLayout.setVisibility(View.GONE);
				joinedTipView.setVisibility(View.GONE);
				
				validatingLayout.setVisibility(View.VISIBLE);
				
				
				joinButton.setVisibility(View.GONE);
				// The visible tip joins manager names with SPLIT_STRING. The same names joined
				// with "|" are passed to setLinkText as the text to mark inside that tip.
				String tipString = getString(R.string.find_company_details_tips_validating,CompanyNetwork.getManagersOrUsersStrs(contact.managers, CompanyNetwork.SPLIT_STRING));
				String strtrackman = CompanyNetwork.getManagersOrUsersStrs(contact.managers, "|");
				ActivityUtils.setLinkText(validatingTipView, tipString, strtrackman, null, R.color.black, false);
			}else {				
				if (!contact.joinable) {
					descriptionLayout.setVisibility(View.GONE);
					joinedTipView.setVisibility(View.VISIBLE);
					joinedTipView.setText(R.string.find_company_details_tips_unjoinable);
					
					validatingLayout.setVisibility(View.INVISIBLE);
					joinButton.setVisibility(View.GONE);
				}else {					
					descriptionLayout.setVisibility(View.VISIBLE);
					joinedTipView.setVisibility(View.GONE);
					validatingLayout.setVisibility(View.GONE);
					joinButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private void sendRemindRequest(final CompanyNetwork network) {
		if (network == null) {
			return;
		}
		
        JoinRequestRemindReq remindReq = new JoinRequestRemindReq();
        remindReq.networkid = network.networkId;

        // On isOk, a notice dialog naming the managers is shown with no click handler; otherwise
        // the server error is toasted. The finishing check guards against a reply that arrives
        // after the screen has closed.
        NetRequestHelper.execute4(this, remindReq, new JoinRequestRemindResp(), new ResultCallback() {
			
			@Override
			public void onResult(Object response) {
				handleResponse((BaseResponse) response);
			}
			
			public void handleResponse(BaseResponse response) {
				if(ActivityUtils.isActivityFinishing(CompanyDetailsActivity.this)) return ;
				if (response.isOk()) {
					String strTitle = getString(R.string.company_remind_dialog_title);
					String strMessage = buildRemindMessage(network);
					String strBtntxt = SystemUtils.getString2(R.string.btn_dialog_ok);
					DialogUtils.showNoticeDialog(CompanyDetailsActivity.this, strTitle, strMessage, strBtntxt, null);
				
				} else {
					ToastUtils.showShortToast(CompanyDetailsActivity.this,response.getError());
				} 
			}
		});
	}
	
	private void sendJoinRequest(final CompanyNetwork network){
		if (network == null) {
			return;
		}
		JoinNetworkApplyRequest request = new JoinNetworkApplyRequest();
		request.networkid = network.networkId;
		if (this.fromType == 2) {
			request.type = "SEARCH";
		}else if (this.fromType == 1) {
			request.type = "CONTACT";
		}
		// The optional note is taken from the description field and trimmed before sending.
		request.msg = descriptionEdit.getText().toString().trim();
		NetRequestHelper.execute4(this, request, new NetworkInfoResponse(), new ResultCallback() {
			@Override
			public void onResult(Object response) {
				handleResponse((BaseResponse) response);
			}
			
			public void handleResponse(BaseResponse response) {
				if (response.isOk()) {
					// Inside an OK reply, the error code chooses the outcome. 100031 marks the
					// network JOINED, updates its stored record, toasts and opens the workspace.
					// Every other code, including 100030, marks it APPLYED, redraws the screen,
					// saves it, and shows the validation dialog.
					if(response.getErrorCode() == 100031){//已加入，保存并进入工作圈
						companyContact.unstatus = "JOINED" ;
						companyDao.updateNetwork(companyContact);
                        ToastUtils.showShortToastById(CompanyDetailsActivity.this,R.string.toast_success_add_company);
						enterCompanyWorkspace() ;
					}else if(response.getErrorCode() == 100030){//页面的加入组织变成待审核，并弹出待审核的提示.

						companyContact.unstatus = "APPLYED" ;
						
						// The screen is redrawn before saving, so the pending tip replaces the
						// join button at once. The dialog is shown with isAdmin true, so it lists
						// the managers.
						updateJoinState(companyContact) ;
						
						companyDao.save(companyContact);
						
						showValidateDialog(true, companyContact);
						
					}else{//页面的加入组织变成待审核，并弹出待审核的提示.
						companyContact.unstatus = "APPLYED" ;
						
						updateJoinState(companyContact) ;
						
						companyDao.save(companyContact);
						
						showValidateDialog(true, companyContact);
					}	
				} else {
					ToastUtils.showShortToast(CompanyDetailsActivity.this,response.getError());
				} 
			}
		});
	}
	
	private String buildRemindMessage(CompanyNetwork contact){
		// Handles a null contact like buildValidateMessage, filling the remind template with an
		// empty string.
		return contact ==null ?getString(R.string.company_validate_dialog_tips_remind,""): getString(R.string.company_validate_dialog_tips_remind,CompanyNetwork.getManagersOrUsersStrs(contact.managers,CompanyNetwork.SPLIT_STRING));
	}
	
	private void readIntentExtras(Intent intent){
		if (intent == null) {
			return ;
		}
		fromType = intent.getIntExtra("BUNDLE_FROM_TYPE", 0) ;
		fromWhere = intent.getStringExtra("BUNDLE_COMPANY_DETAILS_FROMWHERE") ;
		
		// Without a contact there is nothing to show, so the screen finishes. bindCompanyInfo
		// repeats the null check because onCreate still calls it after this return.
		companyContact = (CompanyNetwork) intent.getSerializableExtra("BUNDLE_COMPANYCONTACT") ;
		if (companyContact == null) {
			finish();
			return ;
		}
		
	}
	
	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();
	    titleBar.setTopTitle(R.string.find_company_details_title);
        // The right button keeps its space but is hidden. A long company title is cut at the end
        // with an ellipsis.
        titleBar.setRightBtnStatus(View.INVISIBLE);
        TextView tvTitle = titleBar.getTopTitleView();
        if (tvTitle != null) {
			tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_company_details);
		initTitleBar(this);
		
		// Created before any request can be made, because the join callback writes through
		// companyDao.
		companyDao = new MyCompanyDao(this);
		
	    initViews();
	    bindListeners() ;
        
        // Extras are read after the listeners are bound but before bindCompanyInfo, which needs
        // companyContact already set.
        readIntentExtras(getIntent()) ;
		
		bindCompanyInfo(companyContact) ;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
