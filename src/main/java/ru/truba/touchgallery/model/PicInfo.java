/*
 * Builds picture links and file details from a JSON object, one field per key. optString returns a
 * string rather than throwing when a key is absent.
 */
package ru.truba.touchgallery.model;

import java.io.Serializable;

import org.json.JSONObject;

public class PicInfo implements Serializable{
    public String thumbnail_pic;
    public String original_pic;
    public String bmiddle_pic;
    /**
     * Not read from JSON, so it stays -1 in both constructors unless a caller sets it.
     */
    public int size_pic = -1;
    public String contentType;
    public String fileId;
    public String fileName;
    public PicInfo(JSONObject jsonUrl){
        thumbnail_pic = jsonUrl.optString("thumbnail_pic");
        original_pic = jsonUrl.optString("original_pic");
        bmiddle_pic = jsonUrl.optString("bmiddle_pic");
        contentType = jsonUrl.optString("contentType");
        fileId = jsonUrl.optString("fileId");
        fileName = jsonUrl.optString("fileName");
        // The check is case-sensitive: a name ending in ".gif" swaps in the middle-size link, but
        // one ending in ".GIF" keeps the original.
        if(fileName!=null&&fileName.endsWith(".gif"))
        	this.original_pic = this.bmiddle_pic;
    }

    public PicInfo(){
    }
}
