/*
 * Posts the device and user identifiers as JSON to the ProfilingVariables endpoint on a background
 * thread, stores the raw reply through Methods.savePre under Config.GLOBAL_PROFILING, and then, on
 * the UI thread, either shows a retry state or moves the user on. doInBackground and onPostExecute
 * share only the rsp field, which holds the joined reply text, or Config.connectionError when an
 * exception is caught. The caller supplies the Activity, which is finished on success, and
 * optional retry views that are shown on failure.
 */
package com.Zalsabex.Tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.MainActivity;
import com.Zalsabex.Messenger.MyNewProfileActivity;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.Methods;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class TaskGetProfilingVariables extends AsyncTask<Void, Void, Void> {

    private Activity mContext;
    private URL mURL;
    private HttpURLConnection mConnection;
    /**
     * Overwritten in doInBackground before onPostExecute reads it, either by the reply or, when an
     * Exception is caught, by Config.connectionError.
     */
    private String rsp = "empty";
    boolean openProfile;
    boolean goToFreeChannels;
    /**
     * btnRetry and errorExplanation may be null, but onPostExecute checks only btnRetry before
     * using both, so pass both views or neither.
     */
    ImageView btnRetry;
    TextView errorExplanation;

    public TaskGetProfilingVariables(Activity context, boolean openProfile, boolean goToFreeChannels,
                                     ImageView btnRetry,
                                     TextView errorExplanation) {
        this.mContext = context;
        this.openProfile = openProfile;
        this.goToFreeChannels = goToFreeChannels;
        this.btnRetry = btnRetry;
        this.errorExplanation = errorExplanation;
    }

    @Override
    protected void onCancelled() {
        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
        }
        super.onCancelled();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCancelled(Void result) {
        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
        }
        super.onCancelled(result);
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imsi", Methods.getPref(mContext, "reg_imsi"));
            jsonObject.put("imei", Methods.find_IMEI(mContext));
            jsonObject.put("app", Config.app);
            jsonObject.put("pn", Methods.getPref(mContext, "userNumber"));
            jsonObject.put("mcc", Methods.getMCC(mContext));
            jsonObject.put("mnc", Methods.Get_MNC(mContext));
            jsonObject.put("userid", Methods.getPref(mContext, "userId"));
            jsonObject.put("bbpin", "0");
            jsonObject.put("pm", Config.PhoneModel);

            String urlParameters = jsonObject.toString();

            mURL = new URL(Config.Http_Link + "/api/Numbers/ProfilingVariables");

            mConnection = (HttpURLConnection) mURL.openConnection();
            mConnection.setRequestMethod("POST");
            mConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            // writeBytes sends one byte per char, so the JSON string's length in chars equals the
            // number of bytes written and matches this header.
            mConnection.setRequestProperty("Content-Length", "" +
                    Integer.toString(urlParameters.length()));
            mConnection.setRequestProperty("Content-Language", "en-US");

            mConnection.setUseCaches(false);
            mConnection.setDoInput(true);
            mConnection.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(
                    mConnection.getOutputStream());
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();

            InputStream is = mConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuffer response = new StringBuffer();

            String line;
            // readLine drops line breaks, so a multi-line reply is joined into one string; the
            // failure checks in onPostExecute compare against this joined text.
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
            rd.close();

            rsp = response.toString();
            // The reply is stored before any check, so a reply such as "0" or "false" is saved
            // even though onPostExecute treats it as a failure.
            Methods.savePre(mContext, rsp, Config.GLOBAL_PROFILING);

        } catch (Exception e) {
            // Any exception from building the JSON, connecting, writing or reading lands here, and
            // the marker value steers onPostExecute to the retry branch.
            rsp = Config.connectionError;

            e.printStackTrace();
        } finally {

            // This block leaves mConnection set, so if the task was cancelled, onCancelled, which
            // runs after this method returns, calls disconnect on it a second time.
            if (mConnection != null) {
                mConnection.disconnect();
            }

        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);


        // Five replies count as failure: the connection-error marker, an empty string, "0",
        // "false" and "null". Any other text, for example "{}", takes the success branch.
        if (rsp
                .equals(Config.connectionError) || rsp.equals("") || rsp.equals("0") || rsp.equals("false") || rsp.equals("null")
                ) {
            // Without retry views, a failure shows nothing and the Activity stays open.
            if (btnRetry != null) {
                btnRetry.setVisibility(View.VISIBLE);
                errorExplanation.setText(mContext.getString(R.string.kindly_try_again));
                errorExplanation.setVisibility(View.VISIBLE);
            }

        } else {

            if(openProfile) {
                // Stores "0" under HAVE_PROFILE before opening the profile screen, and passes
                // goToFreeChannels through to that screen as an extra.
                Methods.savePre(mContext, "0", "HAVE_PROFILE");
                Intent myIntentp = new Intent(mContext, MyNewProfileActivity.class);
                Bundle bundlep = new Bundle();
                bundlep.putBoolean("goToFreeChannels", goToFreeChannels);
                myIntentp.putExtras(bundlep);
                mContext.startActivity(myIntentp);
            }
            // Checked independently of openProfile, so both activities can be started in turn;
            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity in the
            // task.
            if (Methods.getPref(mContext, "Is_full_Access").equals("1")) {
                mContext.startActivity(new Intent(mContext, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
            // The calling Activity is finished on every success path, even when neither new screen
            // is started.
            mContext.finish();

        }
    }
}
