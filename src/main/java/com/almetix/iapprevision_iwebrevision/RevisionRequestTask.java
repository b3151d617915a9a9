package com.almetix.iapprevision_iwebrevision;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The signature server's client: a request is an HTTP POST to the server address
 * (RevisionConstants.docId) of the option and the revision fields from RevisionConstants, each
 * field Base64-encoded (GBK text) as the server expects; the answer is the response text.
 */
public class RevisionRequestTask {
    /** The alphabet of the picture data in the server's records. */
    static final String IMAGE_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private static final int TIMEOUT_MS = 30000;

    /** The alphabet the request fields are encoded with. */
    public String alphabet = Base64Codec.BASE64_ALPHABET;

    /** Sends the option's request and answers the server's text. */
    public String execute(RevisionRequestTask task, String option) throws Exception {
        return task.send(option, fields());
    }

    /** Like execute, for requests whose failure is reported in the answer text. */
    public String request(RevisionRequestTask task, String option) throws Exception {
        return task.send(option, fields());
    }

    /** The bytes of picture data stored in a server record. */
    public byte[] decodeBytes(String value) {
        return value == null ? new byte[0] : Base64Codec.decodeWithAlphabet(value, "ISO8859-1", IMAGE_ALPHABET);
    }

    protected Map<String, String> fields() {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("RECORDID", RevisionConstants.revisionTime);
        fields.put("DOCUMENTNAME", RevisionConstants.documentName);
        fields.put("SEALNAME", RevisionConstants.sealName);
        fields.put("AUTHOR", RevisionConstants.authorName);
        fields.put("PAGECODE", RevisionConstants.pageCode);
        fields.put("SOURCE", RevisionConstants.signatureSource);
        fields.put("VERSION", RevisionConstants.versionNumber);
        if (RevisionConstants.imageBytes != null) {
            fields.put("IMAGE", Base64Codec.encodeWithAlphabet(RevisionConstants.imageBytes, "ISO8859-1", IMAGE_ALPHABET));
        }
        return fields;
    }

    protected String send(String option, Map<String, String> fields) throws Exception {
        StringBuilder body = new StringBuilder("OPTION=").append(URLEncoder.encode(encode(option), "UTF-8"));
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() != null) {
                body.append('&').append(field.getKey()).append('=').append(URLEncoder.encode(encode(field.getValue()), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(RevisionConstants.docId).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (in != null && (n = in.read(buffer)) != -1) {
                answer.write(buffer, 0, n);
            }
            if (in != null) {
                in.close();
            }
            String text = answer.toString("GBK");
            return conn.getResponseCode() < 400 ? text : "error:HTTP " + conn.getResponseCode() + " " + text;
        } finally {
            conn.disconnect();
        }
    }

    private String encode(String value) throws Exception {
        return Base64Codec.encodeWithAlphabet(value.getBytes("GBK"), "ISO8859-1", alphabet);
    }
}
