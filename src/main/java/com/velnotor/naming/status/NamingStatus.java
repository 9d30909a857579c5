/*
 * Abstract base for the pending, success and failure status types; it declares no members.
 */
package com.velnotor.naming.status;

public abstract class NamingStatus {

}
