/*
 * Fetches the signed-in user's saved payment cards from the server and lists them, each with a
 * masked number, a brand icon and a highlight for the default card, plus an add-card footer.
 * onCreate starts BackgroundAsyncTask only when a network is available. onPreExecute shows the
 * progress dialog that onCreateDialog builds. doInBackground posts the request and parses the
 * reply into object, or sets onerror. onPostExecute fills the parallel card lists, dismisses the
 * dialog and attaches the footer and a CardAdapter. Tapping a row opens Edit_card with that row's
 * values, and the footer button opens Add_card.
 */
package com.quasanor.user;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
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

public class Payment_options extends BaseActivity implements View.OnClickListener {
	ListView card_list;
	View footer ;
	Button back,add_card_button;
	TextView header;
	JSONObject object;
	static String responseText;
	static HttpClient client;
	static HttpPost post;
	Context ctx;
	HttpResponse response;
	StringBuilder total;
	String STATUS;
	/**
	 * Set by doInBackground on any failure, then read and reset to false in onPostExecute on the
	 * UI thread.
	 */
	Boolean onerror = false;
	/**
	 * Id passed to showDialog; onCreateDialog builds the spinner only for this value.
	 */
	static final int ID_SCREENDIALOG = 1;
/**
 * Static, so it is shared by every instance; onCreateDialog assigns it and onPostExecute dismisses
 * it.
 */
static ProgressDialog progDialog;
/**
 * Parallel lists: index i in every list describes the same card, and the adapter and the edit
 * intent read them by list position. They are only appended to, in onPostExecute.
 */
ArrayList<String> card_Id=new ArrayList<String>();
ArrayList<String> firstName=new ArrayList<String>();
ArrayList<String> lastName=new ArrayList<String>();
ArrayList<String> card_No=new ArrayList<String>();
ArrayList<String> card_Type=new ArrayList<String>();
ArrayList<String> card_Cvv=new ArrayList<String>();
ArrayList<String> card_Month=new ArrayList<String>();
ArrayList<String> card_Year=new ArrayList<String>();
ArrayList<String> card_Default=new ArrayList<String>();
ArrayList<String> card_Image=new ArrayList<String>();
/**
 * Holds the full card number as received, while card_No holds the masked form shown in the list.
 */
ArrayList<String> OriginalCard=new ArrayList<String>();
Typeface pro;
public static DisplayImageOptions lazyLoadImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
       // Must come before setContentView, because Android rejects window features requested after
       // content is set.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_options);
		pro = Typeface.createFromAsset(getAssets(),
				"MYRIADPRO_REGULAR.OTF");
		header = (TextView)findViewById(R.id.textView3);
		header.setTypeface(pro,Typeface.BOLD);
		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(this);
		// Inflated with no parent; it is added to the list only in onPostExecute, so the add
		// button appears once the task has finished.
		footer = getLayoutInflater().inflate(R.layout.add_new_card, null);
		add_card_button = (Button)footer.findViewById(R.id.button1);
		add_card_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent add_card = new Intent(getApplicationContext(),Add_card.class);
				add_card.putExtra("comeFrom", "pay");
				startActivity(add_card);
				overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
				
			}
		});
		card_list = (ListView)findViewById(R.id.cardslist);
		
		// When offline no task runs, so the list never gets its footer or adapter and stays empty.
		if(Constant.isNetworkAvailable(Payment_options.this)){
			new BackgroundAsyncTask().execute();
		}else{
			Constant.show_alert_internet(Payment_options.this);
		}
		
	}

	@Override
	public void onClick(View v) {
		if(v==back){
			finish();
			overridePendingTransition(R.anim.your_left_to_right,  R.anim.your_right_to_left);
		}
		
		
	}

public class BackgroundAsyncTask extends AsyncTask<Void,Integer,Void>{


	@Override
	protected void onPreExecute() {
		// The first showDialog call makes the activity call onCreateDialog, which assigns
		// progDialog before onPostExecute dismisses it.
		showDialog(ID_SCREENDIALOG);

	}

	@Override
	protected Void doInBackground(Void... params) {
		String jsondata = null;
		try {
			// Builds a payload such as {"user_id":"42"}; if this throws, jsondata stays null and
			// onerror is set, but the request below still runs.
			jsondata=new JSONStringer()
			.object()
			.key("user_id")
			.value(Constant.loadSavedPreferences("user_id", Payment_options.this))
			.endObject().toString();
		} catch (JSONException e) {
			onerror = true;
		}

		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// Sent as a URL-encoded form POST with two fields: the command name and the JSON
			// payload under "pl".
			list.add(new BasicNameValuePair("cmd", "getcard"));
			list.add(new BasicNameValuePair("pl",jsondata));

			client = new DefaultHttpClient();
			post = new HttpPost(Constant.Basepost_url+"user_get_card.php");
			post.setEntity(new UrlEncodedFormEntity(list));
			Payment_options.this.response = client.execute(post);
			
			// Reads the whole body as a string; a body that is not a JSON object makes the next
			// line throw JSONException, which sets onerror.
			responseText =  EntityUtils.toString(response.getEntity());
			
			object=new JSONObject(responseText);
			
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			onerror = true;
		} catch (ParseException e) {
			e.printStackTrace();
			onerror = true;
		} catch (IOException e) {
			e.printStackTrace();
			onerror = true;
		} catch (JSONException e) {
			e.printStackTrace();
			onerror = true;
		}

		return null;

	}

	@Override
	protected void onPostExecute(Void result) {
	
		if( onerror){
			
		  Constant.show_alert_internet(Payment_options.this);
		  // Resetting the flag lets a later run of the task start without the earlier error.
		  onerror=false;
		  
		}else{
			try {
				// Only a "Success" result (any case) fills the lists, but "msg" is toasted either
				// way; a missing key throws and shows the internet alert instead.
				if(object.getString("result").equalsIgnoreCase("Success")) {
					
				JSONArray jarray=object.getJSONArray("card");
				
				for(int i=0;i<jarray.length();i++){
					
					JSONObject card=jarray.getJSONObject(i);
					
					card_Id.add(card.getString("card_id"));
					firstName.add(card.getString("fname"));
					lastName.add(card.getString("lname"));
					OriginalCard.add(card.getString("card_no"));
					// Show only the trailing digits of the card number
					String[] number = card.getString("card_no").split("");
					// split("") yields one string per character, so the last four entries are the
					// last four digits: "4111111111111111" becomes "xxxx-xxxx-xxxx-1111". A number
					// shorter than four characters throws, which lands in the catch below.
					String NUMBER = "xxxx-xxxx-xxxx-"+number[number.length-4]+number[number.length-3]+number[number.length-2]+number[number.length-1];
					card_No.add(NUMBER) ;
					card_Type.add(card.getString("card_type"));
					card_Cvv.add(card.getString("card_cvv"));
					card_Month.add(card.getString("card_valid_mon"));
					card_Year.add(card.getString("card_valid_year"));
					card_Default.add(card.getString("mydefault"));
					card_Image.add(card.getString("card_image").replace("\\",""));
				   
				}
			       

				}
				Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Constant.show_alert_internet(Payment_options.this);
			}
		}
		// Runs on the error path too, so the footer and an adapter over whatever the lists hold
		// are attached after every run.
		progDialog.dismiss();
		card_list.addFooterView(footer);
		card_list.setAdapter(new CardAdapter(getApplicationContext()));
		
	}


}
/**
 * Reads the outer activity's card lists directly, so each list position maps to the same index in
 * every list.
 */
public class CardAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

  public CardAdapter(Context context) {
  mInflater = LayoutInflater.from(context);
	

  
	}

private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

public int getCount() {
  // card_Image is filled last, so a card whose reply lacked a field is not counted
  return card_Image.size();
}

/**
 * Returns the position itself rather than a card value; getItemId does the same.
 */
public Object getItem(int position) {
  return position;

}

public long getItemId(int position) {
  return position;
}

	public View getView(final int position, View convertView, ViewGroup parent) {
  final ViewHolder holder;
  // Recycles rows: a new row is inflated only when no old one is passed in, and its looked-up
  // views are cached in a ViewHolder tag.
  if (convertView == null) {
  convertView = mInflater.inflate(R.layout.custom_paymentlist, null);
  holder = new ViewHolder();
  holder.cardname = (TextView) convertView
.findViewById(R.id.cardnumber);
  


  holder.cardname.setTypeface(pro, Typeface.NORMAL);
  holder.relate = (RelativeLayout)convertView.findViewById(R.id.relate);
  
  holder.cardname.setTypeface(pro, Typeface.NORMAL);
  holder.cardimage = (ImageView)convertView.findViewById(R.id.cardimage);
  
convertView.setTag(holder);
  } else {

	holder = (ViewHolder) convertView.getTag();
  }
  
  // Chooses the brand icon by case-insensitive type; a type outside these six leaves the image
  // view's current drawable in place.
  if(card_Type.get(position).equalsIgnoreCase("VISA")){
	 holder.cardimage.setImageResource(R.drawable.visa);
   
  }else if(card_Type.get(position).equalsIgnoreCase("DISCOVER")){
	  holder.cardimage.setImageResource(R.drawable.discover);
  }else if(card_Type.get(position).equalsIgnoreCase("JCB")){
	  holder.cardimage.setImageResource(R.drawable.jcb);
  }else if(card_Type.get(position).equalsIgnoreCase("MASTER")){
	  holder.cardimage.setImageResource(R.drawable.master);
  }else if(card_Type.get(position).equalsIgnoreCase("MAESTRO")){
	  holder.cardimage.setImageResource(R.drawable.maestro);
  }else if(card_Type.get(position).equalsIgnoreCase("AmEx")){
	  holder.cardimage.setImageResource(R.drawable.american);
  }
  
  
  holder.cardname.setText(card_No.get(position));
   // The leading 90 in each colour is the alpha byte (0x90 of 0xFF), so both backgrounds are
   // translucent: amber for "1", white for "0".
   if(card_Default.get(position).equals("1")){
  
  convertView.setBackgroundColor(Color.parseColor("#90ffca28"));
   }
  else if(card_Default.get(position).equals("0")){
	  
  convertView.setBackgroundColor(Color.parseColor("#90ffffff"));
  }
  
  // The listener is set again on each bind so it captures this row's position even when the view
  // is recycled.
  holder.relate.setOnClickListener(new View.OnClickListener() {

@Override
public void onClick(View v) {
Intent edit = new Intent(getApplicationContext(),Edit_card.class);
edit.putExtra("firstname", firstName.get(position));
edit.putExtra("lastname", lastName.get(position));
// Passes the masked number as "cardnumber" and the full number separately as "OriginalCard".
edit.putExtra("cardnumber", card_No.get(position));
edit.putExtra("cardtype", card_Type.get(position));
edit.putExtra("cardcvv", card_Cvv.get(position));
edit.putExtra("cardmonth", card_Month.get(position));
edit.putExtra("cardyear", card_Year.get(position));
edit.putExtra("carddefault",card_Default.get(position));
edit.putExtra("cardId", card_Id.get(position));
edit.putExtra("OriginalCard", OriginalCard.get(position));
startActivity(edit);
overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);

}
});
  
  
  return convertView;
}
	class ViewHolder {
		
		TextView cardname;
		ImageView cardimage;
		RelativeLayout relate;
		
}
}
@Override
protected void onResume() {
super.onResume();

ctx = Payment_options.this;
// Adds this activity to Constant.activity on every resume, not only the first.
Constant.activity.add(ctx);
Log.d("", "play");
}


//*******************##progress loader ******************//
@Override
protected Dialog onCreateDialog(int id) {

// Only ID_SCREENDIALOG builds a dialog; any other id returns whatever progDialog already holds.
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
public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

/**
 * Static and synchronized, so every listener instance shares one record of URIs already faded in,
 * and each image fades only on its first load in the process.
 */
static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

@Override
public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
if (loadedImage != null) {
 ImageView imageView = (ImageView) view;
 boolean firstDisplay = !displayedImages.contains(imageUri);
 if (firstDisplay) {
  // Fades the image in over 500 ms.
  FadeInBitmapDisplayer.animate(imageView, 500);
  displayedImages.add(imageUri);
 }
}
}
}



}
