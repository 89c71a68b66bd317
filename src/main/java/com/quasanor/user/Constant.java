/*
 * Static state and helpers that every screen shares. It holds lists of open screens, the service
 * base addresses, values screens hand to one another, a connectivity check with its toast,
 * default-preference writers and a reader, and a password hasher. Nothing here needs an instance,
 * so each screen reads and writes the same values.
 */
package com.quasanor.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.Toast;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Constant {

//open screens, finished together when a flow goes back to a fresh map
	public static ArrayList<Context> activity = new ArrayList<Context>();
	public static ArrayList<Context> login_activity = new ArrayList<Context>();
	public static ArrayList<Context> Driver_Detail = new ArrayList<Context>();

//web service and Google web services
	public static String Basepost_url = "http://localhost:8089/";
	public static String Maps_url = "http://localhost:8089/maps/api/";

//booking is allowed only while the counter stands at 120
	public static int TimeCounter = 120;
	public static boolean Map_Activity = false;
	public static String PARSE_ID, extra_payload, payloadtripID, TotalFare, currentDriverMobie;

//****************************************network****************************************************************************
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Gives null when there is no network, which counts as offline here, as does a network
		// that exists but is not connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void show_alert_internet(Context context) {
		Toast.makeText(context, "Please check your internet connection and try again",
				Toast.LENGTH_LONG).show();
	}

//****************************************preferences************************************************************************
	public static void savePreferences(String key, String value, Context context) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString(key, value);
		// commit writes to disk before it returns, so the value is stored once this call ends.
		editor.commit();
	}

	public static void savePreferences(String key, boolean value, Context context) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static String loadSavedPreferences(String key, Context context) {
		// A missing key reads as an empty string, not null, so callers compare with "".
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}

//****************************************password***************************************************************************
	//salted PBKDF2 hash of a password, kept as Base64(salt):Base64(hash) in place of the password itself
	public static String hashPassword(String password) {
		// Because each call draws a fresh 16-byte salt, hashing one password twice gives two
		// different strings.
		try {
			byte[] salt = new byte[16];
			new SecureRandom().nextBytes(salt);
			// 10000 iterations and a 160-bit key give a 20-byte hash. The result is 24 Base64
			// characters of salt, a colon, then 28 of hash. Checking a password means decoding the
			// salt and rehashing with these same settings.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 160)).getEncoded();
			return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			// When the algorithm is unavailable, the caller gets an empty string rather than an
			// exception.
			return "";
		}
	}
}
