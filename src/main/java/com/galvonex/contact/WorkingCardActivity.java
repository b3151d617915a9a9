/*
 * Shows the current user's work card, filled first from the cached CurrentUser and then updated
 * from a network lookup of the user's own id. initViews sets the name, company, VIP badge, photo,
 * job title and department, then calls loadJobInfo. On success, that lookup adds the job number,
 * overwrites the department and stores it in preferences. setJobInfoHidden switches between the
 * job and department views and a no-department tip.
 */
package com.galvonex.contact;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.store.prefs.ClientConfig;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.request.PersonInfoByIdRequest;
import com.galvonex.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class WorkingCardActivity extends SwipeBackActivity {

    private ViewGroup rootLayout;
    private ImageView photoImage;
    private TextView userNameText;
    private TextView companyNoText;
    private TextView departmentText;
    private TextView jobText;
    private ImageView companyIconImage;
    private TextView companyNameText;
    private View noDeptTipsView;
    private View vipIconView;

    // 初始化
    private void initViews() {
        noDeptTipsView = findViewById(R.id.no_dep_tips);
        photoImage = (ImageView) findViewById(R.id.iv_photo);
        userNameText = (TextView) findViewById(R.id.tv_mid_1st_name);
        companyNoText = (TextView) findViewById(R.id.tv_company_no);
        departmentText = (TextView) findViewById(R.id.tv_department);
        jobText = (TextView) findViewById(R.id.tv_job);
        rootLayout = (ViewGroup) findViewById(R.id.root_rl);
        companyIconImage = (ImageView) findViewById(R.id.iv_mid_3rd_company_icon);
        companyNameText = (TextView) findViewById(R.id.tv_company_name);
        vipIconView = findViewById(R.id.iv_vip_icon);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Job info is hidden only when both title and department are null or blank; if either has
        // text, both views are shown and the blank one is simply empty.
        if ((CurrentUser.get().jobTitle == null || StringUtils2.isBlank(CurrentUser.get().jobTitle))
                && (CurrentUser.get().department == null || StringUtils2.isBlank(CurrentUser.get().department))) {
            setJobInfoHidden(true);
        } else {
            setJobInfoHidden(false);
            jobText.setText(CurrentUser.get().jobTitle);
            departmentText.setText(CurrentUser.get().department);
        }
        companyNameText.setText(CurrentUser.get().getCurrentCompanyName());
        userNameText.setText(CurrentUser.get().name);

        if (ClientConfig.getInstance().isVip()) {
            vipIconView.setVisibility(View.VISIBLE);
        } else {
            vipIconView.setVisibility(View.GONE);
        }

        ViewUtils.scaleChildViews(this, rootLayout, 667);
        // A size spec is appended to the photo URL before loading, with the default avatar as
        // placeholder.
        String imageUrl = ImageLoader.appendSpec(CurrentUser.get().photoUrl, 640);
        ImageLoader.loadSizedImage(MelvenixApplication.getContext(), imageUrl, photoImage,
                R.drawable.message_img_touxiang_normal, 200);

        loadJobInfo();
    }

    /**
     * Asks for a single id, the current user's, sent as a JSON array string together with the open
     * token.
     */
    public void loadJobInfo() {
        List<String> ids = new ArrayList<String>();
        ids.add(CurrentUser.get().id);

        PersonInfoByIdRequest request = new PersonInfoByIdRequest(new NetworkResponse2.RequestCallback<List<ContactPerson>>() {

            @Override
            protected void onSuccess(List<ContactPerson> list) {
                // An empty list changes nothing, and so does a first result with a blank job
                // number; otherwise the job number is shown, the department is replaced and it is
                // cached under "xt_me_department". Errors are ignored.
                if (list.size() != 0) {
                    ContactPerson user = list.get(0);
                    if (!StringUtils2.isBlank(user.jobNo)) {
                        setJobInfoHidden(false);
                        companyNoText.setVisibility(View.VISIBLE);
                        companyNoText.setText(String.format(getString(R.string.company_no), user.jobNo.toString()));
                        departmentText.setText(user.department.toString());
                        AppPrefs.getInstance().putString("xt_me_department", user.department.toString());
                    }
                }
            }

            @Override
            protected void onError(NetworkException error) {

            }
        });

        request.setParams(AppPrefs.getInstance().getOpenToken(), new JSONArray(ids).toString());
        RequestManager.getInstance().executeAsync(request);

    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setActionBarBackgroundDrawableId(R.color.fc6);
        titleBar.setTitleDividelineVisible(View.GONE);
    }

    /**
     * true hides the job and department views and shows the no-department tip, false does the
     * opposite; the job number view is not touched.
     */
    public void setJobInfoHidden(boolean isGone) {
        jobText.setVisibility(isGone ? View.GONE : View.VISIBLE);
        departmentText.setVisibility(isGone ? View.GONE : View.VISIBLE);
        noDeptTipsView.setVisibility(isGone ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_working_card);
        initTitleBar(this);
        // initViews runs after the layout and title bar exist, since it looks up views and starts
        // the network load.
        initViews();
    }

}
