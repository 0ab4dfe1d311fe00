/*
 * Shows the chat preferences from an XML preference resource under a custom action bar with a back
 * button. It keeps the font-size preference's title naming the chosen size. onResume sets that
 * title from the stored value and then registers the activity as a change listener; onPause
 * unregisters it, so the title only follows changes while the screen is in front. Both paths map
 * the stored value "1", "2" or "3" to the small, medium or large string.
 */
package com.Zalsabex.Messenger;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class ChatSettingActivity extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	CheckBoxPreference Chat_Tone;
	CheckBoxPreference Notification_Sound;

	CheckBoxPreference Notification_Vibrate;

	CheckBoxPreference Enter_is_send;

	ListPreference Font_Size_List;
	RingtonePreference RingTone;
	/**
	 * Key of the ringtone preference; onCreate reads it with "DEFAULT_SOUND" as the fallback.
	 */
	final String PREF_MUSIC="ring_tone_pref";
	private SharedPreferences sharedPreferences;
	TextView settingLabel;
	/**
	 * Holds the last mapped size label. A stored value outside "1" to "3" leaves the previous
	 * label in place, and it starts empty, so the title would then end in a bare space.
	 */
	String Size="";
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState); 
	    getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		LayoutInflater li=getLayoutInflater();
		View customView=li.inflate(R.layout.actionbar_withback, null);
		Typeface tf;
		tf = Typeface.createFromAsset(getAssets(), "arial.ttf");
		settingLabel=(TextView)customView.findViewById(R.id.actionbar_label);
		ImageView back=(ImageView)customView.findViewById(R.id.back_button);
		settingLabel.setTypeface(tf);
		settingLabel.setText(getResources().getString(R.string.chatSettings));
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
		}
		});
		getSupportActionBar().setCustomView( customView );
		// The preferences must be added before the findPreference calls below, since lookups on an
		// empty screen return null.
		addPreferencesFromResource(R.layout.activity_chat_setting);
		
		  // Each key must match one in the preference resource; Font_Size_List is used by setTitle
		  // in onResume and in the listener.
		  Font_Size_List=(ListPreference)getPreferenceScreen().findPreference("Chat_Font_Size");
		  
		  Chat_Tone=(CheckBoxPreference)getPreferenceScreen().findPreference("perform_Tone_in_Chat");
		  
		  Notification_Sound=(CheckBoxPreference) getPreferenceScreen().findPreference("Perform_Sound_Notification");
		  
		  Notification_Vibrate=(CheckBoxPreference)getPreferenceScreen().findPreference("perform_Vibrate_in_Chat");
		  
		  RingTone=(RingtonePreference)getPreferenceScreen().findPreference(PREF_MUSIC);
		  SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
		  String strRingtonePreference =prefs.getString(PREF_MUSIC, "DEFAULT_SOUND");
		  Uri ringtoneUri=Uri.parse(strRingtonePreference);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the font-size key updates the screen here; other keys are saved by the preference
		// framework with no extra work in this class.
		if (key.equals("Chat_Font_Size"))
		{	  
			// The default "1" means an unset preference is shown as small.
			if(sharedPreferences.getString("Chat_Font_Size","1").equals("1") )
		        {Size = getApplicationContext().getString(R.string.small);
		        }
			else if(sharedPreferences.getString("Chat_Font_Size","1").equals("2") )
			        {Size = getApplicationContext().getString(R.string.medium);
			        }
			else if(sharedPreferences.getString("Chat_Font_Size","1").equals("3") )
			        {Size = getApplicationContext().getString(R.string.large);
			        }
		
         // E.g. a stored "2" gives the font_size string, a space, then the medium string.
         Font_Size_List.setTitle(getApplicationContext().getString(R.string.font_size) +" " +Size);
		}
		
	}
	
	  @Override
	    protected void onResume()
	    {
	      super.onResume();
	      sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		  if(sharedPreferences.getString("Chat_Font_Size","1").equals("1") )
	        {Size = getApplicationContext().getString(R.string.small);
	        }
		else if(sharedPreferences.getString("Chat_Font_Size","1").equals("2") )
		        {Size = getApplicationContext().getString(R.string.medium);
		        }
		else if(sharedPreferences.getString("Chat_Font_Size","1").equals("3") )
		        {Size = getApplicationContext().getString(R.string.large);
		        }
		  Font_Size_List.setTitle(getString(R.string.font_size) +" " +Size);
	     // The listener is registered only after the title has been set from the stored value, so
	     // the first change event sees a consistent title.
	     getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	    }

	    @Override
	    protected void onPause() {
	        super.onPause();
	        // The same shared preferences are unregistered here, which pairs with the registration
	        // in onResume.
	        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	    }   
	    
}
