/*
 * Stand-in for the Parse SDK's com.parse.SaveCallback: told when a save in the background ends.
 */
package com.parse;

public interface SaveCallback {

	void done(ParseException e);
}
