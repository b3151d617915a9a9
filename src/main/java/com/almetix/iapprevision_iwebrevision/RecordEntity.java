package com.almetix.iapprevision_iwebrevision;

/**
 * One document record of the signature server: its text, the signatures' ids, the signers and the
 * signed area.
 */
public class RecordEntity {
    private final String text;
    private final String signatureIds;
    private final String users;
    private final String revisionBounds;

    public RecordEntity(String text, String signatureIds, String users, String revisionBounds) {
        this.text = text;
        this.signatureIds = signatureIds;
        this.users = users;
        this.revisionBounds = revisionBounds;
    }

    public String getText() {
        return text;
    }

    public String getSignatureIds() {
        return signatureIds;
    }

    public String getUsers() {
        return users;
    }

    public String getRevisionBounds() {
        return revisionBounds;
    }
}
