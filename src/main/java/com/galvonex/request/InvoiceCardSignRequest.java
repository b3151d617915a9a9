/*
 * Requests a card signature for a source type from the workflow getCardSign endpoint through
 * ApiRequest, with sourceType as the only parameter. Gson maps the reply onto Result.
 */
package com.galvonex.request;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

public class InvoiceCardSignRequest extends ApiRequest<InvoiceCardSignRequest.Result> {

    private String sourceType;

    public InvoiceCardSignRequest(@NonNull String sourceType, NetworkResponse2.RequestCallback<Result> callback) {
        // The first argument is 0 here, whereas GenKdFileRequest and GetPubTokenNewRequest pass 1.
        super(0, UrlHelper.buildAppUrl("/api/workflow/invoiceapi/invoice/getCardSign"), callback);
        this.sourceType = sourceType;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("sourceType", sourceType);
        return map;
    }

    @Override
    protected Result parse(String s) throws JsonParseException2 {
        try {
            // Every failure, including Gson's unchecked JsonSyntaxException, is wrapped so the
            // callback sees a single exception type. An empty reply gives a null Result without
            // throwing.
            return new Gson().fromJson(s, Result.class);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    /**
     * Result has no setters, so its values come only from Gson filling the private fields by name.
     */
    public static class Result implements IProguardKeeper {
        private String apiTicket;
        private String appId;
        private String cardSign;
        private String cardType;
        private String nonceStr;
        private String timestamp;

        public String getApiTicket() {
            return apiTicket;
        }

        public String getAppId() {
            return appId;
        }

        public String getCardSign() {
            return cardSign;
        }

        public String getCardType() {
            return cardType;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimestamp() {
            return timestamp;
        }
    }
}
