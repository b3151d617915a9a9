/*
 * Plain mutable holder for one section: its kind, the PortalModel entries it lists, a display
 * mode, title texts, a collapsed flag and a sort position.
 */
package com.melvenix.android.sections;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.PortalModel;

import java.util.ArrayList;
import java.util.List;

public class SectionConfig {

	public static enum SectionType {
		APP_SECTION, LINK_SECTION
	};

	public static enum DisplayMode {
		NORMAL_MODE, SORTED_MODE
	};

	public SectionType sectionType = SectionType.APP_SECTION;
	public List<PortalModel> portals = new ArrayList<PortalModel>();
	/**
	 * The default tag text is read from the string resource each time an instance is created.
	 */
	public String mTag = SystemUtils.getString2(R.string.app_sort); //区域主要内容名
	public DisplayMode mode = DisplayMode.NORMAL_MODE;
	public String description = ""; //区域标题
	public String summary = "";  //区域描述
	public boolean collapsed = false;
	public int sortOrder;
}
