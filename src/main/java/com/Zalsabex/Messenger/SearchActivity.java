package com.Zalsabex.Messenger;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.viewpagerindicator.TabPageIndicator;

/**
 * Search screen (left menu Search): two tabs, search by name or id (SearchFragment) and advanced
 * search (AdvancedSeachFragment). The pager does not page by swiping, because the result rows are
 * swiped open. A tab that is left, or the screen when it is left, gets its DISCONNECT broadcast so
 * that its running search is stopped.
 */
public class SearchActivity extends SherlockFragmentActivity {

	public static final int POSITION_SEARCH = 0;
	public static final int POSITION_ADVANCED_SEARCH = 1;

	TextView actionbarLabel;
	ImageView backbutton;
	NonSwipeableViewPager mPager;
	TabPageIndicator mIndicator;
	int currentTab = POSITION_SEARCH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View customView = getLayoutInflater().inflate(R.layout.actionbar_withback, null);
		getSupportActionBar().setCustomView(customView);
		actionbarLabel = (TextView) customView.findViewById(R.id.actionbar_label);
		actionbarLabel.setText(getResources().getString(R.string.Search));
		Typeface tf = Typeface.createFromAsset(getAssets(), "helveticaneueltcom_ltex.ttf");
		actionbarLabel.setTypeface(tf);
		backbutton = (ImageView) customView.findViewById(R.id.back_button);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mPager = (NonSwipeableViewPager) findViewById(R.id.search_pager);
		mPager.setAdapter(new SearchTabsAdapter(getSupportFragmentManager()));

		mIndicator = (TabPageIndicator) findViewById(R.id.search_indicator);
		mIndicator.setViewPager(mPager, POSITION_SEARCH);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				stopSearch(currentTab);
				currentTab = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		stopSearch(POSITION_SEARCH);
		stopSearch(POSITION_ADVANCED_SEARCH);
		super.onBackPressed();
	}

	/**
	 * Tells the fragment of the given tab to stop its running search.
	 */
	void stopSearch(int position) {
		if (position == POSITION_SEARCH)
			sendBroadcast(new Intent(SearchFragment.ACTION_DISCONNECT).setPackage(getPackageName()));
		else
			sendBroadcast(new Intent(AdvancedSeachFragment.ACTION_DISCONNECT).setPackage(getPackageName()));
	}

	public class SearchTabsAdapter extends FragmentPagerAdapter {

		public SearchTabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == POSITION_SEARCH)
				return SearchFragment.newInstance();
			else
				return AdvancedSeachFragment.newInstance();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (position == POSITION_SEARCH)
				return getResources().getString(R.string.Search);
			else
				return getResources().getString(R.string.advanced_search);
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
