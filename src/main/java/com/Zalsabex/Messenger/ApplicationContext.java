package com.Zalsabex.Messenger;

import android.app.Application;
import android.content.Context;

import com.Zalsabex.utilities.InitiateImageLoader;
import com.Zalsabex.utilities.Methods;

/**
 * The application object. Holds the process-wide context and the shared image loader, both set in
 * onCreate, so before any activity, service or receiver runs and before chatDbAdapter is first
 * loaded. It also restores the saved user id into Config.userId there.
 */
public class ApplicationContext extends Application {

	private static Context context;

	/**
	 * Shared image loader with its display options; callers use getmyImageLoader().
	 */
	public static InitiateImageLoader initImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		initImageLoader = new InitiateImageLoader(context);
		Config.userId = Methods.getPref(context, "userId");
	}

	public static Context getContext() {
		return context;
	}
}
