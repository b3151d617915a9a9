// Stand-in for WCDB (com.tencent.wcdb): its Cursor is android.database.Cursor under WCDB's name.
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
