package com.velnotor.naming.model;

public class NameInfo extends Model {

	private String name;

	public NameInfo() {}

	public void setName(String inString) {
		this.name = inString;
	}

	public String getName() {
		return name;
	}

	/**
	 * The index is accepted but not stored.
	 */
	public void setIndex(int inInt) {}

}
