/*
 * Builds one vCard as text in a single StringBuilder. The constructor derives the version, charset
 * and escaping rules from a VCardConfig type flag word, and clear() writes the BEGIN and VERSION
 * lines. The public append methods each add property lines and return the builder for chaining,
 * and toString() adds the closing lines once. A typical property line is the name, optional type
 * parameters, an optional CHARSET parameter, an optional quoted-printable ENCODING parameter, a
 * colon, the value and CRLF. Each value is either quoted-printable encoded byte by byte in
 * mCharset or escaped per version by escapeCharacters. Caller type codes become type parameters
 * through small switch tables, and ExtraData objects, where given, add parameters of their own.
 */
package com.pelrofen.vcard;

import android.telephony.PhoneNumberUtils;
import android.util.Base64;
import android.util.Log;

import com.pelrofen.vcard.VCardEntry.ExtraData;
import com.pelrofen.vcard.VCardEntry.TakeAddrData;
import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class VCardBuilder {
    private static final String LOG_TAG = "VCardBuilder";

    /**
     * A single space; in 3.0/4.0 photo output it starts each folded continuation line.
     */
    private static final String VCARD_WS = " ";
    private static final String VCARD_PARAM_SEPARATOR = ";";
    private static final String VCARD_DATA_SEPARATOR = ":";
    /**
     * CRLF ends every property line, and appendPhotoLine also uses its length to compute fold
     * widths.
     */
    private static final String VCARD_END_OF_LINE = "\r\n";
    private static final String VCARD_DATA_VCARD = "VCARD";

    private static final String VCARD_DATA_PUBLIC = "PUBLIC";

    private final String VCARD_X_TAG = "";
    private static final String VCARD_PARAM_EQUAL = "=";
    private static final String VCARD_ITEM_SEPARATOR = ";";

    /**
     * Added as a parameter whenever a value is quoted-printable encoded; the value itself then
     * consists of =XX byte escapes from encodeQuotedPrintable.
     */
    private static final String VCARD_PARAM_ENCODING_QP = "ENCODING=QUOTED-PRINTABLE";
    /**
     * 2.1 photos use ENCODING=BASE64 and 3.0 and 4.0 use ENCODING=B; appendPhotoLine picks between
     * them.
     */
    private static final String VCARD_PARAM_ENCODING_BASE64_V21 = "ENCODING=BASE64";
    private static final String VCARD_PARAM_ENCODING_BASE64_AS_B = "ENCODING=B";

    /**
     * Charset name forced into the CHARSET parameter for types where VCardConfig.isDoCoMo is true,
     * whatever charset the caller passed.
     */
    private static final String SHIFT_JIS = "SHIFT_JIS";

    /**
     * Flag word from VCardConfig; several methods query VCardConfig with it directly instead of
     * using the cached booleans below.
     */
    private final int mVCardType;
    private final boolean mIsDoCoMo;
    /**
     * True for both 3.0 and 4.0; selects comma and backslash escaping, B encoding and photo
     * folding.
     */
    private final boolean mIsV30OrV40;

    /**
     * When set, non-4.0 types also get the TYPE= prefix on parameters, unless mIsDoCoMo is set.
     */
    private final boolean mAppendTypeParamName;
    /**
     * False only when the type is 3.0 and the charset is utf-8 in any letter case. It is read only
     * by shouldAppendCharsetParam, which the name properties use; other properties decide on a
     * CHARSET parameter from the value alone.
     */
    private final boolean mShouldAppendCharsetParam;
    /**
     * The full CHARSET=... parameter text, set once in the constructor.
     */
    private final String mVCardCharsetParameter;

    /**
     * Java charset name that encodeQuotedPrintable uses to turn text into bytes; it can differ
     * from the name in mVCardCharsetParameter.
     */
    private final String mCharset;

    /**
     * Set by toString once the trailer lines are written, so repeated toString calls do not add
     * END twice; clear() resets it.
     */
    private boolean mEndAppended;

    /**
     * Holds the whole card text; clear() replaces it with a new builder.
     */
    private StringBuilder mBuilder;

    /**
     * When false, values are never quoted-printable encoded and are escaped instead. The
     * two-argument constructor sets it true, and the no-argument and boolean constructors turn it
     * off again.
     */
    private boolean mShouldUseQuotedPrintable;
    /**
     * Name properties N and FN use quoted-printable only when this is false, independent of
     * mShouldUseQuotedPrintable.
     */
    private boolean mRefrainsQPToNameProperties;

    /**
     * Text of the AUTHOR line written by toString; null means no AUTHOR line. clear() sets it back
     * to null, so a builder cleared after construction loses the mark its constructor set.
     */
    private String mEndMark = null;

    /**
     * Uses the default type and utf-8, adds the AUTHOR mark, and turns quoted-printable off both
     * for general values and for names.
     */
    public VCardBuilder() {
        this(VCardConfig.VCARD_TYPE_DEFAULT, "utf-8");
        mEndMark = "CardExport_Android";
        mShouldUseQuotedPrintable = false;
        mRefrainsQPToNameProperties = true;
    }

    /**
     * The mark is set after the delegated constructor has already run clear(), so it survives. The
     * quoted-printable settings stay as the type configures them, with general quoted-printable
     * on.
     */
    public VCardBuilder(final int vCardType) {
        this(vCardType, "utf-8");
        mEndMark = "CardExport_Android";
    }

    /**
     * A null endMark leaves the card without an AUTHOR line.
     */
    public VCardBuilder(final String endMark) {
        this(VCardConfig.VCARD_TYPE_DEFAULT, "utf-8");
        mEndMark = endMark;
    }

    /**
     * The flag only decides whether the AUTHOR mark is written; quoted-printable is switched off
     * in both cases.
     */
    public VCardBuilder(final boolean encoding) {
        this(VCardConfig.VCARD_TYPE_DEFAULT, "utf-8");
        if (encoding) {
            mEndMark = "CardExport_Android";
        }
        mShouldUseQuotedPrintable = false;
        mRefrainsQPToNameProperties = true;
    }

    /**
     * Every other constructor ends up here. It computes the version flags, resolves the charset,
     * and then writes BEGIN and VERSION via clear().
     */
    public VCardBuilder(final int vCardType, final String charset) {
        mVCardType = vCardType;
        mIsV30OrV40 = (VCardConfig.isVersion30(vCardType)
                || VCardConfig.isVersion40(vCardType));
        mIsDoCoMo = VCardConfig.isDoCoMo(vCardType);

        mShouldUseQuotedPrintable = true;
        mRefrainsQPToNameProperties = VCardConfig.shouldRefrainQPToNameProperties(vCardType);

        mAppendTypeParamName = VCardConfig.appendTypeParamName(vCardType);
        // Example: a 3.0 type with "UTF-8" gives false, so name lines get no CHARSET parameter; a
        // 2.1 type with utf-8 gives true.
        mShouldAppendCharsetParam = !(VCardConfig.isVersion30(vCardType)
                && "utf-8".equalsIgnoreCase(charset));

        // In this mode the CHARSET parameter is always SHIFT_JIS, and only the Java charset used
        // for byte conversion varies. A different caller charset is logged and mapped through
        // CharsetUtils.charsetForVendor, falling back to the name as given when that throws.
        if (VCardConfig.isDoCoMo(vCardType)) {
            if (!SHIFT_JIS.equalsIgnoreCase(charset)) {
                Log.w(LOG_TAG, "The charset \"" + charset + "\" is used while "
                        + SHIFT_JIS + " is needed to be used.");
                // An empty charset falls back to SHIFT_JIS for byte conversion.
                if (TextUtils.isEmpty(charset)) {
                    mCharset = SHIFT_JIS;
                } else {
                    String encodedCharset = charset;
                    try {
                        encodedCharset = CharsetUtils.charsetForVendor(charset).name();
                    } catch (final UnsupportedCharsetException e) {
                        Log.i(LOG_TAG, "Career-specific \"" + charset + "\" was not found (as usual). "
                                + "Use it as is.");
                    }
                    mCharset = encodedCharset;
                }
            } else {
                // When the caller asked for SHIFT_JIS, a vendor-specific variant is looked up, and
                // plain SHIFT_JIS is kept if the lookup throws.
                String suitableCharset = SHIFT_JIS;
                if (mIsDoCoMo) {
                    try {
                        suitableCharset = CharsetUtils.charsetForVendor(SHIFT_JIS, "docomo").name();
                    } catch (final UnsupportedCharsetException e) {
                        Log.e(LOG_TAG, "DoCoMo-specific " + SHIFT_JIS + " was not found. "
                                + "Use " + SHIFT_JIS + " as is.");
                    }
                } else {
                    try {
                        suitableCharset = CharsetUtils.charsetForVendor(SHIFT_JIS).name();
                    } catch (final UnsupportedCharsetException e) {
                        Log.e(LOG_TAG, "Career-specific " + SHIFT_JIS + " was not found. "
                                + "Use " + SHIFT_JIS + " as is.");
                    }
                }
                mCharset = suitableCharset;
            }
            mVCardCharsetParameter = "CHARSET=" + SHIFT_JIS;
        } else if (TextUtils.isEmpty(charset)) {
            Log.i(LOG_TAG, "Use the charset \"" + "utf-8" + "\" for export.");
            mCharset = "utf-8";
            mVCardCharsetParameter = "CHARSET=" + "utf-8";
        } else {
            // The parameter uses the resolved name in lower case, so a resolved "UTF-8" gives
            // CHARSET=utf-8.
            String encodedCharset = charset;
            try {
                encodedCharset = CharsetUtils.charsetForVendor(charset).name();
            } catch (final UnsupportedCharsetException e) {
                Log.i(LOG_TAG, "Career-specific \"" + charset + "\" was not found (as usual). "
                        + "Use it as is.");
            }
            mCharset = encodedCharset;
            mVCardCharsetParameter = "CHARSET=" + encodedCharset.toLowerCase();
        }

        // Must come last, so the version flags are already set when the VERSION line is chosen.
        clear();
    }

    /**
     * Writes one EMAIL line through appendLineWithCharsetAndQPDetection, so the value is escaped
     * or quoted-printable encoded as needed. An unknown type code is logged and produces no type
     * word.
     */
    private void appendEmailLine(final int type, final String rawLabel,
            final String rawValue, final boolean isPrimary, final ExtraData extraData) {
        String typePart = null;
        switch (type) {
            case 0: {
                // For a custom label (type 0), labels recognized as mobile become CELL. 3.0/4.0 keep
                // any other non-empty label; 2.1 keeps it only if it holds letters, digits and hyphens.
                if (VCardUtils.isMobilePhoneLabel(rawLabel)) {
                    typePart = "CELL";
                } else if (!TextUtils.isEmpty(rawLabel) && VCardUtils.containsOnlyAlphaDigitHyphen(rawLabel)) {
                    typePart = "" + rawLabel;
                } else if (mIsV30OrV40) {
                    typePart = rawLabel;
                }
                break;
            }
            case 1: {
                typePart = "HOME";
                break;
            }
            case 2: {
                typePart = "WORK";
                break;
            }
            case 3: {
                typePart = "OTHER";
                break;
            }
            case 4: {
                typePart = "CELL";
                break;
            }
            default: {
                Log.e(LOG_TAG, "Unknown Email type: " + type);
                break;
            }
        }

        // Parameter order here is PREF, then the type word, then ExtraData. For example, primary
        // HOME with a plain ASCII address gives EMAIL;PREF;HOME:... for a 2.1 type without the
        // TYPE= prefix.
        final List<String> parameterList = new ArrayList<String>();
        if (isPrimary) {
            parameterList.add("PREF");
        }
        if (!TextUtils.isEmpty(typePart)) {
            parameterList.add(typePart);
        }

        if (extraData != null) {
            extraData.build(parameterList);
        }

        appendLineWithCharsetAndQPDetection("EMAIL", parameterList,
                rawValue);
    }

    /**
     * Writes an ORG line with exactly three components, company;department;job description, each
     * empty when missing. The joined orgline is built from the non-empty parts only and serves
     * only to decide on CHARSET and quoted-printable; both decisions cover all three components
     * together.
     */
    private void appendOrgLine(final int type, final String rawLabel, final String rawCompany,
            final String rawDepartment, final String rawJobDescription,
            final boolean isPrimary, final ExtraData extraData) {
        final StringBuilder orgBuilder = new StringBuilder();
        String company = null;
        if (!TextUtils.isEmpty(rawCompany)) {
            orgBuilder.append(rawCompany);
            company = rawCompany;
        }
        String department = null;
        if (!TextUtils.isEmpty(rawDepartment)) {
            if (orgBuilder.length() > 0) {
                orgBuilder.append(VCARD_ITEM_SEPARATOR);
            }
            orgBuilder.append(rawDepartment);
            department = rawDepartment;
        }
        // Holds the job description, which becomes the third ORG component.
        String phoneticName = null;
        if (!TextUtils.isEmpty(rawJobDescription)) {
            if (orgBuilder.length() > 0) {
                orgBuilder.append(VCARD_ITEM_SEPARATOR);
            }
            orgBuilder.append(rawJobDescription);
            phoneticName = rawJobDescription;
        }
        final String orgline = orgBuilder.toString();

        // Quoted-printable is used only when it is enabled and the joined text fails
        // VCardUtils.containsOnlyNonCrLfPrintableAscii.
        final boolean reallyUseQuotedPrintable =
                (mShouldUseQuotedPrintable && !VCardUtils.containsOnlyNonCrLfPrintableAscii(orgline));
        // CHARSET is added whenever the joined text is not all printable ASCII, without consulting
        // mShouldAppendCharsetParam.
        final boolean reallyAppendCharsetParameter =
                (!VCardUtils.containsOnlyPrintableAscii(orgline) ? true : false);

        // Order: ExtraData parameters, PREF, then the type word. Type 1 gives WORK, 2 gives OTHER,
        // and 0 gives a label made only of letters, digits and hyphens.
        final List<String> parameterList = new ArrayList<String>();
        if (extraData != null) {
            extraData.build(parameterList);
        }
        if (isPrimary) {
            parameterList.add("PREF");
        }
        switch (type) {
            case 0: {
                if (!TextUtils.isEmpty(rawLabel) && VCardUtils.containsOnlyAlphaDigitHyphen(rawLabel)) {
                    parameterList.add("" + rawLabel);
                }
                break;
            }
            case 1: {
                parameterList.add("WORK");
                break;
            }
            case 2: {
                parameterList.add("OTHER");
                break;
            }
            default: {
                Log.e(LOG_TAG, "Unknown StructuredPostal type: " + type);
                break;
            }
        }

        mBuilder.append("ORG");
        if (!parameterList.isEmpty()) {
            mBuilder.append(VCARD_PARAM_SEPARATOR);
            appendTypeParameters(parameterList);
        }

        if (reallyAppendCharsetParameter) {
            mBuilder.append(VCARD_PARAM_SEPARATOR);
            mBuilder.append(mVCardCharsetParameter);
        }
        String encodedCompany = null;
        String encodedDepartment = null;
        String encodedJobDescription = null;
        if (reallyUseQuotedPrintable) {
            mBuilder.append(VCARD_PARAM_SEPARATOR);
            mBuilder.append(VCARD_PARAM_ENCODING_QP);

            // Null components become empty strings so the three slots stay in place. For example,
            // company "Acme" alone, type 0 without a label and not primary gives ORG:Acme;;.
            encodedCompany = (company != null ? encodeQuotedPrintable(company) : "");
            encodedDepartment = (department != null ? encodeQuotedPrintable(department) : "");
            encodedJobDescription = (phoneticName != null ? encodeQuotedPrintable(phoneticName) : "");
        } else {
            encodedCompany = (company != null ? escapeCharacters(company) : "");
            encodedDepartment = (department != null ? escapeCharacters(department) : "");
            encodedJobDescription = (phoneticName != null ? escapeCharacters(phoneticName) : "");
        }

        mBuilder.append(VCARD_DATA_SEPARATOR);
        mBuilder.append(encodedCompany);
        mBuilder.append(VCARD_ITEM_SEPARATOR);
        mBuilder.append(encodedDepartment);
        mBuilder.append(VCARD_ITEM_SEPARATOR);
        mBuilder.append(encodedJobDescription);
        mBuilder.append(VCARD_END_OF_LINE);
    }

    /**
     * Writes to the card builder.
     */
    private void appendTypeParameter(final String type) {
        appendTypeParameter(mBuilder, type);
    }

    /**
     * Prefix rule: 4.0 always writes TYPE=. 3.0, or any type with mAppendTypeParamName, writes
     * TYPE= unless mIsDoCoMo is set; otherwise the bare value is written. Example: HOME becomes
     * TYPE=HOME in 3.0 and HOME in a plain 2.1 type.
     */
    private void appendTypeParameter(final StringBuilder builder, final String type) {
        if (VCardConfig.isVersion40(mVCardType)) {
            builder.append("TYPE").append(VCARD_PARAM_EQUAL);
        } else if (VCardConfig.isVersion30(mVCardType) || mAppendTypeParamName) {
            if (!mIsDoCoMo) {
                builder.append("TYPE").append(VCARD_PARAM_EQUAL);
            }
        }
        builder.append(type);
    }

    /**
     * Joins parameters with ';'. For 3.0 each value first passes through
     * VCardUtils.toStringAsV30ParamValue and is dropped if that returns empty. The first flag
     * keeps a separator from appearing before the first kept value or for dropped ones. Callers
     * write the ';' between the property name and the first parameter.
     */
    private void appendTypeParameters(final List<String> types) {
        boolean first = true;
        for (final String typeValue : types) {
            if (VCardConfig.isVersion30(mVCardType)) {
                final String typeAsPropertyValue = VCardUtils.toStringAsV30ParamValue(typeValue);
                if (!TextUtils.isEmpty(typeAsPropertyValue)) {
                    if (first) {
                        first = false;
                    } else {
                        mBuilder.append(VCARD_PARAM_SEPARATOR);
                    }
                    appendTypeParameter(typeAsPropertyValue);
                }
            } else {
                if (first) {
                    first = false;
                } else {
                    mBuilder.append(VCARD_PARAM_SEPARATOR);
                }
                appendTypeParameter(typeValue);
            }
        }
    }

    /**
     * Fallback for TEL lines whose parameter list ended up empty. In mIsDoCoMo mode it writes a
     * bare VOICE with no TYPE= prefix. Otherwise it writes the name from
     * VCardUtils.getPhoneTypeString, or only logs when there is none.
     */
    private void appendUncommonPhoneType(final StringBuilder builder, final Integer type) {
        if (mIsDoCoMo) {
            builder.append("VOICE");
        } else {
            final String typeString = VCardUtils.getPhoneTypeString(type);
            if (typeString != null) {
                appendTypeParameter(typeString);
            } else {
                Log.e(LOG_TAG, "Unknown or unsupported (by vCard) Phone type: " + type);
            }
        }
    }

    /**
     * Encodes every byte, printable or not, as =XX in upper-case hex using mCharset, falling back
     * to the platform default charset if mCharset is unsupported. A soft line break =CRLF follows
     * each 23rd byte, because 23 × 3 = 69 is the first count to reach 67. Encoded lines therefore
     * hold 69 characters plus '='. Null and empty input give an empty string.
     */
    private String encodeQuotedPrintable(final String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        final StringBuilder tmpBuilder = new StringBuilder();
        int index = 0;
        int lineCount = 0;
        byte[] strArray = null;

        try {
            strArray = text.getBytes(mCharset);
        } catch (final UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Charset " + mCharset + " cannot be used. "
                    + "Try default charset");
            strArray = text.getBytes();
        }
        while (index < strArray.length) {
            // The formatter treats a negative byte as unsigned, so byte -61 prints as =C3. For
            // example, UTF-8 "é" (bytes C3 A9) encodes to =C3=A9.
            tmpBuilder.append(String.format("=%02X", Byte.valueOf(strArray[index])));
            index += 1;
            lineCount += 3;

            if (lineCount >= 67) {
                tmpBuilder.append("=\r\n");
                lineCount = 0;
            }
        }
        return tmpBuilder.toString();
    }

    /**
     * Escapes text for a value that is not quoted-printable, returning empty for null or empty
     * input. Line breaks become the two characters \n and ';' is always escaped. ',' is escaped
     * only in 3.0/4.0, and backslash is doubled in 3.0/4.0 and in mIsDoCoMo mode. '<' and '>' get
     * a backslash in mIsDoCoMo mode. Example in 3.0: a,b;c becomes a\,b\;c.
     */
    private String escapeCharacters(final String unescapedString) {
        if (TextUtils.isEmpty(unescapedString)) {
            return "";
        }

        final StringBuilder tmpBuilder = new StringBuilder();
        final int length = unescapedString.length();
        for (int i = 0; i < length; i++) {
            final char ch = unescapedString.charAt(i);
            switch (ch) {
                case '\r':
                    // A CR directly followed by LF is skipped; the LF emits the line break.
                    if ((i + 1 < length) && (unescapedString.charAt(i + 1) == '\n')) {
                        continue;
                    }
                // A lone CR falls through to here, so CR, LF and CRLF each yield a single \n
                // escape.
                case '\n':
                    tmpBuilder.append("\\n");
                    break;
                case '\\':
                    if (mIsV30OrV40) {
                        tmpBuilder.append("\\\\");
                    } else if (mIsDoCoMo) {
                        tmpBuilder.append('\\');
                        tmpBuilder.append(ch);
                    } else {
                        tmpBuilder.append(ch);
                    }
                    break;
                case ';':
                    tmpBuilder.append('\\');
                    tmpBuilder.append(';');
                    break;
                case ',':
                    if (mIsV30OrV40) {
                        tmpBuilder.append("\\,");
                    } else {
                        tmpBuilder.append(ch);
                    }
                    break;
                case '<':
                case '>':
                    if (mIsDoCoMo) {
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
     * Returns true only when mShouldAppendCharsetParam allows it and at least one value fails
     * VCardUtils.containsOnlyPrintableAscii; with no arguments it returns false.
     */
    private boolean shouldAppendCharsetParam(final String... propertyValueList) {
        if (!mShouldAppendCharsetParam) {
            return false;
        }
        for (final String propertyValue : propertyValueList) {
            if (!VCardUtils.containsOnlyPrintableAscii(propertyValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the ADR value and its encoding flags from a map keyed by small integers, as read into
     * the named locals below. Output order is PO box;neighborhood;street;locality;region;postal
     * code;country. Returns null only when all seven parts and the formatted address under key 8
     * are empty.
     */
    private PostalStruct tryConstructPostalStruct(final HashMap<Integer, String> contentValues) {
        final String rawPoBox = contentValues.get(6);
        final String rawNeighborhood = contentValues.get(7);
        final String rawStreet = contentValues.get(2);
        final String rawLocality = contentValues.get(3);
        final String rawRegion = contentValues.get(4);
        final String rawPostalCode = contentValues.get(1);
        final String rawCountry = contentValues.get(5);

        final String[] dataArray = new String[] {
                rawPoBox, rawNeighborhood, rawStreet, rawLocality,
                rawRegion, rawPostalCode, rawCountry
        };
        // One quoted-printable decision and one CHARSET decision cover all seven parts, so a
        // single non-ASCII part makes every part hex-encoded.
        boolean reallyUseQuotedPrintable =
                (mShouldUseQuotedPrintable && !VCardUtils.containsOnlyNonCrLfPrintableAscii(dataArray));
        boolean appendCharset = !VCardUtils.containsOnlyPrintableAscii(dataArray);
        final PostalStruct postalStruct;
        if (VCardUtils.areAllEmpty(dataArray)) {
            final String rawFormattedAddress = contentValues.get(8);
            if (TextUtils.isEmpty(rawFormattedAddress)) {
                return null;
            }
            // In this branch both flags are recomputed from the formatted address alone.
            reallyUseQuotedPrintable = (mShouldUseQuotedPrintable
                    && !VCardUtils.containsOnlyNonCrLfPrintableAscii(rawFormattedAddress));
            appendCharset = !VCardUtils.containsOnlyPrintableAscii(rawFormattedAddress);
            // Only the formatted address is known; it goes into the second address field.
            final String formattedAddresss;
            if (reallyUseQuotedPrintable) {
                formattedAddresss = encodeQuotedPrintable(rawFormattedAddress);
            } else {
                formattedAddresss = escapeCharacters(rawFormattedAddress);
            }
            // Seven fields with the text in slot two; for example "1 Main St" gives ;1 Main
            // St;;;;;.
            postalStruct = new PostalStruct(reallyUseQuotedPrintable, appendCharset,
                    ";" + formattedAddresss + ";;;;;");
        } else {
            final String encodedPoBox;
            final String encodedNeighborhood;
            final String encodedStreet;
            final String encodedLocality;
            final String encodedRegion;
            final String encodedPostalCode;
            final String encodedCountry;
            if (reallyUseQuotedPrintable) {
                // Both encoders return empty strings for null parts, so missing fields keep their
                // slots.
                encodedPoBox = encodeQuotedPrintable(rawPoBox);
                encodedStreet = encodeQuotedPrintable(rawStreet);
                encodedLocality = encodeQuotedPrintable(rawLocality);
                encodedRegion = encodeQuotedPrintable(rawRegion);
                encodedPostalCode = encodeQuotedPrintable(rawPostalCode);
                encodedCountry = encodeQuotedPrintable(rawCountry);
                encodedNeighborhood = encodeQuotedPrintable(rawNeighborhood);
            } else {
                encodedPoBox = escapeCharacters(rawPoBox);
                encodedStreet = escapeCharacters(rawStreet);
                encodedLocality = escapeCharacters(rawLocality);
                encodedRegion = escapeCharacters(rawRegion);
                encodedPostalCode = escapeCharacters(rawPostalCode);
                encodedCountry = escapeCharacters(rawCountry);
                encodedNeighborhood = escapeCharacters(rawNeighborhood);
            }
            postalStruct = new PostalStruct(reallyUseQuotedPrintable, appendCharset,
                    encodedPoBox + ";" + encodedNeighborhood + ";" + encodedStreet + ";" + encodedLocality
                            + ";" + encodedRegion + ";" + encodedPostalCode + ";" + encodedCountry);
        }

        return postalStruct;
    }

    /**
     * The angle is written as its decimal string, so 90 gives X-IS-ANGLE:90. Numbers get no
     * emptiness check.
     */
    public VCardBuilder appendAngle(int angle) {
        appendLine("X-IS-ANGLE", String.valueOf(angle));
        return this;
    }

    public VCardBuilder appendAnniversary(int type, String label, String date) {
        return appendAnniversary(type, label, date, null);
    }

    /**
     * Writes nothing for an empty date. ExtraData parameters come first, then BIRTHDAY for 3,
     * WEDDING for 1, OTHER for 2, or a non-empty label for 0; any other code adds no type. The
     * date is escaped but never gets CHARSET or quoted-printable.
     */
    public VCardBuilder appendAnniversary(int type, String label, String date, ExtraData extraData) {
        if (!TextUtils.isEmpty(date)) {
            List<String> paramsList = new ArrayList<String>();
            if (extraData != null) {
                extraData.build(paramsList);
            }
            switch (type) {
                case 3:
                    paramsList.add("BIRTHDAY");
                    break;
                case 1:
                    paramsList.add("WEDDING");
                    break;
                case 2:
                    paramsList.add("OTHER");
                    break;
                // Falls through to default, which only breaks.
                case 0: {
                    if (!TextUtils.isEmpty(label)) {
                        paramsList.add(label);
                    }
                }
                default:
                    break;
            }
            appendLine("X-ANNIVERSARY", paramsList, date, false, false);
        }
        return this;
    }

    public VCardBuilder appendBackAngle(int angle) {
        appendLine("X-IS-BACK-ANGLE", String.valueOf(angle));
        return this;
    }

    public VCardBuilder appendBackCardPhoto(String photo) {
        if (!TextUtils.isEmpty(photo)) {
            appendLine("X-IS-BACK-PHOTO", photo);
        }
        return this;
    }

    public VCardBuilder appendBirthday(String bday) {
        return appendBirthday(bday, null);
    }

    /**
     * BDAY is written with escaping only; CHARSET and quoted-printable are never applied, whatever
     * the text.
     */
    public VCardBuilder appendBirthday(final String bday, final ExtraData extraData) {
        if (!TextUtils.isEmpty(bday)) {
            final ArrayList<String> parameterList = new ArrayList<String>();
            if (extraData != null) {
                extraData.build(parameterList);
            }
            appendLine("BDAY", parameterList, bday, false, false);
        }
        return this;
    }

    public VCardBuilder appendCardInfo(String cardInfo) {
        if (!TextUtils.isEmpty(cardInfo)) {
            appendLine("X-IS-INFO", cardInfo);
        }
        return this;
    }

    /**
     * Writes the front and back photo values independently, each only when non-empty. They are
     * written as escaped text, not through appendPhotoLine.
     */
    public VCardBuilder appendCardPhoto(String photo, String cardPhoto) {
        if (!TextUtils.isEmpty(photo)) {
            appendLine("X-IS-CARD-PHOTO", photo);
        }
        if (!TextUtils.isEmpty(cardPhoto)) {
            appendLine("X-IS-BACK-PHOTO", cardPhoto);
        }
        return this;
    }

    public VCardBuilder appendCardSource(int source) {
        appendLine("X-IS-SOURCE", String.valueOf(source));
        return this;
    }

    /**
     * The value goes through escapeCharacters, so the joining ';' is written escaped: ids 12 and
     * 34 give X-IS-SOURCE-ID:12\;34.
     */
    public VCardBuilder appendCardSourceID(long id, long sourceid) {
        appendLine("X-IS-SOURCE-ID", id + ";" + sourceid);
        return this;
    }

    public VCardBuilder appendCardSourceID(String sourceid) {
        if (!TextUtils.isEmpty(sourceid)) {
            appendLine("X-IS-SOURCE-ID", sourceid);
        }
        return this;
    }

    public VCardBuilder appendCardState(String state) {
        if (!TextUtils.isEmpty(state)) {
            appendLine("X-IS-CARD-STATE", state);
        }
        return this;
    }

    public VCardBuilder appendCardTemplate(String circle) {
        if (!TextUtils.isEmpty(circle)) {
            appendLine("X-IS-CARD-TEMPLATE", circle);
        }
        return this;
    }

    /**
     * With VCardConfig.SUPPORT_TIME_MS the raw milliseconds are written; otherwise seconds with
     * three decimals, so 1500 gives 1.500. Locale.ENGLISH keeps the decimal point a '.' whatever
     * the device locale.
     */
    public VCardBuilder appendCardTime(long timeCreate) {
        if (VCardConfig.SUPPORT_TIME_MS) {
            appendLine("X-IS-TIME-CREATE", timeCreate + "");
        } else {
            appendLine("X-IS-TIME-CREATE", String.format(Locale.ENGLISH, "%.3f", timeCreate / 1000.0d));
        }
        return this;
    }

    public VCardBuilder appendCardURL(String cardUrl) {
        if (!TextUtils.isEmpty(cardUrl)) {
            appendLine("X-IS-CARD-URL", cardUrl);
        }
        return this;
    }

    public VCardBuilder appendCid(String cid) {
        if (!TextUtils.isEmpty(cid)) {
            appendLine("X-IS-CID", cid);
        }
        return this;
    }

    public VCardBuilder appendCloudCheckOwner(String cloudSort) {
        if (!TextUtils.isEmpty(cloudSort)) {
            appendLine("X-IS-CLOUD-CHECK-OWNER", cloudSort);
        }
        return this;
    }

    public VCardBuilder appendCloudState(int state) {
        appendLine("X-IS-CLOUD-CHECK", String.valueOf(state));
        return this;
    }

    public VCardBuilder appendCropSort(String corpSort) {
        if (!TextUtils.isEmpty(corpSort)) {
            appendLine("X-IS-CORP-SORT", corpSort);
        }
        return this;
    }

    public VCardBuilder appendEXID(String exid) {
        if (!TextUtils.isEmpty(exid)) {
            appendLine("X-IS-EXID", exid);
        }
        return this;
    }

    public VCardBuilder appendEmail(final int type, final String label,
            final String rawValue, final boolean isPrimary) {
        return appendEmail(type, label, rawValue, isPrimary, null);
    }

    /**
     * The address is trimmed first, so whitespace-only input writes nothing.
     */
    public VCardBuilder appendEmail(int type, String label, String emailAddr,
            boolean setpref, final ExtraData extraData) {
        if (emailAddr != null) {
            emailAddr = emailAddr.trim();
        }
        if (!TextUtils.isEmpty(emailAddr)) {
            appendEmailLine(type, label, emailAddr, setpref, extraData);
        }
        return this;
    }

    /**
     * Passes a null parameter list, so the value is escaped with no CHARSET or encoding.
     */
    public VCardBuilder appendExchangeDate(String exdata) {
        if (!TextUtils.isEmpty(exdata)) {
            appendLine("EXCHANGEDATE", null, exdata, false, false);
        }
        return this;
    }

    public VCardBuilder appendFrongCardPhoto(String photo) {
        if (!TextUtils.isEmpty(photo)) {
            appendLine("X-IS-CARD-PHOTO", photo);
        }
        return this;
    }

    public VCardBuilder appendGid(String gid) {
        if (!TextUtils.isEmpty(gid)) {
            appendLine("X-IS-GID", gid);
        }
        return this;
    }

    /**
     * Values are formatted by Double and Float toString and joined by ';', which escapeCharacters
     * then escapes. For example, 1.5, 2.5 and 10 give X-IS-GPS-CREATE:1.5\;2.5\;10.0.
     */
    public VCardBuilder appendGps(double longitude, double latitude, float accuracy) {
        appendLine("X-IS-GPS-CREATE", longitude + ";" + latitude + ";" + accuracy);
        return this;
    }

    public VCardBuilder appendHyperCardID(String hyperCardID) {
        if (!TextUtils.isEmpty(hyperCardID)) {
            appendLine("X-IS-5D-CID", hyperCardID);
        }
        return this;
    }

    /**
     * The property name comes from VCardUtils.getPropertyNameForIm(protocol). Types 1 to 3 map to
     * HOME, WORK and OTHER, 0 maps to the label, and any other code gives no type parameter.
     */
    @Deprecated
    public VCardBuilder appendIm(final int type, final String label, final int protocol,
            final String propValue, final boolean isPrimary) {
        String typeAsString = null;
        final String propType = VCardUtils.getPropertyNameForIm(protocol);

        switch (type) {
            case 0: {
                typeAsString = label;
                break;
            }
            case 1: {
                typeAsString = "HOME";
                break;
            }
            case 2: {
                typeAsString = "WORK";
                break;
            }
            case 3: {
                typeAsString = "OTHER";
                break;
            }
        }
        final List<String> parameterList = new ArrayList<String>();
        if (!TextUtils.isEmpty(typeAsString)) {
            parameterList.add(typeAsString);
        }
        appendLineWithCharsetAndQPDetection(propType, parameterList, propValue);
        return this;
    }

    public VCardBuilder appendIm(int type, String label, String propValue, boolean isPrimary) {
        return appendIm(type, label, propValue, isPrimary, null);
    }

    /**
     * Type 0 uses the label and other codes use VCardUtils.getImTypeString; a null result becomes
     * IM. An empty, non-null label yields no type parameter. The type parameter comes before the
     * ExtraData parameters, and the property is X-IS-IM.
     */
    public VCardBuilder appendIm(int type, String label, String propValue, boolean isPrimary,
            ExtraData extraData) {
        String typeAsString = null;
        if (type == 0) {
            typeAsString = label;
        } else {
            typeAsString = VCardUtils.getImTypeString(type);
        }
        if (typeAsString == null) {
            typeAsString = "IM";
        }
        List<String> parameterList = new ArrayList<String>();
        if (!TextUtils.isEmpty(typeAsString)) {
            parameterList.add(typeAsString);
        }
        if (extraData != null) {
            extraData.build(parameterList);
        }
        appendLineWithCharsetAndQPDetection("X-IS-IM", parameterList, propValue);
        return this;
    }

    public VCardBuilder appendLargePhotoType(int size) {
        appendLine("X-IS-LARGE-AVATAR", String.valueOf(size));
        return this;
    }

    /**
     * Shortest form: no parameters, no CHARSET, no quoted-printable, value escaped.
     */
    public void appendLine(final String propertyName, final String rawValue) {
        appendLine(propertyName, rawValue, false, false);
    }

    public void appendLine(final String propertyName, final String rawValue,
            final boolean needCharset, final boolean reallyUseQuotedPrintable) {
        appendLine(propertyName, null, rawValue, needCharset, reallyUseQuotedPrintable);
    }

    /**
     * Core line writer; all flags are taken as given. Layout: the name, then ';' and type
     * parameters if the list is non-empty, ';CHARSET=...' if needCharset,
     * ';ENCODING=QUOTED-PRINTABLE' if requested, then ':', the encoded value and CRLF. Example:
     * NOTE with value a;b and both flags false gives NOTE:a\;b.
     */
    public void appendLine(final String propertyName, final List<String> rawValueList,
            final String rawValue, final boolean needCharset, final boolean reallyUseQuotedPrintable) {
        mBuilder.append(propertyName);
        if (rawValueList != null && rawValueList.size() > 0) {
            mBuilder.append(VCARD_PARAM_SEPARATOR);
            appendTypeParameters(rawValueList);
        }

        if (needCharset) {
            mBuilder.append(VCARD_PARAM_SEPARATOR);
            mBuilder.append(mVCardCharsetParameter);
        }

        final String encodedValue;
        // Either encoder turns a null or empty value into an empty value, so the line is still
        // complete.
        if (reallyUseQuotedPrintable) {
            mBuilder.append(VCARD_PARAM_SEPARATOR);
            mBuilder.append(VCARD_PARAM_ENCODING_QP);
            encodedValue = encodeQuotedPrintable(rawValue);
        } else {
            encodedValue = escapeCharacters(rawValue);
        }

        mBuilder.append(VCARD_DATA_SEPARATOR);
        mBuilder.append(encodedValue);
        mBuilder.append(VCARD_END_OF_LINE);
    }

    public void appendLineWithCharsetAndQPDetection(final String propertyName, final String rawValue) {
        appendLineWithCharsetAndQPDetection(propertyName, null, rawValue);
    }

    /**
     * CHARSET is decided from the value alone, whether or not mShouldAppendCharsetParam is set;
     * quoted-printable also needs mShouldUseQuotedPrintable. With quoted-printable enabled, café
     * gets both ;CHARSET=... and ;ENCODING=QUOTED-PRINTABLE, while plain ASCII gets neither.
     */
    public void appendLineWithCharsetAndQPDetection(final String propertyName,
            final List<String> rawValueList, final String rawValue) {
        final boolean needCharset = !VCardUtils.containsOnlyPrintableAscii(rawValue);
        final boolean reallyUseQuotedPrintable =
                (mShouldUseQuotedPrintable && !VCardUtils.containsOnlyNonCrLfPrintableAscii(rawValue));
        appendLine(propertyName, rawValueList, rawValue, needCharset, reallyUseQuotedPrintable);
    }

    public VCardBuilder appendMyCardBindState(String bindState) {
        if (!TextUtils.isEmpty(bindState)) {
            appendLine("X-IS-Task-State", bindState);
        }
        return this;
    }

    public VCardBuilder appendNameProperties(final HashMap<Integer, String> contentValues) {
        return appendNameProperties(contentValues, null);
    }

    /**
     * Writes N and FN; 4.0 types go to appendNamePropertiesV40 instead. Without any values, 3.0
     * writes empty N and FN, mIsDoCoMo mode writes an empty N, and other types write nothing.
     * Family, middle, given and display names come from Contacts.StructuredName keys, and the
     * prefix and suffix from keys 7 and 8.
     */
    public VCardBuilder appendNameProperties(final HashMap<Integer, String> contentValues,
            final ExtraData extraData) {
        if (VCardConfig.isVersion40(mVCardType)) {
            return appendNamePropertiesV40(contentValues);
        }
        if (contentValues == null || contentValues.isEmpty()) {
            if (VCardConfig.isVersion30(mVCardType)) {
                appendLine("N", "");
                appendLine("FN", "");
            } else if (mIsDoCoMo) {
                appendLine("N", "");
            }
            return this;
        }
        final String familyName = contentValues.get(Contacts.StructuredName.FAMILY_NAME);
        final String middleName = contentValues.get(Contacts.StructuredName.MIDDLE_NAME);
        final String givenName = contentValues.get(Contacts.StructuredName.GIVEN_NAME);
        final String prefixName = contentValues.get(7);
        final String suffixName = contentValues.get(8);
        final String displayName = contentValues.get(Contacts.StructuredName.DISPLAY_NAME);

        // Only a display name is present: N gets five empty components and FN carries the display
        // name. The CHARSET and ENCODING parameters are still chosen from the display name and
        // written on both lines.
        if (TextUtils.isEmpty(familyName) && TextUtils.isEmpty(givenName)) {
            if (!TextUtils.isEmpty(displayName)) {
                final boolean reallyUseQuotedPrintable = (!mRefrainsQPToNameProperties
                        && !VCardUtils.containsOnlyNonCrLfPrintableAscii(displayName));
                final String encodedFullname = reallyUseQuotedPrintable ? encodeQuotedPrintable(displayName)
                        : escapeCharacters(displayName);

                mBuilder.append("N");
                if (shouldAppendCharsetParam(displayName)) {
                    mBuilder.append(VCARD_PARAM_SEPARATOR);
                    mBuilder.append(mVCardCharsetParameter);
                }
                if (reallyUseQuotedPrintable) {
                    mBuilder.append(VCARD_PARAM_SEPARATOR);
                    mBuilder.append(VCARD_PARAM_ENCODING_QP);
                }
                // Four separators after the colon give N:;;;; with five empty components.
                mBuilder.append(VCARD_DATA_SEPARATOR);
                mBuilder.append(VCARD_ITEM_SEPARATOR);
                mBuilder.append(VCARD_ITEM_SEPARATOR);
                mBuilder.append(VCARD_ITEM_SEPARATOR);
                mBuilder.append(VCARD_ITEM_SEPARATOR);
                mBuilder.append(VCARD_END_OF_LINE);

                mBuilder.append("FN");
                if (shouldAppendCharsetParam(displayName)) {
                    mBuilder.append(VCARD_PARAM_SEPARATOR);
                    mBuilder.append(mVCardCharsetParameter);
                }
                if (reallyUseQuotedPrintable) {
                    mBuilder.append(VCARD_PARAM_SEPARATOR);
                    mBuilder.append(VCARD_PARAM_ENCODING_QP);
                }

                mBuilder.append(VCARD_DATA_SEPARATOR);
                mBuilder.append(encodedFullname);
                mBuilder.append(VCARD_END_OF_LINE);
            } else {
                // All name parts are empty, so the same empty-line rules apply as for an empty
                // map.
                if (VCardConfig.isVersion30(mVCardType)) {
                    appendLine("N", "");
                    appendLine("FN", "");
                } else if (mIsDoCoMo) {
                    appendLine("N", "");
                }
            }
        } else {
            // Structured path. CHARSET follows shouldAppendCharsetParam, so a 3.0 utf-8 card never
            // gets it. Quoted-printable is used only when mRefrainsQPToNameProperties is false and
            // some part fails containsOnlyNonCrLfPrintableAscii, and then all five parts are
            // encoded.
            final boolean reallyAppendCharsetParameterToN = shouldAppendCharsetParam(
                    familyName, givenName, middleName, prefixName, suffixName);
            final boolean reallyUseQuotedPrintableToN = (!mRefrainsQPToNameProperties
                    && (!VCardUtils.containsOnlyNonCrLfPrintableAscii(familyName)
                            || !VCardUtils.containsOnlyNonCrLfPrintableAscii(givenName)
                            || !VCardUtils.containsOnlyNonCrLfPrintableAscii(middleName)
                            || !VCardUtils.containsOnlyNonCrLfPrintableAscii(prefixName) || !VCardUtils
                            .containsOnlyNonCrLfPrintableAscii(suffixName)));
            // When there is no display name, FN falls back to a name built from the parts in the
            // order VCardConfig.getNameOrderType gives for this type. FN's CHARSET and
            // quoted-printable decisions are made separately from those for N.
            String formattedName = displayName;
            if (TextUtils.isEmpty(formattedName)) {
                formattedName = VCardUtils.constructNameFromElements(
                        VCardConfig.getNameOrderType(mVCardType), familyName,
                        middleName, givenName, prefixName, suffixName);
            }
            final boolean reallyAppendCharsetParameterToFN = shouldAppendCharsetParam(formattedName);
            final boolean reallyUseQuotedPrintableToFN = (!mRefrainsQPToNameProperties
                    && !VCardUtils.containsOnlyNonCrLfPrintableAscii(formattedName));
            final String encodedFamily;
            final String encodedGiven;
            final String encodedMiddle;
            final String encodedPrefix;
            final String encodedSuffix;
            final String encodedFullname;
            if (reallyUseQuotedPrintableToN) {
                encodedFamily = encodeQuotedPrintable(familyName);
                encodedGiven = encodeQuotedPrintable(givenName);
                encodedMiddle = encodeQuotedPrintable(middleName);
                encodedPrefix = encodeQuotedPrintable(prefixName);
                encodedSuffix = encodeQuotedPrintable(suffixName);
            } else {
                encodedFamily = escapeCharacters(familyName);
                encodedGiven = escapeCharacters(givenName);
                encodedMiddle = escapeCharacters(middleName);
                encodedPrefix = escapeCharacters(prefixName);
                encodedSuffix = escapeCharacters(suffixName);
            }
            encodedFullname = reallyUseQuotedPrintableToFN ? encodeQuotedPrintable(formattedName)
                    : escapeCharacters(formattedName);
            // ExtraData writes its parameters straight into the card builder, right after N and
            // before CHARSET.
            mBuilder.append("N");
            if (extraData != null) {
                extraData.build(mBuilder);
            }
            // In mIsDoCoMo mode the first component is the formatted full name followed by four
            // empty components, rather than the separate parts.
            if (mIsDoCoMo) {
                if (reallyAppendCharsetParameterToN) {
                    mBuilder.append(VCARD_PARAM_SEPARATOR);
                    mBuilder.append(mVCardCharsetParameter);
                }
                if (reallyUseQuotedPrintableToN) {
                    mBuilder.append(VCARD_PARAM_SEPARATOR);
                    mBuilder.append(VCARD_PARAM_ENCODING_QP);
                }
                mBuilder.append(VCARD_DATA_SEPARATOR);
                mBuilder.append(formattedName);
                mBuilder.append(VCARD_ITEM_SEPARATOR);
                mBuilder.append(VCARD_ITEM_SEPARATOR);
                mBuilder.append(VCARD_ITEM_SEPARATOR);
                mBuilder.append(VCARD_ITEM_SEPARATOR);
            } else {
                // Order is family;given;middle;prefix;suffix, so family Doe, given Jane and prefix
                // Dr. give N:Doe;Jane;;Dr.; when no encoding applies.
                if (reallyAppendCharsetParameterToN) {
                    mBuilder.append(VCARD_PARAM_SEPARATOR);
                    mBuilder.append(mVCardCharsetParameter);
                }
                if (reallyUseQuotedPrintableToN) {
                    mBuilder.append(VCARD_PARAM_SEPARATOR);
                    mBuilder.append(VCARD_PARAM_ENCODING_QP);
                }
                mBuilder.append(VCARD_DATA_SEPARATOR);
                mBuilder.append(encodedFamily);
                mBuilder.append(VCARD_ITEM_SEPARATOR);
                mBuilder.append(encodedGiven);
                mBuilder.append(VCARD_ITEM_SEPARATOR);
                mBuilder.append(encodedMiddle);
                mBuilder.append(VCARD_ITEM_SEPARATOR);
                mBuilder.append(encodedPrefix);
                mBuilder.append(VCARD_ITEM_SEPARATOR);
                mBuilder.append(encodedSuffix);
            }
            mBuilder.append(VCARD_END_OF_LINE);
            // FN property
            {
                mBuilder.append("FN");
                if (reallyAppendCharsetParameterToFN) {
                    mBuilder.append(VCARD_PARAM_SEPARATOR);
                    mBuilder.append(mVCardCharsetParameter);
                }
                if (reallyUseQuotedPrintableToFN) {
                    mBuilder.append(VCARD_PARAM_SEPARATOR);
                    mBuilder.append(VCARD_PARAM_ENCODING_QP);
                }
                mBuilder.append(VCARD_DATA_SEPARATOR);
                mBuilder.append(encodedFullname);
                mBuilder.append(VCARD_END_OF_LINE);
            }
        }
        return this;
    }

    public VCardBuilder appendNamePropertiesV40(final HashMap<Integer, String> contentValues) {
        return this;
    }

    public VCardBuilder appendNickName(String nickName) {
        return appendNickName(nickName, null);
    }

    /**
     * Writes NICKNAME only for non-empty text, with ExtraData parameters and automatic CHARSET and
     * quoted-printable detection.
     */
    public VCardBuilder appendNickName(String nickName, ExtraData extraData) {
        if (!TextUtils.isEmpty(nickName)) {
            ArrayList<String> parameterList = new ArrayList<String>();
            if (extraData != null) {
                extraData.build(parameterList);
            }
            appendLineWithCharsetAndQPDetection("NICKNAME",
                    parameterList, nickName);
        }
        return this;
    }

    public VCardBuilder appendNote(String noteStr) {
        return appendNote(noteStr, null);
    }

    /**
     * Uses the same detection as appendLineWithCharsetAndQPDetection, done inline so ExtraData
     * parameters can be added; empty text writes nothing.
     */
    public VCardBuilder appendNote(final String noteStr, final ExtraData extraData) {
        if (!TextUtils.isEmpty(noteStr)) {
            final boolean needCharset = !VCardUtils.containsOnlyPrintableAscii(noteStr);
            final boolean reallyUseQuotedPrintable =
                    (mShouldUseQuotedPrintable && !VCardUtils.containsOnlyNonCrLfPrintableAscii(noteStr));
            ArrayList<String> parameters = new ArrayList<String>();
            if (extraData != null) {
                extraData.build(parameters);
            }
            appendLine("NOTE", parameters, noteStr, needCharset,
                    reallyUseQuotedPrintable);
        }
        return this;
    }

    /**
     * Like appendNote but writes NOTE2 with no parameters.
     */
    public VCardBuilder appendNote2(String noteStr) {
        if (!TextUtils.isEmpty(noteStr)) {
            final boolean needCharset = !VCardUtils.containsOnlyPrintableAscii(noteStr);
            final boolean reallyUseQuotedPrintable =
                    (mShouldUseQuotedPrintable && !VCardUtils.containsOnlyNonCrLfPrintableAscii(noteStr));
            appendLine("NOTE2", null, noteStr, needCharset, reallyUseQuotedPrintable);
        }
        return this;
    }

    public VCardBuilder appendOrganization(final int type, final String label, final String company,
            final String department, final String jobDescription, final boolean isPrimary) {
        return appendOrganization(type, label, company, department, jobDescription, isPrimary, null);
    }

    /**
     * Writes the ORG line even when all three parts are empty, giving ORG:;; with no parameters. A
     * separate TITLE line then carries the job description when it is non-empty, with its own
     * CHARSET and quoted-printable detection.
     */
    public VCardBuilder appendOrganization(final int type, final String label, final String rawCompany,
            final String rawDepartment, final String rawJobDescription, final boolean isPrimary,
            final ExtraData extraData) {
        appendOrgLine(type, label, rawCompany, rawDepartment, rawJobDescription, isPrimary, extraData);
        if (!TextUtils.isEmpty(rawJobDescription)) {
            appendLine("TITLE", rawJobDescription,
                    !VCardUtils.containsOnlyPrintableAscii(rawJobDescription),
                    mShouldUseQuotedPrintable
                            && !VCardUtils.containsOnlyNonCrLfPrintableAscii(rawJobDescription));
        }
        return this;
    }

    /**
     * Trims all three inputs, then joins the non-empty company and department with ';' into one
     * value. Because appendLine escapes it, Acme and Sales become ORG:Acme\;Sales unless
     * quoted-printable applies. The ORG line is written even if both are empty; TITLE follows only
     * for a non-empty title.
     */
    @Deprecated
    public VCardBuilder appendOrganization(String company, String department, String title) {
        if (company != null) {
            company = company.trim();
        }
        if (department != null) {
            department = department.trim();
        }
        if (title != null) {
            title = title.trim();
        }
        final StringBuilder orgBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(company)) {
            orgBuilder.append(company);
        }
        if (!TextUtils.isEmpty(department)) {
            if (orgBuilder.length() > 0) {
                orgBuilder.append(VCARD_ITEM_SEPARATOR);
            }
            orgBuilder.append(department);
        }
        final String orgline = orgBuilder.toString();
        appendLine("ORG", orgline,
                !VCardUtils.containsOnlyPrintableAscii(orgline),
                mShouldUseQuotedPrintable && !VCardUtils.containsOnlyNonCrLfPrintableAscii(orgline));
        if (!TextUtils.isEmpty(title)) {
            appendLine("TITLE", title,
                    !VCardUtils.containsOnlyPrintableAscii(title),
                    mShouldUseQuotedPrintable && !VCardUtils.containsOnlyNonCrLfPrintableAscii(title));
        }
        return this;
    }

    public VCardBuilder appendPhone(int type, String label, String encodedValue, boolean isPrimary) {
        return appendPhone(type, label, encodedValue, isPrimary, null);
    }

    /**
     * Formats the number with PhoneNumberUtils.formatNumber using the format from
     * VCardUtils.getPhoneNumberFormat. Type 6 and types with
     * VCardConfig.refrainPhoneNumberFormatting are left unformatted.
     */
    public VCardBuilder appendPhone(int type, String label, String phoneNum, boolean isPrimary,
            ExtraData extraData) {
        if (type != 6 && !VCardConfig.refrainPhoneNumberFormatting(mVCardType)) {
            phoneNum = PhoneNumberUtils.formatNumber(phoneNum, VCardUtils.getPhoneNumberFormat(mVCardType));
        }
        appendTelLine(type, label, phoneNum, isPrimary, extraData);
        return this;
    }

    /**
     * Writes nothing for null bytes or when VCardUtils.guessImageType cannot name the image type.
     * Base64 with NO_WRAP yields a single line, and any folding is left to appendPhotoLine.
     */
    public VCardBuilder appendPhoto(byte[] photoBytes) {
        if (photoBytes != null) {
            String photoType = VCardUtils.guessImageType(photoBytes);
            if (photoType != null) {
                String photoStr = new String(Base64.encode(photoBytes, Base64.NO_WRAP));

                if (!TextUtils.isEmpty(photoStr)) {
                    appendPhotoLine(photoStr, photoType);
                }
            }
        }
        return this;
    }

    /**
     * Builds the whole PHOTO line first so it can be folded as one string: PHOTO, the version's
     * Base64 ENCODING parameter, the image type through appendTypeParameter, then ':' and the
     * data. Two CRLFs follow, leaving an empty line after it.
     */
    public void appendPhotoLine(final String photoString, final String photoType) {
        final StringBuilder tmpBuilder = new StringBuilder();
        tmpBuilder.append("PHOTO");
        tmpBuilder.append(VCARD_PARAM_SEPARATOR);
        if (mIsV30OrV40) {
            tmpBuilder.append(VCARD_PARAM_ENCODING_BASE64_AS_B);
        } else {
            tmpBuilder.append(VCARD_PARAM_ENCODING_BASE64_V21);
        }
        tmpBuilder.append(VCARD_PARAM_SEPARATOR);
        appendTypeParameter(tmpBuilder, photoType);

        tmpBuilder.append(VCARD_DATA_SEPARATOR).append(photoString);
        final String tmpStr = tmpBuilder.toString();
        StringBuilder tmpBuilder4Photo;
        if (mIsV30OrV40) {
            // Fold the data onto continuation lines that start with a space.
            tmpBuilder4Photo = new StringBuilder();
            // maxNum is 73 for the first line and 72 afterwards; the difference makes room for the
            // leading space on continuation lines.
            final int maxNumForFirstLine = 75 - VCARD_END_OF_LINE.length();
            final int maxNumInGeneral = maxNumForFirstLine - VCARD_WS.length();
            int maxNum = maxNumForFirstLine;
            int current = 0;
            int previousIndex = 0;
            while (current < tmpStr.length()) {
                tmpBuilder4Photo.append(tmpStr.charAt(current));
                // previousIndex counts characters on the current line, and the break comes once it
                // exceeds maxNum. The first line therefore holds 74 characters, and each later
                // line a space plus 73.
                if (++previousIndex > maxNum) {
                    tmpBuilder4Photo.append(VCARD_END_OF_LINE);
                    tmpBuilder4Photo.append(VCARD_WS);
                    previousIndex = 0;
                    maxNum = maxNumInGeneral;
                }
                current++;
            }
        } else {
            // 2.1 output is not folded.
            tmpBuilder4Photo = tmpBuilder;
        }
        mBuilder.append(tmpBuilder4Photo.toString());
        mBuilder.append(VCARD_END_OF_LINE);
        mBuilder.append(VCARD_END_OF_LINE);
    }

    public VCardBuilder appendPid(String pidStr) {
        if (!TextUtils.isEmpty(pidStr)) {
            appendLine("X-IS-PID", pidStr);
        }
        return this;
    }

    public VCardBuilder appendPostal(int type, String label, HashMap<Integer, String> contentValues,
            boolean isPrimary) {
        return appendPostal(type, label, contentValues, isPrimary, null);
    }

    /**
     * Both branches call appendPostalLine with forceAppend false, so an address without any
     * content writes nothing.
     */
    public VCardBuilder appendPostal(int type, String label, HashMap<Integer, String> contentValues,
            boolean isPrimary, ExtraData extraData) {
        if (mIsDoCoMo) {
            appendPostalsForDoCoMo(type, label, contentValues, isPrimary, extraData);
        } else {
            appendPostalsForGeneric(type, label, contentValues, isPrimary, extraData);
        }
        return this;
    }

    /**
     * Writes one ADR line from tryConstructPostalStruct. With no address content, forceAppend true
     * still writes ADR with an empty value and no CHARSET or ENCODING, while false writes nothing.
     * Parameter order is ExtraData, PREF, then the type word: 1 HOME, 2 WORK, 3 OTHER, 0 a label
     * of letters, digits and hyphens. Other codes are logged.
     */
    public void appendPostalLine(int type, String label, HashMap<Integer, String> contentValues,
            boolean isPrimary, boolean forceAppend, ExtraData extraData) {
        PostalStruct postalStruct = tryConstructPostalStruct(contentValues);

        boolean reallyUseQuotedPrintable = false;
        boolean appendCharset = false;
        String addressValue = "";
        if (postalStruct == null) {
            if (!forceAppend) {
                return;
            }
        } else {
            reallyUseQuotedPrintable = postalStruct.reallyUseQuotedPrintable;
            appendCharset = postalStruct.appendCharset;
            addressValue = postalStruct.addressData;
        }

        List<String> parameterList = new ArrayList<String>();
        if (extraData != null) {
            extraData.build(parameterList);
        }

        if (isPrimary) {
            parameterList.add("PREF");
        }
        switch (type) {
            case 0: {
                if (!TextUtils.isEmpty(label) && VCardUtils.containsOnlyAlphaDigitHyphen(label)) {
                    parameterList.add("" + label);
                }
                break;
            }
            case 1: {
                parameterList.add("HOME");
                break;
            }
            case 2: {
                parameterList.add("WORK");
                break;
            }
            case 3: {
                parameterList.add("OTHER");
                break;
            }
            default: {
                Log.e(LOG_TAG, "Unknown StructuredPostal type: " + type);
                break;
            }
        }

        mBuilder.append("ADR");
        if (!parameterList.isEmpty()) {
            mBuilder.append(VCARD_PARAM_SEPARATOR);
            appendTypeParameters(parameterList);
        }

        if (appendCharset) {
            mBuilder.append(VCARD_PARAM_SEPARATOR);
            mBuilder.append(mVCardCharsetParameter);
        }
        if (reallyUseQuotedPrintable) {
            mBuilder.append(VCARD_PARAM_SEPARATOR);
            mBuilder.append(VCARD_PARAM_ENCODING_QP);
        }

        mBuilder.append(VCARD_DATA_SEPARATOR);
        mBuilder.append(addressValue);
        mBuilder.append(VCARD_END_OF_LINE);
    }

    public void appendPostalsForDoCoMo(int type, String label, HashMap<Integer, String> contentValues,
            boolean isPrimary, ExtraData extraData) {
        appendPostalLine(type, label, contentValues, isPrimary, false, extraData);
    }

    public void appendPostalsForGeneric(final int type, final String label,
            final HashMap<Integer, String> contentValues,
            final boolean isPrimary, final ExtraData extraData) {
        appendPostalLine(type, label, contentValues, isPrimary, false, extraData);
    }

    /**
     * There is no emptiness check: a null or empty key still writes X-IS-PROFILE-KEY with an empty
     * value, since escapeCharacters returns empty for both.
     */
    public VCardBuilder appendProfileKey(String profileKey) {
        appendLine("X-IS-PROFILE-KEY", profileKey);
        return this;
    }

    public VCardBuilder appendPyCorp(String pyCorp) {
        if (!TextUtils.isEmpty(pyCorp)) {
            appendLine("X-IS-PY-CORP", pyCorp);
        }
        return this;
    }

    /**
     * Null or empty parts become empty fields, so both missing gives X-IS-PY-NAME:;. The parts are
     * appended as given, without escapeCharacters and without any CHARSET or ENCODING parameter.
     */
    public VCardBuilder appendPyName(String pyFiestName, String pyLastName) {
        if (TextUtils.isEmpty(pyFiestName)) {
            pyFiestName = "";
        }
        if (TextUtils.isEmpty(pyLastName)) {
            pyLastName = "";
        }

        mBuilder.append("X-IS-PY-NAME");
        mBuilder.append(":");
        mBuilder.append(pyFiestName);
        mBuilder.append(";");
        mBuilder.append(pyLastName);
        mBuilder.append(VCARD_END_OF_LINE);
        return this;
    }

    public VCardBuilder appendSNS(int type, String label, String data) {
        return appendSNS(type, label, data, null);
    }

    /**
     * Writes X-IS-SNS only for non-empty data. Each listed service code adds one fixed type word
     * after any ExtraData parameters, 0 adds a non-empty label, and any other code adds no type.
     * The value is escaped, with no CHARSET or quoted-printable.
     */
    public VCardBuilder appendSNS(int type, String label, String data, ExtraData extraData) {
        if (!TextUtils.isEmpty(data)) {
            List<String> paramsList = new ArrayList<String>();
            if (extraData != null) {
                extraData.build(paramsList);
            }
            switch (type) {
                case 15:
                    paramsList.add("WEIBO");
                    break;
                case 2:
                    paramsList.add("TWITTER");
                    break;
                case 17:
                    paramsList.add("WRETCH");
                    break;
                case 14:
                    paramsList.add("RENREN");
                    break;
                case 16:
                    paramsList.add("KAIXIN");
                    break;
                case 1:
                    paramsList.add("FACEBOOK");
                    break;
                case 3:
                    paramsList.add("LINKEDIN");
                    break;
                case 4:
                    paramsList.add("MYSPACE");
                    break;
                case 5:
                    paramsList.add("FLICKR");
                    break;
                case 6:
                    paramsList.add("BEBO");
                    break;
                case 7:
                    paramsList.add("ORKUT");
                    break;
                case 8:
                    paramsList.add("STUDIVZ");
                    break;
                case 9:
                    paramsList.add("XING");
                    break;
                case 10:
                    paramsList.add("SKYROCK");
                    break;
                case 11:
                    paramsList.add("TUENTI");
                    break;
                case 12:
                    paramsList.add("NETLOG");
                    break;
                case 13:
                    paramsList.add("BADOO");
                    break;
                case 18:
                    paramsList.add("MIXI");
                    break;
                case 19:
                    paramsList.add("GREE");
                    break;
                case 20:
                    paramsList.add("CYWORLD");
                    break;
                case 21:
                    paramsList.add("ME2DAY");
                    break;
                case 22:
                    paramsList.add("GOOGLE+");
                    break;
                case 23:
                    paramsList.add("WECHAT");
                    break;
                case 24:
                    paramsList.add("WHATSAPP");
                    break;
                case 999:
                    paramsList.add("OTHER");
                    break;
                case 0: {
                    if (!TextUtils.isEmpty(label)) {
                        paramsList.add(label);
                    }
                }
                default:
                    break;
            }

            appendLine("X-IS-SNS", paramsList, data, false, false);
        }
        return this;
    }

    /**
     * Skips the line only when both coordinates are exactly zero; a single zero coordinate is
     * still written, and a null address becomes empty. The coordinates share the address's
     * encoding decision, so under quoted-printable 31.2 is hex-encoded too. Otherwise an ASCII
     * address gives X-IS-TAKE-ADR:31.2;121.5;addr, with the joining ';' left unescaped.
     */
    public VCardBuilder appendTakeAddr(double latitude, double longitude, String addr) {
        if (latitude == 0 && longitude == 0) {
            return this;
        }

        String latitudeString = latitude + "";
        String longitudeString = longitude + "";
        if (addr == null) {
            addr = "";
        }

        final boolean reallyUseQuotedPrintable = (mShouldUseQuotedPrintable
                && !VCardUtils.containsOnlyNonCrLfPrintableAscii(addr));

        final boolean needCharset = !VCardUtils.containsOnlyPrintableAscii(addr);
        final String encodedLatitude;
        final String encodedLongitude;
        final String encodedAddr;

        mBuilder.append("X-IS-TAKE-ADR");
        if (needCharset) {
            mBuilder.append(VCARD_PARAM_SEPARATOR);
            mBuilder.append(mVCardCharsetParameter);
        }

        if (reallyUseQuotedPrintable) {
            mBuilder.append(VCARD_PARAM_SEPARATOR);
            mBuilder.append(VCARD_PARAM_ENCODING_QP);
            encodedLatitude = encodeQuotedPrintable(latitudeString);
            encodedLongitude = encodeQuotedPrintable(longitudeString);
            encodedAddr = encodeQuotedPrintable(addr);
        } else {
            encodedLatitude = escapeCharacters(latitudeString);
            encodedLongitude = escapeCharacters(longitudeString);
            encodedAddr = escapeCharacters(addr);
        }

        mBuilder.append(VCARD_DATA_SEPARATOR);
        mBuilder.append(encodedLatitude);
        mBuilder.append(";");
        mBuilder.append(encodedLongitude);
        mBuilder.append(";");
        mBuilder.append(encodedAddr);
        mBuilder.append(VCARD_END_OF_LINE);
        return this;
    }

    /**
     * A null holder writes nothing.
     */
    public VCardBuilder appendTakeAddr(TakeAddrData takeAddrData) {
        return takeAddrData != null ? appendTakeAddr(takeAddrData.latitude,
                takeAddrData.longtitude, takeAddrData.addressName) : this;
    }

    /**
     * Writes a TEL line. Parameter order is ExtraData, the type words, then PREF; if the list
     * stays empty, the uncommon-type fallback writes the type instead. The value is written as
     * given, with no escaping or encoding. A null type code is treated as 7, which maps to OTHER.
     */
    public void appendTelLine(final Integer typeCode, final String typeLabel,
            final String encodedValue, boolean isPrimary, final ExtraData extraData) {
        mBuilder.append("TEL");
        mBuilder.append(VCARD_PARAM_SEPARATOR);
        final int typeCodeInt;
        if (typeCode == null) {
            typeCodeInt = 7;
        } else {
            typeCodeInt = typeCode;
        }

        List<String> parameterList = new ArrayList<String>();
        if (extraData != null) {
            extraData.build(parameterList);
        }

        switch (typeCodeInt) {
            case 0: {
                // Custom type 0: labels recognized as mobile become CELL, and 3.0/4.0 keep any
                // other label. 2.1 keeps labels that VCardUtils accepts as valid 2.1 types or that
                // consist of letters, digits and hyphens, and drops the rest.
                if (!TextUtils.isEmpty(typeLabel)) {
                    if (VCardUtils.isMobilePhoneLabel(typeLabel)) {
                        parameterList.add("CELL");
                    } else if (mIsV30OrV40) {
                        parameterList.add(typeLabel);
                    } else if (VCardUtils.isValidInV21ButUnknownToContactsPhoteType(typeLabel)) {
                        parameterList.add(typeLabel);
                    } else if (VCardUtils.containsOnlyAlphaDigitHyphen(typeLabel)) {
                        parameterList.add("" + typeLabel);
                    }
                }
                break;
            }
            case 1: {
                parameterList.addAll(Arrays.asList("HOME"));
                break;
            }
            case 2: {
                parameterList.add("CELL");
                break;
            }
            case 3: {
                parameterList.addAll(Arrays.asList("WORK"));
                break;
            }
            case 4: {
                parameterList.addAll(Arrays.asList("WORK",
                        "FAX"));
                break;
            }
            case 5: {
                parameterList.addAll(Arrays.asList("HOME",
                        "FAX"));
                break;
            }
            case 6: {
                if (mIsDoCoMo) {
                    parameterList.add("VOICE");
                } else {
                    parameterList.add("PAGER");
                }
                break;
            }
            case 7: {
                parameterList.add("OTHER");
                break;
            }
            case 9: {
                parameterList.add("CAR");
                break;
            }
            // Codes 10 and 12 force PREF even when the caller passed false, and 12 adds no other
            // type word.
            case 10: {
                parameterList.add("WORK");
                isPrimary = true;
                break;
            }
            case 11: {
                parameterList.add("ISDN");
                break;
            }
            case 12: {
                isPrimary = true;
                break;
            }
            case 13: {
                parameterList.addAll(Arrays.asList("OTHER",
                        "FAX"));
                break;
            }
            case 15: {
                parameterList.add("TLX");
                break;
            }
            case 17: {
                parameterList.addAll(Arrays.asList("WORK",
                        "CELL"));
                break;
            }
            case 18: {
                parameterList.add("WORK");
                if (mIsDoCoMo) {
                    parameterList.add("VOICE");
                } else {
                    parameterList.add("PAGER");
                }
                break;
            }
            case 20: {
                parameterList.add("MSG");
                break;
            }
        }

        // Example for a 2.1 type without the TYPE= prefix: code 4, primary, number 555 gives
        // TEL;WORK;FAX;PREF:555.
        if (isPrimary) {
            parameterList.add("PREF");
        }

        // The list is empty when ExtraData added nothing, the code added no word (as with 8 or a
        // dropped custom label) and the number is not primary; a primary unmatched code writes
        // just PREF.
        if (parameterList.isEmpty()) {
            appendUncommonPhoneType(mBuilder, typeCodeInt);
        } else {
            appendTypeParameters(parameterList);
        }

        mBuilder.append(VCARD_DATA_SEPARATOR);
        mBuilder.append(encodedValue);
        mBuilder.append(VCARD_END_OF_LINE);
    }

    public VCardBuilder appendUID(String uidStr) {
        if (!TextUtils.isEmpty(uidStr)) {
            appendLine("X-IS-UID", uidStr);
        }
        return this;
    }

    /**
     * Appends the text verbatim with no line ending added, so the text must carry its own CRLF to
     * keep the following lines separate.
     */
    public VCardBuilder appendUnknownData(String unknownData) {
        if (!TextUtils.isEmpty(unknownData)) {
            mBuilder.append(unknownData);
        }
        return this;
    }

    public VCardBuilder appendWebsite(int type, String label, String url) {
        return appendWebsite(type, label, url, null);
    }

    /**
     * Trims the URL and writes nothing when it ends up empty. Types 1 to 7 map to fixed words and
     * 0 to a non-empty label, and the URL gets automatic CHARSET and quoted-printable detection.
     */
    public VCardBuilder appendWebsite(int type, String label, String url, ExtraData extraData) {
        if (url != null) {
            url = url.trim();
        }
        List<String> paramsList = new ArrayList<String>();
        if (extraData != null) {
            extraData.build(paramsList);
        }
        switch (type) {
            case 2:
                paramsList.add("BLOG");
                break;
            case 1:
                paramsList.add("HOMEPAGE");
                break;
            case 3:
                paramsList.add("PROFILE");
                break;
            case 4:
                paramsList.add("HOME");
                break;
            case 5:
                paramsList.add("WORK");
                break;
            case 6:
                paramsList.add("FTP");
                break;
            case 0:
                if (!TextUtils.isEmpty(label)) {
                    paramsList.add(label);
                }
                break;
            case 7:
                paramsList.add("OTHER");
                break;
            default:
                break;
        }

        final boolean reallyUseQuotedPrintable =
                (mShouldUseQuotedPrintable && !VCardUtils.containsOnlyNonCrLfPrintableAscii(url));
        final boolean needCharset = !VCardUtils.containsOnlyPrintableAscii(url);

        if (!TextUtils.isEmpty(url)) {
            appendLine("URL", paramsList, url, needCharset,
                    reallyUseQuotedPrintable);
        }
        return this;
    }

    /**
     * Trims the input, then writes URL without parameters using automatic detection; empty input
     * writes nothing.
     */
    @Deprecated
    public VCardBuilder appendWebsite(String webSite) {
        if (webSite != null) {
            webSite = webSite.trim();
        }
        if (!TextUtils.isEmpty(webSite)) {
            appendLineWithCharsetAndQPDetection("URL", webSite);
        }
        return this;
    }

    /**
     * Starts a new card. It discards all text, forgets that END was written, removes the AUTHOR
     * mark, and writes BEGIN:VCARD and the VERSION line. Unknown versions are logged and written
     * as 2.1.
     */
    public void clear() {
        mBuilder = new StringBuilder();
        mEndAppended = false;

        mEndMark = null;
        appendLine("BEGIN", VCARD_DATA_VCARD);
        if (VCardConfig.isVersion40(mVCardType)) {
            appendLine("VERSION", "4.0");
        } else if (VCardConfig.isVersion30(mVCardType)) {
            appendLine("VERSION", "3.0");
        } else if (VCardConfig.isVersion21(mVCardType)) {
            appendLine("VERSION", "2.1");
        } else {
            Log.w(LOG_TAG, "Unknown vCard version detected.");
            appendLine("VERSION", "2.1");
        }
    }

    /**
     * Size in bytes of the text so far, encoded with the platform default charset rather than
     * mCharset. Before toString it excludes the AUTHOR, extra and END lines.
     */
    public int getCurrentSize() {
        return mBuilder.toString().getBytes().length;
    }

    /**
     * Finishes the card on the first call: an AUTHOR line when mEndMark is set, four fixed X-
     * lines in mIsDoCoMo mode, then END:VCARD. Later calls return the same text plus anything
     * appended since, without another END, so all appends belong before the first call.
     */
    @Override
    public String toString() {
        if (!mEndAppended) {
            if (mEndMark != null) {
                // The AUTHOR value is appended without escaping.
                mBuilder.append("AUTHOR:" + mEndMark + VCARD_END_OF_LINE);
            }
            if (mIsDoCoMo) {
                appendLine("X-CLASS", VCARD_DATA_PUBLIC);
                appendLine("X-REDUCTION", "");
                appendLine("X-NO", "");
                appendLine("X-DCM-HMN-MODE", "");
            }
            appendLine("END", VCARD_DATA_VCARD);
            mEndAppended = true;
        }
        return mBuilder.toString();
    }

    /**
     * Result of tryConstructPostalStruct: the encoded ADR value, together with the two flags that
     * tell appendPostalLine which parameters to write for it.
     */
    private static class PostalStruct {
        final boolean reallyUseQuotedPrintable;
        final boolean appendCharset;
        final String addressData;

        public PostalStruct(final boolean reallyUseQuotedPrintable,
                final boolean appendCharset, final String addressData) {
            this.reallyUseQuotedPrintable = reallyUseQuotedPrintable;
            this.appendCharset = appendCharset;
            this.addressData = addressData;
        }
    }
}
