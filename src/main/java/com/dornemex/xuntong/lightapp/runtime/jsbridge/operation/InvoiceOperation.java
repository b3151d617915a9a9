/*
 * Lets a page pick invoice cards in WeChat and turns them into invoice ids. execute registers a
 * local broadcast receiver, then blocks on InvoiceCardSignRequest for the signing data. It checks
 * that all five signing fields are present and opens the card chooser through WXCardLauncher. The
 * chosen cards come back as a local broadcast with action "com.galvonex.bridge.invoice". The
 * receiver parses them into WXInvoiceResult objects and posts them to InvoiceCardRequest
 * asynchronously. The server's array is returned to the page under "invoiceIds" through the shared
 * mResponse. The receiver must be registered before the chooser opens, and each early-exit path in
 * execute unregisters it.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.WXCardLauncher;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.IProguardKeeper;
import com.galvonex.request.InvoiceCardRequest;
import com.galvonex.request.InvoiceCardSignRequest;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceOperation extends BaseOperation {

    public InvoiceOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    /**
     * Handles the chooser's outcome. Whatever the broadcast holds, it unregisters first, so each
     * registration handles at most one broadcast, including one with a null intent or a foreign
     * action.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListener();
            if (intent == null)
                return;
            // 接受开票结果
            String action = intent.getAction();
            if (!"com.galvonex.bridge.invoice".equals(action)) {
                return;
            }
            // A missing "success" extra counts as false, and the failure carries the "error"
            // extra, which may be null.
            if (!intent.getBooleanExtra("success", false)) {
                String error = intent.getStringExtra("error");
                mResponse.onFail(error);
                return;
            }
            // This sourceType comes from the broadcast, not from the value execute read from the
            // request, and it is the one sent to InvoiceCardRequest.
            String sourceType = intent.getStringExtra("sourceType");
            String result = intent.getStringExtra("invoiceCardResult");
            List<WXInvoiceResult> invoiceResults;
            try {
                // A malformed JSON string throws here and is reported through onFail with the
                // exception message.
                invoiceResults = new Gson().fromJson(result,
                        new TypeToken<List<WXInvoiceResult>>() {
                        }.getType());
                Logger.info("InvoiceOperation", "微信客户端返回：" + result);
            } catch (Exception e) {
                Logger.error("InvoiceOperation", e.getMessage());
                mResponse.onFail(e.getMessage());
                return;
            }
            // Gson returns null for a null or empty string, for example when the
            // "invoiceCardResult" extra is absent. That case succeeds with an empty object and no
            // server call.
            if (invoiceResults == null) {
                mResponse.succeed(new JSONObject());
                return;
            }
            // Only cardId and encryptCode are carried into the request. appId is parsed but not
            // used.
            List<InvoiceCardRequest.InvoiceCard> invoiceInfoList = new ArrayList<>();
            InvoiceCardRequest.InvoiceCard invoiceCard;
            for (WXInvoiceResult invoiceResult : invoiceResults) {
                invoiceCard = new InvoiceCardRequest.InvoiceCard();
                invoiceCard.setCardId(invoiceResult.getCardId());
                invoiceCard.setEncryptCode(invoiceResult.getEncryptCode());
                invoiceInfoList.add(invoiceCard);

            }
            RequestManager.getInstance().executeAsync(new InvoiceCardRequest(sourceType,invoiceInfoList,
                    new NetworkResponse2.RequestCallback<JSONArray>() {
                        @Override
                        protected void onSuccess(JSONArray jsonArray) {
                            handleResult(jsonArray);
                        }

                        @Override
                        protected void onError(NetworkException e) {
                            mResponse.onFail(e.getErrorMessage());
                        }

                        // Wraps the server's array as {"invoiceIds": [...]}. A JSONException from
                        // put is reported as a failure instead.
                        protected void handleResult(JSONArray jsonArray) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("invoiceIds", jsonArray);
                                mResponse.succeed(jsonObject);
                            } catch (JSONException e) {
                                Logger.error("InvoiceOperation", e.getMessage());
                                mResponse.onFail(e.getMessage());
                            }
                        }
            }));
        }
    };

    private void registerListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galvonex.bridge.invoice");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(receiver, intentFilter);
    }

    private void stopListener() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiver);
    }

    @Override
    public void execute(JsRequest request, final JsResponse response) throws Exception {
        // Kept open because success and failure arrive later, from the broadcast and the network
        // callback.
        response.setKeepCallback(true);
        JSONObject jsonObject = request.getParams();
        // "INVOICE_WECHAT" applies when the params are null or have no "sourceType" key.
        String sourceType = "INVOICE_WECHAT";
        if (jsonObject != null && jsonObject.has("sourceType")) {
            sourceType = jsonObject.getString("sourceType");
        }
        // Registered before the chooser opens so its result broadcast cannot arrive before a
        // receiver exists.
        registerListener();
        // executeSync blocks the calling thread until the signing request completes.
        NetworkResponse2<InvoiceCardSignRequest.Result> result = RequestManager.getInstance().executeSync(new InvoiceCardSignRequest(sourceType, null));
        if (!result.isSuccess()) {
            response.onFail(result.getError().getErrorMessage());
            stopListener();
            return;
        }
        InvoiceCardSignRequest.Result wxInvoiceData = result.getResult();
        // All five signing fields are needed by chooseCard. If any is null the call fails with
        // js_bridge_2, the data is logged, and the receiver is removed.
        if (wxInvoiceData.getAppId() == null || wxInvoiceData.getCardSign() == null
                || wxInvoiceData.getCardType() == null || wxInvoiceData.getTimestamp() == null || wxInvoiceData.getNonceStr() == null) {
            response.onFail(SystemUtils.getString2(R.string.js_bridge_2));
            Logger.error("InvoiceOperation", wxInvoiceData.toString());
            stopListener();
            return;
        }
        WXCardLauncher launcher = new WXCardLauncher(mActivity);
        // Nothing is dispatched here; the page gets its answer only when the receiver above
        // handles the chooser's broadcast.
        launcher.chooseCard(wxInvoiceData.getAppId(), wxInvoiceData.getCardSign(), wxInvoiceData.getTimestamp(), wxInvoiceData.getCardType(), wxInvoiceData.getNonceStr());
    }

    /**
     * Gson target for one chosen card; SerializedName maps the snake_case keys card_id,
     * encrypt_code and app_id onto these fields.
     */
    public static class WXInvoiceResult implements IProguardKeeper {
        @SerializedName("card_id")
        private String cardId;
        @SerializedName("encrypt_code")
        private String encryptCode;
        @SerializedName("app_id")
        private String appId;

        public String getAppId() {
            return appId;
        }

        public String getCardId() {
            return cardId;
        }

        public String getEncryptCode() {
            return encryptCode;
        }

        @Override
        public String toString() {
            return "WXInvoiceResult{" +
                    "cardId='" + cardId + '\'' +
                    ", encryptCode='" + encryptCode + '\'' +
                    ", appId='" + appId + '\'' +
                    '}';
        }
    }
}
