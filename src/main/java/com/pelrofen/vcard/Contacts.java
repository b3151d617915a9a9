package com.pelrofen.vcard;

/**
 * Keys of the name parts in the map VCardBuilder.appendNameProperties reads (7 is the prefix and
 * 8 the suffix).
 */
public final class Contacts {

    private Contacts() {
    }

    public static final class StructuredName {
        public static final int DISPLAY_NAME = 1;
        public static final int GIVEN_NAME = 2;
        public static final int FAMILY_NAME = 3;
        public static final int MIDDLE_NAME = 5;

        private StructuredName() {
        }
    }
}
