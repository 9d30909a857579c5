/*
 * Serializable holder of three public name-part strings, each null until assigned.
 */
package com.velnotor.naming.model;

import java.io.Serializable;

public class NameParts implements Serializable {

	public String first;
	public String middle;
	public String last;

}
