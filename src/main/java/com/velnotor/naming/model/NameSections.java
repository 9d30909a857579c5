package com.velnotor.naming.model;

import java.io.Serializable;

/**
 * Five public slots, each null until assigned; they serialize along with NamingResult.
 */
public class NameSections implements Serializable {

	public NameSection first;
	public NameSection second;
	public NameSection third;
	public NameSection fourth;
	public NameSection fifth;

}
