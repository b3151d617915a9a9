/*
 * Plain holder for a search keyword and its eid, type and updateTime, all kept as strings.
 */
package com.melvenix.android.domain;

/**
 * 搜索关键字
 */
public class SearchKeyword {

	public String eid;
	public String keyWord;
	public String type;
	public String updateTime;
}
