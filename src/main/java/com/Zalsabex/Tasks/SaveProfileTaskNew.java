package com.Zalsabex.Tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.MainActivity;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.channels.ActivitySelectChannels;
import com.Zalsabex.utilities.Methods;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Saves the own profile on the server. Name and personal message arrive encoded with
 * Methods.encode_special_characters; gender, status and education are profiling ids. On the reply
 * "true" the profile is kept in the prefs, Update_profile is broadcast, and the user goes on to the
 * main screen, or to the free channels when goToFreeChannels is set.
 */
public class SaveProfileTaskNew extends AsyncTask<Void, Void, Void> {
	private URL mURL;
	private HttpURLConnection mConnection;
	private String rsp = "";
	Activity context;
	String name, age, genderId, statusId, educationId, description, personalMessage;
	boolean goToFreeChannels;
	Dialog dialog;

	public SaveProfileTaskNew(Activity context, String name, String age,
			String genderId, String statusId, String educationId,
			String description, String personalMessage, boolean goToFreeChannels) {
		this.context = context;
		this.name = name;
		this.age = age;
		this.genderId = genderId;
		this.statusId = statusId;
		this.educationId = educationId;
		this.description = description;
		this.personalMessage = personalMessage;
		this.goToFreeChannels = goToFreeChannels;
	}

	@Override
	protected void onPreExecute() {
		dialog = new Dialog(context, R.style.ThemeDialogCustom);
		View v = context.getLayoutInflater().inflate(R.layout.dialog_updating_profile, null);
		TextView dialogTitle = (TextView) v.findViewById(R.id.dialogTitle);
		dialogTitle.setText(context.getResources().getString(R.string.Please_wait));
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"helveticaneueltcom_ltex.ttf");
		dialogTitle.setTypeface(tf);
		dialog.setCancelable(true);
		// Cancelling the dialog (e.g. with the back key) cancels the save.
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				cancel(true);
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.show();
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("imsi", Methods.getPref(context, "reg_imsi"));
			jsonObject.put("imei", Methods.find_IMEI(context));
			jsonObject.put("bbpin", "0");
			jsonObject.put("pm", Config.PhoneModel);
			jsonObject.put("app", Config.app);
			jsonObject.put("mcc", Methods.getMCC(context));
			jsonObject.put("mnc", Methods.Get_MNC(context));
			jsonObject.put("pn", Methods.getPref(context, "userNumber"));
			jsonObject.put("userid", Methods.getPref(context, "userId"));
			// the profile, under the keys the server answers profiles with
			jsonObject.put("Nickname", name);
			jsonObject.put("AGE", age);
			jsonObject.put("SEX", genderId);
			jsonObject.put("STATUS", statusId);
			jsonObject.put("EDUCATION", educationId);
			jsonObject.put("PDescription", description);
			jsonObject.put("FINALPM", personalMessage);

			String urlParameters = jsonObject.toString();

			mURL = new URL(Config.Http_Link + "/api/Numbers/SaveProfile");
			mConnection = (HttpURLConnection) mURL.openConnection();
			mConnection.setRequestMethod("POST");
			mConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			mConnection.setRequestProperty("Content-Length",
					"" + Integer.toString(urlParameters.getBytes("UTF-8").length));
			mConnection.setRequestProperty("Content-Language", "en-US");
			mConnection.setUseCaches(false);
			mConnection.setDoInput(true);
			mConnection.setDoOutput(true);

			DataOutputStream wr = new DataOutputStream(mConnection.getOutputStream());
			wr.write(urlParameters.getBytes("UTF-8"));
			wr.flush();
			wr.close();

			InputStream is = mConnection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			StringBuffer response = new StringBuffer();
			String line;
			while ((line = rd.readLine()) != null) {
				response.append(line);
			}
			rd.close();

			rsp = response.toString();
		} catch (Exception e) {
			rsp = Config.connectionError;
			e.printStackTrace();
		} finally {
			if (mConnection != null)
				mConnection.disconnect();
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		if (dialog != null)
			dialog.dismiss();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Void result) {
		if (dialog != null)
			dialog.dismiss();

		if (rsp.trim().equalsIgnoreCase("true")) {
			// The prefs hold the text as shown, so the encoded fields are decoded back.
			Methods.savePre(context, Methods.decode_special_characters(name), "userName");
			Methods.savePre(context, age, "userAge");
			Methods.savePre(context, genderId, "userGender");
			Methods.savePre(context, statusId, "userStatus");
			Methods.savePre(context, educationId, "userEducation");
			Methods.savePre(context, description, "userDescription");
			Methods.savePre(context, Methods.decode_special_characters(personalMessage),
					"userPersonalMessage");
			Methods.savePre(context, "1", "HAVE_PROFILE");

			context.sendBroadcast(new Intent("Update_profile").setPackage(context.getPackageName()));

			if (goToFreeChannels) {
				context.startActivity(new Intent(context, ActivitySelectChannels.class));
			} else {
				context.startActivity(new Intent(context, MainActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
			context.finish();
		} else if (rsp.equals(Config.connectionError)) {
			Toast.makeText(context, context.getString(R.string.connection_error),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, context.getString(R.string.Error),
					Toast.LENGTH_SHORT).show();
		}
		super.onPostExecute(result);
	}
}
