/*
 * Lets the user pick a label for a contact field: up to four preset rows in a list header, filled
 * according to the caller's contact mode, plus a list of custom tags shared with
 * SetProfileActivity through its static allContactNames. Tapping a preset row or a list item, or
 * entering a new tag, returns that tag under extra_contact_tag and closes the screen. Every finish
 * writes the tag list back to the shared static field, so tags added here appear the next time the
 * screen opens with is_show_tag left true.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.TagListAdapter;
import com.melvenix.android.ui.userdetail.SetProfileActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.galvonex.account.login.LoginContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *  联系人标签选择界面
 *
 */
public class SettingContactTagsActivity extends SwipeBackActivity  implements
		View.OnClickListener {

	private LinearLayout mHeaderLayout;
	/**
	 * Can be the very list object held in SetProfileActivity.allContactNames, so adding to it
	 * changes the shared list directly.
	 */
	private List<String> tagList;
	private TagListAdapter tagAdapter;
	private ListView tagListView;
	private View firstTagRow, secondTagRow, thirdTagRow, fourthTagRow, addTagRow, addTagInputRow;
	private ImageView firstTagCheck, secondTagCheck, thirdTagCheck, fourthTagCheck;//checkbox，选中显示
	private TextView firstTagText, secondTagText, thirdTagText, fourthTagText;
	private EditText tagInput;
	private String newTag, contactMode;//"C" "P"等，"C"企业联系人

	private void bindListeners() {
		firstTagRow.setOnClickListener(this);
		secondTagRow.setOnClickListener(this);
		thirdTagRow.setOnClickListener(this);
		fourthTagRow.setOnClickListener(this);
		addTagRow.setOnClickListener(this);
		tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Header taps are handled by the rows' own click listeners; the position is
				// shifted by the header count, so with one header, position 1 maps to tagList
				// index 0.
				if (view != mHeaderLayout) {
					position =position- tagListView.getHeaderViewsCount();//减去mHeaderLayout等其它headerview占用的position
					String tag = tagList.get(position);
					Intent intent = new Intent();
					intent.putExtra("extra_contact_tag", tag);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} 
			}
			
		});
	}

	private void showTagInput() {
		addTagInputRow.setVisibility(View.VISIBLE);
		addTagRow.setVisibility(View.GONE);
		tagInput.requestFocus();
	}

	private void showEmptyTagError() {
		DialogUtils.showDialog(this, null, getString(R.string.contact_please_input_user_tags), getString(R.string.contact_makesure), null);
	}

	/**
	 * Marks the row whose current text equals the tag with a visible check and the highlight
	 * color; rows are checked in order and only the first match is marked. A tag that matches no
	 * preset row is passed to the adapter to be selected in the list.
	 */
	private void selectPresetTag(String tag) {
		if (tag.equals(firstTagText.getText().toString())) {
			firstTagCheck.setVisibility(View.VISIBLE);
			firstTagText.setTextColor(getResources().getColor(R.color.fc5));
		} else if (tag.equals(secondTagText.getText().toString())) {
			secondTagCheck.setVisibility(View.VISIBLE);
			secondTagText.setTextColor(getResources().getColor(R.color.fc5));
		} else if (tag.equals(thirdTagText.getText().toString())) {
			thirdTagCheck.setVisibility(View.VISIBLE);
			thirdTagText.setTextColor(getResources().getColor(R.color.fc5));
		} else if (tag.equals(fourthTagText.getText().toString())) {
			fourthTagCheck.setVisibility(View.VISIBLE);
			fourthTagText.setTextColor(getResources().getColor(R.color.fc5));
		} else if (tagAdapter != null) {
			tagAdapter.selectTag(tag);
		}
	}

	private void initViews() {
		firstTagRow = mHeaderLayout.findViewById(R.id.rl_first);
		secondTagRow = mHeaderLayout.findViewById(R.id.rl_second);
		thirdTagRow = mHeaderLayout.findViewById(R.id.rl_third);
		fourthTagRow = mHeaderLayout.findViewById(R.id.rl_forth);
		
		addTagRow = mHeaderLayout.findViewById(R.id.rl_add_tag);

		firstTagCheck = (ImageView) mHeaderLayout.findViewById(R.id.iv_first);
		secondTagCheck = (ImageView) mHeaderLayout.findViewById(R.id.iv_second);
		thirdTagCheck = (ImageView) mHeaderLayout.findViewById(R.id.iv_third);
		fourthTagCheck = (ImageView) mHeaderLayout.findViewById(R.id.iv_forth);

		firstTagText = (TextView) mHeaderLayout.findViewById(R.id.tv_first);
		secondTagText = (TextView) mHeaderLayout.findViewById(R.id.tv_second);
		thirdTagText = (TextView) mHeaderLayout.findViewById(R.id.tv_third);
		fourthTagText = (TextView) mHeaderLayout.findViewById(R.id.tv_forth);

		addTagInputRow = mHeaderLayout.findViewById(R.id.rl_add_tag_input);
		tagInput = (EditText) mHeaderLayout.findViewById(R.id.et_tag_input);
		// Only the IME go action is handled; returning false leaves the event unconsumed.
		tagInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_GO:
					newTag = v.getText().toString().trim();
					ActivityUtils.hideKeyboard(SettingContactTagsActivity.this);
					if (DensityUtils.isBlank(newTag)) {
						showEmptyTagError();
					} else {
						// The new tag is appended to the shared list before finish stores it back,
						// so it shows as a list entry on the next opening.
						tagList.add(newTag);
						tagAdapter.notifyDataSetChanged();
						Intent intent = new Intent();
						intent.putExtra("extra_contact_tag", newTag);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
					break;
				}
				return false;
			}
		});

		// Modes "E" and "O" keep the add-tag row while "C" and "P" hide it; any other mode, or no
		// mode, leaves the layout's default texts and rows.
		contactMode = getIntent().getStringExtra("extra_contact_mode");
		if ("E".equals(contactMode)) {
			firstTagText.setText(R.string.contact_tag_gzyj);
			secondTagText.setText(R.string.contact_tag_gryj);
			// The hidden rows' texts are cleared; an empty incoming tag never reaches
			// selectPresetTag, so it cannot match them.
			thirdTagText.setText("");
			fourthTagText.setText("");
			thirdTagRow.setVisibility(View.GONE);
			fourthTagRow.setVisibility(View.GONE);
		} else if ("O".equals(contactMode)) {
			firstTagText.setText(R.string.contact_tag_wechat);
			secondTagText.setText(R.string.contact_tag_qq);
			thirdTagRow.setVisibility(View.GONE);
			fourthTagText.setText(R.string.contact_tag_address);
		} else if ("C".equals(contactMode)) {
			firstTagText.setText(LoginContact.CompanyLabels.companyLabel);		
			secondTagText.setText(LoginContact.CompanyLabels.departmentLabel);
			thirdTagText.setText(LoginContact.CompanyLabels.jobTitleLabel);
			fourthTagText.setText(LoginContact.CompanyLabels.titleLabel);
			addTagRow.setVisibility(View.GONE);
		} else if ("P".equals(contactMode)) {
			firstTagText.setText(LoginContact.PhoneLabels.departmentPhoneLabel);			
			secondTagText.setText(LoginContact.PhoneLabels.telephoneLabel);
			thirdTagText.setText(LoginContact.PhoneLabels.faxLabel);
			fourthTagRow.setVisibility(View.GONE);
			addTagRow.setVisibility(View.GONE);
		}

		// Preselects the tag the caller passed in, if there is one.
		String tag = getIntent().getStringExtra("extra_contact_tag");
		if (!TextUtils.isEmpty(tag)) {
			selectPresetTag(tag);
		}

	}

	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();
		getTitleBar().setTopTitle(getString(R.string.userinfo_extfriend_tags));
		getTitleBar().setTopLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleBar().setRightBtnStatus(View.INVISIBLE);
	}

	@Override
	public void finish() {
		// Runs on every way out, including back, the title bar and each selection, so the list,
		// with any new tag, is kept for the next opening.
		SetProfileActivity.allContactNames = tagList;
		super.finish();
	}

	@Override
	public void onClick(View v) {
		// Each preset row returns its displayed text, so the result depends on the labels the mode
		// set in initViews.
		switch (v.getId()) {
		case R.id.rl_first:
			Intent intent = new Intent();
			intent.putExtra("extra_contact_tag", firstTagText.getText()
					.toString());
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.rl_second:
			Intent intent2 = new Intent();
			intent2.putExtra("extra_contact_tag", secondTagText.getText()
					.toString());
			setResult(Activity.RESULT_OK, intent2);
			finish();
			break;
		case R.id.rl_third:
			Intent intent3 = new Intent();
			intent3.putExtra("extra_contact_tag", thirdTagText.getText()
					.toString());
			setResult(Activity.RESULT_OK, intent3);
			finish();
			break;
		case R.id.rl_forth:
			Intent intent4 = new Intent();
			intent4.putExtra("extra_contact_tag", fourthTagText.getText()
					.toString());
			setResult(Activity.RESULT_OK, intent4);
			finish();
			break;
		case R.id.rl_add_tag:
			showTagInput();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xt_nav_org_last);
		
		initTitleBar(this);
		// The shared list is reused only when it exists and the caller did not set is_show_tag to
		// false; otherwise an empty list is used, which finish then stores in place of the shared
		// one.
		boolean isShowTag= getIntent().getBooleanExtra("is_show_tag", true);
		if (SetProfileActivity.allContactNames != null && isShowTag) {
			tagList = SetProfileActivity.allContactNames;
		}else{
			tagList = new ArrayList<String>();
		}
		
		tagAdapter = new TagListAdapter(this, tagList);

		tagListView = (ListView) findViewById(R.id.org_last_listview);
		// The header is inflated with no parent and must be set up by initViews before it is added
		// to the list.
		mHeaderLayout = (LinearLayout) ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.act_colleague_contact_tag_header, null);
		initViews();

		// The header is added before setAdapter, which ListView on older Android versions
		// requires.
		tagListView.addHeaderView(mHeaderLayout);
		tagListView.setAdapter(tagAdapter);
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
