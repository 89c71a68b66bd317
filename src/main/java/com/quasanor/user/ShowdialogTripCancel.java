/*
 * Shown when a trip is cancelled: it clears this app's notifications, plays the bundled noti sound
 * with a 100 ms vibration, and waits for OK. OK finishes this screen and all registered
 * driver-detail screens, opens PickupMapActivity, then finishes everything in Constant.activity.
 */
package com.quasanor.user;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class ShowdialogTripCancel extends Activity {

	Button Ok;

	Typeface pro;

	Ringtone r;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Hide the title bar

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_cancel);

		pro = Typeface.createFromAsset(getAssets(), "MYRIADPRO_REGULAR.OTF");

		NotificationManager notificationManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		// Any failure in playing the sound or vibrating is ignored, so the OK button is still
		// wired up.
		try {
			r = RingtoneManager.getRingtone(ShowdialogTripCancel.this,
					Uri.parse("android.resource://com.quasanor.user/"
							+ R.raw.noti));
			r.play();

			Vibrator vibr = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibr.vibrate(100);
		}

		catch (Exception e) {
		}

		Ok = (Button) findViewById(R.id.ok);
		Ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();

				// Finishes each screen ShowDriverDetails registered in onResume, then empties the
				// list so those references are not finished again later.
				for (int i = 0; i < Constant.Driver_Detail.size(); i++) {
					((Activity) Constant.Driver_Detail.get(i)).finish();
				}
				Constant.Driver_Detail.clear();

				Intent launch = new Intent(ShowdialogTripCancel.this
						.getApplicationContext(), PickupMapActivity.class);
				launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// The map is started before Constant.activity is finished and cleared.
				startActivity(launch);

				for (int i = 0; i < Constant.activity.size(); i++) {
					((Activity) Constant.activity.get(i)).finish();
				}
				Constant.activity.clear();

			}
		});

	}
}
