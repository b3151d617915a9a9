package com.melvenix.android.util;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dao.PhonePeopleDao;
import com.melvenix.android.domain.ContactDetail;
import com.melvenix.android.domain.PhoneContact;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.CallInfoRequest;
import com.galvonex.request.RecentContactsRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's address book as the invite and contact screens use it: reads the system contacts,
 * keeps them in the PhonePeople table with an upload flag, reports the ones not yet on the server,
 * and writes the app's own numbers (service lines, free call, the company switchboard) into the
 * address book so that incoming calls show a name. Reading needs READ_CONTACTS and writing
 * WRITE_CONTACTS; without them the queries give empty results.
 */
public class ContactSync {

    private static ContactSync instance;

    private final Context context;

    private ContactSync(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ContactSync getInstance(Context context) {
        if (instance == null) {
            instance = new ContactSync(context);
        }
        return instance;
    }

    public boolean hasContacts(Context context) {
        return getPhoneCount(context) > 0;
    }

    public int getPhoneCount() {
        return getPhoneCount(context);
    }

    private int getPhoneCount(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone._ID}, null, null, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            // No permission to read contacts.
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public List<PhoneContact> queryAllContacts(Context context) {
        return queryContacts(context, null, true, true);
    }

    /**
     * Mobile numbers only.
     */
    public List<PhoneContact> queryContactsByKeyword(Context context, String keyword, boolean sorted) {
        return queryContacts(context, keyword, sorted, false);
    }

    /**
     * One entry per phone number. A blank keyword gives every contact; otherwise name or number
     * must contain it. sorted orders by the address book's sort key; includeAll also keeps numbers
     * that are not mobile numbers.
     */
    public List<PhoneContact> queryContacts(Context context, String keyword, boolean sorted, boolean includeAll) {
        List<PhoneContact> result = new ArrayList<PhoneContact>();
        String selection = null;
        String[] args = null;
        if (!TextUtils.isEmpty(keyword)) {
            selection = Phone.DISPLAY_NAME + " LIKE ? OR " + Phone.NUMBER + " LIKE ?";
            args = new String[]{"%" + keyword + "%", "%" + keyword + "%"};
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY},
                    selection, args, sorted ? Phone.SORT_KEY_PRIMARY : null);
            if (cursor == null) {
                return result;
            }
            while (cursor.moveToNext()) {
                String number = cursor.getString(2);
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                if (!includeAll && !PhoneContact.isMobileNumber(PhoneContact.getFixedNumber(number))) {
                    continue;
                }
                PhoneContact contact = new PhoneContact();
                contact.setId(cursor.getString(0));
                contact.setName(cursor.getString(1) == null ? "" : cursor.getString(1));
                contact.setNumber(number);
                String sortKey = cursor.getString(3);
                contact.setSort_key(sortKey == null ? "" : sortKey);
                result.add(contact);
            }
        } catch (Exception e) {
            // No permission to read contacts.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public List<PhoneContact> filterContactsByKeyword(List<PhoneContact> contacts, String keyword) {
        return filterByKeyword(contacts, keyword, true);
    }

    /**
     * The contacts whose name (or, with matchNumber, number) contains the keyword, ignoring case.
     * A null list gives an empty one; a blank keyword keeps them all.
     */
    public List<PhoneContact> filterByKeyword(List<PhoneContact> contacts, String keyword, boolean matchNumber) {
        List<PhoneContact> result = new ArrayList<PhoneContact>();
        if (contacts == null) {
            return result;
        }
        if (TextUtils.isEmpty(keyword)) {
            result.addAll(contacts);
            return result;
        }
        String key = keyword.toLowerCase();
        for (PhoneContact contact : contacts) {
            String name = contact.getName() == null ? "" : contact.getName().toLowerCase();
            String number = contact.getNumber() == null ? "" : contact.getNumber();
            if (name.contains(key) || (matchNumber && number.contains(key))) {
                result.add(contact);
            }
        }
        return result;
    }

    /**
     * One entry per contact, with all its numbers and e-mail addresses.
     */
    public List<ContactDetail> queryAllContactEntries(Context context) {
        Map<String, ContactDetail> details = new LinkedHashMap<String, ContactDetail>();
        Map<String, List<String>> phones = new LinkedHashMap<String, List<String>>();
        Map<String, List<String>> emails = new LinkedHashMap<String, List<String>>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                            ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1},
                    ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE}, null);
            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(0);
                String value = cursor.getString(3);
                if (id == null || TextUtils.isEmpty(value)) {
                    continue;
                }
                if (!details.containsKey(id)) {
                    ContactDetail detail = new ContactDetail();
                    detail.name = cursor.getString(1);
                    details.put(id, detail);
                    phones.put(id, new ArrayList<String>());
                    emails.put(id, new ArrayList<String>());
                }
                if (Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(2))) {
                    phones.get(id).add(PhoneContact.getFixedNumber(value));
                } else {
                    emails.get(id).add(value);
                }
            }
        } catch (Exception e) {
            // No permission to read contacts.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        List<ContactDetail> result = new ArrayList<ContactDetail>();
        for (Map.Entry<String, ContactDetail> entry : details.entrySet()) {
            ContactDetail detail = entry.getValue();
            detail.phones = phones.get(entry.getKey()).toArray(new String[0]);
            detail.emails = emails.get(entry.getKey()).toArray(new String[0]);
            result.add(detail);
        }
        return result;
    }

    /**
     * Stores the contacts in the PhonePeople table; new rows start as not uploaded.
     */
    public static void saveContacts(List<PhoneContact> contacts) {
        if (contacts == null) {
            return;
        }
        new PhonePeopleDao(MelvenixApplication.getContext()).saveAll(contacts);
    }

    /**
     * Stores the contacts and returns the stored numbers that are not yet on the server.
     */
    public List<ContactDetail> saveAndLoadContacts(Context context, List<PhoneContact> contacts) {
        PhonePeopleDao dao = new PhonePeopleDao(context);
        if (contacts != null) {
            dao.saveAll(contacts);
        }
        List<ContactDetail> unuploaded = dao.getUnuploadedPhones();
        return unuploaded == null ? new ArrayList<ContactDetail>() : unuploaded;
    }

    /**
     * Records that the server has received these numbers (after a successful match request), so
     * they are not sent again.
     */
    public void sendContactsToServer(Context context, List<ContactDetail> contacts) {
        new PhonePeopleDao(context).markUploaded(contacts);
    }

    /**
     * Reads the address book, stores it and sends the numbers the server has not seen yet. Runs
     * the request on the calling thread.
     */
    public void uploadLocalContacts() {
        List<ContactDetail> pending = saveAndLoadContacts(context, queryContacts(context, null, false, true));
        if (pending.isEmpty()) {
            return;
        }
        NetworkResponse2<?> response = RequestManager.getInstance().executeSync(new RecentContactsRequest(pending, null));
        if (response != null && response.isSuccess()) {
            sendContactsToServer(context, pending);
        }
    }

    /**
     * Fetches the company's switchboard number and writes it into the address book under the
     * company name. Runs the request on the calling thread.
     */
    public void fetchAndUploadCompanyContacts() {
        NetworkResponse2<CallInfoRequest.CallInfo> response = RequestManager.getInstance().executeSync(new CallInfoRequest(null));
        if (response != null && response.isSuccess() && response.getResult() != null) {
            addCompanyPhone(context, CurrentUser.get().open_companyName, response.getResult().landlineNum);
        }
    }

    public void addCompanyPhone(Context context, String companyName, String phone) {
        addPhones(context, companyName, phone);
    }

    public void addCustomerServicePhones(Context context) {
        addPhones(context, ServerConfig.configLabel1, ServerConfig.servicePhoneHotlineRaw, ServerConfig.servicePhoneBeijing,
                ServerConfig.secondaryServicePhone, ServerConfig.servicePhoneShanghai, ServerConfig.servicePhoneHangzhou,
                ServerConfig.servicePhoneShenzhen, ServerConfig.servicePhoneNingbo, ServerConfig.servicePhoneHongkong);
    }

    public void updateFreeCallPhone(Context context) {
        addPhones(context, ServerConfig.freeCallLabel, ServerConfig.hotlinePhonesA);
    }

    public void addFreePhones(Context context) {
        addPhones(context, ServerConfig.configLabel2, ServerConfig.hotlinePhonesB);
        addPhones(context, ServerConfig.configLabel3, ServerConfig.hotlinePhonesC);
    }

    /**
     * Adds one address-book contact named name with the numbers it does not hold yet.
     */
    private void addPhones(Context context, String name, String... phones) {
        if (TextUtils.isEmpty(name) || phones == null) {
            return;
        }
        List<String> missing = new ArrayList<String>();
        for (String phone : phones) {
            if (!TextUtils.isEmpty(phone) && !isContactExisting(context, name, phone)) {
                missing.add(phone);
            }
        }
        if (!missing.isEmpty()) {
            try {
                addContacts(context, name, missing.toArray(new String[0]));
            } catch (Exception e) {
                // No permission to write contacts.
            }
        }
    }

    /*
     * 更新手机通讯录
     */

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
