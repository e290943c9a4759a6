package com.jalravia.core;

/**
 * A finished HTTP exchange: the status code and the response body.
 */
public class HttpResult {

	public int statusCode;

	public String body;
}
