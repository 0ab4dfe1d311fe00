package com.Zalsabex.utilities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class Profile_Header_ImageView extends ImageView {
	
    public Profile_Header_ImageView(Context context) {
		super(context);
	}

	public Profile_Header_ImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
 
    public Profile_Header_ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * ACTION_DOWN lays a translucent blue overlay over the image, and ACTION_UP or ACTION_CANCEL removes it. Other
	 * actions leave the filter unchanged.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // tint the image while pressed
        if (event.getAction() == MotionEvent.ACTION_DOWN && isEnabled())
        	this.setColorFilter(0xCC33B5E5, PorterDuff.Mode.SRC_OVER);
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && isEnabled())
        	this.setColorFilter(null);
        // Passes the event to ImageView so click and long-click handling still runs.
        return super.onTouchEvent(event);
    }
 

    /**
     * Limits value to the range from min to max. For example, clamp(5, 0, 3) gives 3 and clamp(-1,
     * 0, 3) gives 0.
     */
    public static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        } else {
            return value;
        }
    }
}
