package com.pelrofen.vcard;

/**
 * The vCard type: an int of flags. The two lowest bits give the version (0 = 2.1, 1 = 3.0,
 * 2 = 4.0), the next two the name order, and the high bits the vendor and formatting options.
 * 0xC0000000 (-1073741824) is the generic vCard 2.1 type the builder and entry use by default.
 */
public class VCardConfig {
    public static final int VERSION_21 = 0;
    public static final int VERSION_30 = 1;
    public static final int VERSION_40 = 2;
    public static final int VERSION_MASK = 3;

    public static final int NAME_ORDER_DEFAULT = 0;
    public static final int NAME_ORDER_EUROPE = 0x4;
    public static final int NAME_ORDER_JAPANESE = 0x8;
    private static final int NAME_ORDER_MASK = 0xC;

    public static final int FLAG_REFRAIN_PHONE_NUMBER_FORMATTING = 0x02000000;
    public static final int FLAG_APPEND_TYPE_PARAM = 0x04000000;
    public static final int FLAG_REFRAIN_QP_TO_NAME_PROPERTIES = 0x10000000;
    public static final int FLAG_DOCOMO = 0x20000000;
    public static final int FLAG_USE_DEFACT_PROPERTY = 0x40000000;
    public static final int FLAG_USE_ANDROID_PROPERTY = 0x80000000;

    public static final int VCARD_TYPE_DEFAULT = VERSION_21 | NAME_ORDER_DEFAULT
            | FLAG_USE_DEFACT_PROPERTY | FLAG_USE_ANDROID_PROPERTY;

    /** X-IS-TIME-CREATE holds seconds with a fraction ("1.500"), not milliseconds. */
    public static final boolean SUPPORT_TIME_MS = false;

    public static boolean isVersion21(int vcardType) {
        return (vcardType & VERSION_MASK) == VERSION_21;
    }

    public static boolean isVersion30(int vcardType) {
        return (vcardType & VERSION_MASK) == VERSION_30;
    }

    public static boolean isVersion40(int vcardType) {
        return (vcardType & VERSION_MASK) == VERSION_40;
    }

    public static boolean isDoCoMo(int vcardType) {
        return (vcardType & FLAG_DOCOMO) != 0;
    }

    public static boolean isJapaneseDevice(int vcardType) {
        return isDoCoMo(vcardType) || getNameOrderType(vcardType) == NAME_ORDER_JAPANESE;
    }

    public static int getNameOrderType(int vcardType) {
        return vcardType & NAME_ORDER_MASK;
    }

    public static boolean shouldRefrainQPToNameProperties(int vcardType) {
        return !isVersion21(vcardType) || (vcardType & FLAG_REFRAIN_QP_TO_NAME_PROPERTIES) != 0;
    }

    public static boolean appendTypeParamName(int vcardType) {
        return isVersion30(vcardType) || (vcardType & FLAG_APPEND_TYPE_PARAM) != 0;
    }

    public static boolean refrainPhoneNumberFormatting(int vcardType) {
        return (vcardType & FLAG_REFRAIN_PHONE_NUMBER_FORMATTING) != 0;
    }
}
