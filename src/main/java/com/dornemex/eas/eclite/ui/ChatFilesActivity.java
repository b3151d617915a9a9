/*
 * Shows a group's files by building a GroupFileFragment2 from the intent's group id, tab position
 * and admin flag. It then drives the fragment manually, forwarding activity results, key presses,
 * pause, resume and destroy to it.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.groupfile.GroupFileFragment2;

/**
 * 群组文件夹
 */
public class ChatFilesActivity extends SwipeBackActivity {

	private GroupFileFragment2 filesFragment;

	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();
		
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		
		filesFragment.onActivityResult(arg0, arg1, arg2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         
        setContentView(R.layout.fag_xtfile_chat);
        this.initTitleBar(this);
     
        // tab_position is read straight from the intent with a default of 0. The group id and
        // admin flag come from the extras Bundle, which must exist.
        filesFragment = new GroupFileFragment2(this, 
        		getIntent().getExtras().getString("extra_groupid"),
        		getIntent().getIntExtra("tab_position", 0),
        		getIntent().getExtras().getBoolean("extra_group_isadmin", false)); 
        
        filesFragment.initViews(); 
	}
		
	@Override
	protected void onDestroy() { 
		filesFragment.onDestroyView();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment is offered each key event first; returning true here skips the default
		// handling, such as back closing the screen.
		if (filesFragment.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}
 
	
	@Override
	protected void onPause() {
		super.onPause();
		EContactApplication.setActivityInvisible(); 
		filesFragment.onViewHidden();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EContactApplication.setActivityVisible(); 
		filesFragment.onViewReady(); 
	}
 

}
