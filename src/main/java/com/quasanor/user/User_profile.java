/*
 * Shows the signed-in user's profile screen, filling names, trip and favourite-driver counts from
 * saved preferences and styling every label and button with a bundled font. Taps on the menu
 * buttons open other screens, and logout clears the login flag and finishes every activity
 * registered in Constant.activity. When a photo URL is saved, BackgroundAsyncTask downloads it
 * through DownloadImage and OpenHttpConnection, crops it to a circle in the static circleBitmap,
 * and shows it. A Handler runnable enables the logout control one second after creation and is
 * removed in onDestroy.
 */
package com.quasanor.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class User_profile extends BaseActivity implements View.OnClickListener {
	
	Button back;
	
	/**
	 * These views are static, so each onCreate overwrites them and they point at the views of the
	 * most recently created instance; onClick compares against these fields, so it only matches
	 * that instance's buttons.
	 */
	public static Button payment_option;
	public static Button aboutus;
	public static Button manageprofile;
	
	static TextView text1;
	static TextView text2;
	static TextView vouchercode;
	static TextView code;
	Context ctx;
	Typeface pro;
	public static Button change_password;
	static TextView profile;
	public static Button favourite_driver;
	public static Button favouriteplaces;
	public static Button triphistory;
	public static Button pricechat;
	public static Button reward;
	/**
	 * Shared by all instances; written by the background task and read on the UI thread in
	 * onPostExecute.
	 */
	static Bitmap circleBitmap;
	public static Button trip;
	static TextView header;
	public static Button favourtedriver;
	public static DisplayImageOptions lazyLoadround;
	static TextView logout;
	ProgressBar progress;
	/**
	 * Stays 0 when the saved preference is empty; otherwise it holds the parsed stored value.
	 */
	int created_date = 0;
	int created_time = 0;
	static ImageView profile_image;
	Handler handler;
	Runnable r;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		ctx=this;
		// Loads run in LIFO order, so the most recently queued image loads first; threads run two
		// steps below normal priority, only one decoded size per URI is kept in memory, and disk
		// cache files are named by MD5 of the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();

		imageLoader.init(config);
		// While loading the image is transparent; on an empty URI or a failed load the launcher
		// icon is shown. Results are cached in memory and on disk.
		lazyLoadround = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(4000)).showImageOnLoading(android.R.color.transparent)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();

		// The stored text must be a decimal integer, since Integer.parseInt throws
		// NumberFormatException otherwise and onCreate would fail; for example "20" gives 20.
		if(!Constant.loadSavedPreferences("Created_Date", User_profile.this).equalsIgnoreCase("")) {
			created_date = Integer.parseInt(Constant.loadSavedPreferences("Created_Date", User_profile.this));

		}

		if(!Constant.loadSavedPreferences("Created_Time", User_profile.this).equalsIgnoreCase("")) {
			created_time = Integer.parseInt(Constant.loadSavedPreferences("Created_Time", User_profile.this));

		}
		pro = Typeface.createFromAsset(getAssets(), "MYRIADPRO_REGULAR.OTF");
		
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
	
		header = (TextView) findViewById(R.id.textView3);
		header.setTypeface(pro, Typeface.BOLD);
		
		logout= (TextView) findViewById(R.id.logout);
		logout.setTypeface(pro, Typeface.BOLD);
		logout.setOnClickListener(this);
		logout.setEnabled(false);
		
		profile = (TextView) findViewById(R.id.name);
		profile.setTypeface(pro, Typeface.BOLD);
		// First and last name are joined with one space, so when both are empty the label shows
		// just " ".
		profile.setText(Constant.loadSavedPreferences("user_fname", User_profile.this)+" "+Constant.loadSavedPreferences("user_lname", User_profile.this));

		text1 = (TextView) findViewById(R.id.textView1);
		text1.setTypeface(pro,Typeface.NORMAL);
		
		text2 = (TextView) findViewById(R.id.textView2);
		text2.setTypeface(pro,Typeface.NORMAL);
		
		trip = (Button)findViewById(R.id.trips);
		
		// An empty saved count shows "0"; any other stored text is shown as-is without checking
		// that it is numeric.
		if(!Constant.loadSavedPreferences("Trip_Count",User_profile.this).equalsIgnoreCase("")) {
			
			trip.setText(Constant.loadSavedPreferences("Trip_Count", User_profile.this));
		}
		else {
			
			trip.setText("0");
		}
		
		trip.setTypeface(pro, Typeface.BOLD);
		
		
		favourtedriver = (Button)findViewById(R.id.favdriver);
		
		if(!Constant.loadSavedPreferences("Fav_Driver_Count", User_profile.this).equalsIgnoreCase("")) {
			
			favourtedriver.setText(Constant.loadSavedPreferences("Fav_Driver_Count", User_profile.this));
		}
		else {
			
			favourtedriver.setText("0");
			
		}
		
		
		favourtedriver.setTypeface(pro, Typeface.BOLD);
		
		payment_option = (Button) findViewById(R.id.payment_option);
		payment_option.setTypeface(pro, Typeface.NORMAL);
		payment_option.setOnClickListener(this);
		
		aboutus = (Button) findViewById(R.id.aboutus);
		aboutus.setTypeface(pro, Typeface.NORMAL);
		aboutus.setOnClickListener(this);
		
		manageprofile = (Button) findViewById(R.id.manage_profile);
		manageprofile.setTypeface(pro, Typeface.NORMAL);
		manageprofile.setOnClickListener(this);
		
		change_password = (Button) findViewById(R.id.change_password);
		change_password.setTypeface(pro, Typeface.NORMAL);
		change_password.setOnClickListener(this);
		
		favourite_driver = (Button) findViewById(R.id.fav_driver);
		favourite_driver.setTypeface(pro, Typeface.NORMAL);
		favourite_driver.setOnClickListener(this);
		
		favouriteplaces = (Button) findViewById(R.id.fav_places);
		favouriteplaces.setTypeface(pro, Typeface.NORMAL);
		favouriteplaces.setOnClickListener(this);
		
		triphistory = (Button) findViewById(R.id.trip_history);
		triphistory.setTypeface(pro, Typeface.NORMAL);
		triphistory.setOnClickListener(this);
		
		reward = (Button) findViewById(R.id.reward);
		reward.setTypeface(pro, Typeface.NORMAL);
		reward.setOnClickListener(this);
		
		vouchercode = (TextView) findViewById(R.id.textView4);
		vouchercode.setTypeface(pro, Typeface.NORMAL);
		
		code = (TextView) findViewById(R.id.textView5);
		code.setTypeface(pro, Typeface.NORMAL);
		
		pricechat = (Button) findViewById(R.id.pricechart);
		pricechat.setTypeface(pro, Typeface.NORMAL);
		pricechat.setOnClickListener(this);
		
		profile_image = (ImageView)findViewById(R.id.profileimage);
		progress = (ProgressBar)findViewById(R.id.progressBar1);
		
		handler = new Handler();
		
		// With no saved photo URL the task never starts, so the progress bar keeps its layout
		// visibility and the image keeps its layout default.
		if(!Constant.loadSavedPreferences("user_snap",User_profile.this).equalsIgnoreCase("")) {
			
		new BackgroundAsyncTask().execute();
		}
		
		// Logout is created disabled and only this runnable enables it, so logout taps in the
		// first second after creation are ignored. The runnable then reposts itself every 1000 ms
		// until the screen is destroyed.
		r = new Runnable() {
		     public void run() {
		       
		    	 logout.setEnabled(true);
		       
		       handler.postDelayed(this, 1000);
		     }
		};
		
		handler.postDelayed(r, 1000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen once so a later logout can finish it; the contains check stops
		// repeat resumes from adding duplicates.
		if (!Constant.activity.contains(ctx)) Constant.activity.add(ctx);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the runnable keeps reposting every second after the screen is gone, holding
		// a reference to this activity.
		handler.removeCallbacks(r);
	}
	
	@Override
	public void onClick(View v) {
		
		// These are separate ifs, not else-ifs, so every test runs; each compares the clicked view
		// by identity against a field.
		if(v==back)
		{
			finish();
			overridePendingTransition(R.anim.your_left_to_right, R.anim.your_right_to_left);
		}
		
		if(v==logout)
		{
		
			// The login flag is cleared before the login screen starts and before the activities
			// are finished.
			Constant.savePreferences("login_status", false, User_profile.this);
			
			Intent login = new Intent(getApplicationContext(),Login_screen.class);
			startActivity(login);
			
			// Closes every context that onResume registered, and each entry is cast to Activity.
			// onResume adds this screen only once, but other screens can be listed more than once.
			for(int i=0;i<Constant.activity.size();i++) {
				
				((Activity)Constant.activity.get(i)).finish();
			}
			
			Constant.activity.clear();
			
			overridePendingTransition(R.anim.your_left_to_right, R.anim.your_right_to_left);
		
		}
		
		if(v==payment_option)
		{
		
			Intent option = new Intent(getApplicationContext(),Payment_options.class);
			startActivity(option);
			overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
		
		}
		
		if(v== User_profile.aboutus)
		{
		
			Intent aboutus = new Intent(getApplicationContext(),Aboutus.class);
			startActivity(aboutus);
			overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
		
		}

		if(v== User_profile.manageprofile )
		{
		
			Intent edit_profile = new Intent(getApplicationContext(),Editprofile.class);
			startActivity(edit_profile);
			overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
		}
		
		if(v== User_profile.change_password )
		{
		
			Intent pasword = new Intent(getApplicationContext(),Changepassword.class);
			startActivity(pasword);
			overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
		}
		
		if(v== User_profile.favourite_driver )
		{
		
			Intent fav_driver = new Intent(getApplicationContext(),Favouritedriver.class);
			startActivity(fav_driver);
			overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
		}
		
		if(v== User_profile.favouriteplaces )
		{
		
			Intent fav_places = new Intent(getApplicationContext(),Favouriteplaces.class);
			startActivity(fav_places);
			overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
		}
		
		if(v== User_profile.triphistory )
		{
		
			Intent trip_history = new Intent(getApplicationContext(),Triphistory.class);
			startActivity(trip_history);
			overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
		}
		
		if(v==User_profile.pricechat)
		{
		
			Intent price_chart = new Intent(getApplicationContext(),Pricechart.class);
			startActivity(price_chart);
			overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
		}
		
		if(v== User_profile.reward )
		{
		
			Intent reward = new Intent(getApplicationContext(),Reward.class);
			startActivity(reward);			
			overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
		}
		
	}
	
/**
 * Non-static inner class, so it reads this activity's progress bar and preferences; onPreExecute
 * and onPostExecute run on the UI thread and doInBackground runs off it.
 */
public class BackgroundAsyncTask extends AsyncTask<Void, Integer, Void> {
		
		@Override
		protected void onPreExecute() {
		//	set progress bar to visible
			progress.setVisibility(View.VISIBLE);
						
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			Bitmap bitmap = null;
			
			// Repeats the check from onCreate, so the download is skipped if the URL has been
			// cleared since.
			if(!Constant.loadSavedPreferences("user_snap",User_profile.this).equalsIgnoreCase("")) {
				// Any failure, such as an undecodable image, is swallowed. circleBitmap is then
				// cleared, so that no earlier picture, shared by all instances, is shown.
				try {
								
				bitmap = DownloadImage(Constant.loadSavedPreferences("user_snap",User_profile.this));
				
				// When DownloadImage returns null, this call throws and the catch below handles
				// it; otherwise any source size becomes 120 by 120, for example 480 by 360 is
				// stretched to 120 by 120 with filtering.
				bitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
				
				// A new ARGB_8888 bitmap starts fully transparent, so whatever the circle does not
				// cover stays see-through.
				circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),Bitmap.Config.ARGB_8888);
				
				BitmapShader shader = new BitmapShader (bitmap,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				Paint paint = new Paint();
				paint.setShader(shader);

				Canvas c = new Canvas(circleBitmap);
				// With the 120-pixel image, the centre is (60, 60) and the radius is 60, so the
				// circle touches all four edges and only the corners stay transparent.
				c.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2, bitmap.getWidth()/2, paint);
				
				} catch (Exception e) {			
					circleBitmap = null;
				}
			}
			return null;
		
		}
		
		@Override
		protected void onPostExecute(Void result) {			
						
			progress.setVisibility(View.GONE);
			// A null circleBitmap clears the image view rather than keeping an older picture.
			profile_image.setImageBitmap(circleBitmap);
		}
	}

	/**
	 * Returns null when an IOException occurs or the server answers with a status other than OK.
	 */
	public static Bitmap DownloadImage(String URL)
	{        
		// A null stream from OpenHttpConnection reaches decodeStream, which returns null, so a
		// non-OK answer also yields null here.
		Bitmap bitmap = null;
	    InputStream in = null;        
	    try {
	        in = OpenHttpConnection(URL);
	        bitmap = BitmapFactory.decodeStream(in);
	        if (in != null) in.close();
	    } catch (IOException e1) {
	        
	        e1.printStackTrace();
	    }
	    return bitmap;                
	}

		// Makes HttpURLConnection and returns InputStream
	public static InputStream OpenHttpConnection(String urlString) throws IOException
	{
	    InputStream in = null;
	    int response = -1;              
	    URL url = new URL(urlString); 
	    URLConnection conn = url.openConnection();       
	    // URLs with non-HTTP schemes are rejected here, while a malformed URL has already thrown
	    // MalformedURLException from the URL constructor; both are IOExceptions and are caught by
	    // DownloadImage.
	    if (!(conn instanceof HttpURLConnection))                     
	        throw new IOException("Not an HTTP connection");
	    
	    try{
	        HttpURLConnection httpConn = (HttpURLConnection) conn;
	        httpConn.setAllowUserInteraction(false);
	        httpConn.setInstanceFollowRedirects(true);
	        httpConn.setRequestMethod("GET");
	        httpConn.connect();              
	        response = httpConn.getResponseCode();                 
	        // Redirects are followed first, so this is the status of the final response; any other
	        // code leaves in as null.
	        if (response == HttpURLConnection.HTTP_OK) {
	            in = httpConn.getInputStream();        
	        }                     
	    }
	    catch (Exception ex)
	    {
	        // Any failure during connect or reading the status is rethrown as a plain IOException,
	        // dropping the original cause.
	        throw new IOException("Error connecting");            
	    }
	    return in;  
	}

	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		
		/**
		 * Static, so the record of shown URIs is shared by every listener and every screen, and it
		 * only grows.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of a URI fades in over 500 ms; later loads of the
				// same URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
