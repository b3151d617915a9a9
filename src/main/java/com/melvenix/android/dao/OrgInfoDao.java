/*
 * Stores OrgInfo records through BaseDao under the given table name. At construction it records
 * the current user's open_eid in the inherited mNetwork field. DepartmentTable declares a separate
 * cached department_model schema with three text columns: parentId, currentId and sortField.
 */
package com.melvenix.android.dao;

import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef.ColumnType;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.OrgInfo;

public class OrgInfoDao extends BaseDao<OrgInfo> {

	public OrgInfoDao(String table) {
		super(table);
		// The user's open_eid is captured once, here, so a later change of current user does not
		// affect an instance that already exists.
		mNetwork = CurrentUser.get().open_eid;
	}

	public static final class DepartmentTable implements TableColumns {

		public static final TableSchema TABLE = new CacheTable("department_model")
				.addColumn("parentId", ColumnType.TEXT).addColumn("currentId", ColumnType.TEXT)
				.addColumn("sortField", ColumnType.TEXT);

	}

}
