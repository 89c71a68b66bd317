/*
 * Handles a password-reset request: the typed email is checked locally, then sent to the server.
 * onClick rejects an empty field, then text that fails EMAIL_ADDRESS_PATTERN, then a missing
 * network, before starting BackgroundAsyncTask. The task posts the email as JSON and parses the
 * reply into object, which onPostExecute reads. On success the screen closes. A reply message
 * containing "Invalid User Account" opens a dialog whose Ok button starts a mail composer
 * addressed to the reply's "email" field. The onerror flag and the static progDialog link the
 * task's steps as in the other screens.
 */
package com.quasanor.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class Forgetpassword extends Activity implements View.OnClickListener {
	Button back, requestpass, cancel;
	TextView header, text;
	EditText email;
	HttpResponse response;
	static HttpClient client;
	static HttpPost post;
	static String responseText;
	Typeface pro;
	Context ctx;
	Boolean onerror = false;
	static final int ID_SCREENDIALOG = 1;
	static ProgressDialog progDialog;
	JSONObject object;
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
					+ "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
					+ "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpassword);
		pro = Typeface
				.createFromAsset(getAssets(), "MYRIADPRO_REGULAR.OTF");
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		header = (TextView) findViewById(R.id.textView3);
		header.setTypeface(pro, Typeface.BOLD);
		text = (TextView) findViewById(R.id.textView1);
		text.setTypeface(pro, Typeface.NORMAL);
		requestpass = (Button) findViewById(R.id.button1);
		requestpass.setTypeface(pro, Typeface.BOLD);
		requestpass.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.button2);
		cancel.setTypeface(pro, Typeface.BOLD);
		cancel.setOnClickListener(this);
		email = (EditText) findViewById(R.id.email);
		email.setTypeface(pro, Typeface.NORMAL);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ctx = this;
		Constant.activity.add(ctx);
	}

	@Override
	public void onClick(View v) {
		// Separate ifs rather than else-ifs; v can equal only one button, so at most one branch
		// runs.
		if (v == back) {
			finish();
			overridePendingTransition(R.anim.your_left_to_right,
					R.anim.your_right_to_left);
		}
		if (v == cancel) {
			finish();
			overridePendingTransition(R.anim.your_left_to_right,
					R.anim.your_right_to_left);
		}
		if (v == requestpass) {
			// Tested before the pattern so an empty field gets its own message, though the pattern
			// would also reject it.
			if (email.getText().toString().equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(),
						"Please enter email address", Toast.LENGTH_LONG).show();
			} else if (!checkEmail(email.getText().toString())) {
				Toast.makeText(getApplicationContext(),
						"Please enter a valid email address", Toast.LENGTH_LONG).show();
			} else {
				if(Constant.isNetworkAvailable(getApplicationContext()))
				new BackgroundAsyncTask().execute();
				else
					Constant.show_alert_internet(getApplicationContext());
			}
		}
	}

	private boolean checkEmail(String email) {
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	/**
	 * Built once on the first showDialog call and kept in the static field, which onPostExecute
	 * dismisses.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case (ID_SCREENDIALOG):
			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("Please wait...");
			progDialog.setCanceledOnTouchOutside(false);
			break;
		}
		return progDialog;
	}

	// Sends the password reset request for the entered email address
	public class BackgroundAsyncTask extends AsyncTask<Void, Integer, Void> {

		@SuppressWarnings("deprecation")
		protected void onPreExecute() {
			showDialog(ID_SCREENDIALOG);
		}

		protected Void doInBackground(Void... unused) {
			String userData = null;
			try {

				// The server looks up the account by the user_login key; admin_id is sent with the
				// same value as the other requests.
				userData = new JSONStringer().object()
						.key("user_login")
						.value(email.getText().toString())
						.key("admin_id").value("4").endObject().toString();
			} catch (JSONException e) {
				onerror = true;
			}

			/* request parameters list */
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("cmd", "forgot"));
			params.add(new BasicNameValuePair("pl", userData));

			try {
				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url
						+ "user_forgot.php");
				// Form fields cmd and pl, with pl holding the JSON text; a null pl after a JSON
				// failure is still sent.
				post.setEntity(new UrlEncodedFormEntity(params));
				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG", "TAGG" + responseText);
				object = new JSONObject(responseText);

			} catch (UnsupportedEncodingException e) {
				onerror = true;
				e.printStackTrace();
			} catch (ParseException e) {
				onerror = true;
				e.printStackTrace();
			} catch (IOException e) {
				onerror = true;
				e.printStackTrace();
			} catch (JSONException e) {
				onerror = true;
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * The spinner is dismissed at the end, after any dialog or toast, on every path.
		 */
		protected void onPostExecute(Void unused) {
			if (onerror) {
				Constant.show_alert_internet(Forgetpassword.this);
				onerror = false;

			} else

				try {
					// On success the screen closes, but the toast below still shows because it
					// uses the application context.
					if (object.getString("result").equalsIgnoreCase("Success")) {
						finish();
						overridePendingTransition(R.anim.your_left_to_right,
								R.anim.your_right_to_left);
					} else if (object.getString("msg").contains("Invalid User Account"))
					{
						 DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							    @Override
							    public void onClick(DialogInterface dialog, int which) {
							        switch (which){
							        case DialogInterface.BUTTON_POSITIVE:
							            dialog.dismiss();
							            try {
							            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
									                "mailto",object.getString("email"), null));
									        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
									        startActivity(Intent.createChooser(emailIntent, "Send email..."));
							                } catch (JSONException e) {
												e.printStackTrace();
											}
							            break;

							        case DialogInterface.BUTTON_NEGATIVE:
							            //No button clicked
							            dialog.dismiss();
							            break;
							        }
							    }
							};

							AlertDialog.Builder builder = new AlertDialog.Builder(Forgetpassword.this);
							builder.setMessage(object.getString("msg"))
							    .setPositiveButton("Ok", dialogClickListener)
							    .setNegativeButton("Cancel", dialogClickListener).show();
					}
					// Runs for every non-error reply, after any dialog is shown; a missing msg key
					// throws and is swallowed.
					Toast.makeText(getApplicationContext(),
							object.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {

				}
			progDialog.dismiss();
		}
	}

}
