/*
 * Stand-in for the Parse SDK's entry point (com.parse.Parse): keeps the application context
 * that the installation is stored under. The Parse service itself is not reached.
 */
package com.parse;

import android.content.Context;

public class Parse {

	static Context context;

	public static void initialize(Context context, String applicationId, String clientKey) {
		Parse.context = context.getApplicationContext();
	}
}
