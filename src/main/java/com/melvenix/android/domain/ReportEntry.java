/*
 * Serializable entry for one report kind, holding a title, type, URL and check flag. It can build
 * the web address for creating a report tied to a clock-in.
 */
package com.melvenix.android.domain;

import com.melvenix.android.config.ServerConfig;
import com.galvonex.checkin.domain.Sign;

import java.io.Serializable;

public class ReportEntry implements Serializable {

	public String title;

	public String type;

	public String url;

	public boolean isCheck;

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Always uses the workreport path, whatever the type.
	 */
	public String getVisitUrl(Sign sign) {
		return String.format(ServerConfig.host + "/workreport/create/report/clockIn?clockInId=%s&type=%s", sign.id, getType());
	}

	/**
	 * Picks the path by type, ignoring case, and returns "" for any other type or a null type.
	 * Example: type "look_store" and id "42" give host +
	 * "/store/create/report/clockIn?clockInId=42&type=look_store", keeping the type's original
	 * casing.
	 */
	public String getVisitUrl(String signId) {
		if ("LOOK_STORE".equalsIgnoreCase(getType())) {
			return String.format(ServerConfig.host + "/store/create/report/clockIn?clockInId=%s&type=%s", signId, getType());
		} else if ("CUSTOMER_VISIT".equalsIgnoreCase(getType())) {
			return String.format(ServerConfig.host + "/customervisit/create/report/clockIn?clockInId=%s&type=%s", signId, getType());
		} else {
			return "";
		}
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
