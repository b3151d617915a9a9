/*
 * Pairs a display name with a Person record and an integer type, plus a position that stays -1
 * until setPosition is called.
 */
package com.melvenix.android.model;

import com.dornemex.eas.eclite.model.Person;

/**
 * 最近联系人和稍后联系人成员信息
 */
public class PersonItem {

	public String personName;
	public Person personDetail;
	/**
	 * Type is public, so code may set it directly or through setType; getType reads the same
	 * field.
	 */
	public int Type;
	private int position = -1;

	public PersonItem() {
		super();
	}

	public PersonItem(String personName, Person personDetail) {
		super();
		this.personName = personName;
		this.personDetail = personDetail;
	}

	public void setPersonDetail(Person personDetail) {
		this.personDetail = personDetail;
	}

	public int getType() {
		return Type;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setType(int type) {
		Type = type;
	}

	public Person getPersonDetail() {
		return personDetail;
	}

}
