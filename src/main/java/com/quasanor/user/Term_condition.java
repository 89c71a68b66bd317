/*
 * Shows a text page fetched from the server. On creation it POSTs a cms request naming the
 * Disclaimer_User content to content.php. On a Success reply it wraps the returned msg in
 * pageTemplate and loads it into a WebView. A non-Success reply toasts the msg instead, and a
 * failed request shows the internet alert. A spinner built in onCreateDialog shows while the
 * request runs, and the back button finishes the activity with a slide animation.
 */
package com.quasanor.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class Term_condition extends Activity implements View.OnClickListener{

	Button back;
	Typeface pro;
	TextView header;
	WebView text;
	/**
	 * Sent as content_title; it selects which page the server returns.
	 */
	String  action = "Disclaimer_User";
	static ProgressDialog progDialog;
	static String responseText ;
	static HttpClient client ;
	static HttpPost post ;
	HttpResponse response ;
	static final int ID_SCREENDIALOG = 1;
	JSONObject object ;
	Boolean onerror = false;
	/**
	 * The %s receives the server's msg as raw HTML inside a justified body.
	 */
	String pageTemplate = "<html><body style=\"text-align:justify\"> %s </body></Html>";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView, as in any activity requesting a window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.termandcondition);

		pro = Typeface.createFromAsset(getAssets(), "MYRIADPRO_REGULAR.OTF");
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);

		
		header = (TextView) findViewById(R.id.textView3);
		header.setTypeface(pro, Typeface.BOLD);
	
		text = (WebView) findViewById(R.id.editText1);
		text.getSettings().setJavaScriptEnabled(true);
		// #70ffffff is white with alpha 0x70, so the layout behind shows partly through the page.
		text.setBackgroundColor(Color.parseColor("#70ffffff"));

		// The fetch starts at once on creation when a network is reported; without one, only the
		// alert shows and the WebView stays empty.
		if (Constant.isNetworkAvailable( getApplicationContext()))
			new BackgroundAsyncTask().execute();
		else
			Constant.show_alert_internet(getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		if(v==back){
			finish();
			overridePendingTransition(R.anim.your_left_to_right,R.anim.your_right_to_left);
		
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only ID_SCREENDIALOG builds a new spinner; any other id returns whatever progDialog
		// already holds.
		switch(id){
		case ID_SCREENDIALOG:
			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("Please wait...");
			progDialog.setCanceledOnTouchOutside(false);
			break;
		}
		return progDialog;
	}
	
	public class BackgroundAsyncTask extends AsyncTask<Void, Integer, Void>{

		protected void onPreExecute (){
			showDialog(ID_SCREENDIALOG);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String value = null;
			try {
				value = new JSONStringer().object().
						key("content_title").value(action).
						key("admin_id").value("4").endObject().toString();
			} catch (JSONException e1) {
				// Once set, this flag makes onPostExecute show the alert even if the post below
				// succeeds.
				onerror = true;
			}
			
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("cmd", "cms"));
				nameValuePairs.add(new BasicNameValuePair("pl", value));
				
				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url+"content.php");
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG", "TAGG" + responseText);
				
				// A reply that is not a JSON object throws JSONException, which sets onerror.
				object=new JSONObject(responseText);
			} catch (UnsupportedEncodingException e1) {
				onerror = true;
				e1.printStackTrace();
			} catch (org.apache.http.ParseException e1) {
				onerror = true;
				e1.printStackTrace();
			} catch (IOException e1) {
				onerror = true;
				e1.printStackTrace();
			} catch (JSONException e1) {
				onerror = true;
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Resetting the flag leaves a clear state for any later request.
			if(onerror){
				Constant.show_alert_internet(Term_condition.this);
				onerror = false;
			}
			else{
				try {
					
					if(object.getString("result").equalsIgnoreCase("Success"))
						{
						// With a null base URL, the msg renders as UTF-8 HTML; msg <p>Hi</p> loads
						// as <html><body style="text-align:justify"> <p>Hi</p> </body></Html>.
						text.loadDataWithBaseURL(null, String.format(pageTemplate, object.getString("msg")), "text/html", "utf-8", null);

						}
					
		    	else
					Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
					
				} catch (Exception e) {}
					
			}
			// Runs on both paths; an exception from a missing key is swallowed above, so the
			// dismiss is still reached.
			progDialog.dismiss();
		}


	}

}
