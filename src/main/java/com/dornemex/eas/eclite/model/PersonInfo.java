/*
 * Builds a name, company and job-title record from a JSON object.
 */
package com.dornemex.eas.eclite.model;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.io.Serializable;

import org.json.JSONObject;

public class PersonInfo implements Serializable {

	public String name;//全名
	public String companyName;//公司名称
	public String jobTitle;//职位

	/**
	 * Always returns a non-null object; if a read throws, the exception is dropped and the fields
	 * read so far are kept.
	 */
	public static PersonInfo parse(JSONObject obj) {
		PersonInfo info = null;
		try {
			info = new PersonInfo();
			info.name = BaseResponse.getString(obj, "name");
			info.companyName = BaseResponse.getString(obj, "companyName");
			info.jobTitle = BaseResponse.getString(obj, "jobTitle");
		} catch (Exception e) {
		}
		return info;
	}

}
