/*
 * Sends image data with PIN and language settings and turns the reply object into a ContactCard.
 * The five setters fill the body fields that getPureJSON reads, so they must be called first.
 * imgDataB64, PIN and lang are always put, while json and coordinateOrigin are added only when not
 * null. parse wraps any failure in JsonParseException2.
 */
package com.galvonex.request;

import org.json.JSONException;
import org.json.JSONObject;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.ContactCard;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

public class ImageInfoByJpgRequest extends BaseRequest<ContactCard> {
    private String imgDataB64;
    private String PIN;
    private String lang;
    private String json;
    private String coordinateOrigin;

    public ImageInfoByJpgRequest(RequestCallback<ContactCard> callBack) {
        super(UrlHelper.getUrl("openapi/third/v1/serviceproxy/getinfobyjpg"), callBack);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("imgDataB64", imgDataB64);
        o.put("PIN", PIN);
        o.put("lang", lang);
        // A null json leaves the key out of the body entirely instead of sending it.
        if(json!=null){
            o.put("json", json);
        }
        
        if (coordinateOrigin != null) {
            o.put("coordinateOrigin", coordinateOrigin);
        }
        
        return o.toString();
    }

    @Override
    protected ContactCard parse(String result) throws JsonParseException2 {
        ContactCard card = null;
        try {
            JSONObject o = new JSONObject(result);
            // The ContactCard is built from the whole reply object; invalid JSON, or an exception
            // from the constructor, is caught and wrapped.
            card = new ContactCard(o);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
        return card;
    }

    public void setCoordinateOrigin(String coordinateOrigin) {
        this.coordinateOrigin = coordinateOrigin;
    }
    
    public void setImgDataB64(String imgDataB64) {
        this.imgDataB64 = imgDataB64;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setPIN(String PIN) {
        this.PIN = PIN;
    }
}
