/*
 * Serializable naming result that holds public name parts and grid sections, a title, a list of
 * candidate strings and a map of WordInfo. Many setters, such as status, note, surname hint,
 * family, aliases, level and the address and contact fields, accept a value and discard it, so
 * only the stored fields survive serialization.
 */
package com.velnotor.naming.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NamingResult extends Model implements Serializable {

	public NameParts nameParts;
	public NameSections sections;
	private String title;
	private List<String> candidates;
	private HashMap<String, WordInfo> wordMap;

	/**
	 * Both collections start empty, so the getters are non-null until setWordMap(null).
	 */
	public NamingResult() {
		this.wordMap = new HashMap<>();
		this.candidates = new ArrayList<>();
	}

	public void setTitle(String inString) {
		this.title = inString;
	}

	public String getTitle() {
		return title;
	}

	public void setStatus(int inInt) {}

	public void setNote(String inString) {}

	/**
	 * A null list is ignored. Otherwise items are appended, so repeated calls accumulate and
	 * duplicates are kept, e.g. adding [a] twice yields [a, a].
	 */
	public void addCandidates(List<String> inArray) {
		if (inArray == null)
			return;

		this.candidates.addAll(inArray);
	}
	/**
	 * Returns the internal list, so changes made by callers show up here.
	 */
	public List<String> getCandidates() {
		return candidates;
	}

	public void setWordMap(HashMap<String, WordInfo> inMap) {
		this.wordMap = inMap;
	}

	public HashMap<String, WordInfo> getWordMap() {
		return wordMap;
	}

	/**
	 * Discards the value, like the setters below it.
	 */
	public void setSurnameHint(String inString) {

	}
	public void setFamily(String inString) {

	}

	public void setAliases(HashMap<String, String> inMap) {
	}

	public void setLevel(int inInt) {

	}

	public void setRegion(String inString) {

	}

	public void setCity(String inString) {

	}

	public void setDistrict(String inString) {

	}

	public void setStreet(String inString) {

	}

	public void setPostcode(String inString) {

	}

	public void setPhone(String inString) {

	}

	public void setEmail(String inString) {

	}

	public void setFax(String inString) {

	}

	public void setWebsite(String inString) {

	}

	public void setMobile(String inString) {

	}

}
