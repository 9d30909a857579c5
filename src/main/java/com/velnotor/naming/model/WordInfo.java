/*
 * Character entry holding pinyin, meaning, tone, stroke count, radical and score. setWeight and
 * setExample accept values and discard them.
 */
package com.velnotor.naming.model;

public class WordInfo extends Model {

	private String character;
	private String pinyin;
	private String meaning;
	private String tone;
	private int strokes;
	private String radical;
	private int score;

	/**
	 * String fields start empty, so getters return "" rather than null until a setter passes null.
	 * Strokes and score default to 0.
	 */
	public WordInfo() {
		this.character = "";
		this.pinyin = "";
		this.meaning = "";
		this.tone = "";
		this.radical = "";
	}

	public void setWeight(int inInt) {}

	public void setCharacter(String inString) {
		this.character = inString;
	}

	public String getCharacter() {
		return character;
	}

	public void setPinyin(String inString) {
		this.pinyin = inString;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setMeaning(String inString) {
		this.meaning = inString;
	}

	public String getMeaning() {
		return meaning;
	}

	public void setTone(String inString) {
		this.tone = inString;
	}

	public String getTone() {
		return tone;
	}

	public void setExample(String inString) {}

	public void setStrokes(int inInt) {
		this.strokes = inInt;
	}

	public int getStrokes() {
		return strokes;
	}

	public void setRadical(String inString) {
		this.radical = inString;
	}

	public String getRadical() {
		return radical;
	}

	public void setScore(int inInt) {
		this.score = inInt;
	}

	public int getScore() {
		return score;
	}

}
