/*
 * Orders contact items so that, when both items are type 4, one with a non-blank company sorts
 * before one with a blank company. Every other pair compares as equal, so a stable sort keeps
 * their existing order.
 */
package com.galvonex.ui.extfriend;

import com.pelrofen.sdk.ContactInfo;
import com.melvenix.android.util.StringUtils2;

import java.util.Comparator;

/**
 * 企业信息优先
 */

public class CompanyFirstComparator implements Comparator {
    public int compareItems(ContactInfo.ContactItem v1, ContactInfo.ContactItem v2) {
        // The company check runs only when both items are type 4, since only then are they cast to
        // CompanyItem. Example: companies "A" and "" give -1, "" and "A" give 1, and "A" and "B"
        // give 0.
        if (v1.getType() == v2.getType() && v1.getType() == 4) {
            if (StringUtils2.isNotBlank(((ContactInfo.CompanyItem) v1).getCompany())) {
                return StringUtils2.isNotBlank(((ContactInfo.CompanyItem) v2).getCompany()) ? 0 : -1;
            } else if (StringUtils2.isNotBlank(((ContactInfo.CompanyItem) v2).getCompany())) {
                return 1;
            }
        }

        return 0;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // The raw Comparator hands over Objects, so both must be ContactItem instances or the cast
        // throws.
        return compareItems((ContactInfo.ContactItem) lhs, (ContactInfo.ContactItem) rhs);
    }
}
