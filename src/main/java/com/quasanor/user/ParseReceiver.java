/*
 * Handles incoming Parse push broadcasts by reading the com.parse.Data JSON extra and keeping its
 * alert and message values. It then stops any running pickup countdown, closes the pickup progress
 * dialog and picks a screen to open from phrases in the alert. The alert also decides whether
 * message goes into Constant.extra_payload or the alert itself into Constant.TotalFare.
 */
package com.quasanor.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseReceiver extends BroadcastReceiver {

  private final String TAG = "Parse Notification";
  /**
   * If the payload has no alert key, ALERT stays empty and none of the phrase checks below match.
   */
  private String ALERT = "";
  private String msg="";
  @Override
  
  public void onReceive(Context ctx, Intent intent) {
	    Log.i(TAG, "PUSH RECEIVED!!!");
	    
	    try {
	        String action = intent.getAction();
	        String channel = intent.getExtras().getString("com.parse.Channel");
	        JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));

	        Log.d(TAG, "got action " + action + " on channel " + channel + " with:");
	 

	        // Every key is logged, but only alert and message are kept.
	        Iterator itr = json.keys();
	        while (itr.hasNext()) {
	            String key = (String) itr.next();
	            
	            Log.d(TAG, "..." + key + " => " + json.getString(key));
	            if (key.equals("alert")) {
	                ALERT = json.getString(key);
	            }
	            if (key.equals("message")) {
	            	msg = json.getString(key);
	            }
	        }
	        
	        

	    } catch (JSONException e) {
	        Log.d(TAG, "JSONException: " + e.getMessage());
	    }
	  
      // Any push, whatever its text, cancels the timer and resets the counter to 120.
      if(PickupMapActivity.t!=null)
      {
   	   PickupMapActivity.t.cancel();
   	   Constant.TimeCounter=120;
      }
      // The empty catch also covers the case where pd was never created.
      try
		{
			if(PickupMapActivity.pd.isShowing())
			{
				PickupMapActivity.pd.dismiss();
			}
		}
		catch(Exception e)
		{
			
		}
	    
	   // Phrases are matched as substrings, and only the first match in this chain is used.
	   if (ALERT.contains("Your driver is on the way")) {
		   Constant.extra_payload=msg;
	
	    } else if (ALERT.contains("Your Airport drop is confirm")) {
	    	Constant.extra_payload=msg;
		  
		} else if (ALERT.contains("Total Fare")) {
			Constant.TotalFare=ALERT;
		}
		
	    if (ALERT.contains("Your driver is on the way")) {
	    	 Intent launch = new Intent(Intent.ACTION_MAIN);
	    	  launch.setClass(ctx, ShowDriverDetails.class);
	    	  launch.putExtra("show_thanks", true);
	    	  // A receiver's context is not an activity, so starting a screen from it needs
	    	  // FLAG_ACTIVITY_NEW_TASK.
	    	  launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	  ctx.startActivity(launch);
	         
	      }else if (ALERT.contains("Your Airport drop is confirm")) {
	    	 
	    	 Intent launch = new Intent(Intent.ACTION_MAIN);
	    	  launch.setClass(ctx, ShowDriverDetails.class);
	    	  launch.putExtra("show_thanks", false);
	    	  launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	  ctx.startActivity(launch);
	          
	      }else if (ALERT.contains("Trip has been canceled")) {
	    	  Intent launch = new Intent(Intent.ACTION_MAIN);
		    	 launch.setClass(ctx, ShowdialogTripCancel.class);
		    	 launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	 ctx.startActivity(launch);
	      }else if (ALERT.contains("Driver has arrived")) {
	    	  Intent launch = new Intent(Intent.ACTION_MAIN);
		    	 launch.setClass(ctx, Showdriveraccept.class);
		    	 launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	 ctx.startActivity(launch);
	      }else if(ALERT.contains("Total Fare")){
	    	 Intent launch = new Intent(Intent.ACTION_MAIN);
	    	 launch.setClass(ctx, Showpayment.class);
	    	 launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	 ctx.startActivity(launch);
	      }
	}
}
