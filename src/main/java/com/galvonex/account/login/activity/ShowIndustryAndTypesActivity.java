/*
 * Shows a single list of Industry entries and returns the tapped one to the caller. onCreate reads
 * mode flags and an id from the intent, sets the title, and fills the list with one of three
 * loaders. Scale mode requests code "scale", industry mode requests children of the given industry
 * id, and any other case requests code "industry". Each loader appends the response entries to the
 * items list behind the adapter, and on failure it toasts the server error or a fixed fallback
 * string. Tapping a row returns that Industry under "intent_get_industry_bean" with RESULT_OK.
 */
package com.galvonex.account.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.Industry;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.IndustryAdapter;
import com.dornemex.eas.eclite.message.openserver.IndustryResponse;
import com.dornemex.eas.eclite.message.openserver.UnderlineByCodeRequest;
import com.dornemex.eas.eclite.message.openserver.UnderlineByPidRequest;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShowIndustryAndTypesActivity extends SwipeBackActivity {

	ListView listView;
	List<Industry> items;
	IndustryAdapter adapter;
	/**
	 * scaleMode is tested before industryMode wherever both are checked, so scale wins when both
	 * are set; missing extras leave them false.
	 */
	private boolean scaleMode = false;
	private boolean industryMode = false;
	private boolean typeMode = false;
	/**
	 * Parent id sent as pid when industryMode selects loadTypes.
	 */
	private String industryId;

	/**
	 * The click reads items by row position and finishes only for a non-null entry; a null entry
	 * leaves the screen open with no result.
	 */
	private void initListView() {
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Industry selected = items.get(i);
				if(selected != null) {
					Intent data = new Intent();
					data.putExtra("intent_get_industry_bean", selected);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});

	}

	/**
	 * A success with a null or empty list leaves the list empty and shows no message; on failure
	 * the server's error text is preferred over the fixed string.
	 */
	private void loadIndustries() {
		UnderlineByCodeRequest request = new UnderlineByCodeRequest();
		request.code = "industry";
		NetRequestHelper.execute4(this, request, new IndustryResponse(),new ResultCallback<BaseResponse>() {
			@Override
			public void onResult(BaseResponse bResult) {
				if (bResult.isSuccess()) {
					IndustryResponse response = (IndustryResponse) bResult;
					if(response != null && response.industries != null &&
							response.industries.size() > 0) {
						items.addAll(response.industries);
						adapter.notifyDataSetChanged();
					}
				} else {
					String _err = CursorUtils.getStringById(R.string.get_industry_info_error);
					if (!StringUtils.isNullOrBlank(bResult.getError())) {
						_err = bResult.getError();
					}
					ToastUtils.showShortToast(ShowIndustryAndTypesActivity.this, _err);
				}
			}
		});
	}

	/**
	 * Runs first in onCreate, because setupTitleBar and setupList both branch on these fields.
	 */
	private void readIntent() {
		Intent it = getIntent();
		this.scaleMode = it.getBooleanExtra("intent_get_scale", false);
		this.industryMode = it.getBooleanExtra("intent_get_industry", false);
		this.typeMode = it.getBooleanExtra("intent_get_type", false);
		this.industryId = it.getStringExtra("intent_get_industry_id");
	}

	/**
	 * Creates items and the adapter before any load starts, so the async callback always has a
	 * list to append to. Exactly one loader runs, chosen in the same flag order as the title.
	 */
	private void setupList() {
		items = new ArrayList<Industry>();
		adapter = new IndustryAdapter(items, this);
		listView.setAdapter(adapter);
		if(scaleMode) {
            loadScales();
        }else if(industryMode){
            loadTypes(industryId);
        } else {
			loadIndustries();
		}
	}

	/**
	 * Same flow as loadIndustries, with code "scale" and its own fallback message.
	 */
	private void loadScales() {
		UnderlineByCodeRequest request = new UnderlineByCodeRequest();
		request.code = "scale";
		NetRequestHelper.execute4(this, request, new IndustryResponse(),new ResultCallback<BaseResponse>() {
			@Override
			public void onResult(BaseResponse bResult) {
				if (bResult.isSuccess()) {
					IndustryResponse response = (IndustryResponse) bResult;
					if(response != null && response.industries != null &&
							response.industries.size() > 0) {
						items.addAll(response.industries);
						adapter.notifyDataSetChanged();
					}
				} else {
					String _err = CursorUtils.getStringById(R.string.get_industry_scale_error);
					if (!StringUtils.isNullOrBlank(bResult.getError())) {
						_err = bResult.getError();
					}
					ToastUtils.showShortToast(ShowIndustryAndTypesActivity.this, _err);
				}
			}
		});
	}

	/**
	 * Queries by parent id rather than by code; a null id is passed through as is.
	 */
	private void loadTypes(String id) {
		UnderlineByPidRequest request = new UnderlineByPidRequest();
		request.pid = id;
		NetRequestHelper.execute4(this, request, new IndustryResponse(),new ResultCallback<BaseResponse>() {
			@Override
			public void onResult(BaseResponse bResult) {
				if (bResult.isSuccess()) {
					IndustryResponse response = (IndustryResponse) bResult;
					if(response != null && response.industries != null &&
							response.industries.size() > 0) {
						items.addAll(response.industries);
						adapter.notifyDataSetChanged();
					}
				} else {
					String _err = CursorUtils.getStringById(R.string.get_industry_type_error);
					if (!StringUtils.isNullOrBlank(bResult.getError())) {
						_err = bResult.getError();
					}
					ToastUtils.showShortToast(ShowIndustryAndTypesActivity.this, _err);
				}
			}
		});
	}

	/**
	 * Picks the title in the same order as setupList: scale first, then industry, otherwise the
	 * company-type prompt.
	 */
	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();
		if(scaleMode) {
            titleBar.setTopTitle(CursorUtils.getStringById(R.string.contact_please_input_company_scale));
        }else if(industryMode){
            titleBar.setTopTitle(CursorUtils.getStringById(R.string.choose_industry));
        } else {
			titleBar.setTopTitle(CursorUtils.getStringById(R.string.contact_please_input_company_type));
		}
	}

	/**
	 * Order matters: flags are read before the title bar and list use them, and the ListView is
	 * found before setupList attaches the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_show_industry_and_type);
		readIntent();
		initTitleBar(this);
		initListView();
		setupList();
	}
}
