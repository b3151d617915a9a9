package com.melvenix.android.config;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

/**
 * 可直接
 * 引用的企业类型（包含行业以及一些其它描述）
 *
 */

public class OrgTypeStrings {

    // 企业IM
    public final static String enterpriseImLabel = CursorUtils.getString(R.string.enterprise_im);

    // 机关团体
    public final static String institutionsExtLabel = CursorUtils.getString(R.string.institutions_ext);

    // 其它组织
    public final static String otherOrgExtLabel = CursorUtils.getString(R.string.other_org_ext);

    // 行业分类
    public final static String[] industryLabels = {
            CursorUtils.getString(R.string.it_industry_ext),
            CursorUtils.getString(R.string.financial_industry_ext),
            CursorUtils.getString(R.string.pro_industry_ext),
            CursorUtils.getString(R.string.industry_1),
            CursorUtils.getString(R.string.industry_2),
            CursorUtils.getString(R.string.industry_3),
            CursorUtils.getString(R.string.industry_4),
            CursorUtils.getString(R.string.industry_5),
            CursorUtils.getString(R.string.industry_6),
            CursorUtils.getString(R.string.industry_7)
    };

    // 事业单位
    public final static String[] sydwLabels = {
            CursorUtils.getString(R.string.sydw_1),
            CursorUtils.getString(R.string.sydw_2),
            CursorUtils.getString(R.string.sydw_3),
            CursorUtils.getString(R.string.sydw_4),
            CursorUtils.getString(R.string.sydw_5),
            CursorUtils.getString(R.string.sydw_6),
            CursorUtils.getString(R.string.sydw_7),
            CursorUtils.getString(R.string.sydw_8),
            CursorUtils.getString(R.string.sydw_9),
            CursorUtils.getString(R.string.sydw_10),
            CursorUtils.getString(R.string.sydw_11)
    };

    // 其它
    public final static String[] elseLabels = {
            CursorUtils.getString(R.string.else_1),
            CursorUtils.getString(R.string.else_2),
            CursorUtils.getString(R.string.else_3),
            CursorUtils.getString(R.string.else_4),
            CursorUtils.getString(R.string.else_5),
            CursorUtils.getString(R.string.else_6),
            CursorUtils.getString(R.string.else_7),
            CursorUtils.getString(R.string.else_8),
            CursorUtils.getString(R.string.else_9),
            CursorUtils.getString(R.string.else_10)
    };


}
