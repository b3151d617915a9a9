/*
 * Posts a source type plus one cardId and encryptCode pair per card to the workflow getInvoices
 * endpoint. Both values are required by the constructor, and the card list is read only when the
 * body is built. The reply is returned as a raw JSONArray with no model mapping, and an empty
 * reply yields null.
 */
package com.galvonex.request;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

/**
 * 获取发票信息接口
 */
public class InvoiceCardRequest extends BaseRequest<JSONArray> {

    private String sourceType;
    private List<InvoiceCard> invoiceCards;

    public InvoiceCardRequest(@NonNull String sourceType, @NonNull List<InvoiceCard> invoiceCards,
                              NetworkResponse2.RequestCallback<JSONArray> callback) {
        super(UrlHelper.buildAppUrl("/api/workflow/invoiceapi/invoice/getInvoices"), callback);
        this.sourceType = sourceType;
        this.invoiceCards = invoiceCards;
    }

    @Override
    public String getPureJSON() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sourceType", sourceType);

        JSONArray jsonArray = new JSONArray();
        // The list is walked every time the body is built, so changes made to it after
        // construction are sent. Pairs keep the list's order, and an empty list sends params as
        // [].
        for (InvoiceCard invoiceCard : invoiceCards) {
            JSONObject jsonObject1 = new JSONObject();
            // A null cardId or encryptCode is dropped from that pair's object instead of being
            // sent as null.
            jsonObject1.put("cardId", invoiceCard.getCardId());
            jsonObject1.put("encryptCode", invoiceCard.getEncryptCode());
            jsonArray.put(jsonObject1);
        }
        jsonObject.put("params", jsonArray);

        return jsonObject.toString();
    }

    @Override
    protected JSONArray parse(String s) throws JsonParseException2 {
        JSONArray jsonObject = null;
        // Null or empty text returns null before any parsing, so the callback gets null rather
        // than an error.
        if (TextUtils.isEmpty(s)) {
            return jsonObject;
        }

        try {
            // A reply that is a JSON object rather than an array fails here and is wrapped as
            // JsonParseException2.
            jsonObject = new JSONArray(s);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
        return jsonObject;
    }

    /**
     * Static holder that the caller fills with the setters and passes in a list to the
     * constructor.
     */
    public static class InvoiceCard implements IProguardKeeper {
        private String cardId;
        private String encryptCode;

        public String getCardId() {
            return cardId;
        }

        public String getEncryptCode() {
            return encryptCode;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public void setEncryptCode(String encryptCode) {
            this.encryptCode = encryptCode;
        }
    }
}
