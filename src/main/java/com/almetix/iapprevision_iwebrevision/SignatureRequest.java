package com.almetix.iapprevision_iwebrevision;

/**
 * The signature-list requests of the signature server (load, save, list signatures); a failed
 * request keeps its message.
 */
public class SignatureRequest extends RevisionRequestTask {
    private String errorMessage;

    public String sendRequest(SignatureRequest request, String option) throws Exception {
        errorMessage = null;
        try {
            String result = request.send(option, fields());
            if (result != null && result.startsWith("error")) {
                errorMessage = result;
            }
            return result;
        } catch (Exception e) {
            errorMessage = e.toString();
            throw e;
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
