package com.Landeza.MyAnimation;

import android.content.Context;
import android.webkit.WebView;

/**
 * WebView that starts loading the given path as soon as it is constructed.
 */
public class GifWebView extends WebView {

	public GifWebView(Context context, String path) {
		super(context);
		loadUrl(path);
	}
}
