/*
 * Sends a user command or spoken sentence to the intent detection endpoint and turns the JSON
 * answer into an IntentResult. Parameters collect in one JSONObject through setOpen and
 * setSentence. getPureJSON writes that object out as the body, so the setters must run before the
 * body is built.
 */
package com.galvonex.assistant.request;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;
import com.galvonex.assistant.model.IntentResult;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentDetectRequest extends BaseRequest<IntentResult>
{
    public static final String INTENT_DETECT = "gateway/robot-assistant/intentDetect";
    private static final String KEY_CMD = "cmd";
    private static final String KEY_SENTENCE = "sentence";
    private static final String VALUE_OPEN = "open";

    /**
     * Shared by both setters; putting an existing key replaces its value, so calling setSentence
     * twice sends only the second sentence.
     */
    private JSONObject mParamJson = new JSONObject();

    /**
     * Preset request whose body already carries the open command.
     */
    public static IntentDetectRequest newOpenRequest() {
        IntentDetectRequest request = new IntentDetectRequest(UrlHelper.getDefaultUrl(INTENT_DETECT), new NetworkResponse2.RequestCallback<IntentResult>() {
            @Override
            protected void onSuccess(IntentResult result) {
                handleResult(result);
            }

            @Override
            protected void onError(NetworkException error) {

            }

            protected void handleResult(IntentResult result) {

            }
        });
        request.setOpen();

        return request;
    }

    public IntentDetectRequest(String url, NetworkResponse2.RequestCallback<IntentResult> callback) {super(url, callback);}

    @Override
    public String getPureJSON() throws JSONException
    {
        return mParamJson.toString();
    }

    @Override
    protected IntentResult parse(String queryResult) throws JsonParseException2
    {
        try
        {
            // Any failure while mapping the text, including malformed JSON, is rethrown as
            // JsonParseException2 with the cause kept.
            return ConfigUtils.getGson().fromJson(queryResult, IntentResult.class);
        }
        catch (Exception e)
        {
            throw new JsonParseException2(e);
        }
    }

    public void setOpen() {
        try
        {
            mParamJson.put(KEY_CMD, VALUE_OPEN);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Can be combined with setOpen; both keys then go in the same body.
     */
    public void setSentence(String sentence)
    {
        try
        {
            mParamJson.put(KEY_SENTENCE, sentence);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
