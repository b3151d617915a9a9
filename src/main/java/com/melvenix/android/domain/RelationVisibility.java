/*
 * Holds a single Boolean flag, which may be null, set through the constructor.
 */
package com.melvenix.android.domain;

/**
 *
 * 关注、取消关注 可见
 *
 */
public class RelationVisibility {

	// 关注、取消关注 可见
	public Boolean isShowRelationBtn;

	public RelationVisibility(Boolean isShowRelationBtn) {
		this.isShowRelationBtn = isShowRelationBtn;
	}
}
