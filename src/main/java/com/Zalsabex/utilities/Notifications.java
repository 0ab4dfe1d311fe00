/*
 * Shows Android toasts in two forms: plain ones through Toast.makeText, and custom ones that
 * inflate toast_image_left with an icon beside the text and centre it on screen. Each public
 * method fixes some of three choices (text source as CharSequence or string resource id, icon, and
 * duration), then delegates to simpleToast or one of the two customToast bodies. Only those
 * methods touch Toast directly, so a change to the custom layout or placement has to be made in
 * both customToast overloads.
 */
package com.Zalsabex.utilities;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Messenger.R;

public class Notifications {

	/**
	 * Public and non-final, so reassigning either one changes the duration used by every Long or
	 * Short helper.
	 */
	public static int TOAST_LONG = Toast.LENGTH_LONG;
	public static int TOAST_SHORT = Toast.LENGTH_SHORT;
	/**
	 * Platform drawable ids that the info and alert helpers pass as the icon.
	 */
	public static int ICON_INFO = android.R.drawable.ic_dialog_info;
	public static int ICON_ALERT = android.R.drawable.ic_dialog_alert;

	/**
	 * duration goes straight to Toast, so it is expected to be LENGTH_SHORT or LENGTH_LONG.
	 */
	public static void simpleToast(Context context, CharSequence text,
			int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void simpleToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	public static void simpleToastLong(Context context, CharSequence text) {
		simpleToast(context, text, TOAST_LONG);
	}

	public static void simpleToastLong(Context context, int resId) {
		simpleToast(context, resId, TOAST_LONG);
	}

	public static void simpleToastShort(Context context, CharSequence text) {
		simpleToast(context, text, TOAST_SHORT);
	}

	public static void simpleToastShort(Context context, int resId) {
		simpleToast(context, resId, TOAST_SHORT);
	}

	public static void customToast(Context context, CharSequence text,
			int drawableId, int duration) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflate the layout.
		View layout = inflater
				.inflate(R.layout.toast_image_left, null);
		// Set the image
		ImageView icon = (ImageView) layout.findViewById(R.id.ToastIcon);
		// The layout must contain ToastIcon and ToastText views; if either id is missing,
		// findViewById returns null and this setter throws.
		icon.setImageResource(drawableId);
		// Set the text
		TextView toastText = (TextView) layout.findViewById(R.id.ToastText);
		toastText.setText(text);

		// Make the toast (center gravity)
		// and set the view.
		Toast toast = new Toast(context);
		// Zero offsets centre the toast exactly, instead of the default placement near the bottom.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Same construction as the text overload, with the text resolved from a string resource; the
	 * two bodies must be kept in step.
	 */
	public static void customToast(Context context, int resId, int drawableId,
			int duration) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflate the layout.
		View layout = inflater
				.inflate(R.layout.toast_image_left, null);
		// Set the image
		ImageView icon = (ImageView) layout.findViewById(R.id.ToastIcon);
		icon.setImageResource(drawableId);
		// Set the text
		TextView toastText = (TextView) layout.findViewById(R.id.ToastText);
		toastText.setText(resId);

		// Make the toast and set the view.
		Toast toast = new Toast(context);
		 toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}

	public static void customToastLong(Context context, CharSequence text,
			int drawableId) {
		customToast(context, text, drawableId, TOAST_LONG);
	}

	public static void customToastLong(Context context, int resId,
			int drawableId) {
		customToast(context, resId, drawableId, TOAST_LONG);
	}

	public static void customToastShort(Context context, CharSequence text,
			int drawableId) {
		customToast(context, text, drawableId, TOAST_SHORT);
	}

	public static void customToastShort(Context context, int resId,
			int drawableId) {
		customToast(context, resId, drawableId, TOAST_SHORT);
	}

	public static void infoToast(Context context, CharSequence text, int duration) {
		customToast(context, text, ICON_INFO, duration);
	}

	public static void infoToast(Context context, int resId, int duration) {
		customToast(context, resId, ICON_INFO, duration);
	}

	public static void alertToast(Context context, CharSequence text,
			int duration) {
		customToast(context, text, ICON_ALERT, duration);
	}

	public static void alertToast(Context context, int resId, int duration) {
		customToast(context, resId, ICON_ALERT, duration);
	}

	/**
	 * Only a text version of the long info toast and a resource-id version of the short one exist;
	 * other combinations go through infoToast with an explicit duration.
	 */
	public static void infoToastLong(Context context, CharSequence text) {
		customToast(context, text, ICON_INFO, TOAST_LONG);
	}

	public static void infoToastShort(Context context, int resId) {
		customToast(context, resId, ICON_INFO, TOAST_SHORT);
	}

	/**
	 * As with the info helpers, the long alert takes text and the short alert a resource id; use
	 * alertToast for other combinations.
	 */
	public static void alertToastLong(Context context, CharSequence text) {
		customToast(context, text, ICON_ALERT, TOAST_LONG);
	}

	public static void alertToastShort(Context context, int resId) {
		customToast(context, resId, ICON_ALERT, TOAST_SHORT);
	}

}
