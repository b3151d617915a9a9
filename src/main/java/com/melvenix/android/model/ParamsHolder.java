/*
 * Keeps its own string-to-string parameter map.
 */
package com.melvenix.android.model;

import java.util.HashMap;
import java.util.Map;

public class ParamsHolder {

	private Map<String, String> params = new HashMap<String, String>();

	/**
	 * A null argument leaves the map empty; otherwise entries are copied, so later edits to the
	 * caller's map don't show here.
	 */
	public ParamsHolder(Map<String, String> params) {
		if (params != null) {
			this.params.clear();
			this.params.putAll(params);
		}
	}

	public Map<String, String> getParams() {
		return params;
	}

}
