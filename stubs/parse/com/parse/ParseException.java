/*
 * Stand-in for the Parse SDK's com.parse.ParseException: the error a Parse callback receives.
 */
package com.parse;

public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}
}
