/*
 * Marks the pending state as a NamingStatus subtype with no data of its own.
 */
package com.velnotor.naming.status;

public class PendingStatus extends NamingStatus{
}
