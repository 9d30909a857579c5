package com.velnotor.naming.response;

import org.json.JSONObject;

/**
 * Holds the raw JSON text and its parsed root object, for the parsers in the subclasses.
 */
public abstract class BaseResponse {

	/*
	 * The json response.
	 */
	protected String json;

	/*
	 * The root json object.
	 */
	protected JSONObject root;

}
