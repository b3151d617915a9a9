/*
 * Posts the timestamp given at construction as updateTime to the cloudwork dialogs endpoint and
 * maps a JSON array reply onto a list of Resp. Each Resp holds text, source details and buttons,
 * with a single topButton kept apart from the buttons list.
 */
package com.galvonex.request;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

public class InAppNotificationDialogRequest extends BaseRequest<List<InAppNotificationDialogRequest.Resp>> {

    private long ts;

    public InAppNotificationDialogRequest(long ts, NetworkResponse2.RequestCallback<List<Resp>> callback) {
        super(UrlHelper.buildServiceUrl("/api/cloudwork/work/dialogs"), callback);
        this.ts = ts;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("updateTime", ts);
        return o.toString();
    }

    @Override
    protected List<Resp> parse(String s) throws JsonParseException2 {
        // The anonymous TypeToken subclass keeps the List<Resp> element type at runtime, so Gson
        // builds Resp objects rather than maps. A reply that is a JSON object instead of an array
        // throws an unwrapped JsonSyntaxException.
        return new Gson().fromJson(s, new TypeToken<List<Resp>>(){}.getType());
    }

    public static class Resp implements IProguardKeeper {
        public String id;
        public String content;
        public String source;
        public String channel;
        public String time;
        /**
         * updateTime is a string here, even though the request sends the timestamp as a number.
         */
        public String updateTime;
        public String iconUrl;
        public String appName;
        public String appId;
        public Button topButton;
        public List<Button> buttons;

        public static class Button implements IProguardKeeper {
            public String name;
            public String action;
            public String color;
            public String url;
        }
        public String title;

        @Override
        public String toString() {
            // Only title and content appear in this text; all other fields are left out.
            return "Resp{" +
                    "title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }
    }
}
