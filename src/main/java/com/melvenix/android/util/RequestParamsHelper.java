package com.melvenix.android.util;

import com.melvenix.android.domain.PageParam;

import java.util.Map;

/**
 * Adds the paging parameters of a PageParam to request parameters: page and count when set, and
 * max_id / since_id when given. A null PageParam adds nothing (first page, server default size).
 */
public class RequestParamsHelper {

    public static void putPageParams(PageParam pageParam, Map<String, String> params) {
        if (pageParam == null || params == null) {
            return;
        }
        if (pageParam.getPage() > 0) {
            params.put("page", String.valueOf(pageParam.getPage()));
        }
        if (pageParam.getCount() > 0) {
            params.put("count", String.valueOf(pageParam.getCount()));
        }
        if (!StringUtils2.isEmpty(pageParam.getMaxId())) {
            params.put("max_id", pageParam.getMaxId());
        }
        if (!StringUtils2.isEmpty(pageParam.getSinceId())) {
            params.put("since_id", pageParam.getSinceId());
        }
    }
}
