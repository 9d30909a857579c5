/*
 * Plain key/value pair of strings. Unlike the other models it does not extend Model, so it is not
 * Serializable.
 */
package com.velnotor.naming.model;

public class Tuple {

	private String key;
	private String value;

	public Tuple() {}

	public void setValue(String inString) {
		this.value = inString;
	}

	public String getValue() {
		return value;
	}

	public void setKey(String inString) {
		this.key = inString;
	}

	public String getKey() {
		return key;
	}

}
