/*
 * Shows industries fetched from the network in a two-column grid and returns the one the user
 * taps. onCreate sets context before setupList, which builds the adapter from it and starts
 * IndustryDataRequest asynchronously. onSuccess hands the resulting list of maps to the adapter.
 * Tapping a non-empty industry returns it as the Industry extra with RESULT_OK and closes the
 * screen.
 */
package com.galvonex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.IndustryDataRequest;
import com.galvonex.ui.adapter.TypeListAdapter;

import java.util.ArrayList;
import java.util.Map;

public class ChoseTeamTypeAndIndustryActivity extends SwipeBackActivity {
    /**
     * Set to this activity in onCreate; used to build the adapter and in the request's cancel
     * check.
     */
    private Context context;
    private RecyclerView typeList;
    private TypeListAdapter industryAdapter;

    private void setupList() {
        industryAdapter = new TypeListAdapter(context);
        typeList.setLayoutManager(new GridLayoutManager(this, 2));
        typeList.setAdapter(industryAdapter);
        loadIndustries();

        industryAdapter.setOnTypeClickListener(new TypeListAdapter.OnTypeClickListener() {
            @Override
            public void onTypeClick(View v, String industry) {
                // Empty industry values are ignored, and the screen stays open.
                if (!StringUtils2.isEmpty(industry)) {
                    Intent extra = new Intent();
                    extra.putExtra("Industry", industry);
                    setResult(RESULT_OK, extra);
                    finish();
                }
            }
        });
    }

    private void loadIndustries() {
        IndustryDataRequest request = new IndustryDataRequest(new NetworkResponse2.RequestCallback() {
            @Override
            protected boolean isCanceled() {
                // Reports the request as canceled once the activity is finishing, so the callback
                // can be dropped for a closing screen.
                return ActivityUtils.isContextFinishing(context);
            }

            @Override
            protected void onError(NetworkException error) {

            }

            @Override
            protected void onSuccess(Object result) {
                // The result is cast without a check to a list of string maps; a result of any
                // other type fails here with ClassCastException.
                applyIndustries((ArrayList<Map<String, String>>) result);
            }

            protected void applyIndustries(ArrayList<Map<String, String>> industries) {
                industryAdapter.setItems(industries);
            }
        });

        RequestManager.getInstance().executeAsync(request);
    }

    private void bindViews() {
        typeList = (RecyclerView) findViewById(R.id.rv_type_list);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.ext_248);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chose_team_type);
        context = this;
        initTitleBar(this);
        bindViews();
        setupList();
    }
}
