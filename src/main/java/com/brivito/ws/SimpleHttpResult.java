package com.brivito.ws;

/**
 * Status code and body of a synchronous call. code is -1 when the response had no status line,
 * and content then stays null.
 */
public class SimpleHttpResult {

	public int code;
	public String content;

	public int getCode() {
		return code;
	}

	public String getContent() {
		return content;
	}

}
