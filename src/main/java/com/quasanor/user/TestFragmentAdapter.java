/*
 * Feeds the guide's ViewPager one page per drawable in CONTENT, in array order. Each page is a
 * fragment that shows only its picture.
 */
package com.quasanor.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The pages of the app guide, one guide picture each.
 */
public class TestFragmentAdapter extends FragmentPagerAdapter {

	private static final int[] CONTENT = new int[] { R.drawable.guide1, R.drawable.guide2,
			R.drawable.guide3, R.drawable.guide4 };

	public TestFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// The drawable id travels in the fragment's arguments, which the platform restores when it
		// rebuilds fragments through their no-argument constructor.
		return TestFragment.newInstance(CONTENT[position]);
	}

	@Override
	public int getCount() {
		// Adding a drawable to CONTENT adds a page, and nothing else has to change.
		return CONTENT.length;
	}

//*************************************a page: one picture***********************************************************************
	public static class TestFragment extends Fragment {

		static TestFragment newInstance(int image) {
			TestFragment fragment = new TestFragment();
			Bundle args = new Bundle();
			args.putInt("image", image);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ImageView image = new ImageView(getActivity());
			image.setImageResource(getArguments().getInt("image"));
			return image;
		}
	}
}
