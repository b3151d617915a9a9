/*
 * Requests live-stream room statistics from a URL given by the caller. Parameters are gathered
 * into a JSON object, and the reply is mapped to XVideoStat with Gson. LivestatUrl is the one path
 * constant declared. Parameters must be added before getPureJSON serializes them.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.galvonex.meeting.video.bean.XVideoStat;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间统计
 */
public class RoomStatRequest extends BaseRequest<XVideoStat> {

    public static final String LivestatUrl = "openapi/client/v1/livestream/api/room/stat";

    //json参数
    private JSONObject mParamJson;

    public RoomStatRequest(String _host , RequestCallback<XVideoStat> resp) {
    	super(_host, resp);
    	// Each request gets its own parameter object.
    	mParamJson = new JSONObject();
    }
    
    public void addParam(String key, String value) {
        try {
            // A failed put, such as one with a null key, is printed and skipped, so the body
            // simply lacks that entry.
            mParamJson.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void addParam(String key, JSONArray value) {
        try {
            mParamJson.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public String getPureJSON() throws JSONException {
        // Serialized on each call, reflecting every parameter added so far.
        return mParamJson.toString();
    }
    
    @Override
	protected XVideoStat parse(final String result) throws JsonParseException2 {
    	XVideoStat t = null;
		try {
			Gson gson = new Gson();
			// An empty reply gives null. Malformed JSON or mismatched types throw, and the
			// exception is rewrapped as JsonParseException2 below.
			t = gson.fromJson(result, XVideoStat.class);
		} catch (Exception e) {
			throw new JsonParseException2(e);
		}
		
		return t;
	}
    
}
