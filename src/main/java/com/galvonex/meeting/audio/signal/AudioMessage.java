/*
 * Models a signalling message whose @Expose fields travel as JSON. Each instance gets a random
 * UUID id that is never read back from JSON. Parsing falls back to an empty message, and the
 * predicates match the content keyword against who created the message.
 */
package com.galvonex.meeting.audio.signal;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dornemex.eas.eclite.model.CurrentUser;

import java.util.UUID;

public class AudioMessage {
    @SerializedName("accessCode")
    @Expose
    private String accessCode;
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("createby")
    @Expose
    private String createBy;
    @SerializedName("serverHost")
    @Expose
    private String serverHost;
    private String id;
    @SerializedName("type")
    @Expose
    private int type;

    public AudioMessage() {
        this.id = UUID.randomUUID().toString();
        this.type = 0;
    }

    /**
     * Any parse exception gives a fresh empty message instead of an exception to the caller.
     */
    public static AudioMessage fromJson(String content) {
        AudioMessage message;
        try {

            message = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(content,
                    AudioMessage.class);
        } catch (Exception e) {
            message = new AudioMessage();
        }
        return message;
    }

    /**
     * True only for a "fileShare" message created by someone other than the current user, so the
     * user's own messages are not counted.
     */
    public boolean isFileShare() {
        return "fileShare".equals(getContent()) && !CurrentUser.get().isCurrentMe(getCreateBy());
    }

    public boolean isFileShareFinished() {
        return "fileShareFinished".equals(getContent()) && !CurrentUser.get().isCurrentMe(getCreateBy());
    }

    public String getCreateBy() {
        return createBy;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public String getServerHost() {
        return serverHost;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }


    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    /**
     * Compares the creator with the given id directly, and userId must be non-null because it is
     * dereferenced.
     */
    public boolean isQuitBy(@NonNull String userId) {
        return "quit".equals(getContent()) && userId.equals(getCreateBy());
    }

    /**
     * Plain Gson ignores the Expose filter, so the output also carries the id, which fromJson does
     * not read back.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
