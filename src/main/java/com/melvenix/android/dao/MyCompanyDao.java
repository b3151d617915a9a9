/*
 * Caches the user's company networks in the MyCompany table on top of BaseCacheDao, converting
 * CompanyNetwork objects to rows and back. Writes are keyed on networkId: updateNetwork rewrites
 * matching rows, save falls back to an insert when none matched, and deleteNetwork removes them;
 * the overridden generic methods cast their Object arguments to CompanyNetwork and delegate to
 * these. Reads use the base query with networkId, networkSubType or unstatus filters and close the
 * cursor after mapping rows with fromCursor, while deleteAll and count work on the helper's
 * writable database directly. getCursorLoader gives a filtered, sorted view through the provider
 * URI.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.domain.NetworkUser;
import com.melvenix.android.util.StringUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyCompanyDao extends BaseCacheDao {

    public static final class MyCompanyTable implements TableColumns {
        /**
         * The membersCount column holds CompanyNetwork.usercount, and usersJson and managersJson
         * hold JSON array text that fromCursor parses back into user lists.
         */
        public static final TableSchema TABLE = new CacheTable("MyCompany")
                .addColumn("networkId", ColumnDef.ColumnType.TEXT)
                .addColumn("eid", ColumnDef.ColumnType.TEXT)
                .addColumn("networkPhotoUrl", ColumnDef.ColumnType.TEXT)
                .addColumn("networkName", ColumnDef.ColumnType.TEXT)
                .addColumn("membersCount", ColumnDef.ColumnType.TEXT)
                .addColumn("applydata", ColumnDef.ColumnType.TEXT)
                .addColumn("sendmsguserids", ColumnDef.ColumnType.TEXT)
                .addColumn("hitcount", ColumnDef.ColumnType.INTEGER)
                .addColumn("joinable", ColumnDef.ColumnType.INTEGER)
                .addColumn("usersJson", ColumnDef.ColumnType.TEXT)
                .addColumn("managersJson", ColumnDef.ColumnType.TEXT)
                .addColumn("regdate", ColumnDef.ColumnType.TEXT)
                .addColumn("unstatus", ColumnDef.ColumnType.TEXT)
                .addColumn("applyExtraContent", ColumnDef.ColumnType.TEXT)
                .addColumn("selected", ColumnDef.ColumnType.INTEGER)
                .addColumn("verified", ColumnDef.ColumnType.INTEGER)
                .addColumn("vipType", ColumnDef.ColumnType.INTEGER)
                .addColumn("creatorId", ColumnDef.ColumnType.TEXT)
                .addColumn("creatorName", ColumnDef.ColumnType.TEXT)
                .addColumn("networkSubType", ColumnDef.ColumnType.TEXT)
                .addColumn("defNetwork", ColumnDef.ColumnType.INTEGER);
    }

    public MyCompanyDao(Context context) {
        super(context);
    }

    /**
     * Builds a row from every mapped field; usersJson and managersJson are put only when non-null,
     * so an update with a null one leaves that stored column as it was.
     */
    private ContentValues toContentValues(CompanyNetwork network) {
        ContentValues values = new ContentValues();
        values.put("networkId", network.networkId);
        values.put("eid", network.eid);
        values.put("networkPhotoUrl", network.networkPhotoUrl);
        values.put("networkName", network.networkName);
        values.put("membersCount", network.usercount);
        values.put("applydata", network.applydata);
        values.put("sendmsguserids", network.sendmsguserids);
        values.put("hitcount", network.hitcount);
        values.put("joinable", network.joinable);
        if (network.usersJson != null) {
            values.put("usersJson", network.usersJson.toString());
        }
        if (network.managersJson != null) {
            values.put("managersJson", network.managersJson.toString());
        }
        values.put("regdate", network.regdate);
        values.put("unstatus", network.unstatus);
        values.put("applyExtraContent", network.applyExtraContent);
        values.put("selected", network.selected);
        values.put("verified", network.verified);
        values.put("vipType", network.vipType);
        values.put("creatorId", network.creatorId);
        values.put("creatorName", network.creatorName);
        values.put("defNetwork", network.defNetwork);
        values.put("networkSubType", network.networkSubType);
        return values;
    }

    /**
     * Static mapper for the cursor's current row; any non-null cursor yields an object, so the
     * caller must position it first. Empty or unparsable JSON in usersJson or managersJson leaves
     * users or managers unset instead of failing the read.
     */
    public static CompanyNetwork fromCursor(Cursor cursor) {
        CompanyNetwork network = null;
        if (cursor != null) {
            network = new CompanyNetwork();
            network.networkId = cursor.getString(cursor
                    .getColumnIndex("networkId"));
            network.eid = cursor.getString(cursor.getColumnIndex("eid"));
            network.networkPhotoUrl = cursor.getString(cursor
                    .getColumnIndex("networkPhotoUrl"));
            network.networkName = cursor.getString(cursor
                    .getColumnIndex("networkName"));
            network.networkSubType = cursor.getString(cursor
                    .getColumnIndex("networkSubType"));
            network.usercount = cursor.getString(cursor
                    .getColumnIndex("membersCount"));
            network.applydata = cursor.getString(cursor
                    .getColumnIndex("applydata"));
            network.sendmsguserids = cursor.getString(cursor
                    .getColumnIndex("sendmsguserids"));
            network.hitcount = cursor.getInt(cursor.getColumnIndex("hitcount"));
            // joinable comes back true only when the stored integer is exactly 1.
            network.joinable = cursor.getInt(cursor.getColumnIndex("joinable")) == 1;
            String userJsonStr = cursor.getString(cursor
                    .getColumnIndex("usersJson"));
            if (!TextUtils.isEmpty(userJsonStr)) {
                try {
                    JSONArray userJsons = new JSONArray(userJsonStr);
                    List<NetworkUser> networkUsers = NetworkUser.getUsers(userJsons);
                    network.users = networkUsers;
                } catch (JSONException e) {
                }
            }
            userJsonStr = cursor.getString(cursor
                    .getColumnIndex("managersJson"));
            if (!TextUtils.isEmpty(userJsonStr)) {
                try {
                    JSONArray userJsons = new JSONArray(userJsonStr);
                    List<NetworkUser> networkUsers = NetworkUser.getUsers(userJsons);
                    network.managers = networkUsers;
                } catch (JSONException e) {
                }
            }
            network.regdate = cursor.getString(cursor.getColumnIndex("regdate"));
            network.unstatus = cursor
                    .getString(cursor.getColumnIndex("unstatus"));
            network.applyExtraContent = cursor.getString(cursor
                    .getColumnIndex("applyExtraContent"));
            network.selected = cursor.getInt(cursor.getColumnIndex("selected"));
            network.verified = cursor.getInt(cursor.getColumnIndex("verified"));
            network.vipType = cursor.getInt(cursor.getColumnIndex("vipType"));
            network.creatorId = cursor.getString(cursor
                    .getColumnIndex("creatorId"));
            network.creatorName = cursor.getString(cursor
                    .getColumnIndex("creatorName"));
            network.defNetwork = cursor.getInt(cursor
                    .getColumnIndex("defNetwork"));
        }
        return network;
    }


    /**
     * update using networkId as key
     */

    public int updateNetwork(CompanyNetwork network) {

        // Every row sharing this networkId is rewritten; the base update's count is passed on.
        ContentValues values = toContentValues(network);
        return this.update(values, "networkId=?",
                new String[]{network.networkId});
    }

    /**
     * Update when existing, otherwise insert
     */
    public void save(CompanyNetwork network) {
        // Rows already holding this networkId are updated; only when the count is zero or less is
        // a new row inserted, so saving one network repeatedly does not add rows.
        ContentValues values = toContentValues(network);
        int modifyCount = this.update(values, "networkId=?",
                new String[]{network.networkId});
        if (modifyCount <= 0) {
            this.insert(values);
        }
    }

    @Override
    public void bulkInsert(List values) {
        // Each element must be a CompanyNetwork or the cast throws; all converted rows go to the
        // base array overload in one call.
        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        for (final Iterator iterator = values.iterator(); iterator.hasNext(); ) {
            CompanyNetwork contentValue = (CompanyNetwork) iterator.next();
            ContentValues contentValues = toContentValues(contentValue);
            contentValuesList.add(contentValues);
        }
        bulkInsert(contentValuesList.toArray(new ContentValues[contentValuesList
                .size()]));
    }


    /**
     * Removes every row with this network's networkId and returns the delete count.
     */
    public int deleteNetwork(CompanyNetwork network) {
        return this.delete("networkId=?", new String[]{network.networkId});
    }


    @Override
    public int delelteItem(Object item) {
        return this.deleteNetwork((CompanyNetwork) item);
    }

    @Override
    protected Uri getContentUri() {
        // The provider URI that getCursorLoader queries.
        return MelvenixProvider.myCompanyUri;
    }

    @Override
    public int deleteAll() {
        int rows = 0;
        // Deletes all MyCompany rows straight through the helper's writable database while holding
        // MelvenixDbManager.DBLock, and returns how many went.
        synchronized (MelvenixDbManager.DBLock) {
            rows = MelvenixDbManager.getHelper().getWritableDatabase().delete("MyCompany", null, null);
        }
        return rows;
    }


    @Override
    public CursorLoader getCursorLoader() {
        // Hides rows whose unstatus is OTHER or whose networkSubType is SPACE; since a comparison
        // with NULL is never true, rows with either column NULL are hidden too. Sorted by unstatus
        // descending, then selected descending.
        return new CursorLoader(getContext(), getContentUri(), null, "unstatus<>'OTHER' and networkSubType<>'SPACE'", null, "unstatus DESC, selected DESC");

    }

    @Override
    public int deleteMore(int position) {
        return 0;
    }

    @Override
    public int update(Object val) {
        // Casts to CompanyNetwork and updates by its networkId.
        return this.updateNetwork((CompanyNetwork) val);
    }

    @Override
    public Object query(String id) {
        return this.findById(id);

    }

    public CompanyNetwork findById(String id) {
        return null;
    }

    /**
     * An empty networkId returns null without querying; otherwise the first matching row or null,
     * and the cursor is closed in both cases.
     */
    public CompanyNetwork getByNetworkId(String networkId) {
        CompanyNetwork network = null;
        if (StringUtils2.isEmpty(networkId)) {
            return network;
        }

        Cursor cursor = query(null, "networkId=?",
                new String[]{networkId}, null);
        if (cursor.moveToFirst()) {
            network = fromCursor(cursor);
        }
        cursor.close();
        return network;
    }

    /**
     * Same lookup as getByNetworkId but on networkSubType; with several matches only the first row
     * returned is used.
     */
    public CompanyNetwork getBySubType(String subType) {
        CompanyNetwork network = null;
        if (StringUtils2.isEmpty(subType)) {
            return network;
        }

        Cursor cursor = query(null, "networkSubType=?",
                new String[]{subType}, null);
        if (cursor.moveToFirst()) {
            network = fromCursor(cursor);
        }
        cursor.close();
        return network;
    }


    /**
     * Every row whose unstatus is JOINED, in query order; an empty list if none.
     */
    public List<CompanyNetwork> listJoined() {
        List<CompanyNetwork> list = new ArrayList<CompanyNetwork>();
        Cursor cursor = query(null, "unstatus = ?", new String[]{"JOINED"}, null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                CompanyNetwork company = fromCursor(cursor);
                list.add(company);
            }
        }
        cursor.close();
        return list;
    }


    /**
     * Counts all rows, including those getCursorLoader hides, with a compiled COUNT(*) statement,
     * and narrows the long result to int.
     */
    public int count() {
        String rawQuery = "SELECT COUNT(*) FROM MyCompany";
        long count = MelvenixDbManager.getHelper().getWritableDatabase().compileStatement(rawQuery)
                .simpleQueryForLong();
        return (int) count;
    }


}
