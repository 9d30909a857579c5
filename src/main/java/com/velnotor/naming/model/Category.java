package com.velnotor.naming.model;

import java.util.HashMap;

public class Category extends Model {

	private int count;
	/**
	 * Starts as an empty string so getNote is non-null until setNote(null).
	 */
	private String note = "";
	private HashMap<String, WordInfo> wordMap;

	public Category() {
		this.wordMap = new HashMap<>();
	}

	/**
	 * Group, tag and summary are accepted but not stored.
	 */
	public void setGroup(String inString) {}

	public void setTag(String inString) {}

	public void setNote(String inString) {
		this.note = inString;
	}

	public String getNote() {
		return note;
	}

	public void setSummary(String inString) {}

	public void setCount(int inInt) {
		this.count = inInt;
	}

	public int getCount() {
		return count;
	}

	public void setWordMap(HashMap<String, WordInfo> inMap) {
		this.wordMap = inMap;
	}

	public HashMap<String, WordInfo> getWordMap() {
		return wordMap;
	}

}
