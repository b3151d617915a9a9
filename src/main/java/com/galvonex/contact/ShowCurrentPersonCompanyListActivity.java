/*
 * Lists the current user's companies and lets the user pick one, then returns the pick to the
 * caller. The list object is created in initData and handed to the adapter in initViews.
 * loadCompanyList later refills that same list in place, so initData must run before initViews.
 * The save button in the title bar returns the tapped company with RESULT_OK and closes the
 * screen.
 */
package com.galvonex.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.galvonex.contact.adapter.CompanyListAdapter;
import com.galvonex.contact.domain.PersonJobInfo;
import com.galvonex.contact.request.GetActivePersonInfoRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class ShowCurrentPersonCompanyListActivity extends SwipeBackActivity {

    private ListView mListView;
    /**
     * Created once and never replaced: the adapter and the network callback both work on this one
     * instance.
     */
    private List<PersonJobInfo> companyList; // 企业列表数据
    private CompanyListAdapter companyAdapter; // 企业适配器
    /**
     * Read from the launching intent and given to the adapter, which uses it to mark the starting
     * company; null when the extra is absent.
     */
    private String currentCompanyName = null; // 当前默认的企业名称
    private Intent mIntent;
    /**
     * Stays null until a row is tapped, so saving without a tap returns a null extra.
     */
    private PersonJobInfo selectedCompany = null;// 当前选中的公司

    private void initData() {
        companyList = new ArrayList<>();

        mIntent = getIntent();
        if (mIntent != null) {
            currentCompanyName = mIntent.getStringExtra("intent_from_current_companyname");
        }
    }

    private void initViews() {
        mListView = (ListView) findViewById(R.id.lv_company_list);
        companyAdapter = new CompanyListAdapter(ShowCurrentPersonCompanyListActivity.this, companyList);
        companyAdapter.setCurrentCompanyName(currentCompanyName);
        mListView.setAdapter(companyAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only changes which company is marked and remembered; nothing is returned
                // until save is pressed.
                if (companyList != null && position >= 0) {
                    PersonJobInfo personJobInfo = companyList.get(position);
                    if (personJobInfo != null) {
                        selectedCompany = personJobInfo; // 切换当前选中的公司
                        companyAdapter.setCurrentCompanyName(selectedCompany.getCompanyName());
                        companyAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void loadCompanyList() {
        GetActivePersonInfoRequest companyListReq = new GetActivePersonInfoRequest(new NetworkResponse2.RequestCallback<List<PersonJobInfo>>() {
            @Override
            protected void onSuccess(List<PersonJobInfo> personJobInfos) {
                // The list is cleared and refilled in place so the adapter keeps the same
                // reference; a null result leaves the current rows unchanged.
                if (null != personJobInfos) {
                    companyList.clear();
                    companyList.addAll(personJobInfos);
                    companyAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onError(NetworkException error) {
                // Failure only shows the server's error message; the list keeps whatever it
                // already held.
                ToastUtils.showShortToast(ShowCurrentPersonCompanyListActivity.this, error.getErrorMessage());
            }
        });
        RequestManager.getInstance().executeAsync(companyListReq); // 获取我的企业列表
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.contact_choose_company_list_title);
        titleBar.setRightBtnText(getString(R.string.contact_edit_namecard_save));
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The result goes out under the key "intent_result_back_teaminfo", always together
                // with RESULT_OK, even when selectedCompany is null.
                intent.putExtra("intent_result_back_teaminfo", selectedCompany);
                setResult(Activity.RESULT_OK, intent);
                ShowCurrentPersonCompanyListActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_show_personal_company_list);
        initTitleBar(this);

        initData();
        initViews();
        loadCompanyList();
    }
}
