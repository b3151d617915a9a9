package com.dornemex.eas.eclite.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonInfo implements Parcelable{
	/**
     * The id of the person
     */
	public String id;
	/**
     * The name of the person
     */
	public String name;
	/**
     * The position of the person
     */
    public String positionName;
    /**
     * The organization of the person
     */
    public String orgName;
    /**
     * The email of the person
     */
    public String email;
    /**
     * The mobile of the person
     */
    public String mobile = null;

	public PersonInfo() {
		
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Reordering or adding a
	 * field on only one side shifts every later value.
	 */
	public PersonInfo(Parcel parcel) {
		id = parcel.readString();
		name = parcel.readString();
		positionName = parcel.readString();
		orgName = parcel.readString();
		email = parcel.readString();
		mobile = parcel.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Null fields are written as null strings, and the Parcel constructor reads them back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(positionName);
		dest.writeString(orgName);
		dest.writeString(email);
		dest.writeString(mobile);
	}
	
	/**
	 * Required by Parcelable so the receiving side can rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<PersonInfo> CREATOR = new Parcelable.Creator<PersonInfo>() {
		public PersonInfo createFromParcel(Parcel in) {
			return new PersonInfo(in);
		}

		public PersonInfo[] newArray(int size) {
			return new PersonInfo[size];
		}
	};
	
}
