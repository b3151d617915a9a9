/*
 * Holds one announcement's id, title, content, publisher and a long publish timestamp. Screens
 * pass it to one another as a Parcelable intent extra, and it returns the timestamp formatted for
 * display.
 */
package com.galvonex.ui.activity.announcement;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvonex.request.IProguardKeeper;
import com.galvonex.utils.DateFormatUtils;

public class AnnouncementEntity implements Parcelable, IProguardKeeper {
    private String id;
    private String title;
    private String content;
    private String publisher;
    /**
     * Raw timestamp; getPublishTime returns it as text formatted by DateFormatUtils, not as a
     * number.
     */
    private long publishTime;

    public AnnouncementEntity() {

    }

    /**
     * Reads the fields in exactly the order that writeToParcel writes them; changing one order
     * without the other shifts every later field.
     */
    private AnnouncementEntity(Parcel source) {
        id = source.readString();
        title = source.readString();
        content = source.readString();
        publisher = source.readString();
        publishTime = source.readLong();
    }

    /**
     * Leaves id null; setId must be called before the entity can serve as a paging cursor or a
     * delete target.
     */
    public AnnouncementEntity(String title, String content, String publisher, long publishTime) {
        this.title = title;
        this.content = content;
        this.publisher = publisher;
        this.publishTime = publishTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    /**
     * Formats the stored timestamp on each call instead of keeping a formatted string.
     */
    public String getPublishTime() {
        return DateFormatUtils.formatTime(publishTime);
    }

    public String getPublisher() {
        return publisher;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(publisher);
        dest.writeLong(publishTime);
    }

    /**
     * getParcelableExtra uses this to rebuild the entity through the private Parcel constructor.
     */
    public static final Creator<AnnouncementEntity> CREATOR =
            new Creator<AnnouncementEntity>() {

                @Override
                public AnnouncementEntity createFromParcel(Parcel source) {
                    return new AnnouncementEntity(source);
                }

                @Override
                public AnnouncementEntity[] newArray(int size) {
                    return new AnnouncementEntity[size];
                }
            };
}
