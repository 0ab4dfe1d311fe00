package com.Zalsabex.Messenger;

import android.os.Bundle;

import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the screens with sliding menus. It sets the title and attaches the left menu
 * (MenuLeftFragment) as the behind view; subclasses add the secondary (right) menu themselves.
 */
public class BaseActivity extends SlidingFragmentActivity {

	private int mTitleRes;

	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);

		// left menu
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new MenuLeftFragment()).commit();
	}
}
