/*
 * Mutable holder for a company name and its eid, both null until set through the setters.
 */
package com.galvonex.model;

/**
 * 企业实体
 */
public class CompanyInfo {
	private String companyName;
	private String eid;
	
	public String getCompanyName() {
		return companyName;
	}
	
	public String getEid() {
		return eid;
	}
	
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	
	public void setEid(String eid) {
		this.eid = eid;
	}
}
