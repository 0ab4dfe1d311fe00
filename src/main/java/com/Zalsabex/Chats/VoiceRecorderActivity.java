package com.Zalsabex.Chats;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.R;
import com.actionbarsherlock.app.SherlockActivity;

/**
 * Records one voice clip to a file, can play it back, and returns its path as the "SOUND_PATH"
 * extra.
 */
public class VoiceRecorderActivity extends SherlockActivity implements View.OnClickListener {
	Button Rec, Done, Preview;
	TextView RecTextView;
	/**
	 * Static, so every new instance overwrites the path for all instances.
	 */
	private static String mFileName = null;
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	private Intent resultIntent = null;
	private boolean Is_Rec = false;

	@Override
	public void onClick(View v) {
		// mStartRecording true means this press starts recording; it flips after every press.
		if (v == Rec) {
			onRecord(mStartRecording);
			if (mStartRecording && mRecorder == null) {
				return;
			}
			if (mStartRecording) {
				Rec.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_on));
				RecTextView.setText("Push To Stop Recording");
				RecTextView.setTextColor(Color.parseColor("#c04015"));
			} else {
				Record_is_done = true;
				Rec.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_off)); 
				RecTextView.setText("Push To Record");
				RecTextView.setTextColor(getResources().getColor(R.color.app_theme_color));
			}
			mStartRecording = !mStartRecording;
			// Records that a recording was started.
			Is_Rec = true;
		}

		else if (v == Done) {
			// Done only needs Rec to have been pressed once; a recording still going is stopped first.
			if (Is_Rec) {
				if (!mStartRecording) {
					stopRecording();
				}
				resultIntent = new Intent();
				resultIntent.putExtra("SOUND_PATH", mFileName);
				setResult(RESULT_OK, resultIntent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "Push the record Button to start Recording", Toast.LENGTH_LONG).show();
			}
		}

		else if (v == Preview) {
			if(Is_Rec){
				// Preview is allowed only after a recording has been stopped at least once.
				if(Record_is_done){
			onPlay(mStartPlaying);
			if (mPlayer != null) {
				Preview.setBackgroundDrawable(getResources().getDrawable(R.drawable.preview_on));
			} else {
				Preview.setBackgroundDrawable(getResources().getDrawable(R.drawable.preview_off));
			}
			mStartPlaying = mPlayer == null;
				}
				else{Toast.makeText(getApplicationContext(), "kindly stop the recorder", Toast.LENGTH_LONG).show();}
			}
			else{Toast.makeText(getApplicationContext(), "No Preview Available", Toast.LENGTH_LONG).show();}
		}
	}

	/**
	 * true means the next press starts; these are set at construction even though they are
	 * declared below onClick.
	 */
	boolean mStartPlaying = true;
	boolean mStartRecording = true;
	private boolean Record_is_done = false;

	private void onRecord(boolean start) {
		if (start) {
			startRecording();
		} else {
			stopRecording();
		}
	}

	private void onPlay(boolean start) {
		if (start) {
			startPlaying();
		} else {
			stopPlaying();
		}
	}

	private void startPlaying() {
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mFileName);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {e.getMessage();
			mPlayer.release();
			mPlayer = null;
			Toast.makeText(getApplicationContext(), "No Preview Available", Toast.LENGTH_LONG).show();
		}
	}

	private void stopPlaying() {
		// mPlayer may already be null if onPause released it.
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = null;
	}

	/**
	 * MediaRecorder needs this order: source, then format, then output file and encoder, then
	 * prepare and start. A failure releases the recorder and leaves mRecorder null.
	 */
	private void startRecording() {
		try{
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setOutputFile(mFileName);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.prepare();
			mRecorder.start(); }catch(Exception e){e.getMessage();
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
			Toast.makeText(getApplicationContext(), "Recording failed", Toast.LENGTH_LONG).show();}
	}

	private void stopRecording() {
		try{
		// stop throws if nothing was captured; release is then skipped, and onPause frees the
		// recorder later.
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;
		}
		catch(Exception c){
			c.getMessage();
		}
	}

	class RecordButton extends ImageButton {
		/**
		 * Has its own toggle flag, separate from the activity's mStartRecording.
		 */
		boolean mStartRecording = true;

		OnClickListener clicker = new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRecord(mStartRecording);
				if (mStartRecording) {
					setBackgroundDrawable(getResources().getDrawable(R.drawable.record_on));
				} else {
					setBackgroundDrawable(getResources().getDrawable(R.drawable.record_off));
				}
				mStartRecording = !mStartRecording;
			}
		};

		public RecordButton(Context ctx) {
			super(ctx);
			try{
			setBackgroundDrawable(getResources().getDrawable(R.drawable.record_off));
			setOnClickListener(clicker); }catch(Exception x){x.getMessage();}

		}
	}

	class PlayButton extends Button {
		boolean mStartPlaying = true;

		OnClickListener clicker = new OnClickListener() {
			@Override
			public void onClick(View v) {
				onPlay(mStartPlaying);
				if (mStartPlaying) {
					setBackgroundDrawable(getResources().getDrawable(R.drawable.preview_on));
				} else {
					setBackgroundDrawable(getResources().getDrawable(R.drawable.preview_off));
				}
				mStartPlaying = !mStartPlaying;
			}
		};

		public PlayButton(Context ctx) {
			super(ctx);
			setBackgroundDrawable(getResources().getDrawable(R.drawable.preview_off));
			setOnClickListener(clicker);

		}
	}

	class DoneButton extends Button {
		OnClickListener clicker = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike Done in onClick, this returns the path without checking Is_Rec.
				resultIntent = new Intent();
				resultIntent.putExtra("SOUND_PATH", mFileName);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		};

		public DoneButton(Context ctx) {
			super(ctx);
			setBackgroundDrawable(getResources().getDrawable(R.drawable.done));
			setOnClickListener(clicker);
		}
	}

	public VoiceRecorderActivity() {
		// Keeps the low 32 bits of the clock. For example, 4294967301 ms becomes 5, and -123
		// becomes 123. Integer.MIN_VALUE stays negative after negation.
		int time = (int) System.currentTimeMillis();
		if (time < 0) {
			time = time * (-1);
		}
		mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
		mFileName += "/"+Config.MainFolder+"/"+Config.RecorderFolder+"/REC_" + time + ".mp3";
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getSupportActionBar().hide();
		setContentView(R.layout.recorder);
		Rec = (Button) findViewById(R.id.Record_b);
		Rec.setOnClickListener(this);
		Done = (Button) findViewById(R.id.Done_R);
		Done.setOnClickListener(this);
		Preview = (Button) findViewById(R.id.Preview_B);
		Preview.setOnClickListener(this);
		RecTextView = (TextView)findViewById(R.id.push_Rec_Text);
		Typeface typeFace=Typeface.createFromAsset(getAssets(),"helveticaneueltcom_ltex.ttf");
		RecTextView.setTypeface(typeFace);
	}

	/**
	 * Frees both without resetting mStartRecording or mStartPlaying, so the toggles keep their
	 * last state.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}

		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
