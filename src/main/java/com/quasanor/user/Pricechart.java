/*
 * Loads a content page titled "Price_chart_user" from the server and shows its HTML in a WebView.
 * onCreate configures the WebView and starts BackgroundAsyncTask only when a network is available.
 * The task shows the progress dialog, posts a "cms" request in doInBackground and parses the reply
 * into object. onPostExecute renders "msg" through pageTemplate on success or toasts it otherwise,
 * and then dismisses the dialog. The onerror flag carries failures from the background step to the
 * UI step.
 */
package com.quasanor.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class Pricechart extends Activity implements View.OnClickListener {
	Button back;
	TextView header;
	Context ctx;
	HttpResponse response;
	static HttpPost post;
	static ProgressDialog progDialog;
	static final int ID_SCREENDIALOG = 1;
	static HttpClient client;
	JSONObject object;
	static String responseText;
	Boolean onerror = false ;
	Typeface pro;
	WebView text;
	/**
	 * Sent as "content_title" to choose which server content to fetch.
	 */
	String action = "Price_chart_user";
	/**
	 * "%s" is replaced by the server's HTML in onPostExecute, wrapping it in a justified body.
	 */
	String pageTemplate="<html><body style=\"text-align:justify\"> %s </body></HtmOl>";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		   requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pricechart);
		pro = Typeface.createFromAsset(getAssets(),"MYRIADPRO_REGULAR.OTF");
		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(this);
		header = (TextView)findViewById(R.id.textView3);
		header.setTypeface(pro,Typeface.BOLD);
		text=(WebView)findViewById(R.id.editText1);
		// Lets scripts inside the loaded server HTML run.
		text.getSettings().setJavaScriptEnabled(true);
		  // The leading 70 is the alpha byte, giving a translucent white background.
		  text.setBackgroundColor(Color.parseColor("#70ffffff"));
		if(Constant.isNetworkAvailable(getApplicationContext())){
			new BackgroundAsyncTask().execute();
		}else{
			Constant.show_alert_internet(Pricechart.this);
		}
		
	}

	@Override
	public void onClick(View v) {
		
		if(v==back){
			finish();
			overridePendingTransition(R.anim.your_left_to_right, R.anim.your_right_to_left);
		}
		
	}

	@Override
	protected void onResume() {
	super.onResume();
	ctx = this;
	Constant.activity.add(ctx);
	}

	public  class BackgroundAsyncTask extends AsyncTask<Void,Integer,Void>{

		@Override
		protected void onPreExecute() {
			showDialog(ID_SCREENDIALOG);	
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			String jsondata = null;
			try {
				// The payload carries the content title and a fixed admin_id string; if building
				// it throws, jsondata stays null and the request is still sent.
				jsondata = new JSONStringer()
				.object()
				.key("content_title")
				.value(action).key("admin_id").value("4")
				.endObject().toString();
				
			} catch (JSONException e) {
				
				onerror = true;
			}
		
		try
		{
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("cmd", "cms"));
			list.add(new BasicNameValuePair("pl",jsondata));
			
			client = new DefaultHttpClient();
			post = new HttpPost(Constant.Basepost_url+"content.php");
			post.setEntity(new UrlEncodedFormEntity(list));
			// Stored on the activity field, then read back on the next line to take the body.
			Pricechart.this.response = client.execute(post);
			
			responseText =  EntityUtils.toString(response.getEntity());
			
			// Logs the full reply body twice under two tags.
			Log.d("Response", responseText);
			Log.d("TAGG", "TAGG"+responseText);
			object=new JSONObject(responseText);
			
	
		} catch (UnsupportedEncodingException e1) {
			onerror = true;
			e1.printStackTrace();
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

		protected void onPostExecute(Void result) {
			
			if( onerror){
			
			  Constant.show_alert_internet(Pricechart.this);
			  onerror=false;
			  
			}else{
				try {
				  // On success the reply's "msg" is used as the page HTML with no base URL; any
				  // exception here is ignored, leaving the page blank.
				  if(object.getString("result").equalsIgnoreCase("Success")){
					text.loadDataWithBaseURL(null, String.format(pageTemplate, object.getString("msg")), "text/html" ,"utf-8", null);
					
				  }else{
					  Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
				  }
				}catch(Exception e){}
			}
			
			// Runs on every path, including the error path, so the spinner always closes.
			progDialog.dismiss();

			
		}
		
	}
	
	

	
	

//*******************##progress loader ******************//
	 @Override
		protected Dialog onCreateDialog(int id) {

		    // Only ID_SCREENDIALOG builds the spinner; any other id returns whatever progDialog
		    // already holds.
		    switch (id) {
		    case ID_SCREENDIALOG:
				 progDialog = new ProgressDialog(this);
				 progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				 progDialog.setMessage("Please wait...");
				 progDialog.setCanceledOnTouchOutside(false);
		    	break;

			
		    }

		    return progDialog;
		}
	 //**********************## progress loader##*******************//

}
