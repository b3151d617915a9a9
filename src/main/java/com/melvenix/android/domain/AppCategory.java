/*
 * Builds AppCategory records from two sources: server JSON, through the JSONObject constructor and
 * getAppCategorys, and local database rows, through fromCursor. The two sources name the same
 * field differently; for example, the id comes from "tagId" in JSON but from the "id" column in a
 * cursor. Instances are Serializable, so they can be written with Java serialization.
 */
package com.melvenix.android.domain;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppCategory implements Serializable {
    public String categoryBrandId;
    public String categoryKey;
    public int categorySeq;
    public String categoryId;
    public String categoryName;
    public String categoryLogo;
    public String categoryNote;

    /**
     * Left empty for fromCursor, which fills the fields itself.
     */
    public AppCategory(){

    }

    public AppCategory(JSONObject category){
        if(category != null){
            categoryBrandId = category.optString("brandId");
            categoryKey = category.optString("key");
            // optInt yields 0 when "seq" is absent or not numeric.
            categorySeq = category.optInt("seq");
            categoryId = category.optString("tagId");
            categoryName = category.optString("tagName");
            categoryLogo = category.optString("tagLogoPath");
            categoryNote = category.optString("note");
        }
    }

    /**
     * Reads the row the cursor currently points at and neither moves nor closes the cursor. A
     * missing column makes getColumnIndex return -1. Any exception while reading is swallowed, so
     * the object comes back with the fields read before the failure set and the rest at their
     * defaults (null, or 0 for categorySeq).
     */
    public static AppCategory fromCursor(Cursor cursor) {
        AppCategory appCategory = new AppCategory();
        try {
            appCategory.categoryBrandId = cursor.getString(cursor.getColumnIndex("category_brand_id"));
            appCategory.categoryKey = cursor.getString(cursor.getColumnIndex("category_key"));
            appCategory.categorySeq = cursor.getInt(cursor.getColumnIndex("category_seq"));
            appCategory.categoryId = cursor.getString(cursor.getColumnIndex("id"));
            appCategory.categoryName = cursor.getString(cursor.getColumnIndex("categoryname"));
            appCategory.categoryLogo = cursor.getString(cursor.getColumnIndex("categorylogo"));
            appCategory.categoryNote = cursor.getString(cursor.getColumnIndex("categorynote"));
        } catch (Exception e) {

        }
        return appCategory;
    }

    /**
     * Returns null for a null or empty array. An element that is not an object yields an entry
     * with a null categoryId, which is left out.
     */
    public static List<AppCategory> getAppCategorys(JSONArray apps) {
        List<AppCategory> appCategorys = null;
        if (apps != null && apps.length() > 0) {
            appCategorys = new ArrayList<AppCategory>();
            for (int i = 0; i < apps.length(); i++) {
                AppCategory appCategory = new AppCategory(apps.optJSONObject(i));
                if (appCategory != null &&appCategory.categoryId != null)
                    appCategorys.add(appCategory);
            }
        }
        return appCategorys;
    }
}
