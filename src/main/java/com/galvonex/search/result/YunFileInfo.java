/*
 * Wraps a cloud file record and converts it for the search list. transformToSearchInfo builds a
 * type 6 SearchResult that carries this record, a KdFile from transformToKdFileInfo, a Person made
 * from uid and username, and a file Message2. That message's parameter JSON repeats the file's
 * name, extension, size and id. transformToKdFileInfo parses file_size and upload_time as numbers,
 * so those fields must hold decimal digits.
 */
package com.galvonex.search.result;

import android.text.TextUtils;

import com.melvenix.android.domain.KdFile;
import com.melvenix.android.domain.SearchResult;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.common.util.DateUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field names use the snake_case JSON keys directly. This class converts a cloud file into a
 * KdFile and a SearchResult.
 */
public class YunFileInfo implements Serializable {

    private String download_url;
    private String file_ext;
    private String file_id;
    private String file_md5;
    private String file_name;
    private String file_size;
    private String folder_id;
    private String folder_name;
    /**
     * Zero means not read-only; any other value is passed to KdFile as read-only.
     */
    private int only_read = 0;
    private String owner_name;
    private String uid;
    private String upload_time;
    private String url;
    private String username;

    public String getDownload_url() {
        return download_url;
    }

    public String getFile_ext() {
        return file_ext;
    }

    public String getFile_id() {
        return file_id;
    }

    public String getFile_md5() {
        return file_md5;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getFile_size() {
        return file_size;
    }

    public String getFolder_id() {
        return folder_id;
    }

    public String getFolder_name() {
        return folder_name;
    }

    public int getOnly_read() {
        return only_read;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public String getUid() {
        return uid;
    }

    public String getUpload_time() {
        return upload_time;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public void setFile_ext(String file_ext) {
        this.file_ext = file_ext;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public void setFile_md5(String file_md5) {
        this.file_md5 = file_md5;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public void setFolder_id(String folder_id) {
        this.folder_id = folder_id;
    }

    public void setFolder_name(String folder_name) {
        this.folder_name = folder_name;
    }

    public void setOnly_read(int only_read) {
        this.only_read = only_read;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpload_time(String upload_time) {
        this.upload_time = upload_time;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public KdFile transformToKdFileInfo(){
        KdFile info = new KdFile();
        info.setTpFileId(getFile_id());
        info.setMd5(getFile_md5());
        info.setFileExt(getFile_ext());
        info.setFileName(getFile_name());
        info.setFileOnlyRead(only_read != 0);
        // Long.parseLong throws NumberFormatException when file_size or upload_time is null or not
        // a decimal number.
        info.setFileLength(Long.parseLong(getFile_size()));
        info.setOwnerId(CurrentUser.get().getUserId());
        // The upload time is multiplied by 1000 and stored as a string; for example, "12" becomes
        // "12000".
        info.setUploadDate("" + Long.parseLong(getUpload_time()) * 1000);
        // Returns null instead of the file when the KdFile reports read-only, so callers must
        // handle a null result.
        if(info.isReadOnly())return null;
        return info;
    }

    public SearchResult transformToSearchInfo(){
        SearchResult searchResult = new SearchResult();
        searchResult.searchType = 6;
        searchResult.yunFile = this;
        // May be null, because transformToKdFileInfo returns null for read-only files. It throws
        // before the digit checks below if the size or time is not numeric.
        searchResult.kdFile = transformToKdFileInfo();
        Person person = new Person();
        // The person is a bare object with only an id taken from uid and a name taken from
        // username.
        person.id = uid;
        person.name = username;
        searchResult.person = person;
        Message2 message2 = new Message2();
        message2.content = file_name;
        // The send time is set only when upload_time is non-empty and all digits. It is then
        // scaled by 1000 and formatted by DateUtils.
        if (!TextUtils.isEmpty(this.upload_time) && TextUtils.isDigitsOnly(this.upload_time)) {
            message2.sendTime = DateUtils.formatTime(Long.parseLong(this.upload_time)*1000L);
        }
        // Message type 8 and ftype 9527 are fixed values, and the same ftype is repeated in the
        // parameter JSON.
        message2.msgType = 8;
        message2.ftype = 9527;
        JSONObject json = new JSONObject();
        try {
            json.put("ext", file_ext);
            json.put("name", file_name);
            json.put("size", file_size);
            json.put("file_id", this.file_id);
            // isEncrypted is always false for these files.
            json.put("isEncrypted", false);
            json.put("ftype", 9527);
            if (!TextUtils.isEmpty(this.upload_time) && TextUtils.isDigitsOnly(this.upload_time)) {
                json.put("uploadDate", DateUtils.formatTime(Long.parseLong(this.upload_time)*1000L));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // parseParam is called only after paramJson holds the file JSON built above.
        message2.paramJson = json.toString();
        message2.parseParam();
        searchResult.message = message2;
        return searchResult;
    }
}
