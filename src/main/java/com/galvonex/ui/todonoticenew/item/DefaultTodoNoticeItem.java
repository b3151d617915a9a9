/*
 * Binds nothing: bindContent ignores the cursor and leaves the row view as it arrives.
 */
package com.galvonex.ui.todonoticenew.item;

import android.database.Cursor;
import android.view.View;

public class DefaultTodoNoticeItem extends TodoNoticeItem {

    @Override
    public void bindContent(int position, boolean reuse, String uid, View convertView, Cursor cursor) {

    }
}
