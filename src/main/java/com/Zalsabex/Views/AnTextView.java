package com.Zalsabex.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in the app's font (helveticaneueltcom_ltex.ttf from assets), so the profile texts
 * declared in XML need no setTypeface call.
 */
public class AnTextView extends TextView {

	public AnTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"helveticaneueltcom_ltex.ttf");
		setTypeface(tf);
	}
}
