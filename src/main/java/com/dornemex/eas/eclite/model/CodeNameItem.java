/*
 * Plain serializable holder that pairs a code with a name and its first letter.
 */
package com.dornemex.eas.eclite.model;

import java.io.Serializable;

public class CodeNameItem implements Serializable{
	
	//Item属性
	public String code;
	public String name;
	public String firstLetter;
}
