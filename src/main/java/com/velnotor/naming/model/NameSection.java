/*
 * Serializable holder of three public strings, used for each grid in NameSections.
 */
package com.velnotor.naming.model;

import java.io.Serializable;

public class NameSection implements Serializable {

	public String jiXiong;
	public String jieYu;
	public String score;

}
