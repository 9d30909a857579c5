/*
 * Serializable model holding a name string and its code through plain accessors.
 */
package com.velnotor.naming.model;

public class Candidate extends Model {

	private String name;
	private String code;

	public Candidate() {}

	public void setName(String inString) {
		this.name = inString;
	}

	public String getName() {
		return name;
	}

	public void setCode(String inString) {
		this.code = inString;
	}

	public String getCode() {
		return code;
	}

}
