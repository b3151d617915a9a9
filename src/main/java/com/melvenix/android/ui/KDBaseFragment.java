/*
 * Base fragment that gives screens a set of no-op hooks which subclasses override: back press, tab
 * reselect and double tap, ad list delivery, and activity attach and detach. It also keeps a
 * reference to the host activity when that activity implements FragmentHost and records the last
 * hidden state. On detach it sets the support Fragment's child-manager field to null through
 * reflection, after the framework's own detach work.
 */
package com.melvenix.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.support.v4.app.Fragment;

import com.melvenix.android.base.BaseFragment;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;

import java.lang.reflect.Field;
import java.util.List;

public class KDBaseFragment extends BaseFragment {

	protected boolean isLoaded = false;

	/**
	 * Holds the value from the latest onHiddenChanged call. It starts as false and no other
	 * visibility change updates it.
	 */
	protected boolean hidden = false;

	/**
	 * Stays null unless the activity implements FragmentHost, and is assigned only in onCreate, so
	 * it is also null before that call.
	 */
	protected FragmentHost host;
	

	public interface FragmentHost {
		/** The host's bottom tab bar, which a fragment may hide while it is in an edit mode. */
		View getFooterView();
	}

	private PermissionCallback permissionCallback = null;

	public void goBack() {
		getActivity().onBackPressed();
	}

	public PullToRefreshLayout getPullToRefreshLayout(){
		return null;
	}

	public void onActivityAttached(Activity activity) {

	}

	public void onActivityDetached(Activity activity) {

	}

	public boolean onBackPressed() {
		return false;
	}

	/** Called when the home screen's tab of this fragment is tapped while already shown. */
	public void onTabReselected(Activity activity) {

	}

	/** Called when the home screen's tab of this fragment is tapped twice. */
	public void onTabDoubleClicked(Activity activity) {

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getActivity() instanceof FragmentHost) {
			host = (FragmentHost) getActivity();
		}	

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Passes this fragment to the cache manager's watch after the framework's own destroy
		// work.
		MelvenixApplication.getCacheManager(getActivity()).watch(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 通过反射清空 mChildFragmentManager
		try {
			// Looks the private field up on the support Fragment class itself rather than on the
			// subclass. If no field with that name exists, or it cannot be written, the exception
			// is rethrown unchecked and detaching fails.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

	}





	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Stores the new state after the parent has processed it, so subclasses can read it from
		// the field.
		this.hidden = hidden;
	}


	public void onAdListReceived(List<CommonAdList> adList) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionCallback != null) {
			PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionCallback);
		}
		permissionCallback = null;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
