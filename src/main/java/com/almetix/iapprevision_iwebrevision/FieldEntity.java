/*
 * Holds one signature field: its name, user list, new-user flag, properties and revisions. It
 * builds the field's picture from those revisions through the shared RevisionBitmapHelper.
 */
package com.almetix.iapprevision_iwebrevision;

import android.graphics.Bitmap;

import com.almetix.iapprevision.RevisionEntity;

import java.util.List;
import java.util.Properties;

public class FieldEntity {
	private String fieldName;
	private String userList;	
	private boolean newUser=true;
	private Properties properties;
	private Bitmap fieldBitmap;
	private List<RevisionEntity> revisionList;


	public FieldEntity(String fieldName,String userList,boolean isNewUser,
			List<RevisionEntity> revisionList,
			Properties properties) {
		super();
		this.fieldName = fieldName;
		this.userList = userList;
		this.newUser = isNewUser;
		this.properties=properties;
		this.revisionList=revisionList;

	}

	/**
	 * Rebuilds the picture on every call rather than reusing the stored one, then stores the
	 * result, which is null when there are no revisions.
	 */
	public Bitmap getFieldBitmap() {
		fieldBitmap=RevisionBitmapHelper.getInstance().createRevisionBitmap(fieldName, revisionList);
		return fieldBitmap;
	}
	public String getFieldName() {
		return fieldName;
	}
	public Properties getProperties() {
		return properties;
	}
	public List<RevisionEntity> getRevisionList() {
		return revisionList;
	}
	public String getUserList() {
		return userList;
	}
	/**
	 * True only while no bitmap is stored.
	 */
	public boolean hasFieldBitmap() {
		return fieldBitmap==null?true:false;
	}
	public boolean isNewUser() {
		return newUser;
	}
	public void setFieldBitmap(Bitmap fieldBitmap) {
		this.fieldBitmap = fieldBitmap;
	}


}
