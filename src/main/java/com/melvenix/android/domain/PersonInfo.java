/*
 * Plain holder for a person's id, name, photo URL and two integer type codes.
 */
package com.melvenix.android.domain;

public class PersonInfo {

	public String personId;
	public String personName;
	public String photoUrl;
	
	public int type;
	public int fromType;
	
}
