package com.galvonex.escpos;

/**
 * One piece of the print text: a tag (type from TagParser) or plain text (type 0).
 */
public class TagToken {

    private final int type;
    private final String value;

    public TagToken(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
