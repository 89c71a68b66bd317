package com.quasanor.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class Splash extends Activity {

//opens the map for a logged in user, the login screen otherwise
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean login = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("login_status", false);
		startActivity(new Intent(this, login ? PickupMapActivity.class : Login_screen.class));
		finish();
	}
}
