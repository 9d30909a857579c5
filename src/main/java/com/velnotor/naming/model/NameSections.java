package com.velnotor.naming.model;

import java.io.Serializable;

/**
 * The five grids (五格), each null until assigned; they serialize along with NamingResult.
 */
public class NameSections implements Serializable {

	public NameSection waiGe;
	public NameSection diGe;
	public NameSection tianGe;
	public NameSection renGe;
	public NameSection zongGe;

}
