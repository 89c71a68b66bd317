package com.quasanor.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * The app guide: its pages side by side, with a circle a page under them. Extra "login" is true
 * when the guide comes before signing in; back then goes on to the login screen.
 */
public class SampleCirclesDefault extends BaseSampleActivity {

	boolean login;

//*************************************onCreate****************************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sample_circles);
		login = getIntent().getBooleanExtra("login", false);

		mAdapter = new TestFragmentAdapter(getSupportFragmentManager());

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
	}

//*************************************onBackPressed***********************************************************************
	@Override
	public void onBackPressed() {
		if (login) {
			startActivity(new Intent(getApplicationContext(), Login_screen.class));
		}
		finish();
	}
}
