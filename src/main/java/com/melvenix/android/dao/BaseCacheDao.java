/*
 * Abstract typed cache DAO built on BaseTodoDao. It holds a category string and leaves every read,
 * write and delete on items of T, plus the CursorLoader, to subclasses.
 */
package com.melvenix.android.dao;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import java.util.List;

public abstract class BaseCacheDao<T> extends BaseTodoDao {
	protected String mCategory;

	public BaseCacheDao(Context context, String category) {
		super(context);
		mCategory = category;
	}

	/**
	 * This constructor leaves mCategory null, so getCategory returns null until setBaseCategory is
	 * called.
	 */
	public BaseCacheDao(Context context) {
		super(context);
	}

	public String getCategory() {
		return mCategory;
	}

	/**
	 * Replaces whatever category the first constructor stored, with no check on the value.
	 */
	public void setBaseCategory(String category) {
		mCategory = category;
	}

	/**
	 * 更新单条数据
	 * 
	 * @param item
	 * @return
	 */
	public abstract int update(T item);

	public abstract void bulkInsert(List<T> items);

	/**
	 * 删除一定数量的数据
	 * 
	 * @param count
	 * @return
	 */
	public abstract int deleteMore(int count);

	/**
	 * 删除全部数据
	 * 
	 * @return
	 */
	public abstract int deleteAll();

	/**
	 * 查询对象
	 * 
	 * @param id
	 * @return
	 */
	public abstract T query(String id);

	public abstract int delelteItem(T item);
	
	public abstract CursorLoader getCursorLoader();
}
