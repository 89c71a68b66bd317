/*
 * Stand-in for the Parse SDK's com.parse.ParseInstallation: this device's installation. Saving it
 * gives it an object id, kept in the app's private preferences so that it stays the same across
 * starts; the Parse service that would receive it is not reached.
 */
package com.parse;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ParseInstallation {

	private static ParseInstallation current;
	private final Map<String, Object> values = new HashMap<String, Object>();
	private String objectId;

	public static synchronized ParseInstallation getCurrentInstallation() {
		if (current == null) {
			current = new ParseInstallation();
			current.objectId = preferences().getString("objectId", null);
		}
		return current;
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public String getObjectId() {
		return objectId;
	}

	public void saveInBackground(final SaveCallback callback) {
		if (objectId == null) {
			objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
			preferences().edit().putString("objectId", objectId).apply();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.done(null);
			}
		});
	}

	private static SharedPreferences preferences() {
		return Parse.context.getSharedPreferences("com.parse.installation", Context.MODE_PRIVATE);
	}
}
