/*
 * Stand-in for the Parse SDK's com.parse.PushService: keeps the activity that a push notification
 * opens. Pushes themselves reach the app as com.parse.push.intent.RECEIVE broadcasts.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;

public class PushService {

	static Class<? extends Activity> defaultPushCallback;

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		defaultPushCallback = cls;
	}
}
