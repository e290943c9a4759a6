package com.evtelin.core;

/**
 * The status code and body of a tracking call.
 */
public class ServerResponse {

	public int statusCode;

	public String body;
}
