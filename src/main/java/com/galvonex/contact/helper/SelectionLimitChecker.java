/*
 * Checks how many people are selected against a configured maximum or minimum. When a limit is hit
 * it shows a confirm dialog naming the limit and returns true; otherwise it returns false with no
 * dialog. A non-positive limit disables each check. One shared instance comes from getInstance.
 */
package com.galvonex.contact.helper;

import android.content.Context;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;

import java.util.List;

public class SelectionLimitChecker {
	private static SelectionLimitChecker instance = null;
	private SelectionLimitChecker(){
		
	}
	public static SelectionLimitChecker getInstance(){
		if(instance == null){
			synchronized (SelectionLimitChecker.class) {
				instance = new SelectionLimitChecker();
			}
		}
		return instance;
	}
	
	/**
	 * 检测是否已超过所选上限
	 * 
	 * @param maxCount
	 *            外部配置的最大值，及maxSelected
	 * @return 如果超过最大值,弹框并返回true,没有超过最大值返回false,不弹框
	 */
	public boolean checkMaxSelected(Context context, int maxCount,List<Person> selectedPersons) {
		if (maxCount <= 0 || selectedPersons == null || selectedPersons.isEmpty()) {
			return false;
		}
		// Warns once the list reaches the limit: with maxCount 5, five selected already returns
		// true.
		if (maxCount <= selectedPersons.size()) {
			DialogUtils.showDialog(context, "",context.getString(R.string.contact_max_selected_warning, maxCount),context.getString(R.string.confirm), null);
			return true;
		}
		return false;
	}
	
	/**
	 * 检测最大值，算上excludeIds传过来的号码
	 */
	public boolean checkMaxSelectedWithCount(Context context,int maxCount, List<Person> selectedPersons,String excludeIds){
		if(maxCount <= 0) return false;
		if(selectedPersons != null){
			// Unlike checkMaxSelected this comparison is strict: with maxCount 5, five selected
			// passes and six warn.
			if (maxCount < selectedPersons.size()) {
					DialogUtils.showDialog(context, "",context.getString(R.string.contact_max_selected_warning, maxCount),context.getString(R.string.confirm), null);
					return true;
			}else if(!TextUtils.isEmpty(excludeIds)){
				// excludeIds is read as a decimal count, and parseInt throws NumberFormatException
				// on anything else. With maxCount 5, three selected and "3", the sum 6 warns.
				Integer excludeCount = Integer.parseInt(excludeIds);
				int selectSize = selectedPersons.size();
				if(maxCount < excludeCount+selectSize){
					DialogUtils.showDialog(context, "",context.getString(R.string.contact_max_selected_warning, maxCount),context.getString(R.string.confirm), null);
					return true;
				}
			}
		}
		// This can only newly fire when selectedPersons is null, since the sum check above already
		// covers the excluded count alone.
		if(!TextUtils.isEmpty(excludeIds) && maxCount < Integer.valueOf(Integer.parseInt(excludeIds))){
			DialogUtils.showDialog(context, "",context.getString(R.string.contact_max_selected_warning, maxCount),context.getString(R.string.confirm), null);
			return true;
		}
		return false;
	}
	
	
	/**
	 * 低于最小选择数量提示语
	 */
	public boolean checkMinSelected(Context context, int startMinSelected,List<Person> selectedPersons) {
		// A null or empty list returns false, so no minimum warning appears before anything is
		// selected.
		if (startMinSelected <= 0 || selectedPersons == null || selectedPersons.isEmpty()) {
			return false;
		}
		if (startMinSelected > selectedPersons.size()) {
			DialogUtils.showDialog(context, "",context.getString(R.string.contact_min_selected_warning, startMinSelected),context.getString(R.string.confirm), null);
			return true;
		}
		return false;
	}
}
