/*
 * Builds a help hub screen with a banner, several list entries and a footer hotline link. Each tap
 * is routed through onClick to a light app, a web page or a contact card. onCreate must set
 * mActivity before initViews, because the footer link and the launchers use it. The cloudMachine
 * entry first fetches the account "XT-10086" from the server and saves the returned persons. It
 * opens that account's card, or a locally built card when nothing matches or the request fails.
 */
package com.galvonex.contact;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view2.LinkSpan;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountsInfoRequest;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountsInfoResponse;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.utils.NewGuideUrls;

import org.json.JSONArray;

public class PlayCloudHubActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Context handed to the launcher and web-view helpers and to the footer span; it is null until
     * onCreate assigns it.
     */
    private Activity mActivity;

    private ImageView playCloudBanner;//云之家banner图
    private CommonListItem companyAuthItem;//公司认证
    private CommonListItem userGuideItem;// 使用指南
    private CommonListItem questionItem;// 常见问题
    private CommonListItem consumerCaseItem;//客户案例
    private CommonListItem cloudMachineItem;
    private CommonListItem vipItem;//Vip权限规则入口，lightapp
    private TextView footerTips;


    private void initViews(){
        playCloudBanner = (ImageView)findViewById(R.id.im_play_cloud);
        companyAuthItem = (CommonListItem)findViewById(R.id.item_play_company_auth);
        // Company authentication is offered only to non-admin users outside the personal space;
        // either condition hides the row.
        if (CurrentUser.get().isAdmin() || UserPrefs.isPersonalSpace()) {
            companyAuthItem.setVisibility(View.GONE);
        }

        userGuideItem = (CommonListItem)findViewById(R.id.item_user_guide);
        questionItem = (CommonListItem)findViewById(R.id.item_question);
        consumerCaseItem = (CommonListItem)findViewById(R.id.item_consumer_case);
        cloudMachineItem = (CommonListItem)findViewById(R.id.item_cloud_machine);
        vipItem = (CommonListItem)findViewById(R.id.item_company_vip);

        // An open robot type of 0 hides the cloudMachine row; any other value leaves it visible.
        int openRobotType = TeamSettings.getOpenRobotType();
        if (openRobotType == 0) {
            cloudMachineItem.setVisibility(View.GONE);
        }
        footerTips = (TextView) findViewById(R.id.me_footer_tips);
        // Must run after footerTips is found, since the span is applied to that view.
        setupFooterTips();

        playCloudBanner.setOnClickListener(this);
        companyAuthItem.setOnClickListener(this);
        userGuideItem.setOnClickListener(this);
        questionItem.setOnClickListener(this);
        consumerCaseItem.setOnClickListener(this);
        cloudMachineItem.setOnClickListener(this);
        vipItem.setOnClickListener(this);
    }

    private void setupFooterTips() {
        String tips = getString(R.string.ext_235);
        SpannableString sp = new SpannableString(tips);
        // Only the literal substring "400-555-0100" inside the resource text becomes a link tinted
        // with fc5. The click dials ServerConfig.servicePhoneHotlineRaw, not the highlighted text.
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        ActivityUtils.highlightSpan(mActivity, footerTips, sp, "400-555-0100", new LinkSpan.OnLinkClickListener() {

            @Override
            public void onClick(String url) {
                Intent dial = new Intent("android.intent.action.DIAL",
                        Uri.parse("tel:" + ServerConfig.servicePhoneHotlineRaw));
                dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dial);
            }
        }, R.color.fc5);
    }

    private void initData(){
    }

    private void openCloudMachineChat() {

        // The callback's run does the network work and fills the person field; success or fail
        // then picks which card to open. The two card paths end in the same IntentHelper call.
        RequestManager.request(null,new RequestManager.RequestCallback<Object>(){

            // State shared inside this one callback: run writes it and success reads it, so it
            // stays null unless the server returned a person with the exact id.
            Person person = null;

            @Override
            public void success(Object o) {
                if (person != null) {
                    IntentHelper.openUserInfoWithSource(PlayCloudHubActivity.this, person, "");
                } else {
                    // Reached when the request succeeded but held no matching person.
                    openDefaultCloudMachineChat();
                }
            }

            @Override
            public void fail(Object o, AbsException e) {
                // Any AbsException thrown in run lands here, so the user still gets a card.
                openDefaultCloudMachineChat();
            }

            @Override
            public void run(Object o) throws AbsException {
                PublicAccountsInfoRequest token = new PublicAccountsInfoRequest();
                JSONArray jsonArray = new JSONArray();
                // The request asks for a single public id, sent as a JSON array string such as
                // ["XT-10086"].
                jsonArray.put("XT-10086");
                token.publicIds = jsonArray.toString();
                PublicAccountsInfoResponse response = new PublicAccountsInfoResponse();
                NetworkSender.send(token,response);
                //处理数据
                if (response != null && response.persons != null && !response.persons.isEmpty()) {
                    for (int i=0;i<response.persons.size();i++) {
                        // The first person whose id matches exactly is kept; later duplicates are
                        // ignored.
                        if (response.persons.get(i).id.equals("XT-10086")) {
                            person = response.persons.get(i);
                            break;
                        }
                    }
                }
                // All returned persons are stored, not just the matched one, so the local person
                // data reflects the whole response.
                PersonDataHelper.getInstance().insertOrUpdateBatch(response.persons, false);
            }
        });

    }

    private void openDefaultCloudMachineChat() {
        // Local fallback card with the same id, a name from resources and fixed status and reply
        // values; nothing from the server is used.
        Person person1 = new Person();
        person1.id = "XT-10086";
        person1.name = getString(R.string.ext_236);
        person1.status = 3;
        person1.reply = 1;
        IntentHelper.openUserInfoWithSource(PlayCloudHubActivity.this, person1, "");
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.ext_237);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.item_company_vip://vip
                // Opens light app "10151" with no extra parameters.
                LightAppLauncher.openAppOrUrl(mActivity,"10151","");
                break;
            case R.id.im_play_cloud://云之家玩转指南Banner
            {
                TrackUtils.reportSimple("banner_guide_staff_open");
                // The current time in milliseconds is appended as a timestamp parameter, so each
                // open produces a different URL.
                String timeStrings = "&timestamp=" + System.currentTimeMillis();
                // The banner opens the same page as the user-guide row. The admin flag is
                // concatenated as text right after useGuideUrl, so the URL ends like useGuideUrl +
                // "true" + "&timestamp=…".
                ActivityUtils
                        .openNewsWebView(
                                mActivity,
                                NewGuideUrls.useGuideUrl + CurrentUser.get().isAdmin + timeStrings,
                                getString(R.string.ext_238));
                break;
            }
            case R.id.item_play_company_auth://公司认证
                TrackUtils.reportSimple("EnterpriseAuthentication_open");
                // The stored open token is passed as the query string "?openToken=<token>" to
                // light app "10203".
                LightAppLauncher.openAppOrUrl(mActivity,"10203","?openToken="+AppPrefs.getInstance().getOpenToken());
                break;
            case R.id.item_user_guide://使用指南
            {
                TrackUtils.reportSimple("instruction_open");
                String timeStrings = "&timestamp=" + System.currentTimeMillis();
                ActivityUtils.openNewsWebView(
                        mActivity,
                        NewGuideUrls.useGuideUrl + CurrentUser.get().isAdmin + timeStrings,
                        getString(R.string.ext_238));
                break;
            }
            case R.id.item_question://常见问题
            {
                TrackUtils.reportSimple("problem_open");
                String timeStrings = "&timestamp=" + System.currentTimeMillis();
                ActivityUtils.openNewsWebView(
                        mActivity,
                        NewGuideUrls.commonProblemsUrl + timeStrings,
                        getString(R.string.ext_239));
                break;
            }
            case R.id.item_consumer_case://客户案例
            {
                TrackUtils.reportSimple("case_open");
                String timeStrings = "&timestamp=" + System.currentTimeMillis();
                ActivityUtils.openNewsWebView(
                        mActivity,
                        NewGuideUrls.caseUrl + timeStrings,
                        getString(R.string.ext_240));
                break;
            }
            case R.id.item_cloud_machine:
                openCloudMachineChat();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_play_cloud);
        // Assigned before initViews, because setupFooterTips and the click handlers read
        // mActivity.
        mActivity = this;
        initTitleBar(this);

        initData();
        initViews();
    }
}
