/*
 * Built with a scheme URL; a GroupAppInfo is attached later through setDomain, and until then
 * getDomain returns null.
 */
package com.melvenix.android.model;

import com.galvonex.domain.GroupAppInfo;

/**
 * 显示加入应用列表时的登录界面
 * 
 * 
 */
public class DomainHolder {

	private String schemeUrl;

	private GroupAppInfo domain;

	public DomainHolder(String schemeUrl) {
		this.schemeUrl = schemeUrl;
	}

	public GroupAppInfo getDomain() {
		return domain;
	}

	public void setDomain(GroupAppInfo domain) {
		this.domain = domain;
	}
}
