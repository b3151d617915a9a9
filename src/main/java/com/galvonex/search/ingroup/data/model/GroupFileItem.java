/*
 * Serializable holder for one group-file record as Gson decodes it, with a getter and setter for
 * each private field. transformToSearchInfo turns a file record into the shared SearchResult shape
 * used by search lists. That result carries a Person for the uploader and a file Message2 whose
 * paramJson repeats the file metadata. Directory records convert to null.
 */
package com.galvonex.search.ingroup.data.model;

import com.melvenix.android.domain.SearchResult;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.common.util.DateUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口数据转换
 */

public class GroupFileItem implements Serializable {

    /**
     * Passed to DateUtils.formatTime for both the message send time and the uploadDate param.
     */
    private long createTime;
    private String fileExt;
    private String fileId;
    private String fileName;
    private int folderId;
    /**
     * File size, written into the param JSON under "size".
     */
    private int length;
    private String messageId;
    private String userId;
    private String userName;

    public long getCreateTime() {
        return this.createTime;
    }

    public String getFileExt() {
        return this.fileExt;
    }

    public String getFileId() {
        return this.fileId;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getFolderId() {
        return this.folderId;
    }

    public int getLength() {
        return this.length;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Public, so Gson fills it alongside the private fields. When it is true,
     * transformToSearchInfo returns null.
     */
    public boolean isDir;

    /**
     * Directories return null and callers must skip them; a file becomes a SearchResult wrapping a
     * file message from the uploader.
     */
    public SearchResult transformToSearchInfo() {
        if (isDir) {
            return null;
        }
        SearchResult searchResult = new SearchResult();
        // The uploader's id and name become the result's person, and the same id is also set as
        // the message sender.
        Person person = new Person();
        person.id = userId;
        person.name = userName;
        searchResult.person = person;
        Message2 message2 = new Message2();
        message2.msgId = messageId;
        message2.content = fileName;
        message2.fromUserId = userId;
        message2.sendTime = DateUtils.formatTime(createTime);
        // msgType and ftype are fixed values. The same ftype is written both on the message and
        // inside the param JSON.
        message2.msgType = 8;
        message2.ftype = 9527;
        JSONObject jsonObj = new JSONObject();
        // The catch only prints the stack trace, so after a failure the message keeps whichever
        // keys were put before it.
        try {
            jsonObj.put("ext", fileExt);
            jsonObj.put("name", fileName);
            jsonObj.put("size", length);
            jsonObj.put("file_id", fileId);
            jsonObj.put("isEncrypted", false);
            jsonObj.put("ftype", 9527);
            jsonObj.put("uploadDate", DateUtils.formatTime(createTime));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message2.paramJson = jsonObj.toString();
        // Runs only after paramJson holds the file metadata, so whatever it reads from the params
        // sees these values.
        message2.parseParam();
        searchResult.message = message2;
        return searchResult;
    }
}
