/*
 * A dialog that shows an image spinning in place, with an optional white caption under it, on a
 * transparent window with no title.
 */
package com.quasanor.user;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TransparentProgressDialog extends Dialog {

	private ImageView image;

//*************************************a turning image with the text under it, on a window with no title and no background*************
	public TransparentProgressDialog(Context context, int resourceIdOfImage, String text) {
		super(context);
		// Both window settings come before setContentView, because the title feature cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		image = new ImageView(context);
		image.setImageResource(resourceIdOfImage);
		layout.addView(image);
		// A null or empty text adds no caption and leaves only the image.
		if (text != null && !text.equalsIgnoreCase("")) {
			TextView message = new TextView(context);
			message.setText(text);
			message.setTextColor(Color.WHITE);
			message.setGravity(Gravity.CENTER);
			layout.addView(message);
		}
		setContentView(layout);
	}

//*************************************show: starts the turning****************************************************************
	@Override
	public void show() {
		super.show();
		// The pivot sits at half the image's own width and height, so it turns about its centre.
		// Linear timing and endless repeats give one steady turn every 1000 ms, and each show
		// starts a new animation.
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, .5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(1000);
		image.startAnimation(anim);
	}
}
