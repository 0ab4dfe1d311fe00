/*
 * Shows the static help screen. It loads the help layout, replaces the action bar with a custom
 * view holding a title and a back button, and applies the arial.ttf asset font to the title and to
 * all ten help text views.
 */
package com.Zalsabex.Messenger;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

public class HelpActivity extends SherlockActivity {

	
	/**
	 * Paired title and text views from the help layout; each one only receives the shared
	 * typeface.
	 */
	TextView helpRoom,helpRooms,helpNew,helpNews,helpFavorite,helpFavorites,helpProf,helpProfs,helpStatus,helpStatuses;
	
	TextView helpLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		// Setting custom ActionBar
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// Setting only DISPLAY_SHOW_CUSTOM clears the other display flags, hiding the default
		// title and home areas and leaving just the view passed to setCustomView below.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View actionBarView = this.getLayoutInflater().inflate( R.layout.actionbar_withback, null);
		
		// Loaded once and reused for every text view; createFromAsset throws if the font file is
		// not in assets.
		Typeface tf = Typeface.createFromAsset(getAssets(), "arial.ttf");
		helpLabel = (TextView) actionBarView.findViewById(R.id.actionbar_label);
		ImageView back = (ImageView) actionBarView.findViewById(R.id.back_button);

		back.setOnClickListener(new OnClickListener() {
	
			public void onClick(View v) {
				// The back icon behaves like the system back key.
				onBackPressed();
			}
		});
				
		helpLabel.setText(getString(R.string.Help));
		helpLabel.setTypeface(tf);
        getSupportActionBar().setCustomView(actionBarView);
        
        helpRoom = (TextView) findViewById(R.id.helpRoom);
        helpRooms = (TextView) findViewById(R.id.helpRooms);
        helpNew = (TextView) findViewById(R.id.HelpNew);
        helpNews = (TextView) findViewById(R.id.HelpNews);
        helpFavorite = (TextView) findViewById(R.id.HelpFavorite);
        helpFavorites = (TextView) findViewById(R.id.HelpFavorites);
        helpProf = (TextView) findViewById(R.id.HelpProf);
        helpProfs = (TextView) findViewById(R.id.HelpProfs);
        helpStatus = (TextView) findViewById(R.id.HelpStatus);
        helpStatuses = (TextView) findViewById(R.id.HelpStatuses);
        
        helpRoom.setTypeface(tf);
        helpRooms.setTypeface(tf);
        helpNew.setTypeface(tf);
        helpNews.setTypeface(tf);
        helpFavorite.setTypeface(tf);
        helpFavorites.setTypeface(tf);
        helpProf.setTypeface(tf);
        helpProfs.setTypeface(tf);
        helpStatus.setTypeface(tf);
        helpStatuses.setTypeface(tf);
        
	}
	
	
}
