package com.melvenix.android.util;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

import java.util.ArrayList;

/**
 * 更新手机通讯录
 */
public class ContactSync2 {
    /**
     * Finds an existing raw contact by name and first number; if none, queues a new raw contact
     * with its name. Every number is then queued as a phone row and all rows go out in one
     * applyBatch. An empty name or null or empty phones returns with nothing written.
     */
    public static void addContacts(Context context, String name, String... phones) {
        if (TextUtils.isEmpty(name) || phones == null || phones.length == 0) {
            return;
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // 联系人ID号
        String rawContactId = findRawContactId(context, name, phones[0]);
        // 新联系人
        if (TextUtils.isEmpty(rawContactId)) {
            // This raw-contact insert must stay at index 0 of ops, because the name and phone
            // inserts back-reference result 0 for RAW_CONTACT_ID.
            ops.add(ContentProviderOperation
                    .newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null).build());
            ops.add(ContentProviderOperation
                    .newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(android.provider.ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
        }

        // Phone rows are appended after the name row, so the back-reference to index 0 still
        // points at the new raw contact.
        for (String phone : phones) {
            addPhoneData(context, ops, name, phone, rawContactId);
        }

        // Failures are only logged; callers get no signal that nothing was written.
        try {
            // 执行添加
            if (ops.size() > 0) {
                MelvenixApplication.getContext().getContentResolver()
                        .applyBatch(android.provider.ContactsContract.AUTHORITY,
                                ops);
            }
        } catch (Exception e) {
            com.galvonex.utils.Logger.debug("Contact", e.getMessage(), e);
        }
    }

    /**
     * For a new contact the number is always queued, linked by back-reference to op 0. For an
     * existing raw contact it is queued only when isContactExisting reports no matching lookup
     * key, which keeps numbers from being duplicated.
     */
    static private void addPhoneData(Context context, ArrayList<ContentProviderOperation> ops, String name, String phone, String rawContactId) {
        boolean phoneExist = isContactExisting(context, name, phone);

        // 新联系人
        if (TextUtils.isEmpty(rawContactId)) {
            ops.add(ContentProviderOperation
                    .newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, phone)
                    .withValue(Phone.TYPE,
                            android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK).build());
        } else { // 原有该联系人，判断手机号是否存在
            if (!phoneExist) {
                ops.add(ContentProviderOperation
                        .newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
                        .withValue(Data.RAW_CONTACT_ID, rawContactId)
                        .withValue(Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                        .withValue(Phone.TYPE,
                                android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK).build());
            }
        }
    }

    /**
     * 获取某个姓名、电话号码组合的联系人ID
     */
    public static String findRawContactId(Context context, String name,
                                          String number) {
        Cursor cursor = null;
        Cursor c = null;
        String id = null;
        try {
            // PhoneLookup matches by number, so one query can return several contacts sharing that
            // number.
            Uri uri = Uri.withAppendedPath(android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            cursor = context.getContentResolver().query(uri, null,
                    null,
                    null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String dspName = cursor.getString(cursor
                            .getColumnIndex(PhoneLookup.DISPLAY_NAME));
                    // The name comparison is exact and case-sensitive; a contact stored under a
                    // different spelling is not found.
                    if (TextUtils.equals(dspName, name)) {
                        // PhoneLookup._ID is a contact ID, not a raw contact ID, so a second query
                        // maps it to the first raw contact row of that contact.
                        String dbContactId = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
                        if (!TextUtils.isEmpty(dbContactId)) {
                            c = context.getContentResolver().query(android.provider.ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"},
                                    "contact_id = ?",
                                    new String[]{String.valueOf(dbContactId)},
                                    null);
                            if (c != null && c.moveToFirst()) {
                                int c_id = c.getInt(c.getColumnIndex(RawContacts._ID));
                                if (c_id >= 0) {
                                    id = String.valueOf(c_id);
                                }
                                // The loop stops only once a raw contact row is found; a match
                                // with no raw contact lets the scan go on to later rows.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.closeCursor(cursor);
            CursorUtils.closeCursor(c);
        }

        // This is null when nothing matched or a query threw, and the caller then creates a new
        // contact.
        return id;
    }

    /**
     * 判断第一个同名联系人是否带有 lookup key
     */
    public static boolean isContactExisting(Context context, String name,
                                            String number) {
        boolean isExisting = false;
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            cursor = context.getContentResolver().query(uri, null,
                    null,
                    null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String dspName = cursor.getString(cursor
                            .getColumnIndex(PhoneLookup.DISPLAY_NAME));
                    if (TextUtils.equals(dspName, name)) {
                        String dbContactId = cursor.getString(cursor.getColumnIndex("lookup"));
                        isExisting = !TextUtils.isEmpty(dbContactId);
                        break;
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            CursorUtils.closeCursor(cursor);
        }

        return isExisting;
    }
}
