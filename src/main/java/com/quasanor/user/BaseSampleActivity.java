/*
 * Abstract FragmentActivity base that declares a ViewPager, a PageIndicator and a
 * TestFragmentAdapter for subclasses to assign and connect.
 */
package com.quasanor.user;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.PageIndicator;

import java.util.Random;

public abstract class BaseSampleActivity extends FragmentActivity {
	ViewPager mPager;
	PageIndicator mIndicator;
	TestFragmentAdapter mAdapter;

	private static final Random RANDOM = new Random();
}
