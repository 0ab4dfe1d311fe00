/*
 * Shows the top-level channel list and opens a category screen for the tapped entry. Android runs
 * onCreateView first, which binds the progress bar and retry button. onActivityCreated then builds
 * the list and adapter and picks a source: stored channels are read from the database, with a
 * version check started in the background when online; an empty database triggers a full download
 * if online and the retry button if not. The same list and adapter instances go to both background
 * tasks and to getAllMainChannels, and the retry button repeats this choice.
 */
package com.Zalsabex.channels;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;

/**
 * Lint's new-API warning is suppressed because executeOnExecutor, added in API 11, is called only
 * behind a runtime SDK check.
 */
@SuppressLint("NewApi")
public class ChannelsFragment extends SherlockListFragment implements View.OnClickListener{

	private chatDbAdapter mDbAdapter;
	private ArrayList<MainChannel> mList;
	private AdapterAllChannelsList mAdapter;
	
	private ProgressBar mProgressBar;
	private ImageView mButtonRetry;	
	
	
	// all final variables
	public static final String BUNDLE_KEY_ID = "BUNDLE_KEY_ID";
	/**
	 * These keys name the extras sent to the category activities. BUNDLE_KEY_NAME carries the
	 * title in the preferred language, and this fragment always sets BUNDLE_KEY_CATEGORY_FLAG to
	 * "1".
	 */
	public static final String BUNDLE_KEY_NAME = "BUNDLE_KEY_NAME";
	public static final String BUNDLE_KEY_CATEGORY_FLAG = "BUNDLE_KEY_CATEGORY_FLAG";
	
	/**
	 * Creates a new instance of this fragment.
	 * 
	 * @return A new instance of ChannelsFragment.
	 */
	public static ChannelsFragment newInstance() {
		ChannelsFragment fragment = new ChannelsFragment(); 
		return fragment;
	}

	public ChannelsFragment() {
		// Required empty public constructor
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mDbAdapter = chatDbAdapter.getInstance();
		// The adapter wraps this same list instance, so rows added later appear once
		// notifyDataSetChanged is called.
		mList = new ArrayList<MainChannel>();
		mAdapter =new AdapterAllChannelsList(getActivity(), mList);
		
		/*
		 * Add a dummy footerView
		 */
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerview = inflater.inflate(R.layout.footer_view_channels, null, false);
		// On older Android versions a footer can only be added before the adapter is set, so this
		// call must stay ahead of setListAdapter. Passing false for isSelectable keeps taps on the
		// footer from reaching the item listener, so position always indexes into mList.
		getListView().addFooterView(footerview, null, false);
		
		setListAdapter(mAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MainChannel mainChannel = mList.get(position);
				// A trimmed isChannelNext of "false" opens the list screen, and any other value,
				// such as "true" or "", opens the grid screen. The value must not be null, because
				// trim is called on it.
				if(mainChannel.isChannelNext.trim().equals("false"))
				{
					Intent intent = new Intent(getActivity(), CategoryChannelActivityList.class);
					Bundle bundle = new Bundle();
					bundle.putString(BUNDLE_KEY_ID, mainChannel.iD);
					
					// Only the exact stored value "EN" picks the English title; any other value
					// sends the Arabic one.
					if(Methods.getPref(getActivity(), "LANGUAGE").equals("EN"))
					{
						bundle.putString(BUNDLE_KEY_NAME, mainChannel.titleEn);
					}
					else
					{
						bundle.putString(BUNDLE_KEY_NAME, mainChannel.titleAr);
					}
					bundle.putString(BUNDLE_KEY_CATEGORY_FLAG, "1");
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(getActivity(), CategoryChannelActivityGrid.class);
					Bundle bundle = new Bundle();
					bundle.putString(BUNDLE_KEY_ID, mainChannel.iD);
					
					if(Methods.getPref(getActivity(), "LANGUAGE").equals("EN"))
					{
						bundle.putString(BUNDLE_KEY_NAME, mainChannel.titleEn);
					}
					else
					{
						bundle.putString(BUNDLE_KEY_NAME, mainChannel.titleAr);
					}
					bundle.putString(BUNDLE_KEY_CATEGORY_FLAG, "1");
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			}
		});
		
		/*
		 * If main channels are stored, check their version online and load them from the database,
		 * else download all channels.
		 * If the user is offline and nothing is stored, show the retry button.
		 */
		
		if(mDbAdapter.ifThereIsMainChannels())
		{
			int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
			
			if(GetInternetConnectionStatus.haveNetworkConnection(getActivity()))
			{
				TaskCheckMainChannelVersion task = new TaskCheckMainChannelVersion(getActivity() ,mList, mAdapter);
				// From API 11, plain execute runs AsyncTasks one at a time, so
				// THREAD_POOL_EXECUTOR lets this task run alongside others. Older versions fall
				// back to execute.
				if (SDK_VERSION >= 11) {// Honeycomb
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);				
				} else {
					task.execute();
				}
			}			
			// Posting defers the database read to a later turn of the main thread's message loop,
			// after onActivityCreated returns. The read happens whether or not the device is
			// online.
			new Handler().post(new Runnable() {
				
				
				@Override
				public void run() {
					getAllMainChannels();					
				}
			});
		}
		else
		{
			if(GetInternetConnectionStatus.haveNetworkConnection(getActivity()))
			{
				int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
				
				TaskGetAllChannels task = new TaskGetAllChannels(getActivity(), mProgressBar,mList, mAdapter);
				if (SDK_VERSION >= 11) {// Honeycomb
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);				
				} else {
					task.execute();
				}
			}
			else
			{
				// When offline with nothing stored, the list is hidden, only the retry button
				// shows, and the progress bar is removed.
				getListView().setVisibility(View.INVISIBLE);				
				mButtonRetry.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);			
			}
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_channels, null);
		
		mProgressBar = (ProgressBar)view.findViewById(R.id.progressBar);
		mButtonRetry = (ImageView) view.findViewById(R.id.btnRetry);
		mButtonRetry.setOnClickListener(this);
		return view;
	}	

	@Override
	public void onClick(View v) 
	{

		switch (v.getId()) {
		case R.id.btnRetry:
			// A retry repeats the online branches of onActivityCreated; if the device is still
			// offline, the retry button stays visible.
			if(GetInternetConnectionStatus.haveNetworkConnection(getActivity()))
			{
				getListView().setVisibility(View.VISIBLE);				
				mButtonRetry.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.GONE);
				if(mDbAdapter.ifThereIsMainChannels())
				{
					int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
					TaskCheckMainChannelVersion task = new TaskCheckMainChannelVersion(getActivity() ,mList, mAdapter);
					if (SDK_VERSION >= 11) {// Honeycomb
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);				
					} else {
						task.execute();
					}
					
					new Handler().post(new Runnable() {
						
						
						@Override
						public void run() {
							getAllMainChannels();
							
						}
					});
				}
				else
				{
					int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
					TaskGetAllChannels task = new TaskGetAllChannels(getActivity(), mProgressBar,mList, mAdapter);
					if (SDK_VERSION >= 11) {// Honeycomb
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);				
					} else {
						task.execute();
					}
				}
			}
			else
			{
				getListView().setVisibility(View.INVISIBLE);				
				mButtonRetry.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);			
			}
			
			break;
		}	
	}
	
	private void getAllMainChannels()
	{		
		Cursor cursor = mDbAdapter.getAllMainChannels();
		// A new cursor sits before its first row, so moveToNext visits each row once. An empty
		// result adds nothing but still notifies the adapter.
		while (cursor.moveToNext()) 
		{
			// Columns are looked up by name on every row, and desc is always empty because no
			// description column is read.
			String iD = cursor.getString(cursor.getColumnIndex("MAIN_CHANNEL_ID"));
			String imageLinkSquare = cursor.getString(cursor.getColumnIndex("MAIN_CHANNEL_IMAGE_LINK_SQUARE"));
			String imageLinkLandScape = cursor.getString(cursor.getColumnIndex("MAIN_CHANNEL_IMAGE_LINK_LANDSCAPE"));
			String titleAr = cursor.getString(cursor.getColumnIndex("MAIN_CHANNEL_NAME_AR"));
			String titleEn = cursor.getString(cursor.getColumnIndex("MAIN_CHANNEL_NAME_EN"));
			String desc = "";
			String isChannelNext = cursor.getString(cursor.getColumnIndex("MAIN_CHANNEL_IS_CHANNEL_NEXT"));
			String version = cursor.getString(cursor.getColumnIndex("VERSION"));
			
			mList.add(new MainChannel(iD, imageLinkSquare, imageLinkLandScape, titleAr, titleEn, desc ,isChannelNext ,version));
		}
		mAdapter.notifyDataSetChanged();
		cursor.close();
	}


}
