/*
 * Lists three organization types for enterprise authentication, each with a licence hint text.
 * Tapping a row opens EnterpriseAuthInputActivity with the chosen type's label. onCreate builds
 * the rows as two-element string arrays of label and hint. An inner list adapter binds each array
 * to a cached view holder.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.OrgTypeStrings;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.dornemex.eas.eclite.common.adapter.BaseListAdapter;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示企业认证类型的选择界面
 */
public class EnterpriseAuthTypeActivity extends MelveNixFragmentActivity {
    private ListView      listView;
    private Activity      mAct;
    /**
     * The hint strings are read in field initializers, so they load when the activity object is
     * constructed, before onCreate runs.
     */
    private String        businessLicenseTip   = CursorUtils.getStringById(R.string.contact_apply_company_business_license_if_you_have);
    private String        governmentLicenseTip = CursorUtils.getStringById(R.string.contact_government_organization_should_apply_organization_license);
    private String        organizationLicenseTip = CursorUtils.getStringById(R.string.contact_apply_organization_license_if_do_not_belong_government);

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.contact_please_choose_team_tyle);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAct = this;
        setContentView(R.layout.act_enterauth_type);
        initTitleBar(this);
        listView = (ListView) findViewById(R.id.listview);

        // The adapter is attached before it has items; setItems supplies the data afterwards.
        AuthTypeAdapter mAuthTypeAdapter = new AuthTypeAdapter(mAct, R.layout.list_auth_type_item);
        listView.setAdapter(mAuthTypeAdapter);

        // Each row is {label, hint}. bindView shows index 0 as the title and index 1 as the
        // content, and the label is what the next screen receives.
        List<String[]> data = new ArrayList<String[]>();
        String[] strings2 = {OrgTypeStrings.enterpriseImLabel, businessLicenseTip};
        String[] strings3 = {OrgTypeStrings.institutionsExtLabel, governmentLicenseTip};
        String[] strings4 = {OrgTypeStrings.otherOrgExtLabel, organizationLicenseTip};
        data.add(strings2);
        data.add(strings3);
        data.add(strings4);
        mAuthTypeAdapter.setItems(data);
    }

    class AuthTypeAdapter extends BaseListAdapter<String[]> {

        public AuthTypeAdapter(Context context, int aItemLayoutId) {
            super(context, aItemLayoutId);
        }

        @Override
        protected void bindView(final String[] entry, View view, final int location) {
            // The holder is cached in the view tag, so recycled rows skip repeated findViewById
            // calls.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            holder.titleView.setText(entry[0]);
            holder.contentView.setText(entry[1]);
            // The listener goes on the inner ll_clicked view, not the row itself. It is replaced
            // on every bind, so it always carries the current entry's label.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EnterpriseAuthInputActivity.start(mAct, entry[0]);
                }
            });
        }

        private class ViewHolder {
            public View     view;
            public TextView titleView;
            public TextView contentView;

            public ViewHolder(View view) {
                this.view = view.findViewById(R.id.ll_clicked);
                this.titleView = (TextView) view.findViewById(R.id.tv_head);
                this.contentView = (TextView) view.findViewById(R.id.tv_content);
            }
        }
    }

}
