/*
 * Model with a single setter that discards its note.
 */
package com.velnotor.naming.model;

public class Placeholder extends Model {

	public Placeholder() {}

	public void setNote(String inString) {}

}
