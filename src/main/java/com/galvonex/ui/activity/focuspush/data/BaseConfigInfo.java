package com.galvonex.ui.activity.focuspush.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of the workday or meeting-duration list: its title, its index (the value sent to the
 * server), its rank in the list and whether it is selected.
 */
public class BaseConfigInfo implements Parcelable {
    private String title;
    private int index;
    private int rank;
    private boolean selected;

    public BaseConfigInfo(String title, int index) {
        this.title = title;
        this.index = index;
    }

    protected BaseConfigInfo(Parcel in) {
        title = in.readString();
        index = in.readInt();
        rank = in.readInt();
        selected = in.readByte() != 0;
    }

    public static final Creator<BaseConfigInfo> CREATOR = new Creator<BaseConfigInfo>() {
        @Override
        public BaseConfigInfo createFromParcel(Parcel in) {
            return new BaseConfigInfo(in);
        }

        @Override
        public BaseConfigInfo[] newArray(int size) {
            return new BaseConfigInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(index);
        dest.writeInt(rank);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public String getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
