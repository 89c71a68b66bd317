/*
 * Shows a content screen whose body text is fetched from the server's content.php service and
 * rendered in a WebView, with buttons that switch the requested page or leave the screen. The
 * action field names the page. Each button that changes it starts a new BackgroundAsyncTask, which
 * reads action, posts it, and stores the parsed reply in object and any failure in onerror.
 * onPostExecute reads those fields on the UI thread, so they are only meaningful once a task has
 * finished. The spinner dialog is opened in onPreExecute through onCreateDialog and closed at the
 * end of onPostExecute.
 */
package com.quasanor.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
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

import org.apache.http.HttpEntity;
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

public class Aboutus extends Activity implements View.OnClickListener {	
	Button back,rateus,guide,faq,contactus,share,termsndcondition;
	Typeface pro;TextView header;
	WebView text;
	/**
	 * Page key sent as content_title; it starts as the about page and is overwritten by the faq,
	 * terms, contact and rate buttons before each request.
	 */
	String action="About us";
	Context ctx;
	static HttpPost post;
	HttpResponse response;
	static ProgressDialog progDialog;
	final static int ID_SCREENDIALOG=1; 
	static String responseText;
	static HttpClient client;
	JSONObject object;
	/**
	 * Set by the background task on any failure and cleared by onPostExecute after the alert is
	 * shown, so the next request starts with it false.
	 */
	Boolean onerror=false;
	/**
	 * The %s slot receives the server's msg; for example msg "<p>Hi</p>" yields a justified body
	 * holding that paragraph.
	 */
	String pageTemplate="<html><body style=\"text-align:justify\"> %s </body></Html>";
	
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		pro=Typeface.createFromAsset(getAssets(), "MYRIADPRO_REGULAR.OTF");
		
		back=(Button)findViewById(R.id.back);
		back.setOnClickListener(this);
		
		
		header=(TextView)findViewById(R.id.textView3);
		header.setTypeface(pro,Typeface.BOLD);
		
		text=(WebView)findViewById(R.id.editText1);
		text.getSettings().setJavaScriptEnabled(true);
		
		text.setBackgroundColor(Color.parseColor("#70ffffff"));
		
		guide=(Button)findViewById(R.id.guide);
		guide.setTypeface(pro,Typeface.NORMAL);
		guide.setOnClickListener(this);
		
		faq=(Button)findViewById(R.id.faq);
		faq.setTypeface(pro,Typeface.NORMAL);
		faq.setOnClickListener(this);
		
		termsndcondition=(Button)findViewById(R.id.disclaimer);
		termsndcondition.setTypeface(pro,Typeface.NORMAL);
		termsndcondition.setOnClickListener(this);
		
		contactus=(Button)findViewById(R.id.contactus);
		contactus.setTypeface(pro,Typeface.NORMAL);
		contactus.setOnClickListener(this);
		
		rateus=(Button)findViewById(R.id.ratesus);
		rateus.setTypeface(pro,Typeface.NORMAL);
		rateus.setOnClickListener(this);
		
		share=(Button)findViewById(R.id.share);
		share.setTypeface(pro,Typeface.NORMAL);
		share.setOnClickListener(this);
		
		// load the page content from the web service
		if (Constant.isNetworkAvailable(this)) {
			new BackgroundAsyncTask().execute();
		} else {
			Constant.show_alert_internet(this);
		}
	}
	@Override
	protected void onResume() {
		
		super.onResume();ctx = this;
		
	}
	
	/**
	 * Each branch compares the clicked view by identity with the stored buttons. The faq, terms,
	 * contact and rate buttons reuse the same task, changing only action and, for the first three,
	 * the header text.
	 */
	public void onClick(View v) {
		
		if(v==back)
		{
			this.finish();
			// Called right after finish so the closing uses the left-to-right animation pair
			// instead of the default transition.
			overridePendingTransition(R.anim.your_left_to_right,R.anim.your_right_to_left);
		}
		
		if(v==share)
		{
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.quasanor.user");
           
            startActivity(Intent.createChooser(shareIntent, "Share"));
		}
		if(v==faq)
		{
			action="Faqs_User";
			header.setText("FAQ's");
			if (Constant.isNetworkAvailable(this)) {
				new BackgroundAsyncTask().execute();
			} else {
				Constant.show_alert_internet(this);
			}
		}
		if(v==termsndcondition)
		{   
			action="Disclaimer_User";
			header.setText("Terms and Condtion");
			if (Constant.isNetworkAvailable(this)) {
				new BackgroundAsyncTask().execute();
			} else {
				Constant.show_alert_internet(this);
			}
			
		}
		if(v==contactus)
		{
			action="Contact Us_User";
			header.setText("Contact Us");
			if (Constant.isNetworkAvailable(this)) {
				new BackgroundAsyncTask().execute();
			} else {
				Constant.show_alert_internet(this);
			}
		}
		if(v==guide)
		{   

			Intent GUIDE=new Intent(getApplicationContext(),SampleCirclesDefault.class);
            GUIDE.putExtra("login", false);
			startActivity(GUIDE);
		
		}
		
		if(v==rateus)
		{   
			// the server answers with the store link to open
			action="Rate_Us_User_android";

			if (Constant.isNetworkAvailable(this)) {
				new BackgroundAsyncTask().execute();
			} else {
				Constant.show_alert_internet(this);
			}
		}
		
	}
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {

		case ID_SCREENDIALOG:
			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("Please wait...");
			progDialog.setCanceledOnTouchOutside(false);
		
			break;
		default:
			break;
		}
		return progDialog;
	}
	
	public class BackgroundAsyncTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			showDialog(ID_SCREENDIALOG);

		}

		protected Void doInBackground(Void... args) {
			String s = null;

			try {
				// Example with action "Faqs_User": s becomes
				// {"content_title":"Faqs_User","admin_id":"4"}.
				s = new JSONStringer().object().key("content_title")
						.value(action).key("admin_id").value("4").endObject()
						.toString();
				

			} catch (JSONException e) {
				onerror=true;
			}
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				// The request is a form post with cmd=cms and the JSON text in the pl field.
				nameValuePairs.add(new BasicNameValuePair("cmd", "cms"));
				nameValuePairs.add(new BasicNameValuePair("pl", s));
				client = new DefaultHttpClient();

				post = new HttpPost(Constant.Basepost_url
						 + "content.php"
						);

				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				response = client.execute(post);
				HttpEntity entity = response.getEntity();

				responseText = EntityUtils.toString(entity);

				Log.d("Response", responseText);

				Log.d("TAGG", "TAGG" + responseText);
				// Parsing here, on the worker thread, lets a malformed reply set onerror instead
				// of failing later on the UI thread.
				object=new JSONObject(responseText);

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

		@Override
		protected void onPostExecute(Void result) {
			// On failure the internet alert is shown instead of any content.
			if(onerror){
				Constant.show_alert_internet(Aboutus.this);
				onerror = false;
			}else{
				try{
					// A reply whose result is Success carries the page body, or the rate link, in
					// msg; any other result has its msg shown as a toast. Exceptions from missing
					// keys are discarded, so the dialog below is still dismissed.
					if(object.getString("result").equalsIgnoreCase("Success")){
						if(action.equalsIgnoreCase("Rate_Us_User_android")){
							Intent intent = new Intent (Intent.ACTION_VIEW , Uri.parse(object.getString("msg")));
							startActivity(intent);
						}else{
							
							text.loadDataWithBaseURL(null, String.format(pageTemplate,object.getString("msg")), "text/html", "utf-8", null);
						}
					}else{
						Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){}
			}
			
			// Reached on every path, so the spinner closes after success, a server failure or a
			// network error.
			progDialog.dismiss();
		};
	}
}
