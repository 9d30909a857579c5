/*
 * Category with an int id, a full name and a map from string keys to WordInfo. setGroup, setTag
 * and setSummary accept values and discard them.
 */
package com.velnotor.naming.model;

import java.util.HashMap;

public class Category extends Model {

	private int id;
	/**
	 * Starts as an empty string so getFullName is non-null until setFullName(null).
	 */
	private String fullName = "";
	private HashMap<String, WordInfo> wordMap;

	/**
	 * The map starts empty, so getWordMap is non-null until setWordMap(null). setWordMap stores
	 * the caller's map itself.
	 */
	public Category() {
		this.wordMap = new HashMap<>();
	}

	public void setGroup(String inString) {}

	public void setTag(String inString) {}

	public void setFullName(String inString) {
		this.fullName = inString;
	}

	public String getFullName() {
		return fullName;
	}

	public void setSummary(String inString) {}

	public void setId(int inInt) {
		this.id = inInt;
	}

	public int getId() {
		return id;
	}

	public void setWordMap(HashMap<String, WordInfo> inMap) {
		this.wordMap = inMap;
	}

	public HashMap<String, WordInfo> getWordMap() {
		return wordMap;
	}

}
