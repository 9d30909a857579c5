/*
 * Serializable base with no state that subclasses inherit serializability from.
 */
package com.velnotor.naming.model;

import java.io.Serializable;

public class Model implements Serializable {
	public Model() {}
}
