/*
 * Declares the "appcontent" cache table with no added columns, plus a DAO for it whose category is
 * null and whose constructor is protected.
 */
package com.melvenix.android.dao;

import com.melvenix.android.domain.AppContent;
import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;

public class AppContentDao extends BaseDao<AppContent> {

    protected AppContentDao() {
        super(null);
    }

    public static final class AppContentTable implements TableColumns {
        public static final TableSchema TABLE = new CacheTable(
                "appcontent");

    }

}
