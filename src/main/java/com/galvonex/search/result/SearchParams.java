/*
 * Carries a search keyword, paging values and optional extra JSON fields that a request can merge
 * into its body.
 */
package com.galvonex.search.result;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchParams {

    @NonNull
    public String keyword;
    @NonNull
    public JSONObject extraParams;
    public int page = 0;
    public int pageSize;

    /**
     * Creates extraParams on first use. A null value adds nothing, because putOpt skips nulls.
     */
    public JSONObject putExtra(@NonNull String key, @Nullable String value) {
        if (extraParams == null) {
            extraParams = new JSONObject();
        }
        try {
            extraParams.putOpt(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extraParams;
    }
}
