package com.velnotor.naming.model;

public class NameInfo extends Model {

	private String message;

	public NameInfo() {}

	public void setMessage(String inString) {
		this.message = inString;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * The code is accepted but not stored.
	 */
	public void setCode(int inInt) {}

}
