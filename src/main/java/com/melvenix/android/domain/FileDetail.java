package com.melvenix.android.domain;

import com.dornemex.eas.eclite.model.Person;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of a cloud document as the doc service returns it (parsed by Gson): file data, the ids
 * of the users who shared it (users) and, filled locally, their Person entries.
 */
public class FileDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    public String fileId;
    public String fileName;
    public String fileExt;
    public long fileLength;
    public String appId;
    public String lappName;
    public String ownerId;
    public String shareURL;
    public String previewURL;
    public boolean isSecret;
    public int uploadCount;
    public int readCount;
    public List<String> users;
    public transient List<Person> personDetailList;
}
