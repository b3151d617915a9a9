/*
 * Declares the networks cache table, which adds no columns, and a CompanyNetwork DAO whose base is
 * built with a null network.
 */
package com.melvenix.android.dao;

import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.melvenix.android.domain.CompanyNetwork;

public class NetworkDao extends BaseDao<CompanyNetwork> {

	public static final class NetworkTable implements TableColumns {
		public static final TableSchema TABLE = new CacheTable("networks");
	}
	protected NetworkDao() {
		super(null);
	}
}
