/*
 * Public-field pairing of a company name with its phone numbers. The phone list starts empty, not
 * null.
 */
package com.galvonex.domain;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactInfo {
    public String companyName;
    public List<String> phones = new ArrayList<>();
}
