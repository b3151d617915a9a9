/*
 * Collects the properties of one parsed vCard into a contact record and hands them back through
 * getters. A parser fills a Property with a name, parameters, values and optional bytes, then
 * passes it to addProperty. addProperty dispatches on the name: standard properties become items
 * in typed lists of BaseData subclasses, X-IS-* properties land in plain string or number members,
 * and an unmatched name is re-serialized into a raw vCard text buffer. Most list items also
 * receive the X-POS, X-ID, X-EDIT, X-HASH, X-LOCATION and X-AUTHORISED parameters, which
 * BaseData.build writes back out. Once all properties are in, consolidateFields derives the
 * display name, and getDisplayName derives it lazily if that step was skipped.
 */
package com.pelrofen.vcard;

import android.telephony.PhoneNumberUtils;
import android.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Instances are mutable and unsynchronized. Each list member stays null until the first item of
 * its kind is added, so list getters such as getPhoneList return null rather than an empty list
 * for a card without that kind of data.
 */
public class VCardEntry {
    private static final String ACCOUNT_TYPE_GOOGLE = "com.google";
    
    /**
     * Type given to an organization that handleTitleValue creates only to hold a TITLE or ROLE
     * value; it equals the value the ORG branch of addProperty uses for WORK and for a missing
     * TYPE.
     */
    private static final int DEFAULT_ORGANIZATION_TYPE = 1;
    
    private static final String GOOGLE_MY_CONTACTS_GROUP = "System Group: My Contacts";
    
    /**
     * Static, so it changes behavior for every instance at once. While it is false, X-IS-TAKE-ADR
     * does not match its branch in addProperty and instead falls through to the unknown-property
     * buffer as a raw line.
     */
    public static boolean NEED_PARSE_TAKE_ADDR = false;

    private static final String LOG_TAG = "VCardEntry";
    
    /**
     * Maps an IM property name to the protocol number stored in ImData.protocol. addProperty
     * consults it with containsKey after the fixed names it checks first, so a name listed here
     * takes the IM branch.
     */
    private static final Map<String, Integer> sImMap;
    
    static {
        sImMap = new HashMap<String, Integer>();
        sImMap.put("X-AIM", 1);
        sImMap.put("X-MSN", 2);
        sImMap.put("X-YAHOO", 3);
        sImMap.put("X-ICQ", 7);
        sImMap.put("X-JABBER", 8);
        sImMap.put("X-SKYPE-USERNAME", 4);
        sImMap.put("X-GOOGLE-TALK", 6);
        sImMap.put("X-GOOGLE-TALK", 6);
        sImMap.put("X-QQ", 5);
    }
    
    /**
     * Substituted by handleOrgValue for a null value list so that its size switch can run; it is
     * unmodifiable, so it may only be read.
     */
    private static final List<String> sEmptyList = Collections
            .unmodifiableList(new ArrayList<String>(0));
    
    /**
     * Base of most item classes. It holds the extra parameters that handleExtraParam copies from a
     * property and that both build methods write back in one fixed order: X-POS, X-AUTHORISED,
     * X-EDIT, X-LOCATION, X-HASH, X-ID. PhotoData does not extend it, so photos carry none of
     * these.
     */
    public static abstract class BaseData {
        public String id;
        public String pos;
        public String edit;
        public String location;
        public String hash;
        /**
         * Starts false; handleExtraParam only ever switches it on, never off.
         */
        public boolean authorised = false;
        
        /**
         * Adds one NAME=value string for each field that TextUtils.isEmpty does not report as
         * empty, plus X-AUTHORISED=YES when the flag is set. An item with no extras leaves items
         * unchanged, and existing entries are never removed.
         */
        public void build(List<String> items) {
            if (!TextUtils.isEmpty(pos)) {
                items.add("X-POS=" + pos);
            }
            if (authorised) {
                items.add("X-AUTHORISED=YES");
            }

            if (!TextUtils.isEmpty(edit)) {
                items.add("X-EDIT=" + edit);
            }
            
            if (!TextUtils.isEmpty(location)) {
                items.add("X-LOCATION=" + location);
            }
            
            if (!TextUtils.isEmpty(hash)) {
                items.add("X-HASH=" + hash);
            }
            
            if (!TextUtils.isEmpty(id)) {
                items.add("X-ID=" + id);
            }
        }

        /**
         * Writes the same fields in the same order as the list form, each preceded by ';' so the
         * output can follow a property name or earlier parameters directly. For example pos "2"
         * and id "7" with nothing else set append ";X-POS=2;X-ID=7".
         */
        public void build(StringBuilder builder) {
            if (!TextUtils.isEmpty(pos)) {
                builder.append(";");
                builder.append("X-POS=" + pos);
            }
            
            if (authorised) {
                builder.append(";");
                builder.append("X-AUTHORISED=YES");
            }
            
            if (!TextUtils.isEmpty(edit)) {
                builder.append(";");
                builder.append("X-EDIT=" + edit);
            }
            
            if (!TextUtils.isEmpty(location)) {
                builder.append(";");
                builder.append("X-LOCATION=" + location);
            }
            
            if (!TextUtils.isEmpty(hash)) {
                builder.append(";");
                builder.append("X-HASH=" + hash);
            }
            
            if (!TextUtils.isEmpty(id)) {
                builder.append(";");
                builder.append("X-ID=" + id);
            }
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPos(String pos) {
            this.pos = pos;
        }

        public void setEdit(String edit) {
            this.edit = edit;
        }

        public void setAuthorised(boolean isAuth) {
            authorised = isAuth;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public boolean isAuthorised() {
            return authorised;
        }

        /**
         * Default looseness test. Classes that do not override it, such as ExtraData, NoteData and
         * TakeAddrData, are never similar to anything, not even to an identical copy.
         */
        public boolean isSimilarTo(BaseData another) {
            return false;
        }
        
        /**
         * The subclasses' toString methods append this bracketed block after their own fields; the
         * authorised flag is not included.
         */
        public String toString() {
            return "[Extra param: id:" + id
                    + ", pos:" + pos
                    + ", edit:" + edit
                    + ", hash:" + hash
                    + ", location:" + location
                    + "]";
        }
    }
    
    /**
     * Carries only the inherited extra parameters and has no fields of its own.
     */
    public static class ExtraData extends BaseData {
        
    }
    
    /**
     * Structured name parts from the N property. handleNProperty and addNames write into the
     * instance held by mNameData instead of creating a new one, so parts and extras from an
     * earlier N survive unless they are overwritten.
     */
    public static class NameData extends BaseData {
        public String familyName;
        public String middleName;
        public String givenName;
        public String prefix;
        public String suffix;

        /**
         * True only when all five name parts are empty; the inherited extra parameters are not
         * considered.
         */
        public boolean isEmpty() {
            return TextUtils.isEmpty(familyName) &&
                    TextUtils.isEmpty(middleName) &&
                    TextUtils.isEmpty(givenName) &&
                    TextUtils.isEmpty(prefix) &&
                    TextUtils.isEmpty(suffix);
        }
        
        /**
         * Compares family, given and middle names with VCardEntry.equals, so null and "" match;
         * prefix and suffix are ignored. For example "Smith"/"Ann"/null and "Smith"/"Ann"/"" with
         * different prefixes count as similar.
         */
        @Override
        public boolean isSimilarTo(BaseData another) {
            if (another instanceof NameData) {
                NameData anotherName = (NameData) another;
                return VCardEntry.equals(anotherName.familyName, familyName)
                        && VCardEntry.equals(anotherName.givenName, givenName)
                        && VCardEntry.equals(anotherName.middleName, middleName);
            } else {
                return false;
            }
        }
        
        public String toString() {
            return prefix + ":" + familyName + ":" + givenName
                + ":"  + middleName + ":" + suffix + super.toString();
        }
    }
    
    /**
     * One phone number; data holds the text as addPhone stored it, formatted or left as written.
     */
    public static class PhoneData extends BaseData {
        public final int type;
        public final String data;
        public final String label;
        public boolean isPrimary;
        
        public PhoneData(int type, String data, String label, boolean isPrimary) {
            this.type = type;
            this.data = data;
            this.label = label;
            this.isPrimary = isPrimary;
        }
        
        /**
         * Exact match on type, stored number text, label and primary flag. The number text on this
         * side is dereferenced, so it must be non-null. Extra parameters take no part.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof PhoneData)) {
                return false;
            }
            PhoneData phoneData = (PhoneData) obj;
            return (type == phoneData.type) &&
                    this.data.equals(phoneData.data) &&
                    (label == null ? phoneData.label == null :
                            label.equals(phoneData.label)) &&
                    (isPrimary == phoneData.isPrimary);
        }
        
        /**
         * Only the number text matters, so the same number under another type, label or primary
         * flag counts as similar. The comparison runs on the stored text, so the same digits
         * formatted differently by addPhone are not similar.
         */
        @Override
        public boolean isSimilarTo(BaseData another) {
            if (!(another instanceof PhoneData)) {
                return false;
            }
            
            PhoneData phoneData = (PhoneData) another;
            return VCardEntry.equals(phoneData.data, this.data);
        }
        
        public String toString() {
            return String.format("type: %d, data: %s, label: %s, isPrimary: %s", type, data, label,
                    isPrimary) + super.toString();
        }
    }
    
    /**
     * One postal address, built from ADR values or from the string form of addPostal. Slots that
     * were not supplied stay null.
     */
    public static class PostalData extends BaseData{
        /**
         * Number of ADR components kept. The constructor assigns them to pobox, extendedAddress,
         * street, localty, region, postalCode and country in that order.
         */
        public static final int ADDR_MAX_DATA_SIZE = 7;
        
        public final int type;
        
        /**
         * The named final fields read its slots once, in the constructor. equals, both formatters
         * and getMemberStrings use the array directly.
         */
        private final String[] dataArray;
        
        public final String pobox;
        public final String extendedAddress;
        public final String street;
        public final String localty;
        public final String region;
        public final String postalCode;
        public final String country;
        
        public final String label;
        
        public boolean isPrimary;
        
        /**
         * Copies at most seven values in order, drops any beyond that and leaves missing trailing
         * slots null. For example three values fill pobox, extendedAddress and street, while
         * localty through country stay null. The values list itself is not kept, so later changes
         * to it do not reach this object.
         */
        public PostalData(int type, List<String> values, String label, boolean isPrimary) {
            this.type = type;
            
            dataArray = new String[ADDR_MAX_DATA_SIZE];
            final int size = values.size();
            // The break below stops the copy once length values have been taken; with an empty
            // list the loop body never runs.
            final int length = (size > ADDR_MAX_DATA_SIZE ? ADDR_MAX_DATA_SIZE : size);
            int count = 0;
            for (String value : values) {
                this.dataArray[count++] = value;
                if (count >= length) {
                    break;
                }
            }
            for (int i = count; i < ADDR_MAX_DATA_SIZE; i++) {
                this.dataArray[i] = null;
            }

            pobox = this.dataArray[0];
            extendedAddress = this.dataArray[1];
            street = this.dataArray[2];
            localty = this.dataArray[3];
            region = this.dataArray[4];
            postalCode = this.dataArray[5];
            country = this.dataArray[6];
            
            this.label = label;
            this.isPrimary = isPrimary;
        }
        
        /**
         * Compares all seven components, the type and the primary flag. The label takes part only
         * when type is 0, the custom-label case, and extra parameters do not take part.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PostalData)) {
                return false;
            }
            PostalData postalData = (PostalData)o;
            return Arrays.equals(dataArray, postalData.dataArray)
                    && type == postalData.type
                    && (type == 0 ?
                            label == postalData.label : true)
                    && (isPrimary == postalData.isPrimary);
        }
        
        /**
         * Joins the non-empty components with single spaces. The order follows the slots, or is
         * reversed with country first when VCardConfig.isJapaneseDevice accepts vcardType. Street
         * "1 Main St", locality "Springfield" and country "US" give "1 Main St Springfield US", or
         * "US Springfield 1 Main St" when reversed. The empty flag keeps a separator off the
         * front. constructDisplayName uses this when an address is its first available source.
         */
        public String getFormattedAddress(int vcardType) {
            final StringBuilder builder = new StringBuilder();
            boolean empty = true;
            if (VCardConfig.isJapaneseDevice(vcardType)) {
                for (int i = dataArray.length - 1; i >= 0; i--) {
                    if (!TextUtils.isEmpty(dataArray[i])) {
                        if (!empty) {
                            builder.append(' ');
                        } else {
                            empty = false;
                        }
                        builder.append(dataArray[i]);
                    }
                }
            } else {
                for (int i = 0; i < dataArray.length; i++) {
                    if (!TextUtils.isEmpty(dataArray[i])) {
                        if (!empty) {
                            builder.append(' ');
                        } else {
                            empty = false;
                        }
                        builder.append(dataArray[i]);
                    }
                }
            }
            // The separators never add whitespace at either end, so trimming only removes
            // whitespace that the components themselves begin or end with.
            return builder.toString().trim();
        }
        
        /**
         * Same reversed join on the isJapaneseDevice path. Otherwise the order is fixed: country,
         * region, locality, street, extended address, PO box, postal code. Country "US", region
         * "CA", street "1 Main St" and postal code "94000" give "US CA 1 Main St 94000".
         * isSimilarTo depends on this form for its fallback comparison.
         */
        public String getFormattedAddress2(int vcardType) {
            final StringBuilder builder = new StringBuilder();
            boolean empty = true;
            if (VCardConfig.isJapaneseDevice(vcardType)) {
                for (int i = dataArray.length - 1; i >= 0; i--) {
                    if (!TextUtils.isEmpty(dataArray[i])) {
                        if (!empty) {
                            builder.append(' ');
                        } else {
                            empty = false;
                        }
                        builder.append(dataArray[i]);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(country)) {
                    builder.append(country);
                    empty = false;
                }
                if (!TextUtils.isEmpty(region)) {
                    if (!empty) {
                        builder.append(' ');
                    } else {
                        empty = false;
                    }
                    builder.append(region);
                }
                if (!TextUtils.isEmpty(localty)) {
                    if (!empty) {
                        builder.append(' ');
                    } else {
                        empty = false;
                    }
                    builder.append(localty);
                }
                if (!TextUtils.isEmpty(street)) {
                    if (!empty) {
                        builder.append(' ');
                    } else {
                        empty = false;
                    }
                    builder.append(street);
                }
                if (!TextUtils.isEmpty(extendedAddress)) {
                    if (!empty) {
                        builder.append(' ');
                    } else {
                        empty = false;
                    }
                    builder.append(extendedAddress);
                }
                if (!TextUtils.isEmpty(pobox)) {
                    if (!empty) {
                        builder.append(' ');
                    } else {
                        empty = false;
                    }
                    builder.append(pobox);
                }
                // The postal code is the last component, so the empty flag needs no update after
                // it.
                if (!TextUtils.isEmpty(postalCode)) {
                    if (!empty) {
                        builder.append(' ');
                    }
                    builder.append(postalCode);
                }
            }
            return builder.toString().trim();
        }
        
        /**
         * Requires equal types. Then either six named components must match, with PO box not among
         * them, or the getFormattedAddress2 strings for the default vCard type must be equal.
         * Country, extended address and locality use VCardEntry.equals, so null matches ""; postal
         * code, region and street use TextUtils.equals. The fallback catches the same text held in
         * different fields, e.g. "1 Main St" as street on one side and as locality on the other,
         * with everything else empty.
         */
        @Override
        public boolean isSimilarTo(BaseData another) {
            if (!(another instanceof PostalData)) {
                return false;
            }
            
            PostalData data = (PostalData) another;
            return type == data.type
                    && ((VCardEntry.equals(country, data.country)
                                && VCardEntry.equals(extendedAddress, data.extendedAddress)
                                && VCardEntry.equals(localty, data.localty)
                                && TextUtils.equals(postalCode, data.postalCode)
                                && TextUtils.equals(region, data.region)
                                && TextUtils.equals(street, data.street))
                                || data.getFormattedAddress2(VCardConfig.VCARD_TYPE_DEFAULT).equals(
                                        getFormattedAddress2(VCardConfig.VCARD_TYPE_DEFAULT)));
        }
        
        /**
         * Address components are not printed, only type, label, primary flag and the extra
         * parameters.
         */
        public String toString() {
            return String.format("type: %d, label: %s, isPrimary: %s", type, label, isPrimary)
                    + super.toString();
        }
    }
    
    /**
     * One organization. Company, department, title and label are not final because handleOrgValue
     * and handleTitleValue fill in existing entries after they are created.
     */
    public static class OrganizationData extends BaseData {
        public final int type;
        public String companyName;
        public String departmentName;
        public String titleName;
        public String label;
        public final String phoneticName;
        public boolean isPrimary;
        
        public OrganizationData(int type, String label, String companyName, String departmentName,
                String titleName, String phoneticName, boolean isPrimary) {
            this.type = type;
            this.label = label;
            this.companyName = companyName;
            this.departmentName = departmentName;
            this.titleName = titleName;
            this.phoneticName = phoneticName;
            this.isPrimary = isPrimary;
        }
        
        /**
         * Compares type, company, department, title and primary flag; label and phoneticName do
         * not take part.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof OrganizationData)) {
                return false;
            }
            OrganizationData organizationData = (OrganizationData)o;
            return type == organizationData.type
                    && TextUtils.equals(companyName, organizationData.companyName)
                    && TextUtils.equals(departmentName, organizationData.departmentName)
                    && TextUtils.equals(titleName, organizationData.titleName)
                    && (isPrimary == organizationData.isPrimary);
        }
        
        /**
         * Joins the non-empty company, department and title with ", ". Company "Acme" with title
         * "CEO" gives "Acme, CEO"; all three empty gives "". constructDisplayName and isSimilarTo
         * both rely on this form.
         */
        public String getFormattedString() {
            final StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(companyName)) {
                builder.append(companyName);
            }
            if (!TextUtils.isEmpty(departmentName)) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(departmentName);
            }
            if (!TextUtils.isEmpty(titleName)) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(titleName);
            }
            return builder.toString();
        }
        
        /**
         * Similar when all three parts match under VCardEntry.equals, or when the formatted
         * strings match. So "Acme" as company on one side and "Acme" as department alone on the
         * other count as similar. Type, label and primary flag are ignored.
         */
        @Override
        public boolean isSimilarTo(BaseData another) {
            if (another instanceof OrganizationData) {
                OrganizationData organizationData = (OrganizationData) another;
                return (VCardEntry.equals(companyName, organizationData.companyName)
                            && VCardEntry.equals(departmentName, organizationData.departmentName)
                            && VCardEntry.equals(titleName, organizationData.titleName))
                            || organizationData.getFormattedString().equals(getFormattedString());
            } else {
                return false;
            }
        }
        
        public String toString() {
            return String.format("type: %d, label:%s company: %s, department: %s, " +
                    "title: %s, isPrimary: %s", 
                    type, label, companyName, departmentName, titleName,  isPrimary)
                    + super.toString();
        }
    }
    
    /**
     * One email address with its type, optional custom label and primary flag.
     */
    public static class EmailData extends BaseData {
        public final int type;
        public final String data;
        public final String label;
        public boolean isPrimary;
        
        public EmailData(int type, String data, String label, boolean isPrimary) {
            this.type = type;
            this.data = data;
            this.label = label;
            this.isPrimary = isPrimary;
        }
        
        /**
         * Exact, case-sensitive match on type, address, label and primary flag. The address on
         * this side must be non-null since it is dereferenced.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof EmailData)) {
                return false;
            }
            EmailData emailData = (EmailData)o;
            return type == emailData.type &&
                    data.equals(emailData.data) &&
                    (label == null ? emailData.label == null :
                        label.equals(emailData.label)) &&
                        (isPrimary == emailData.isPrimary);
        }
        
        /**
         * Compares only the address, ignoring case. If either address is null the result is false,
         * so two items that both lack an address are not similar, unlike the null handling in the
         * other classes.
         */
        @Override
        public boolean isSimilarTo(BaseData another) {
            if (another instanceof EmailData) {
                EmailData emailData = (EmailData)another;
                return emailData.data != null && emailData.data.equalsIgnoreCase(data);
            } else {
                return false;
            }
        }
        
        public String toString() {
            return String.format("type: %d, data: %s, label: %s, isPrimary: %s", type, data, label,
                    isPrimary) + super.toString();
        }
    }
    
    /**
     * One instant-messaging handle. isPrimary is final here, unlike in PhoneData, EmailData and
     * the other BaseData classes that have the flag.
     */
    public static class ImData extends BaseData {
        public final int protocol;
        public final String customProtocol;
        public final int type;
        public final String data;
        public final boolean isPrimary;
        
        public ImData(int protocol, String customProtocol, int type, String data,
                boolean isPrimary) {
            this.protocol = protocol;
            this.customProtocol = customProtocol;
            this.type = type;
            this.data = data;
            this.isPrimary = isPrimary;
        }

        /**
         * Null-tolerant on both customProtocol and data; two nulls count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ImData)) {
                return false;
            }
            ImData imData = (ImData)o;
            return type == imData.type
                    && protocol == imData.protocol
                    && (customProtocol != null ?
                            customProtocol.equals(imData.customProtocol)
                            : imData.customProtocol == null)
                    && (data != null ?
                            data.equals(imData.data) : imData.data == null)
                    && (isPrimary == imData.isPrimary);
        }
        
        /**
         * Only the handle text matters, so the same handle under a different protocol or type
         * counts as similar; null and "" match.
         */
        @Override
        public boolean isSimilarTo(BaseData another) {
            if (!(another instanceof ImData)) {
                return false;
            }
            
            ImData imData = (ImData) another;
            return VCardEntry.equals(imData.data, this.data);
        }
        
        public String toString() {
            return String.format("type: %d, protocol: %d, custom_protcol: %s, data: %s, isPrimary: %s", 
                    type, protocol, customProtocol, data, isPrimary) + super.toString();
        }        
    }
    
    /**
     * Photo bytes with a type and format name. It does not extend BaseData, so it has no extra
     * parameters and no isSimilarTo.
     */
    public static class PhotoData {
        public static final String FORMAT_FLASH = "SWF";
        public final int type;
        public final String formatName;
        public final byte[] photoBytes;
        public final boolean isPrimary;
        
        public PhotoData(int type, String formatName, byte[] photoBytes, boolean isPrimary) {
            this.type = type;
            this.formatName = formatName;
            this.photoBytes = photoBytes;
            this.isPrimary = isPrimary;
        }

        /**
         * photoBytes are compared by content through Arrays.equals, and a null format name matches
         * only another null.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PhotoData)) {
                return false;
            }
            PhotoData photoData = (PhotoData)o;
            return type == photoData.type
                    && (formatName == null ?
                            photoData.formatName == null :
                                formatName.equals(photoData.formatName))
                                && Arrays.equals(photoBytes, photoData.photoBytes)
                                && (isPrimary == photoData.isPrimary);
        }
        
        public String toString() {
            return String.format("type: %d, format: %s: size: %d, isPrimary: %s",
                    type, formatName,
                    photoBytes != null ? photoBytes.length : 0, isPrimary) + super.toString();
        }
    }
    
    /**
     * One web address with a type and an optional custom label; it has no primary flag.
     */
    public static class WebSiteData extends BaseData {
        public final int type;
        public final String data;
        public final String label;
        
        public WebSiteData(int type, String data, String label) {
            this.type = type;
            this.data = data;
            this.label = label;
        }
        
        /**
         * The address is compared with VCardEntry.equals, so null and "" match, while the label
         * needs an exact match.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof WebSiteData)) {
                return false;
            }
            WebSiteData site = (WebSiteData) o;
            return type == site.type && VCardEntry.equals(site.data, this.data)
                && (label == null ? site.label == null : label.equals(site.label));
        }
        
        /**
         * Only the address matters; type and label are ignored.
         */
        @Override
        public boolean isSimilarTo(BaseData another) {
            if (!(another instanceof WebSiteData)) {
                return false;
            }
            
            WebSiteData data = (WebSiteData) another;
            return VCardEntry.equals(data.data, this.data);
        }
        
        public String toString() {
            return String.format("type: %d, data: %s, label: %s", type, data, label)
                    + super.toString();
        }
    }
    
    /**
     * One nickname. getNickNameList exposes the plain strings and getNickNames the items
     * themselves.
     */
    public static class NickNameData extends BaseData {
        public String nickName;
        public NickNameData(String nickName) {
            this.nickName = nickName;
        }
        
        /**
         * Compares the nickname text only and dereferences it on this side, so it must be
         * non-null; extra parameters take no part.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof NickNameData)) {
                return false;
            }
            NickNameData nickNameData = (NickNameData)o;
            return nickName.equals(nickNameData.nickName);
        }
        
        /**
         * Null and "" nicknames count as similar to each other.
         */
        @Override
        public boolean isSimilarTo(BaseData another) {
            if (!(another instanceof NickNameData)) {
                return false;
            }
            NickNameData data = (NickNameData) another;
            return VCardEntry.equals(data.nickName, nickName);
        }
        
        public String toString() {
            return nickName + super.toString();
        }
    }
    
    /**
     * One NOTE value. It overrides neither equals nor isSimilarTo, so two notes with equal text
     * are neither equal nor similar.
     */
    public static class NoteData extends BaseData {
        public String note;
        public NoteData(String note) {
            this.note = note;
        }

        public String toString() {
            return note + super.toString();
        }
    }
    
    /**
     * One dated event. BDAY, ANNIVERSARY and X-ANNIVERSARY all produce these, and the data text is
     * kept as written rather than parsed as a date.
     */
    public static class EventData extends BaseData {
        public final int type;
        public final String data;
        public final String label;
        public boolean isPrimary;

        public EventData(int type, String data, String label, boolean isPrimary) {
            this.type = type;
            this.data = data;
            this.label = label;
            this.isPrimary = isPrimary;
        }

        /**
         * Exact match on type, date text, label and primary flag; the date text on this side must
         * be non-null.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof EventData))
                return false;

            EventData e = (EventData) obj;
            return (type == e.type)
                    && this.data.equals(e.data)
                    && (label == null ? e.label == null : label
                            .equals(e.label)) && (isPrimary == e.isPrimary);
        }

        /**
         * Only the date text matters, so a birthday and an anniversary on the same date count as
         * similar.
         */
        @Override
        public boolean isSimilarTo(BaseData another) {
            if (!(another instanceof EventData))
                return false;
            return VCardEntry.equals(((EventData) another).data, this.data);
        }

        public String toString() {
            return String.format(
                    "type: %d, data: %s, label: %s, isPrimary: %s", type,
                    this.data, label, isPrimary)
                    + super.toString();
        }
        
    }
    
    /**
     * One social-network account; its type comes from the X-IS-SNS TYPE mapping in addProperty.
     */
    public static class SnsData extends BaseData {
        public final int type;
        public final String label;
        public final String data;
        public boolean isPrimary;
        
        /**
         * Takes label before data, the reverse of addSns, which reorders its arguments when it
         * calls this constructor.
         */
        public SnsData(int type, String label, String data, boolean isPrimary) {
            this.type = type;
            this.label = label;
            this.data = data;
            this.isPrimary = isPrimary;
        }
        
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof SnsData)) {
                return false;
            }
            SnsData snsData = (SnsData)o;
            return type == snsData.type &&
                    data.equals(snsData.data) &&
                    (label == null ? snsData.label == null :
                        label.equals(snsData.label)) &&
                        (isPrimary == snsData.isPrimary);
        }
        
        @Override
        public boolean isSimilarTo(BaseData another) {
            if (!(another instanceof SnsData)) {
                return false;
            }
            
            SnsData snsData = (SnsData) another;
            return VCardEntry.equals(snsData.data, this.data);
        }
        
        public String toString() {
            return String.format("type: %d, data: %s, label: %s, isPrimary: %s", type, data, label,
                    isPrimary) + super.toString();
        }
    }
    
    /**
     * Coordinates and a place name from X-IS-TAKE-ADR. BaseData does not implement Serializable,
     * so Java serialization writes only the three fields declared here and drops the inherited
     * extras.
     */
    public static class TakeAddrData extends BaseData implements Serializable {
        public double latitude;
        public double longtitude;
        public String addressName;
        
        public TakeAddrData(double latitude, double longtitude, String addressName) {
            super();
            this.latitude = latitude;
            this.longtitude = longtitude;
            this.addressName = addressName;
        }
        
        /**
         * Produces "latitude;longitude;name", the same three-part layout as the X-IS-TAKE-ADR
         * values; extra parameters are left out.
         */
        public String toString() {
            return latitude + ";" + longtitude + ";" + addressName;
        }
    }
    
    /**
     * Holder that a parser fills for one property line and passes to addProperty, which reads its
     * private fields directly, as the enclosing class may.
     */
    static class Property {
        private String mPropertyName;
        /**
         * Maps a parameter name to its values; addParameter chooses the collection type for each
         * name.
         */
        private Map<String, Collection<String>> mParameterMap =
            new HashMap<String, Collection<String>>();
        /**
         * Values in the order the parser added them; addProperty rejoins them with ';' for
         * single-valued properties.
         */
        private List<String> mPropertyValueList =
            new ArrayList<String>();
        /**
         * Raw bytes for binary values such as PHOTO and LOGO; null when none were set.
         */
        private byte[] mPropertyBytes;
        
        /**
         * TYPE values go into a HashSet, so repeats collapse and iteration order need not match
         * the written order. Every other parameter keeps duplicates and order in an ArrayList. The
         * collection kind is fixed when a name is first seen.
         */
        public void addParameter(String paramName, String paramValue) {
            Collection<String> values;
            if (mParameterMap.containsKey(paramName)) {
                values = mParameterMap.get(paramName);
            } else {
                if (paramName.equals("TYPE")) {
                    values = new HashSet<String>();
                } else {
                    values = new ArrayList<String>();
                }
                mParameterMap.put(paramName, values);
            }
            values.add(paramValue);
        }
        
        /**
         * Returns the live collection, or null when the parameter never appeared.
         */
        public final Collection<String> getParameters(String paramName) {
            return mParameterMap.get(paramName);
        }
        
        /**
         * Returns the live list, not a copy; changes made through it affect what addProperty sees.
         */
        public final List<String> getPropertyValueList() {
            return mPropertyValueList;
        }
        
        public void addToPropertyValueList(String propertyValue) {
            mPropertyValueList.add(propertyValue);
        }
        
        public void setPropertyName(String propertyName) {
            mPropertyName = propertyName;
        }
        
        public void setPropertyBytes(byte[] propertyBytes) {
            mPropertyBytes = propertyBytes;
        }
        
        /**
         * Resets all four fields so the instance can be reused for the next property. The map and
         * list are emptied in place, so references obtained earlier from the getters see the
         * clearing. Values that addProperty already copied into this entry are unaffected.
         */
        public void clear() {
            mPropertyName = null;
            mParameterMap.clear();
            mPropertyValueList.clear();
            mPropertyBytes = null;
        }
    }
    
    private String mCid;
    private String mPid;
    private String mEXID;
    private String mMyCardIndex;
    private String mTSUID;
    private String mCardState;
    private String mMyCardBindState;
    private String mCardTemplate;
    private String mHyperCardId;
    private String mCloudCheckOwner;
    /**
     * Stays 0 unless X-IS-CLOUD-CHECK parses as an integer.
     */
    private int mCloudState = 0;
    /**
     * Stays 1 unless X-IS-SOURCE parses as an integer or setCardSource is called.
     */
    private int mCardSource = 1;
    private int mBackAngle;
    private String mGidList;
    private String mTimeCreate;
    private String mCardURL;
    private String mCardPhoto;
    private String mBackPhoto;
    private String mCorpSort;
    private String mPyCorp;
    private String mPyFamilyName;
    private String mPyGivenName;
    private String mInfo;
    private int mAngle;
    /**
     * Latitude, longitude and accuracy are set together, by setExchangeGPSLocation or from three
     * values of X-IS-GPS-CREATE.
     */
    private double mLatitude;
    private double mLongitude;
    private float mAccuracy;
    
    /**
     * Set only as a pair, by X-IS-SOURCE-ID with exactly two values or by setSourceId.
     */
    private String mCardSourceUid = null;
    private String mCardSourceCid = null;
    
    private int mLargePhotoType = 0;
    
    /**
     * Several getters and constructDisplayName dereference it directly, so it must stay non-null.
     */
    private NameData mNameData = new NameData();
    private String mFormattedName;
    private String mPhoneticFamilyName;
    private String mPhoneticMiddleName;
    private String mPhoneticGivenName;
    private String mPhoneticFullName;
    private List<NickNameData> mNickNameList;
    private List<PhoneData> mPhoneList;
    private List<EmailData> mEmailList;
    private List<PostalData> mPostalList;
    private List<OrganizationData> mOrganizationList;
    private List<ImData> mImList;
    private List<PhotoData> mPhotoList;
    private List<NoteData> mNoteList;
    private List<WebSiteData> mWebsiteList;
    /**
     * Holds every EventData of the entry, since BDAY, ANNIVERSARY and X-ANNIVERSARY all add to it.
     */
    private List<EventData> mAnniversary;
    /**
     * Raw BDAY text; the same value is also stored as a type 3 event in mAnniversary.
     */
    private String mBirthday;
    private List<SnsData> mSNSList;
    
    /**
     * Null means not yet derived; getDisplayName and isIgnorable derive it on demand.
     */
    private String mDisplayName;
    
    /**
     * Fixed at construction. It steers name assembly, value splitting and phone formatting through
     * VCardConfig and VCardUtils.
     */
    private final int mVCardType;
    
    /**
     * Raw vCard lines, each ending in CRLF, for properties addProperty has no branch for; null
     * until the first such property arrives.
     */
    private StringBuilder mUnknownData;
    
    /**
     * Each entry is the split value of one X-ANDROID-CUSTOM property.
     */
    private List<List<String>> mAndroidCustomPropertyList;
    
    private String mProfileKey = null;
    
    private String mNote2 = null;
    private String mExchangeDate = null;
    
    /**
     * Set only when NEED_PARSE_TAKE_ADDR is true and X-IS-TAKE-ADR has exactly three parsable
     * values, or through setTakeAddrData.
     */
    private TakeAddrData mTakeAddrData = null;

    /**
     * Appends each non-null argument in order; a null array adds nothing.
     */
    private void addStrsToMemberStrings(List<String> strs, String... strArray) {
        if (strArray != null) {
            for (String s : strArray) {
                if (s != null && s != "") {
                    strs.add(s);
                }
            }
        }
    }
    
    /**
     * Reads the first SORT-AS value and logs a warning when there are several. It splits that
     * value with VCardUtils.constructListFromValue and concatenates the pieces with no separator.
     * Returns null for a null map or when SORT-AS is absent or empty. SORT-AS is not TYPE, so its
     * values keep their written order and the first one is the first written.
     */
    private String buildSinglePhoneticNameFromSortAsParam(Map<String,
            Collection<String>> paramMap) {
        if (paramMap == null) {
            return null;
        }
        
        final Collection<String> sortAsCollection = paramMap.get("SORT-AS");
        if (sortAsCollection == null || sortAsCollection.size() == 0) {
            return null;
        }
        
        if (sortAsCollection.size() > 1) {
            Log.w(LOG_TAG, "Incorrect multiple SORT_AS parameters detected: " +
                    Arrays.toString(sortAsCollection.toArray()));
        }
        
        final List<String> sortNames = VCardUtils.constructListFromValue(
                sortAsCollection.iterator().next(), mVCardType);
        final StringBuilder sortStringBuilder = new StringBuilder();
        for (String elem : sortNames) {
            sortStringBuilder.append(elem);
        }
        return sortStringBuilder.toString();
    }
    
    /**
     * Tries sources in priority order: formatted name from FN or NAME, structured name, phonetic
     * name, first email, first phone, first postal address, first organization. A card holding a
     * phone "555-0100" and an email gets the email address. When no source applies, a value set
     * earlier through addDisplayNames is kept.
     */
    private void constructDisplayName() {
        if (!TextUtils.isEmpty(mFormattedName)) {
            mDisplayName = mFormattedName;
        } else if (!TextUtils.isEmpty(mNameData.familyName) || !TextUtils.isEmpty(mNameData.givenName)) {
            mDisplayName = VCardUtils.constructNameFromElements(mVCardType, mNameData.familyName, mNameData.middleName, mNameData.givenName, mNameData.prefix, mNameData.suffix);
        } else if (!TextUtils.isEmpty(mPhoneticFamilyName) || !TextUtils.isEmpty(mPhoneticGivenName)){
            mDisplayName = VCardUtils.constructNameFromElements(mVCardType, mPhoneticFamilyName, mPhoneticMiddleName, mPhoneticGivenName);
        } else if (mEmailList != null && mEmailList.size() > 0){
            mDisplayName = mEmailList.get(0).data;
        } else if (mPhoneList != null && mPhoneList.size() > 0) {
            mDisplayName = mPhoneList.get(0).data;
        } else if (mPostalList != null && mPostalList.size() > 0) {
            mDisplayName = mPostalList.get(0).getFormattedAddress(mVCardType);
        } else if (mOrganizationList != null && mOrganizationList.size() > 0) {
            mDisplayName = mOrganizationList.get(0).getFormattedString();
        }
        
        // Storing "" rather than null means getDisplayName does not rebuild on every call, and
        // isIgnorable can call length on the result.
        if (mDisplayName == null) {
            mDisplayName = "";
        }
        
    }
    
    /**
     * Encodes every byte of the UTF-8 form as =XX, plain ASCII included, for use after
     * ENCODING=QUOTED-PRINTABLE. Empty input gives "".
     */
    private String encodeQuotedPrintable(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        
        final StringBuilder tmpBuilder = new StringBuilder();
        byte[] strArray = null;
        try {
            // getBytes(String) declares a checked exception, so this fallback to the platform
            // charset is needed to compile even though UTF-8 is a standard charset of the Java
            // platform.
            strArray = text.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Charset utf-8 cannot be used. Try default charset");
            strArray = text.getBytes();
        }
        int lineCount = 0;
        for (byte b : strArray) {
            // Formatter turns a negative byte into its unsigned value for %X, so -28 prints as
            // "=E4" rather than with a sign or eight digits.
            tmpBuilder.append(String.format("=%02X", b));
            lineCount += 3;
            // lineCount reaches 69 after 23 bytes, so each full line holds 69 encoded characters
            // followed by "=".
            if (lineCount >= 67) {
                // Soft line break keeps each encoded line below 76 characters.
                tmpBuilder.append("=\r\n");
                lineCount = 0;
            }
        }

        return tmpBuilder.toString();
    }
    
    /**
     * Any two values that TextUtils.isEmpty accepts count as equal, so null matches ""; every
     * other pair goes to TextUtils.equals. Most isSimilarTo methods rely on this.
     */
    public static boolean equals(CharSequence cs1, CharSequence cs2) {
        if (TextUtils.isEmpty(cs1) && TextUtils.isEmpty(cs2)) {
            return true;
        }
        return TextUtils.equals(cs1, cs2);
    }
    
    /**
     * Escapes a property value: ';' is always escaped, line breaks become "\n",
     * and '<', '>' and '\' are escaped only for DoCoMo.
     */
    private String escapeCharacters(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        final boolean isDoCoMo = VCardConfig.isDoCoMo(VCardConfig.VCARD_TYPE_DEFAULT);
        
        final StringBuilder tmpBuilder = new StringBuilder();
        final int length = name.length();
        for (int i = 0; i < length; i++) {
            final char ch = name.charAt(i);
            switch (ch) {
                case ';': {
                    tmpBuilder.append('\\');
                    tmpBuilder.append(';');
                    break;
                }
                // Commas pass through unescaped.
                case ',':
                    tmpBuilder.append(ch);
                    break;
                // A CR directly followed by LF emits nothing, leaving the LF to produce the single
                // "\n"; a lone CR becomes "\n" itself. So "a\r\nb" and "a\rb" both become a,
                // backslash, n, b.
                case '\r':
                    if (i + 1 < length && name.charAt(i + 1) == '\n') {
                        break;
                    }
                    tmpBuilder.append("\\n");
                    break;
                case '\n':
                    tmpBuilder.append("\\n");
                    break;
                case '<':
                case '>':
                case '\\':
                    if (isDoCoMo) {
                        tmpBuilder.append('\\');
                        tmpBuilder.append(ch);
                    } else {
                        tmpBuilder.append(ch);
                    }
                    break;
                default:
                    tmpBuilder.append(ch);
                    break;
            }
        }
        return tmpBuilder.toString();
    }
    
    /**
     * Uses VCardConfig.VCARD_TYPE_DEFAULT for all type-dependent behavior.
     */
    public VCardEntry() {
        this(VCardConfig.VCARD_TYPE_DEFAULT);
    }
    
    public VCardEntry(int vcardType) {
        mVCardType = vcardType;
    }
    
    /**
     * Creates the list on first use and keeps the given list by reference.
     */
    private void handleAndroidCustomProperty(List<String> values) {
        if (mAndroidCustomPropertyList == null) {
            mAndroidCustomPropertyList = new ArrayList<List<String>>();
        }
        mAndroidCustomPropertyList.add(values);
    }
    
    /**
     * Copies the first value of each extra parameter onto data. An absent parameter sets its field
     * to null, overwriting any earlier value. authorised is only switched on, and only by the
     * exact text "YES". paramMap must be non-null.
     */
    private void handleExtraParam(BaseData data, Map<String, Collection<String>> paramMap){
    	String pos = loadExtraParam(paramMap, "X-POS");
    	String id = loadExtraParam(paramMap, "X-ID");
    	String edit = loadExtraParam(paramMap, "X-EDIT");
    	String hash = loadExtraParam(paramMap, "X-HASH");
    	String location = loadExtraParam(paramMap, "X-LOCATION");
    	String auth = loadExtraParam(paramMap, "X-AUTHORISED");
    	
    	data.setEdit(edit);
    	data.setHash(hash);
    	data.setId(id);
    	data.setLocation(location);
    	data.setPos(pos);
    	if ("YES".equals(auth)) {
    	    data.setAuthorised(true);
    	}
    }
    
    /**
     * Handles the "N" property, whose values are family name, given name,
     * middle name, prefix and suffix in that order.
     */
    private void handleNProperty(List<String> paramValueList, Map<String, Collection<String>> paramMap) {
        // SORT-AS is applied even when the value list is null. paramMap must be non-null because
        // it is read directly.
        tryHandleSortAsName(paramMap);
       
        if (paramValueList == null) {
            return;
        }
        
        final int size = paramValueList.size();
        if (size >= 1) {
            // realSize caps at five, so extra values are ignored, and the switch falls through on
            // purpose. Three values set middle, given and family names and leave prefix and suffix
            // as they were, without clearing them.
            final int realSize = (size > 5 ? 5 : size);
            handleExtraParam(mNameData, paramMap);
            switch (realSize) {
                case 5: mNameData.suffix = paramValueList.get(4);
                case 4: mNameData.prefix = paramValueList.get(3);
                case 3: mNameData.middleName = paramValueList.get(2);
                case 2: mNameData.givenName = paramValueList.get(1);
                default: mNameData.familyName = paramValueList.get(0);
            }
        }
    }

    /**
     * Returns the first value, or null when the parameter is missing or has no values.
     */
    private String loadExtraParam(Map<String, Collection<String>> paramMap, String extraName) {
        Collection<String> exids = paramMap.get(extraName);
        if (exids != null) {
            Iterator<String> iter = exids.iterator();
            if (iter.hasNext()) {
                return iter.next();
            }
        }

        return null;
    }
    
    /**
     * Splits ORG values into a company, taken from the first value, and a department, made of the
     * remaining values joined by single spaces. ["Acme", "R&D", "Lab"] gives "Acme" and "R&D Lab";
     * no values gives company "" and no department.
     */
    private void handleOrgValue(int type, String label,
            List<String> orgValueList, Map<String, Collection<String>> parameterMap, boolean isPrimary) {
        final String phoneticName = buildSinglePhoneticNameFromSortAsParam(parameterMap);
        
        String orgName = null;
        String departmentName = null;
        
        if (orgValueList == null) {
            orgValueList = sEmptyList;
        }

        final int size = orgValueList.size();
        switch (size) {
            case 0: {
                orgName = "";
                break;
            }
            case 1: {
                orgName = orgValueList.get(0);
                break;
            }
            default: {
                orgName = orgValueList.get(0);
                final StringBuilder builder = new StringBuilder();
                for (int i = 1; i < size; i++) {
                    if (i > 1) {
                        builder.append(' ');
                    }
                    builder.append(orgValueList.get(i));
                }
                departmentName = builder.toString();
                break;
            }
        }
        
        // The filled entry keeps its type, label, title and phonetic name; only company,
        // department and primary flag change. The return stops a second entry from being added as
        // well.
        if (mOrganizationList != null) {
            for (OrganizationData organizationData : mOrganizationList) {

                // Fill the first entry without company and department instead of adding another one.
                if (!(organizationData.companyName == null && organizationData.departmentName == null)) {
                    continue;
                }

                organizationData.companyName = orgName;
                organizationData.departmentName = departmentName;
                organizationData.isPrimary = isPrimary;
                return;
            }
        }
        addNewOrganization(type, label, orgName, departmentName, null, phoneticName, isPrimary);
    }
    
    /**
     * Fills the phonetic name from a "SOUND" value of type X-IRMC-N, unless a
     * phonetic name is already set.
     */
    private void handlePhoneticNameFromSound(List<String> elems) {
        if (!TextUtils.isEmpty(mPhoneticFamilyName)
                || !TextUtils.isEmpty(mPhoneticMiddleName)
                || !TextUtils.isEmpty(mPhoneticGivenName)) {
            return;
        }
        
        if (elems == null) {
            return;
        }
        
        final int size = elems.size();
        if (size < 1) {
            return;
        }
        
        // True when the first element is the only non-empty one.
        boolean onlyFirstWasNotEmpty = false;
        // Only the first three elements count; any more are ignored.
        final int size2 = (size > 3 ? 3 : size);
        
        // Elements must be non-null because their length is read.
        if (elems.get(0).length() > 0) {
            onlyFirstWasNotEmpty = true;
            for (int i = 1; i < size2; i++) {
                if (elems.get(i).length() > 0) {
                    onlyFirstWasNotEmpty = false;
                    break;
                }
            }
        }
        if (onlyFirstWasNotEmpty) {
            // The first element may hold the whole name separated by spaces.
            final String[] namesArray = elems.get(0).split(" ");
            int nameArrayLength = namesArray.length;
            // "Yama Da Taro" gives family "Yama", middle "Da" and given "Taro"; "Yama Taro" gives
            // family and given. One word, or four or more, goes whole into mPhoneticFullName.
            // Splitting on a single space means a double space yields an empty piece, so "Yama
            // Taro" takes the three-part path with middle "".
            if (nameArrayLength == 3) {
                mPhoneticFamilyName = namesArray[0];
                mPhoneticMiddleName = namesArray[1];
                mPhoneticGivenName = namesArray[2];
            } else if (nameArrayLength == 2) {
                mPhoneticFamilyName = namesArray[0];
                mPhoneticGivenName = namesArray[1];
            } else {
                mPhoneticFullName = elems.get(0);
            }
        } else {
            // Otherwise each position maps straight across: first to family, second to given,
            // third to middle. The fallthrough is deliberate.
            switch (size2) {
                case 3: mPhoneticMiddleName = elems.get(2);//FALLTHROUGH
                case 2: mPhoneticGivenName = elems.get(1);//FALLTHROUGH
                default: mPhoneticFamilyName = elems.get(0);
            }
        }
    }

    /**
     * For vCard 3.0 an existing phonetic name wins over SORT-AS; for other versions SORT-AS
     * overwrites it. The first SORT-AS value is split, and its first three pieces become phonetic
     * family, given and middle names in that order.
     */
    private void tryHandleSortAsName(Map<String, Collection<String>> paramMap) {
        if (VCardConfig.isVersion30(mVCardType) && (!TextUtils.isEmpty(mPhoneticFamilyName)
                || !TextUtils.isEmpty(mPhoneticMiddleName) || !TextUtils.isEmpty(mPhoneticGivenName))) {
            return;
        }
        
        Collection<String> sortAsCollection = paramMap.get("SORT-AS");
        if (sortAsCollection == null || sortAsCollection.size() == 0) {
            return;
        }
        if (sortAsCollection.size() > 1) {
            Log.w(LOG_TAG, "Incorrect multiple SORT_AS parameters detected: " +
                    Arrays.toString(sortAsCollection.toArray()));
        }
        List<String> sortNameList =
                VCardUtils.constructListFromValue(sortAsCollection.iterator().next(), mVCardType);
        final int size = sortNameList.size();
        final int size2 = (size > 3 ? 3 : size);
        // The fallthrough assigns from the highest available position down, so two pieces set
        // given and family and leave the phonetic middle name as it was.
        switch (size2) {
            case 3: mPhoneticMiddleName = sortNameList.get(2);//FALLTHROUGH
            case 2: mPhoneticGivenName = sortNameList.get(1);//FALLTHROUGH
            default: mPhoneticFamilyName = sortNameList.get(0);
        }
    }
    
    /**
     * Puts a TITLE or ROLE value onto the first organization whose title is still null, or adds a
     * new organization holding only the title. A title of "" counts as set, so an entry holding ""
     * is never reused.
     */
    private void handleTitleValue(final String title) {
        if (mOrganizationList != null) {
            for (OrganizationData organizationData : mOrganizationList) {

                // Fill the first entry without a title instead of adding another one.
                if (organizationData.titleName != null) {
                    continue;
                }

                organizationData.titleName = title;
                return;
            }
        }
        addNewOrganization(DEFAULT_ORGANIZATION_TYPE, null, null, null, title, null, false);
    }
    
    /**
     * Rejoins values with ';': ["a","b","c"] gives "a;b;c", a single value is returned as is, and
     * an empty list gives "". Separators inside values are not escaped, so the join cannot always
     * be split back the same way.
     */
    private String listToString(List<String> list) {
        final int size = list.size();
        if (size > 1) {
            final StringBuilder builder = new StringBuilder();
            int i = 0;
            for (final String type : list) {
                builder.append(type);
                if (i < size - 1) {
                    builder.append(";");
                }
                i++;
            }
            return builder.toString();
        } else if (size == 1) {
            return list.get(0);
        } else {
            return "";
        }
    }
    
    /**
     * True only when the structured name, the formatted name and all four phonetic fields are
     * empty.
     */
    private boolean nameFieldsAreEmpty() {
        return mNameData.isEmpty()
                && (TextUtils.isEmpty(mFormattedName))
                && (TextUtils.isEmpty(mPhoneticFamilyName))
                && (TextUtils.isEmpty(mPhoneticMiddleName))
                && (TextUtils.isEmpty(mPhoneticGivenName))
                && (TextUtils.isEmpty(mPhoneticFullName));
    }
    
    public void addBackPhoto(String backPhoto) {
        this.mBackPhoto = backPhoto;
    }
    
    public void addCardTemplate(String tempUuid) {
        mCardTemplate = tempUuid;
    }
    
    public void addCID(String cid) {
        this.mCid = cid;
    }
    
    /**
     * constructDisplayName, run by consolidateFields, overwrites this value whenever one of its
     * sources is present.
     */
    public void addDisplayNames(String displayNames) {
        this.mDisplayName = displayNames;
    }
    
    /**
     * Creates the list on first use and returns the new item so that addProperty can attach extra
     * parameters to it.
     */
    public EmailData addEmail(int type, String data, String label, boolean isPrimary) {
        if (mEmailList == null) {
            mEmailList = new ArrayList<EmailData>();
        }
        EmailData emailData = new EmailData(type, data, label, isPrimary);
        mEmailList.add(emailData);
        return emailData;
    }
    
    /**
     * Adds to mAnniversary whatever the event type.
     */
    public EventData addEvent(int type, String data, String label, boolean isPrimary) {
        if (mAnniversary == null) {
            mAnniversary = new ArrayList<EventData>();
        }
        EventData eventData = new EventData(type, data, label, isPrimary);
        mAnniversary.add(eventData);
        return eventData;
    }
    
    /**
     * Appends to a comma-separated list and ignores empty input, so adding "a" then "b" yields
     * "a,b". X-IS-GID in addProperty replaces the list instead.
     */
    public void addGID(String gid) {
        if (!TextUtils.isEmpty(gid)) {
            if (TextUtils.isEmpty(mGidList)) {
                mGidList = gid;
            } else {
                mGidList = mGidList + "," + gid;
            }
        }
    }
    
    public ImData addIm(int protocol, String customProtocol, int type, String data,
            boolean isPrimary) {
        if (mImList == null) {
            mImList = new ArrayList<ImData>();
        }
        final ImData imData = new ImData(protocol, customProtocol, type, data, isPrimary);
        mImList.add(imData);
        return imData;
    }
    
    /**
     * Overwrites all five parts, null included; extra parameters on mNameData stay as they were.
     */
    public void addNames(String familyName, String givenName, String middleName, String suffix, String prefix) {
        mNameData.givenName = givenName;
        mNameData.middleName = middleName;
        mNameData.familyName = familyName;
        mNameData.suffix = suffix;
        mNameData.prefix = prefix;
    }
    
    /**
     * positionName is stored as the department name. Each call adds a new entry and never fills an
     * existing one.
     */
    public void addNewOrganization(int type, String label, String companyName, String positionName,
            String titleName, String phoneticName, boolean isPrimary) {
        if (mOrganizationList == null) {
            mOrganizationList = new ArrayList<OrganizationData>();
        }
        mOrganizationList.add(new OrganizationData(type, label, companyName, positionName,
                titleName, phoneticName, isPrimary));
    }
    
    /**
     * Returns the new item so that extra parameters can be attached.
     */
    public NickNameData addNickName(String nickname) {
        if (mNickNameList == null) {
            mNickNameList = new ArrayList<NickNameData>();
        }
        NickNameData data = new NickNameData(nickname);
        mNickNameList.add(data);
        return data;
    }
    
    public NoteData addNote(String note) {
        if (mNoteList == null) {
            mNoteList = new ArrayList<NoteData>(1);
        }
        NoteData data = new NoteData(note);
        mNoteList.add(data);
        return data;
    }
    
    /**
     * Company, department and title come from the first three values; missing ones become null and
     * further values are dropped. values must be non-null. Unlike handleTitleValue, this adds a
     * new entry every time.
     */
    public OrganizationData addOriganization(int type, String label, List<String> values, Map<String, Collection<String>> paramMap,
            boolean isPrimary) {
        if (mOrganizationList == null) {
            mOrganizationList = new ArrayList<OrganizationData>();
        }
        final String phoneticName = buildSinglePhoneticNameFromSortAsParam(paramMap);
        String companyName = (values.size() > 0 ? values.get(0) : null);
        String departmentName = (values.size() > 1 ? values.get(1) : null);
        String titleName = (values.size() > 2 ? values.get(2) : null);
        OrganizationData data = new OrganizationData(type, label,
                companyName, departmentName, titleName, phoneticName, isPrimary);
        mOrganizationList.add(data);
        return data;
    }
    
    /**
     * Trims the number, then formats it with PhoneNumberUtils.formatNumber in the format
     * VCardUtils.getPhoneNumberFormat picks for mVCardType. The number stays as written when the
     * type or VCardConfig.refrainPhoneNumberFormatting calls for it. data must be non-null.
     */
    public PhoneData addPhone(int type, String data, String label, boolean isPrimary) {
        if (mPhoneList == null) {
            mPhoneList = new ArrayList<PhoneData>();
        }

        final StringBuilder tmpBuilder = new StringBuilder();
        final String trimed = data.trim();
        if (type == 6) {
            // Type 6 numbers are kept unformatted.
            tmpBuilder.append(trimed);
        } else {
            if (VCardConfig.refrainPhoneNumberFormatting(mVCardType)) {
                tmpBuilder.append(trimed);
            } else {
                final int phoneNumberFormat = VCardUtils.getPhoneNumberFormat(mVCardType);
                tmpBuilder.append(PhoneNumberUtils.formatNumber(trimed, phoneNumberFormat));
            }
        }

        final PhoneData phoneData = new PhoneData(type, tmpBuilder.toString(), label, isPrimary);
        mPhoneList.add(phoneData);
        return phoneData;
    }
    
    /**
     * Sets the card photo reference string, which is separate from the byte photos in mPhotoList.
     */
    public void addPhoto(String photo) {
        mCardPhoto = photo;
    }
    
    /**
     * @param formatName
     *            not stored; the photo is always added without a format name.
     */
    public void addPhotoBytes(String formatName, byte[] bytes, boolean isPrimary) {
        if (mPhotoList == null) {
            mPhotoList = new ArrayList<PhotoData>(1);
        }
        PhotoData data = new PhotoData(0, null, bytes, isPrimary);
        mPhotoList.add(data);
    }
    
    /**
     * The constructor copies the values, so the caller's list is not kept.
     */
    public PostalData addPostal(int type, List<String> values, String label,
            boolean isPrimary) {
        if (mPostalList == null) {
            mPostalList = new ArrayList<PostalData>(0);
        }
        PostalData data = new PostalData(type, values, label, isPrimary);
        mPostalList.add(data);
        return data;
    }
    
    /**
     * Builds the seven-slot list in ADR order with a null PO box, so each argument lands in its
     * proper slot even though the parameter order differs from ADR order. Unlike the list form it
     * returns nothing, so no extras can be attached.
     */
    public void addPostal(int type, String street, String extendedAddress, String localty, String region, String country, String postalCode, String label, boolean isPrimary){
        if (mPostalList == null) {
            mPostalList = new ArrayList<PostalData>(0);
        }
        List<String> values = new ArrayList<String>();
        values.add(null);
        values.add(extendedAddress);
        values.add(street);
        values.add(localty);
        values.add(region);
        values.add(postalCode);
        values.add(country);
        PostalData data = new PostalData(type, values, label, isPrimary);
        mPostalList.add(data);
    }
    
    /**
     * Routes one parsed property into this entry by exact, case-sensitive name match; the first
     * matching branch wins. propertyValue is the value list rejoined with ';' and trimmed, which
     * suits single-valued properties. Structured ones such as N, ADR, ORG, X-IS-PY-NAME and the
     * fixed-count X-IS properties read propertyValueList instead. TYPE lives in a HashSet, so when
     * several TYPE values set the same variable in a loop, the last one visited wins, and that
     * order need not be the written order.
     */
    public void addProperty(final Property property) {
        final String propertyName = property.mPropertyName;
        final Map<String, Collection<String>> paramMap = property.mParameterMap;
        final List<String> propertyValueList = property.mPropertyValueList;
        final byte[] propertyBytes = property.mPropertyBytes;

        // An empty value list returns before any branch, so even an unknown property with no
        // values leaves nothing in mUnknownData.
        if (propertyValueList.size() == 0) {
            return;
        }
        final String propertyValue = listToString(propertyValueList).trim();

        if (propertyName.equals("VERSION")) {
            // vCard version. Ignore this.
        } else if (propertyName.equals("FN")) {
            mFormattedName = propertyValue;
        } else if (propertyName.equals("NAME")
                && mFormattedName == null) {
            // NAME fills the formatted name only while it is null, so FN wins whichever of the two
            // comes first.
            mFormattedName = propertyValue;
        } else if (propertyName.equals("N")) {
            handleNProperty(propertyValueList, paramMap);            
        } else if (propertyName.equals("SORT-STRING")) {
            mPhoneticFullName = propertyValue;            
        } else if (propertyName.equals("NICKNAME") || propertyName.equals("X-NICKNAME")) {
        	NickNameData data = addNickName(propertyValue);
        	handleExtraParam(data, paramMap);
        } else if (propertyName.equals("SOUND")) {            
            Collection<String> typeCollection =
                paramMap.get("TYPE");
            // Only a SOUND typed X-IRMC-N is used, as phonetic name parts; other SOUND values are
            // dropped.
            if (typeCollection != null && typeCollection.contains("X-IRMC-N")) {
                handlePhoneticNameFromSound(VCardUtils.constructListFromValue(propertyValue, mVCardType));
            }
        } else if (propertyName.equals("ADR")) {
            // An address whose values are all empty strings is dropped; the values must be
            // non-null.
            boolean atLeastOneNotEmpty = false;
            for (String address : propertyValueList) {
                if (address.length() > 0) {
                    atLeastOneNotEmpty = true;
                    break;
                }
            }
            if (!atLeastOneNotEmpty) {
                return;
            }
            Collection<String> typeCollection =
                paramMap.get("TYPE");
            int type = -1;
            String label = "";
            boolean isPrimary = false;
            // PREF marks primary. HOME gives 1, WORK or COMPANY gives 2 and OTHER gives 3. PARCEL,
            // DOM and INTL change nothing, and anything else becomes a custom label with type 0.
            // Only COMPANY is matched in any case.
            if (typeCollection != null) {
                Iterator<String> typeIterator = typeCollection.iterator();
                while (typeIterator.hasNext()) {
                    String typeValue = typeIterator.next();
                    
                    if (typeValue.equals("PREF")) {
                        isPrimary = true;
                    } else if (typeValue.equals("HOME")) {
                        type = 1;
                        label = "";
                    } else if (typeValue.equals("WORK") ||
                            typeValue.equalsIgnoreCase("COMPANY") ){
                        type = 2;
                        label = "";
                    } else if (typeValue.equals("OTHER")) {
                        type = 3;
                        label = "";
                    } else if (typeValue.equals("PARCEL") ||
                            typeValue.equals("DOM") ||
                            typeValue.equals("INTL")) {
                        // do nothing
                    } else {
                        // The X- prefix is removed only while no type has been chosen yet, so
                        // TYPE=X-VACATION alone gives label "VACATION" with type 0.
                        if (typeValue.startsWith("X-") && type < 0) {
                            typeValue = typeValue.substring(2);
                        }
                        label = typeValue;
                        type = 0;
                    }
                }
            }
            // Without a usable TYPE the address gets 1, the same value HOME gives.
            if (type < 0) {
                type = 1;
            }

            PostalData data = addPostal(type, propertyValueList, label, isPrimary);
            handleExtraParam(data, paramMap);
        } else if (propertyName.equals("EMAIL")) {
            Collection<String> typeCollection =
                paramMap.get("TYPE");
            int type = -1;
            String customTypeString = null;
            boolean isPrimary = false;
            
            // HOME gives 1, WORK 2, CELL 4 and OTHER 3, and anything else becomes a custom label
            // with type 0. A custom label stays set even if a later value picks a standard type.
            if (typeCollection != null) {
                final Iterator<String> typeIterator = typeCollection.iterator();
                while (typeIterator.hasNext()) {
                    final String typeValue = typeIterator.next();
                    if (typeValue.equals("PREF")) {
                        isPrimary = true;
                    } else if (typeValue.equals("HOME")) {
                        type = 1;
                    } else if (typeValue.equals("WORK")) {
                        type = 2;
                    } else if (typeValue.equals("CELL")) {
                        type = 4;
                    } else if (typeValue.equals("OTHER")) {
                        type = 3;
                    } else {
                        if (typeValue.startsWith("X-") && type < 0) {
                            customTypeString = typeValue.substring(2);
                        } else {
                            customTypeString = typeValue;
                        }
                        type = 0;
                    }
                }
            }
            // Without a usable TYPE the email gets 3, the same value OTHER gives.
            if (type < 0) {
                type = 3;
            }

            EmailData data = addEmail(type, propertyValue, customTypeString, isPrimary);
            handleExtraParam(data, paramMap);
        } else if (propertyName.equals("ORG")) {
            int type = -1;
            String typeString = null;
            boolean isPrimary = false;
            Collection<String> typeCollection =
                paramMap.get("TYPE");
            // The numbering differs from ADR and EMAIL: WORK gives 1 and OTHER 2. Any other value
            // becomes a custom label with type 0.
            if (typeCollection != null) {
                Iterator<String> typeIterator = typeCollection.iterator();
                while (typeIterator.hasNext()) {
                    final String typeValue = typeIterator.next();
                    if (typeValue.equals("PREF")) {
                        isPrimary = true;
                    } else if (typeValue.equals("OTHER")) {
                        type = 2;
                    } else if (typeValue.equals("WORK")) {
                        type = 1;
                    } else {
                        if (typeValue.startsWith("X-") && type < 0) {
                            typeString = typeValue.substring(2);
                        } else {
                            typeString = typeValue;
                        }
                        type = 0;
                    }
                }
            }
            // No TYPE gives 1, the same as WORK. Unlike ADR, the values reach addOriganization
            // without an emptiness check.
            if (type < 0) {
                type = 1;
            }
            
            OrganizationData data = addOriganization(type, typeString, propertyValueList, paramMap, isPrimary);
            handleExtraParam(data, paramMap);
        } else if (propertyName.equals("TITLE") ||
                propertyName.equals("ROLE")) {            
            // TITLE and ROLE both feed the organization title.
            handleTitleValue(propertyValue);
        } else if (propertyName.equals("PHOTO")|| propertyName.equals("LOGO")) {
            // Only inline photos are kept; a VALUE=URL photo is skipped without a trace. The first
            // TYPE value other than PREF goes to addPhotoBytes as the format name, and the bytes
            // come from propertyBytes, which may be null.
            final Collection<String> typeCollection = paramMap.get("VALUE");
            if (typeCollection == null || !typeCollection.contains("URL")) {
            	Collection<String> types = paramMap.get("TYPE");
            	String type = null;
            	boolean isPrimary = false;
            	if (types != null) {
            		for (String typeValue : types) {
            			if ("PREF".equals(typeValue)) {
            				isPrimary = true;
            			} else if (type == null) {
            				type = typeValue;
            			}
            		}
            	}
                addPhotoBytes(type, propertyBytes, isPrimary);
            }
        } else if (propertyName.equals("TEL")) {
            int type;
            String customTypeString = null;
            boolean isPrimary = false;
            final Collection<String> typeCollection =
                    paramMap.get("TYPE");
            // The helper returns either an Integer type or an object whose text becomes the custom
            // label, with type 0.
            final Object typeObject = VCardUtils.getPhoneTypeFromStrings(typeCollection,
                propertyValue);
            if (typeObject instanceof Integer) {
                type = (Integer)typeObject;
            } else {
                type = 0;
                customTypeString = typeObject.toString();
            }
            if (typeCollection != null && typeCollection.contains("PREF")) {
                    isPrimary = true;
            }

            PhoneData data = addPhone(type, propertyValue, customTypeString, isPrimary);
            handleExtraParam(data, paramMap);
        } else if (propertyName.equals("X-SKYPE-PSTNNUMBER")) {
            boolean isPrimary = false;
            Collection<String> typeCollection = paramMap.get("TYPE");
            if (typeCollection != null && typeCollection.contains("PREF")) {
                isPrimary = true;
            }
            
            // Stored as phone type 7 with no label.
            PhoneData data = addPhone(7, propertyValue, null, isPrimary);
            handleExtraParam(data, paramMap);
        } else if (sImMap.containsKey(propertyName)) {
            int protocol = sImMap.get(propertyName);
            int type = -1;
            boolean isPrimary = false;
            final Collection<String> typeCollection =
                    paramMap.get("TYPE");
            // Only the first HOME or WORK, matched in any case, sets the type; later values are
            // skipped once a type is set, though PREF is still noticed. No type gives 1.
            if (typeCollection != null) {
                for (final String typeValue : typeCollection) {
                    if (typeValue.equals("PREF")) {
                        isPrimary = true;
                        continue;
                    }
                    if (type >= 0) {
                        continue;
                    }
                    if (typeValue.equalsIgnoreCase("HOME")) {
                        type = 1;
                    } else if (typeValue.equalsIgnoreCase("WORK")) {
                        type = 2;
                    }
                }
            }
            if (type < 0) {
                type = 1;
            }

            // Unlike most branches, these IM items receive no extra parameters.
            addIm(protocol, null, type, propertyValue, isPrimary);
        } else if (propertyName.equals("X-IS-IM")) {
            int type = 2;
            String typeString = null;
           
            Collection<String> typeCollection =
                paramMap.get("TYPE");
            // TYPE values are read for type and label only when the helper returns protocol 0;
            // otherwise type stays 2. These items are never primary.
            int protocol = VCardUtils.getImProtocolFromStrings(typeCollection);

            if (protocol == 0 && typeCollection != null) {
                // The first value that is not HOME, WORK or OTHER wins as the custom label.
                String firstCustomType = null;
                for (String typeValue : typeCollection) {
                    // HOME, WORK and OTHER set the type and use the TYPE text as label, but a
                    // custom value replaces that label afterwards, so TYPE=WORK,MYNET gives type 2
                    // with label "MYNET".
                    if (typeValue.equals("HOME")) {
                        type = 1;
                        typeString = typeValue;
                    } else if (typeValue.equals("WORK")) {
                        type = 2;
                        typeString = typeValue;
                    } else if (typeValue.equals("OTHER")) {
                        type = 3;
                        typeString = typeValue;
                    } else if (firstCustomType == null) {
                        firstCustomType = typeValue;
                    }
                }
                if (firstCustomType != null) {
                    typeString = firstCustomType;
                }
            }
            ImData data = addIm(protocol, typeString, type, propertyValue, false);
            handleExtraParam(data, paramMap);
        } else if (propertyName.equals("NOTE")) {
        	NoteData data = addNote(propertyValue);
        	handleExtraParam(data, paramMap);
        } else if (propertyName.equals("URL")) {
            int type = -1;
            String customTypeString = null;
            Collection<String> typeCollection =
                paramMap.get("TYPE");
            // OTHER gives 7, HOME 4, WORK 5, BLOG 2, PROFILE 3, HOMEPAGE 1 and FTP 6. Anything
            // else becomes a custom label with type 0, and no TYPE gives 7.
            if (typeCollection != null) {
                Iterator<String> typeIterator = typeCollection.iterator();
                while (typeIterator.hasNext()) {
                    final String typeValue = typeIterator.next();
                    if (typeValue.equals("OTHER")) {
                        type = 7;
                    } else if (typeValue.equals("HOME")) {
                        type = 4;
                    } else if (typeValue.equals("WORK")) {
                        type = 5;
                    } else if (typeValue.equals("BLOG")) {
                        type = 2;
                    } else if (typeValue.equals("PROFILE")) {
                        type = 3;
                    } else if (typeValue.equals("HOMEPAGE")) {
                        type = 1;
                    } else if (typeValue.equals("OTHER")) {
                        type = 7;
                    } else if (typeValue.equals("FTP")) {
                        type = 6;
                    } else {
                        if (typeValue.startsWith("X-") && type < 0) {
                            customTypeString = typeValue.substring(2);
                        } else {
                            customTypeString = typeValue;
                        }
                        type = 0;
                    }

                }
            }
            if (type < 0) {
                type = 7;
            }

            // addWebSite takes the label before the data.
            WebSiteData data = addWebSite(type, customTypeString, propertyValue);
            handleExtraParam(data, paramMap);   

        } else if (propertyName.equals("BDAY")) {
        	// The birthday is kept twice: as raw text in mBirthday and as a primary event of type
        	// 3, the same value X-ANNIVERSARY gives BIRTHDAY.
        	mBirthday = propertyValue;
        	EventData data = addEvent(3, propertyValue, null, true);
    		handleExtraParam(data, paramMap);
        } else if (propertyName.equals("ANNIVERSARY")) {
            if(mAnniversary == null){
                mAnniversary = new ArrayList<EventData>();
            }
            // Type 1, the same value X-ANNIVERSARY gives WEDDING; such events are never primary.
            EventData data = addEvent(1, propertyValue, null, false);
       		handleExtraParam(data, paramMap);

        } else if (propertyName.equals("X-PHONETIC-FIRST-NAME")) {
            mPhoneticGivenName = propertyValue;
        } else if (propertyName.equals("X-PHONETIC-MIDDLE-NAME")) {
            mPhoneticMiddleName = propertyValue;
        } else if (propertyName.equals("X-PHONETIC-LAST-NAME")) {
            mPhoneticFamilyName = propertyValue;
        } else if (propertyName.equals("X-ANDROID-CUSTOM")) {
            // The split value list is kept whole as one entry.
            final List<String> customPropertyList =
                    VCardUtils.constructListFromValue(propertyValue, mVCardType);
            handleAndroidCustomProperty(customPropertyList);
        } else if (propertyName.equals("X-IS-CID")) {
            mCid = propertyValue;
        } else if (propertyName.equals("X-IS-PID")) {
            mPid = propertyValue;
        } else if (propertyName.equals("X-IS-GID")) {
            // Replaces the whole group list, unlike addGID, which appends.
            mGidList = propertyValue;
        } else if (propertyName.equals("X-IS-CARD-PHOTO")) {
            mCardPhoto = propertyValue;
        } else if (propertyName.equals("X-IS-BACK-PHOTO")) {
            mBackPhoto = propertyValue;
        } else if (propertyName.equals("X-IS-PY-CORP")) {
            mPyCorp = propertyValue;
        } else if (propertyName.equals("X-IS-PY-NAME")) {
            // Reads the first two entries of the value list rather than the joined text.
            if (propertyValueList.size() > 0) {
                mPyFamilyName = propertyValueList.get(0);
            }
            if (propertyValueList.size() > 1) {
                mPyGivenName = propertyValueList.get(1);
            }
        } else if (propertyName.equals("X-IS-INFO")) {
            mInfo = propertyValue;
        } else if (propertyName.equals("X-IS-ANGLE")) {
            // An empty value is skipped, and a non-integer value only prints a stack trace and
            // leaves the previous angle.
            try {
                if (!TextUtils.isEmpty(propertyValue)) {
                    mAngle = Integer.parseInt(propertyValue);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (propertyName.equals("X-IS-BACK-ANGLE")) {
            if (!TextUtils.isEmpty(propertyValue)) {
                try {
                    mBackAngle = Integer.parseInt(propertyValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else if (propertyName.equals("X-IS-CORP-SORT")) {
            mCorpSort = propertyValue;
        } else if (propertyName.equals("X-IS-MYCARD-INDEX")) {
            mMyCardIndex = propertyValue;
        } else if (propertyName.equals("X-IS-TIME-CREATE")) {
            mTimeCreate = propertyValue;
        } else if (propertyName.equals("X-IS-CARD-STATE")) {
            mCardState = propertyValue;
        } else if (propertyName.equals("X-IS-CARD-URL")) {
            mCardURL = propertyValue;
        } else if (propertyName.equals("X-IS-UID")) {
            mTSUID = propertyValue;
        } else if (propertyName.equals("X-IS-EXID")) {
            mEXID = propertyValue;

        } else if (propertyName.equals("X-IS-CLOUD-CHECK-OWNER")) {
            mCloudCheckOwner = propertyValue;
        } else if (propertyName.equals("X-IS-CARD-TEMPLATE")) {
            mCardTemplate = propertyValue;
        } else if (propertyName.equals("X-IS-SNS")) {
        	int type = -1;
            boolean isPrimary = false;
            String typeString = null;
            Collection<String> typeCollection = paramMap.get("TYPE");
            if (typeCollection != null) {
                Iterator<String> typeIterator = typeCollection.iterator();
                while (typeIterator.hasNext()) {
                    final String typeValue = typeIterator.next();
                    if (typeValue.equals("PREF")) {
                        isPrimary = true;
                    } else if (typeValue.equals("FACEBOOK")) {
                        type = 1;
                    } else if (typeValue.equals("TWITTER")) {
                        type = 2;
                    } else if (typeValue.equals("LINKEDIN")) {
                        type = 3;
                    } else if (typeValue.equals("MYSPACE")) {
                        type = 4;
                    } else if (typeValue.equals("FLICKR")) {
                        type = 5;
                    } else if (typeValue.equals("BEBO")) {
                        type = 6;
                    } else if (typeValue.equals("ORKUT")) {
                        type = 7;
                    } else if (typeValue.equals("STUDIVZ")) {
                        type = 8;
                    } else if (typeValue.equals("XING")) {
                        type = 9;
                    } else if (typeValue.equals("SKYROCK")) {
                        type = 10;
                    } else if (typeValue.equals("TUENTI")) {
                        type = 11;
                    } else if (typeValue.equals("NETLOG")) {
                        type = 12;
                    } else if (typeValue.equals("BADOO")) {
                        type = 13;
                    } else if (typeValue.equals("RENREN")) {
                        type = 14;
                    } else if (typeValue.equals("WEIBO")) {
                        type = 15;
                    } else if (typeValue.equals("KAIXIN")) {
                        type = 16;
                    } else if (typeValue.equals("WRETCH")) {
                        type = 17;
                    } else if (typeValue.equals("MIXI")) {
                        type = 18;
                    } else if (typeValue.equals("GREE")) {
                        type = 19;
                    } else if (typeValue.equals("CYWORLD")) {
                        type = 20;
                    } else if (typeValue.equals("ME2DAY")) {
                        type = 21;
                    } else if (typeValue.equals("GOOGLE+")) {
                        type = 22;
                    } else if (typeValue.equals("WECHAT")) {
                        type = 23;
                    } else if (typeValue.equals("WHATSAPP")) {
                        type = 24;
                    } else if (typeValue.equals("OTHER")) {
                        type = 999;
                    } else {
                        if (typeValue.startsWith("X-") && type < 0) {
                            typeString = typeValue.substring(2);
                        } else {
                            typeString = typeValue;
                        }
                        type = 0;
                    }

                }
            }
            if (type < 0) {
                type = 999;
            }

            SnsData data = addSns(type, propertyValue, typeString, isPrimary);
            handleExtraParam(data, paramMap);
        } else if (propertyName.equals("X-ANNIVERSARY")) {
        	int type = -1;
            boolean isPrimary = false;
            String typeString = null;
            Collection<String> typeCollection = paramMap.get("TYPE");
            if (typeCollection != null) {
                Iterator<String> typeIterator = typeCollection.iterator();
                while (typeIterator.hasNext()) {
                    final String typeValue = typeIterator.next();
                    if (typeValue.equals("PREF")) {
                        isPrimary = true;
                    } else if (typeValue.equals("WEDDING")) {
                        type = 1;
                    } else if (typeValue.equals("BIRTHDAY")) {
                        type = 3;
                    } else if (typeValue.equals("OTHER")) {
                        type = 2;
                    } else {
                        if (typeValue.startsWith("X-") && type < 0) {
                            typeString = typeValue.substring(2);
                        } else {
                            typeString = typeValue;
                        }
                        type = 0;
                    }

                }
            }
            if (type < 0) {
                type = 2;
            }
            EventData data = addEvent(type, propertyValue, typeString, isPrimary);
            handleExtraParam(data, paramMap);
        } else if (propertyName.equals("X-IS-CLOUD-CHECK")) {
            // Surrounding whitespace is allowed; a non-integer value leaves the previous state, as
            // with X-IS-SOURCE and X-IS-LARGE-AVATAR below.
            try {
                mCloudState = Integer.valueOf(propertyValue.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (propertyName.equals("X-IS-SOURCE")) {
            try {
                mCardSource = Integer.valueOf(propertyValue.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (propertyName.equals("X-IS-SOURCE-ID")) {
            // Ignored unless there are exactly two values, so this branch never sets only half of
            // the pair.
            if (propertyValueList.size() == 2) {
                mCardSourceUid = propertyValueList.get(0);
                mCardSourceCid = propertyValueList.get(1);
            }
        } else if (propertyName.equals("X-IS-GPS-CREATE")) {
            // Ignored unless there are exactly three values. The values are parsed in order, so a
            // failure partway keeps the earlier ones: "1.5", "x", "3" sets latitude 1.5 and leaves
            // longitude and accuracy as they were.
            if (propertyValueList.size() == 3) {
                try {
                    mLatitude = Double.valueOf(propertyValueList.get(0));
                    mLongitude = Double.valueOf(propertyValueList.get(1));
                    mAccuracy = Float.valueOf(propertyValueList.get(2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (propertyName.equals("AUTHOR"))
        {
            // AUTHOR is ignored.
        } else if (propertyName.equals("X-IS-5D-CID")) {
            mHyperCardId = propertyValue;
        } else if (propertyName.equals("X-IS-Task-State")) {
            mMyCardBindState = propertyValue;
        } else if (propertyName.equals("X-IS-LARGE-AVATAR")) {
            try {
                mLargePhotoType = Integer.valueOf(propertyValue.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (propertyName.equals("X-IS-PROFILE-KEY")) {
            mProfileKey = propertyValue;
        } else if (propertyName.equals("EXCHANGEDATE")) {
            mExchangeDate = propertyValue;
        } else if (propertyName.equals("NOTE2")) {
            mNote2 = propertyValue;
        } else if (propertyName.equals("X-IS-TAKE-ADR") && NEED_PARSE_TAKE_ADDR) {
            // Both numbers are parsed before the object is built, so a parse failure leaves
            // mTakeAddrData unchanged.
            if (propertyValueList.size() == 3) {
                try {
                    mTakeAddrData = new TakeAddrData(Double.valueOf(propertyValueList.get(0)),
                            Double.valueOf(propertyValueList.get(1)), propertyValueList.get(2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Unknown properties are kept as raw vCard lines.
            if (mUnknownData == null) {
                mUnknownData = new StringBuilder();
            }
            // Writes the name and then each TYPE value as ";value" without a TYPE= prefix.
            // CHARSET=utf-8 follows when VCardUtils.containsOnlyPrintableAscii rejects the value.
            // Then comes either ENCODING=QUOTED-PRINTABLE with an encoded value or the escaped
            // value, chosen by VCardUtils.containsOnlyNonCrLfPrintableAscii. Parameters other than
            // TYPE are not written. Property X-FOO with TYPE A and value "hi" gives "X-FOO;A:hi"
            // plus CRLF when both checks accept "hi".
            mUnknownData.append(propertyName);
            Collection<String> typeCollection = paramMap.get("TYPE");
            if (typeCollection != null) {
                Iterator<String> typeIterator = typeCollection.iterator();
                while (typeIterator.hasNext()) {
                    String typeValue = typeIterator.next();
                    mUnknownData.append(";" + typeValue);
                }
            }
            boolean containsNonEmptyName = !VCardUtils.containsOnlyPrintableAscii(propertyValue);
            boolean containsNonEmptyName2 = !VCardUtils.containsOnlyNonCrLfPrintableAscii(propertyValue);
            if (containsNonEmptyName) {
                mUnknownData.append(";");
                mUnknownData.append("CHARSET=utf-8");
            }
            String value = propertyValue;
            if (containsNonEmptyName2) {
                mUnknownData.append(";");
                mUnknownData.append("ENCODING=QUOTED-PRINTABLE");
                value = encodeQuotedPrintable(value);
            }
            else {
                value = escapeCharacters(value);
            }
            mUnknownData.append(":");
            mUnknownData.append(value);
            mUnknownData.append("\r\n");
        }
    }

    /**
     * Reorders its arguments to match the SnsData constructor, which takes the label before the
     * data.
     */
    public SnsData addSns(int type, String data, String label, boolean isPrimary) {
        if(mSNSList == null){
            mSNSList = new ArrayList<SnsData>();
        }
        SnsData snsData = new SnsData(type, label, data, isPrimary);
        mSNSList.add(snsData);
        return snsData;
    }
    
    /**
     * Takes the label before the data, unlike most other add methods.
     */
    public WebSiteData addWebSite(int type, String label, String data) {
        if(mWebsiteList == null){
            mWebsiteList = new ArrayList<WebSiteData>();
        }
        
        WebSiteData wData = new WebSiteData(type, data, label);
        mWebsiteList.add(wData);
        return wData;
        
     }
    
    public void clearGidList() {
        mGidList = null;
    }
    
    /**
     * Builds the display name and trims the phonetic full name.
     */
    public void consolidateFields() {
        // Call after the last addProperty: the display name reflects the state at that moment and
        // is not refreshed by later additions.
        constructDisplayName();
        if (mPhoneticFullName != null) {
            mPhoneticFullName = mPhoneticFullName.trim();
        }
    }
    
    /**
     * Prints most fields to standard output rather than the Android log. It calls getDisplayName,
     * which may derive and store the display name as a side effect.
     */
    public void dumy() {
        System.out.println("Names: " + mNameData.toString());
        System.out.println("mPhoneticFamilyName: " + mPhoneticFamilyName);
        System.out.println("mPhoneticFullName: " + mPhoneticFullName);

        System.out.println("mNickNameList: " + (mNickNameList == null ? 0 : mNickNameList.size()));
        if (mNickNameList != null) {
            for (NickNameData data : mNickNameList) {
                System.out.println("mNickNameList: " + data);
            }
        }
        
        System.out.println("mBirthday: " + mBirthday);
        
        System.out.println("mNoteList: " + (mNoteList == null ? 0 : mNoteList.size()));
        if (mNoteList != null) {
            for (NoteData data : mNoteList) {
                System.out.println("mNoteList: " + data);
            }
        }

        System.out.println("mPhoneList: " + (mPhoneList == null ? 0 : mPhoneList.size()));
        if (mPhoneList != null) {
            for (PhoneData data : mPhoneList) {
                System.out.println("mPhoneList: " + data.toString());
            }
        }
        
        System.out.println("mEmailList: " + (mEmailList == null ? 0 : mEmailList.size()));
        if (mEmailList != null) {
            for (EmailData data : mEmailList) {
                System.out.println("mEmailList: " + data.toString());
            }
        }

        System.out.println("mPostalList: " + (mPostalList == null ? 0 : mPostalList.size()));
        if (mPostalList != null) {
            for (PostalData data : mPostalList) {
                System.out.println("mPostalList: " + data.toString());
            }
        }

        System.out.println("mOrganizationList: " + (mOrganizationList == null ? 0 : mOrganizationList.size()));
        if (mOrganizationList != null) {
            for (OrganizationData data : mOrganizationList) {

                System.out.println("mOrganizationList: " + data.toString());
            }
        }
        
        System.out.println("mImList: " + (mImList == null ? 0 : mImList.size()));
        if (mImList != null) {
            for (ImData data : mImList) {

                System.out.println("mImList: " + data.toString());
            }
        }
        
        System.out.println("mPhotoList: " + (mPhotoList == null ? 0 : mPhotoList.size()));
        if (mPhotoList != null) {
            for (PhotoData data : mPhotoList) {

                System.out.println("mPhotoList: " + data.toString());
            }
        }
        
        System.out.println("mWebsiteList: " + (mWebsiteList == null ? 0 : mWebsiteList.size()));
        if (mWebsiteList != null) {
            for (WebSiteData data : mWebsiteList) {

                System.out.println("mWebsiteList: " + data.toString());
            }
        }
        
        System.out.println("mDisplayName: " + getDisplayName());
        
        System.out.println("mCID: " + mCid);
        System.out.println("mPid: " + mPid);
        System.out.println("mCardPhoto: " + mCardPhoto);
        System.out.println("mBackPhoto: " + mBackPhoto);
        System.out.println("mPyCorp: " + mPyCorp);
        System.out.println("mPyName: " + mPyFamilyName + ";" + mPyGivenName);
        System.out.println("mInfo: " + mInfo);
        System.out.println("mAngle: " + mAngle);
        System.out.println("mTimeCreate: " + mTimeCreate);
        System.out.println("mCardState: " + mCardState);
        System.out.println("mCloudState: " + mCloudState);
        System.out.println("mCardURL: " + mCardURL);
        System.out.println("mTSUID: " + mTSUID);
        
        System.out.println("mSNSList: " + (mSNSList == null ? 0 : mSNSList.size()));
        if (mSNSList != null) {
            for (SnsData data : mSNSList) {
                System.out.println("mSNSList: " + data.toString());
            }
        }
        System.out.println("mAnniversary: " + (mAnniversary != null ? mAnniversary.size() : 0));
        if (mAnniversary != null) {
            for (EventData data : mAnniversary) {
                System.out.println("mAnniversary: " + data.toString());
            }
        }
        
        System.out.println("mGidList: " + mGidList);
        System.out.println("mCardTemplate: " + mCardTemplate);
    }
    
    public float getAccuracy() {
        return mAccuracy;
    }
    
    public int getAngle() {
        return mAngle;
    }
    
    /**
     * Returns the live list holding every event, birthdays included, or null when none was added.
     */
    public final List<EventData> getAnniversaryList() {
        return mAnniversary;
    }

    public int getBackAngle() {
        return mBackAngle;
    }
    
    public String getBackPhoto() {
        return mBackPhoto;
    }
    
    public String getBirthday() {
        return mBirthday;
    }
    
    public String getCardPhoto() {
        return mCardPhoto;
    }
    
    public int getCardSource() {
        return mCardSource;
    }
    
    public String getCardSourceCid() {
        return mCardSourceCid;
    }

    public String getCardSourceUid() {
        return mCardSourceUid;
    }

    public String getCardState() {
        return mCardState;
    }
    
    public String getCardTemplate() {
        return mCardTemplate;
    }
    
    public String getCid() {
        return mCid;
    }
    
    public String getCloudCheckOwner() {
        return mCloudCheckOwner;
    }
    
    public int getCloudState() {
        return mCloudState;
    }
    
    public String getCorpSort() {
        return mCorpSort;
    }
    
    /**
     * @return display name. The return value is reference, not a copy, so it
     *         may become invalid if VcardEntry's consolidateFields() is called
     *         and mDisplayName is updated.
     */
    public String getDisplayName() {
        // constructDisplayName never leaves null, so this derivation runs at most once unless
        // addDisplayNames sets null again.
        if (mDisplayName == null) {
            constructDisplayName();
        }
        return mDisplayName;
    }
    
    public String getEXid() {
        return mEXID;
    }
    
    public final List<EmailData> getEmailList() {
        return mEmailList;
    }
    
    public String getExchangeDate() {
        return mExchangeDate;
    }
    
    public String getFamilyName() {
        return mNameData.familyName;
    }
    
    /**
     * Returns null when both family and given names are empty. When TextUtils.isWestChars accepts
     * both names, the parts are joined with spaces as prefix, given, middle, family, suffix, so
     * "Dr", "Ann", "Smith" give "Dr Ann Smith". Otherwise the two names swap places and no
     * separator is used, so family "Li" and given "Wei" give "LiWei".
     */
    public String getFormatName() {
        if (TextUtils.isEmpty(mNameData.familyName)
                && TextUtils.isEmpty(mNameData.givenName)) {
            return null;
        }
        
        String familyName;
        String givenName;
        String fix = " ";
        if (TextUtils.isWestChars(mNameData.familyName) && TextUtils.isWestChars(mNameData.givenName)) {
            familyName = mNameData.familyName;
            givenName = mNameData.givenName;
        } else {
            familyName = mNameData.givenName;
            givenName = mNameData.familyName;
            fix = "";
        }

        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(mNameData.prefix)) {
            sb.append(mNameData.prefix);
        }
        if (!TextUtils.isEmpty(givenName)) {
            sb.append(fix);
            sb.append(givenName);
        }
        if (!TextUtils.isEmpty(mNameData.middleName)) {
            sb.append(fix);
            sb.append(mNameData.middleName);
        }
        if (!TextUtils.isEmpty(familyName)) {
            sb.append(fix);
            sb.append(familyName);
        }
        if (!TextUtils.isEmpty(mNameData.suffix)) {
            sb.append(fix);
            sb.append(mNameData.suffix);
        }
        // Trimming removes the leading space left when there is no prefix.
        return sb.toString().trim();
    }
    
    /**
     * Returns the FN or NAME text, not a name assembled from parts.
     */
    public String getFullName() {
        return mFormattedName;
    }
    
    public String getGidList() {
        return mGidList;
    }
    
    public String getGivenName() {
        return mNameData.givenName;
    }
    
    public String getHyperCardId() {
        return mHyperCardId;
    }
    
    public final List<ImData> getImList() {
        return mImList;
    }
    
    public String getInfo() {
        return mInfo;
    }
    
    public int getLargePhotoType() {
        return mLargePhotoType;
    }
    
    public double getLatitude() {
        return mLatitude;
    }
    
    public double getLongitude() {
        return mLongitude;
    }
    
    /**
     * Flattens many fields into one list of strings in a fixed order, with numbers as decimal text
     * and nulls skipped. It reads mDisplayName directly, so the list holds no display name if none
     * has been derived yet. Postal components appear twice, once through the named fields and once
     * through dataArray.
     */
    public List<String> getMemberStrings() {
        List<String> strs = new ArrayList<String>();
        if (mNameData != null) {
            addStrsToMemberStrings(strs, mNameData.familyName, mNameData.givenName, mNameData.middleName, mNameData.prefix, mNameData.suffix);
        }
        addStrsToMemberStrings(strs, mFormattedName,
                mPhoneticFamilyName, mPhoneticGivenName, mPhoneticMiddleName);
        addStrsToMemberStrings(strs, mDisplayName, mBirthday);
        addStrsToMemberStrings(strs, mCid, mPid, mGidList, mCardPhoto, mBackPhoto, mPyCorp,
                mPyFamilyName, mInfo);
        addStrsToMemberStrings(strs, ""+mAngle, ""+mBackAngle, mCorpSort, mTimeCreate,
                mCardState, mCardURL, mTSUID);
        addStrsToMemberStrings(strs, mCardTemplate, ""+mVCardType, ""+mCloudState,
                ""+mCardSource, mCardSourceUid, mCardSourceCid);
        addStrsToMemberStrings(strs, mMyCardIndex, ""+mLatitude, ""+mLongitude,
                ""+mAccuracy);
        if (mNickNameList != null) {
            for (NickNameData nick : mNickNameList) {
                addStrsToMemberStrings(strs, nick.nickName);
            }
        }
        
        if (mNoteList != null) {
            for (NoteData note : mNoteList) {
                addStrsToMemberStrings(strs, note.note);
            }
        }
        
        if (mAnniversary != null) {
            for (EventData event : mAnniversary) {
               addStrsToMemberStrings(strs, new StringBuilder().append(event.type).toString(), event.data, event.label);
            }
        }
        
        if (mSNSList != null) {
            for (SnsData data : mSNSList) {
                addStrsToMemberStrings(strs, new StringBuilder().append(data.type).toString(), data.data, data.label);
            }
        }
        
        if (mPhoneList != null) {
            for (PhoneData phone : mPhoneList) {
                addStrsToMemberStrings(strs, new StringBuilder().append(phone.type).toString(), phone.data, phone.label);
            }
        }
        
        if (mEmailList != null) {
            for (EmailData email : mEmailList) {
               addStrsToMemberStrings(strs, new StringBuilder().append(email.type).toString(), email.data, email.label);
            }
        }
        
        if (mPostalList != null) {
            for (PostalData postal : mPostalList) {
               addStrsToMemberStrings(strs, new StringBuilder().append(postal.type).toString(),
                       postal.country, postal.extendedAddress, postal.label, postal.localty, postal.pobox,
                       postal.postalCode, postal.region, postal.street);
               addStrsToMemberStrings(strs, postal.dataArray);
            }
        }

        if (mOrganizationList != null) {
            for (OrganizationData organization : mOrganizationList) {
                addStrsToMemberStrings(strs, new StringBuilder().append(organization.type).toString(), organization.companyName,  organization.departmentName, organization.label,
                        organization.phoneticName, organization.titleName);
            }
        }
        
        if (mImList != null) {
            for (ImData im : mImList) {
                addStrsToMemberStrings(strs, new StringBuilder().append(im.type).toString(), im.customProtocol, im.data, new StringBuilder().append(im.protocol).toString());
            }
        }
        
        if (mPhotoList != null) {
            for (PhotoData photo : mPhotoList) {
                addStrsToMemberStrings(strs, new StringBuilder().append(photo.type).toString(), photo.formatName);
            }
        }
        
        if (mWebsiteList != null) {
            for (WebSiteData website : mWebsiteList) {
                addStrsToMemberStrings(strs, new StringBuilder().append(website.type).toString(), website.data, website.label);
            }
            
        }
        
        return strs;
    }
    
    public String getMiddleName() {
        return mNameData.middleName;
    }
    
    public String getMyCardBindState() {
        return mMyCardBindState;
    }

    public String getMyCardIndex() {
        return mMyCardIndex;
    }
    
    /**
     * Returns the live instance, so changes to it change this entry.
     */
    public NameData getNameData() {
        return mNameData;
    }
    
    /**
     * Returns a new list of the nickname strings, or null when none were added.
     */
    public final List<String> getNickNameList() {
        if (mNickNameList != null) {
            final List<String> ret = new ArrayList<String>(mNickNameList.size());
            for (final NickNameData data : mNickNameList) {
                ret.add(data.nickName);
            }
            return ret;
        }
        return null;
    }
    
    /**
     * Returns the live list of items, or null.
     */
    public final List<NickNameData> getNickNames() {
        return mNickNameList;
    }
    
    public String getNote2() {
        return mNote2;
    }

    /**
     * Returns a new list of note texts, or null when none were added.
     */
    public final List<String> getNotes() {
        if (mNoteList != null) {
            final List<String> ret = new ArrayList<String>(mNoteList.size());
            for (final NoteData data : mNoteList) {
                ret.add(data.note);
            }
            return ret;
        }
        return null;
    }

    public final List<NoteData> getNotesList() {
        return mNoteList;
    }
    
    /**
     * Sorts the organizations, fullest entries first, and returns the list
     * itself.
     */
    public final List<OrganizationData> getOrganizationList() {
        if (mOrganizationList != null) {
            // Sorting happens in place on each call, so the stored order changes and any reference
            // obtained earlier sees it. The scores are 10 for a company, 10 for a title and 1 for
            // a department. When either side scores at least 20, meaning company and title are
            // both present, the higher score sorts first; otherwise the longer company name sorts
            // first. With scores 11 and 10 and company lengths 4 and 6, the one with length 6
            // comes first.
            Collections.sort(mOrganizationList, new Comparator<OrganizationData>() {
                int hasCmp(OrganizationData organization) {
                    return organization.companyName == null ? 0 : organization.companyName.length();
                }
                
                int size(OrganizationData organization) {
                    int size = 0;
                    if (!TextUtils.isEmpty(organization.companyName))
                        size += 10;

                    if (!TextUtils.isEmpty(organization.departmentName))
                        ++size;
                    if (!TextUtils.isEmpty(organization.titleName))
                        size += 10;
                    return size;
                }

                @Override
                public int compare(OrganizationData o1, OrganizationData o2) {
                    final int s0 = size(o1);
                    final int s1 = size(o2);
                    if (Math.max(s0, s1) >= 20) {
                        return s1 > s0 ? 1 : (s0 == s1 ? 0 : -1);
                    } else {
                        int hasCmp0 = hasCmp(o1);
                        int hasCmp1 = hasCmp(o2);
                        return hasCmp1 > hasCmp0 ? 1 : (hasCmp0 == hasCmp1 ? 0 : -1);
                    }
                }
            });
        }
        return mOrganizationList;
    }
    
    public final List<PhoneData> getPhoneList() {
        return mPhoneList;
    }
    
    public String getPhoneticFamilyName() {
        return mPhoneticFamilyName;
    }
    
    public String getPhoneticFullName() {
        return mPhoneticFullName;
    }
    
    public String getPhoneticGivenName() {
        return mPhoneticGivenName;
    }
    
    public String getPhoneticMiddleName() {
        return mPhoneticMiddleName;
    }
    
    public final List<PhotoData> getPhotoList() {
        return mPhotoList;
    }
    
    public String getPid() {
        return mPid;
    }
    
    public final List<PostalData> getPostalList() {
        return mPostalList;
    }
    
    public String getPrefix() {
        return mNameData.prefix;
    }
    
    public String getProfileKey() {
        return mProfileKey;
    }
    
    public String getPyCorp() {
        return mPyCorp;
    }
    
    public String getPyFamilyName() {
        return mPyFamilyName;
    }
    
    public String getPyGivenName() {
        return mPyGivenName;
    }
    
    public final List<SnsData> getSnsList() {
        return mSNSList;
    }
    
    public String getSuffix() {
        return mNameData.suffix;
    }
    
    public TakeAddrData getTakeAddrData() {
        return mTakeAddrData;
    }
    
    /**
     * Without SUPPORT_TIME_MS, mTimeCreate holds seconds with a fraction. Commas become dots,
     * which rewrites the stored field, and the value is scaled to milliseconds, so "1.5" or "1,5"
     * gives 1500 and an empty value gives 0. With SUPPORT_TIME_MS the text is parsed directly as
     * whole milliseconds.
     */
    public long getTimeCreate() {
        long time = 0;
        if (VCardConfig.SUPPORT_TIME_MS) {
            time = Long.parseLong(mTimeCreate);
        } else {
            if (!TextUtils.isEmpty(mTimeCreate)) {
                mTimeCreate = mTimeCreate.replace(",", ".");
                time = (long) (Double.parseDouble(mTimeCreate) * 1000);
            }
        }
        return time;
    }
    
    public String getUid() {
        return mTSUID;
    }
    
    /**
     * Null when no unknown property was kept.
     */
    public String getUnknownData() {
        if (mUnknownData == null) {
            return null;
        }
        return mUnknownData.toString();
    }
    
    public final List<WebSiteData> getWebsiteList() {
        return mWebsiteList;
    }
    
    /**
     * Derives the display name if needed; true when none of its sources produced any text.
     */
    public boolean isIgnorable() {
        return getDisplayName().length() == 0;
    }
    
    public void setAngle(int angle) {
        mAngle = angle;
    }

    public final void setAnniversaryList(List<EventData> mAnniversary) {
        this.mAnniversary = mAnniversary;
    }

    public void setBackAngle(int backAngle) {
        mBackAngle = backAngle;
    }
    
    public void setCardSource(int source) {
        mCardSource = source;
    }
    
    /**
     * Stored as decimal text, the same form X-IS-CARD-STATE supplies.
     */
    public void setCardState(int state) {
        mCardState = String.valueOf(state);
    }
    
    public void setCardTemplate(String templateUuid) {
        mCardTemplate = templateUuid;
    }
    
    public void setCid(String cid) {
        mCid = cid;
    }

    /**
     * The list is adopted by reference, so later addEmail calls append to the caller's list, and
     * null makes addEmail start a new one. The other list setters behave the same way.
     */
    public final void setEmailList(List<EmailData> mEmailList) {
        this.mEmailList = mEmailList;
    }

    public void setExchangeGPSLocation(double latitude, double longitude, float accuracy) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAccuracy = accuracy;
    }

    public void setHyperCardId(String hyperCardId) {
        mHyperCardId = hyperCardId;
    }

    public final void setImList(List<ImData> mImList) {
        this.mImList = mImList;
    }
    
    /**
     * Must not be null, since getters and constructDisplayName dereference mNameData.
     */
    public void setNameData(NameData nameData) {
        mNameData = nameData;
    }

    public final void setNickNames(List<NickNameData> nickNameList) {
        this.mNickNameList = nickNameList;
    }

    public final void setOrganizationList(List<OrganizationData> mOrganizationList) {
        this.mOrganizationList = mOrganizationList;
    }

    public final void setPhoneList(List<PhoneData> mPhoneList) {
        this.mPhoneList = mPhoneList;
    }

    public final void setPhotoList(List<PhotoData> mPhotoList) {
        this.mPhotoList = mPhotoList;
    }

    public final void setPostalList(List<PostalData> mPostalList) {
        this.mPostalList = mPostalList;
    }
    
    public void setProfileKey(String profilekey) {
        mProfileKey = profilekey;
    }

    public final void setSnsList(List<SnsData> mSNSList) {
        this.mSNSList = mSNSList;
    }

    public void setSourceId(String uid, String cid) {
        mCardSourceUid = uid;
        mCardSourceCid = cid;
    }

    public void setTakeAddrData(TakeAddrData takeAddrData) {
        mTakeAddrData = takeAddrData;
    }

    /**
     * Stores seconds with three decimals in the default locale, so 1500 becomes "1.500", or
     * "1,500" where the locale uses a decimal comma; getTimeCreate accepts both forms.
     */
    public void setTimeCreate(long time) {
        mTimeCreate = String.format("%.3f", time / 1000.0);
    }

    public void setUid(String uid) {
        mTSUID = uid;
    }
    
    public final void setWebsiteList(List<WebSiteData> mWebsiteList) {
        this.mWebsiteList = mWebsiteList;
    }
}
