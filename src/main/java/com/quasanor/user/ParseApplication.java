/*
 * Starts Parse when the app process starts, then saves the current installation in the background.
 * Once that save finishes, it tags the installation and sets Splash as the default push target.
 */
package com.quasanor.user;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.PushService;
import com.parse.SaveCallback;

public class ParseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");

		ParseInstallation.getCurrentInstallation().saveInBackground(
				new SaveCallback() {
					public void done(ParseException e) {
						ParseInstallation.getCurrentInstallation().put("age",
								"12");

						PushService.setDefaultPushCallback(
								ParseApplication.this, Splash.class);

					}
				});

	}
}
