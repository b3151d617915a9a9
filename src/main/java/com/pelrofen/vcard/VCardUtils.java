package com.pelrofen.vcard;

import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Helpers of VCardBuilder and VCardEntry: value checks, name joining, and the mapping between
 * the numeric phone and IM types and their vCard parameter names. Phone type codes are those of
 * ContactsContract Phone.TYPE_*; IM protocol codes are those of VCardEntry's X-property map
 * (1 AIM, 2 MSN, 3 YAHOO, 4 SKYPE, 5 QQ, 6 GOOGLE-TALK, 7 ICQ, 8 JABBER; 0 none known).
 */
public class VCardUtils {

    private static final String[] IM_NAMES = {
            null, "AIM", "MSN", "YAHOO", "SKYPE", "QQ", "GOOGLE-TALK", "ICQ", "JABBER"};

    private static final String[] IM_PROPERTIES = {
            null, "X-AIM", "X-MSN", "X-YAHOO", "X-SKYPE-USERNAME", "X-QQ", "X-GOOGLE-TALK", "X-ICQ", "X-JABBER"};

    /** Phone types that have a vCard name of their own and no common TEL parameter set. */
    private static final Map<Integer, String> UNCOMMON_PHONE_TYPES = new HashMap<Integer, String>();
    private static final Map<String, Integer> PHONE_TYPES_BY_NAME = new HashMap<String, Integer>();

    static {
        UNCOMMON_PHONE_TYPES.put(8, "CALLBACK");
        UNCOMMON_PHONE_TYPES.put(14, "RADIO");
        UNCOMMON_PHONE_TYPES.put(16, "TTY-TDD");
        UNCOMMON_PHONE_TYPES.put(19, "ASSISTANT");
        for (Map.Entry<Integer, String> entry : UNCOMMON_PHONE_TYPES.entrySet()) {
            PHONE_TYPES_BY_NAME.put(entry.getValue(), entry.getKey());
        }
        PHONE_TYPES_BY_NAME.put("CAR", 9);
        PHONE_TYPES_BY_NAME.put("ISDN", 11);
        PHONE_TYPES_BY_NAME.put("TLX", 15);
        PHONE_TYPES_BY_NAME.put("MSG", 20);
    }

    /** TEL types of vCard 2.1 that the contacts provider has no type for. */
    private static final Set<String> V21_ONLY_PHONE_TYPES = new HashSet<String>(
            Arrays.asList("MODEM", "BBS", "VIDEO"));

    private static final String[] MOBILE_LABELS = {"CELL", "MOBILE", "_AUTO_CELL", "手机", "移动电话", "携帯", "ケータイ"};

    public static boolean areAllEmpty(String... values) {
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    public static boolean containsOnlyPrintableAscii(String... values) {
        return values == null || containsOnlyPrintableAscii(Arrays.asList(values));
    }

    /** Printable ASCII, CR and LF allowed. */
    public static boolean containsOnlyPrintableAscii(Collection<String> values) {
        return allCharsMatch(values, true);
    }

    public static boolean containsOnlyNonCrLfPrintableAscii(String... values) {
        return values == null || containsOnlyNonCrLfPrintableAscii(Arrays.asList(values));
    }

    public static boolean containsOnlyNonCrLfPrintableAscii(Collection<String> values) {
        return allCharsMatch(values, false);
    }

    private static boolean allCharsMatch(Collection<String> values, boolean crLfAllowed) {
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (value == null) {
                continue;
            }
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                boolean printable = c >= 0x20 && c <= 0x7E;
                if (!printable && !(crLfAllowed && (c == '\r' || c == '\n'))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean containsOnlyAlphaDigitHyphen(String... values) {
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (value == null) {
                continue;
            }
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-';
                if (!ok) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Splits a structured value at unescaped ';' and undoes the escapes ("\;" and "\\"; in 3.0
     * and 4.0 also "\," and "\n").
     */
    public static List<String> constructListFromValue(String value, int vcardType) {
        List<String> list = new ArrayList<String>();
        if (value == null) {
            return list;
        }
        boolean v21 = VCardConfig.isVersion21(vcardType);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(i + 1);
                if (next == ';' || next == '\\') {
                    builder.append(next);
                    i++;
                    continue;
                }
                if (!v21 && next == ',') {
                    builder.append(',');
                    i++;
                    continue;
                }
                if (!v21 && (next == 'n' || next == 'N')) {
                    builder.append('\n');
                    i++;
                    continue;
                }
                builder.append(c);
            } else if (c == ';') {
                list.add(builder.toString());
                builder.setLength(0);
            } else {
                builder.append(c);
            }
        }
        list.add(builder.toString());
        return list;
    }

    public static String constructNameFromElements(int nameOrderOrType, String familyName,
            String middleName, String givenName) {
        return constructNameFromElements(nameOrderOrType, familyName, middleName, givenName, null, null);
    }

    /**
     * Joins the name parts. The Japanese order, and the default order for names that are not in
     * Latin letters, put the family name first and join without spaces; otherwise the given name
     * comes first and parts are separated by spaces.
     */
    public static String constructNameFromElements(int nameOrderOrType, String familyName,
            String middleName, String givenName, String prefix, String suffix) {
        int order = VCardConfig.getNameOrderType(nameOrderOrType);
        boolean western = TextUtils.isWestChars(familyName) && TextUtils.isWestChars(middleName)
                && TextUtils.isWestChars(givenName);
        String[] parts;
        String separator;
        if (order == VCardConfig.NAME_ORDER_JAPANESE || (order == VCardConfig.NAME_ORDER_DEFAULT && !western)) {
            parts = new String[]{prefix, familyName, middleName, givenName, suffix};
            separator = western ? " " : "";
        } else {
            parts = new String[]{prefix, givenName, middleName, familyName, suffix};
            separator = " ";
        }
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(part);
        }
        return builder.toString();
    }

    /** Japanese types use the Japanese number format; other numbers are kept as written. */
    public static int getPhoneNumberFormat(int vcardType) {
        return VCardConfig.isJapaneseDevice(vcardType) ? PhoneNumberUtils.FORMAT_JAPAN : PhoneNumberUtils.FORMAT_UNKNOWN;
    }

    public static String getPhoneTypeString(Integer type) {
        return type == null ? null : UNCOMMON_PHONE_TYPES.get(type);
    }

    /**
     * The phone type of a TEL line's TYPE values: an Integer type code, or the custom label as a
     * String. Without types the number is of type OTHER (7).
     */
    public static Object getPhoneTypeFromStrings(Collection<String> types, String number) {
        if (types == null || types.isEmpty()) {
            return 7;
        }
        boolean home = false, work = false, cell = false, fax = false, pager = false, other = false, pref = false;
        Integer named = null;
        String label = null;
        for (String raw : types) {
            if (raw == null) {
                continue;
            }
            String type = raw.toUpperCase(Locale.US);
            if (type.equals("PREF")) {
                pref = true;
            } else if (type.equals("HOME")) {
                home = true;
            } else if (type.equals("WORK")) {
                work = true;
            } else if (type.equals("CELL") || isMobilePhoneLabel(raw)) {
                cell = true;
            } else if (type.equals("FAX")) {
                fax = true;
            } else if (type.equals("PAGER")) {
                pager = true;
            } else if (type.equals("OTHER")) {
                other = true;
            } else if (type.equals("VOICE")) {
                // a voice line: the other types say which
            } else if (PHONE_TYPES_BY_NAME.containsKey(type)) {
                named = PHONE_TYPES_BY_NAME.get(type);
            } else if (label == null) {
                label = raw.startsWith("X-") || raw.startsWith("x-") ? raw.substring(2) : raw;
            }
        }
        if (fax) {
            return work ? 4 : other ? 13 : 5;
        }
        if (pager) {
            return work ? 18 : 6;
        }
        if (cell) {
            return work ? 17 : 2;
        }
        if (named != null) {
            return named;
        }
        if (work) {
            return pref ? 10 : 3;
        }
        if (home) {
            return 1;
        }
        if (other) {
            return 7;
        }
        if (label != null) {
            return label;
        }
        return pref ? 12 : 7;
    }

    public static boolean isMobilePhoneLabel(String label) {
        if (TextUtils.isEmpty(label)) {
            return false;
        }
        for (String mobile : MOBILE_LABELS) {
            if (mobile.equalsIgnoreCase(label)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidInV21ButUnknownToContactsPhoteType(String label) {
        return label != null && V21_ONLY_PHONE_TYPES.contains(label.toUpperCase(Locale.US));
    }

    public static String getImTypeString(int protocol) {
        return protocol > 0 && protocol < IM_NAMES.length ? IM_NAMES[protocol] : null;
    }

    public static String getPropertyNameForIm(int protocol) {
        return protocol > 0 && protocol < IM_PROPERTIES.length ? IM_PROPERTIES[protocol] : null;
    }

    /** The IM protocol named among the TYPE values, or 0 when none is. */
    public static int getImProtocolFromStrings(Collection<String> types) {
        if (types == null) {
            return 0;
        }
        for (String type : types) {
            if (type == null) {
                continue;
            }
            String name = type.toUpperCase(Locale.US);
            if (name.equals("GTALK")) {
                name = "GOOGLE-TALK";
            }
            for (int protocol = 1; protocol < IM_NAMES.length; protocol++) {
                if (IM_NAMES[protocol].equals(name)) {
                    return protocol;
                }
            }
        }
        return 0;
    }

    /**
     * A vCard 3.0 parameter value: control characters and double quotes are dropped, and a value
     * holding ';', ':' or ',' is put in double quotes.
     */
    public static String toStringAsV30ParamValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        boolean needQuote = false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == 0x7F || c == '"') {
                continue;
            }
            if (c == ';' || c == ':' || c == ',') {
                needQuote = true;
            }
            builder.append(c);
        }
        String result = builder.toString().trim();
        if (result.isEmpty()) {
            return "";
        }
        return needQuote ? '"' + result + '"' : result;
    }

    /** "GIF", "PNG" or "JPEG" from the image's first bytes, or null. */
    public static String guessImageType(byte[] input) {
        if (input == null) {
            return null;
        }
        if (input.length >= 3 && input[0] == 'G' && input[1] == 'I' && input[2] == 'F') {
            return "GIF";
        }
        if (input.length >= 4 && input[0] == (byte) 0x89 && input[1] == 'P' && input[2] == 'N' && input[3] == 'G') {
            return "PNG";
        }
        if (input.length >= 2 && input[0] == (byte) 0xFF && input[1] == (byte) 0xD8) {
            return "JPEG";
        }
        return null;
    }
}
