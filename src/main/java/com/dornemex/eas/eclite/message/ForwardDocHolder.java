package com.dornemex.eas.eclite.message;

/**
 * Holds the document picked for forwarding while the file preview screen is open; the screen
 * clears it when it closes.
 */
public class ForwardDocHolder {

    private static final ForwardDocHolder INSTANCE = new ForwardDocHolder();

    private Object forwardDoc;

    public static ForwardDocHolder getInstance() {
        return INSTANCE;
    }

    public Object getForwardDoc() {
        return forwardDoc;
    }

    public void setForwardDoc(Object forwardDoc) {
        this.forwardDoc = forwardDoc;
    }

    public void clearForwardDoc() {
        forwardDoc = null;
    }
}
