/*
 * Fetches the signed-in user's promo codes from the server and lists them. onCreate checks
 * connectivity and starts BackgroundAsyncTask, whose onPreExecute shows the spinner that
 * onCreateDialog builds. doInBackground posts a JSON payload and parses the reply into the shared
 * object field. onPostExecute dismisses the spinner, copies each returned entry into four parallel
 * lists and attaches PromoCodeAdapter, which reads those lists by position. The onerror flag
 * carries a failure from the worker thread to onPostExecute, which resets it after showing the
 * alert.
 */
package com.quasanor.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Screen listing the user's promo codes, fetched once in onCreate and shown through PromoCodeAdapter.
 */
public class Reward extends Activity{

	Button back;
	TextView header;
	ListView list;
	Typeface pro;
	Context ctx;
	StringBuilder total;
	HttpResponse response;
	String STATUS;
	Boolean onerror = false;
	static ProgressDialog progDialog;
	static HttpClient client;
	static String responseText;
	static HttpPost post;
	JSONObject object;
	static final int ID_SCREENDIALOG = 1;
	/**
	 * Parallel lists: index i in each describes the same promo code, so they are appended together
	 * entry by entry and read with the same position in getView.
	 */
	ArrayList<String> promoCode = new ArrayList<String>();
	ArrayList<String> expireDate = new ArrayList<String>();
	ArrayList<String> percentage = new ArrayList<String>();
	ArrayList<String> amount = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, because the framework rejects
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favourite_drivers);
		pro = Typeface.createFromAsset(getAssets(),"MYRIADPRO_REGULAR.OTF");
		header = (TextView) findViewById(R.id.textView3);
		header.setText("Rewards");
		header.setTypeface(pro,Typeface.BOLD);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.your_left_to_right, R.anim.your_right_to_left);
			}
		});
		list = (ListView) findViewById(R.id.driverslist);
		
		// With no connection, no request is made and no adapter is set; only the alert appears.
		if(Constant.isNetworkAvailable(Reward.this)){
			new BackgroundAsyncTask().execute();
		}else
		{
			Constant.show_alert_internet(Reward.this);
		}
	}

	public class BackgroundAsyncTask extends AsyncTask<Void, Integer, Void>
	{
		protected void onPreExecute()
		{
			// onCreateDialog builds progDialog, which onPostExecute dismisses.
			showDialog(ID_SCREENDIALOG);
		}
		@Override
		protected Void doInBackground(Void... params) {

			String pl = null;
			try {
				// Builds the payload as a JSON string such as {"status":"1","user_id":<saved
				// id>,"admin_id":"4"}, using the user_id stored in preferences.
				pl = new JSONStringer()
						.object()
						.key("status").value("1")
						.key("user_id").value(Constant.loadSavedPreferences("user_id", Reward.this))
						.key("admin_id").value("4")
						.endObject().toString();
			} catch (JSONException e1) {
				onerror=true;
			}

			try {
				// The server receives two form fields: cmd, naming the operation, and pl, carrying
				// the JSON payload.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("cmd", "promocode_list"));
				nameValuePairs.add(new BasicNameValuePair("pl", pl));
				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url+"promocode_list.php");
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = client.execute(post);
				// Reads the whole body as one string; object is left for onPostExecute to
				// interpret on the UI thread.
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG","TAGG"+responseText);
				object = new JSONObject(responseText);
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				onerror=true;
			}catch (ParseException e) {
				e.printStackTrace();
				onerror=true;
			}catch (IOException e) {
				e.printStackTrace();
				onerror=true;
			}catch (JSONException e) {
				e.printStackTrace();
				onerror=true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The spinner is dismissed first, so it closes on the error path and on the success
			// path alike.
			progDialog.dismiss();
			if (onerror) {
				Constant.show_alert_internet(Reward.this);
				onerror = false;
			} else {
				try {


					// Only a result of "Success", in any letter case, fills the lists; otherwise
					// the server's msg is toasted. A parse error is swallowed, and any entries
					// added before it remain.
					if (object.getString("result").equalsIgnoreCase("Success")) {
						JSONArray array = object.getJSONArray("data");
						for(int o = 0;o <array.length();o++){
							JSONObject json = array.getJSONObject(o);
							promoCode.add(json.getString("promo_code")); 
							expireDate.add(json.getString("activatetill")); 
							percentage.add(json.getString("dis_percentage")); 
							amount.add(json.getString("dis_amount")); 
						}

					} else {
						Toast.makeText(getApplicationContext(),
								object.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ignored) {

				}
			}

			// The adapter is attached on every path, so an error or an empty data array shows an
			// empty list.
			list.setAdapter(new PromoCodeAdapter(getApplicationContext()));
		}
		
	}
	public class PromoCodeAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		
		public PromoCodeAdapter(Context c)
		{
			mInflater = LayoutInflater.from(c);
		}
		@Override
		public int getCount() {
			return promoCode.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a list entry.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d("position22",""+position);
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so only new rows are
			// inflated and looked up.
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.custom_reward, null);

				holder = new ViewHolder();
				holder.promocode = (TextView) convertView.findViewById(R.id.Promocode);
				holder.amount = (TextView) convertView.findViewById(R.id.amount);
				holder.validity = (TextView) convertView.findViewById(R.id.validity);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.promocode.setText(promoCode.get(position));
			holder.promocode.setTypeface(pro, Typeface.BOLD);
			// A non-zero percentage wins: "15" shows "Discount : 15%", while "0" falls back to the
			// fixed amount, for example "Discount : $5".
			if(!percentage.get(position).equalsIgnoreCase("0"))
			holder.amount.setText("Discount : "+percentage.get(position)+"%");
			else
			holder.amount.setText("Discount : $"+amount.get(position));
			holder.amount.setTypeface(pro, Typeface.NORMAL);
			holder.validity.setText("Valid Till : "+expireDate.get(position));
			holder.validity.setTypeface(pro, Typeface.NORMAL);
			return convertView;
		}
		
		class ViewHolder {
			TextView promocode,amount,validity;
}}
	
	
	
	/**
	 * Registers this screen in the shared Constant.activity list on each resume; Searchplace later
	 * finishes every activity in that list after a map selection.
	 */
	protected void onResume() {
		super.onResume();
		ctx = Reward.this;
		Constant.activity.add(ctx);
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
		}
		return progDialog;
	}

}
