/*
 * Holds the naming server's base address as a single constant.
 */
package com.velnotor.naming.util;

public class ServerUrls {
    public static final String baseUrl = "https://api.naming.example:8888";
}
