/*
 * Synchronises the locally stored list of main channels with a server. doInBackground reads every
 * stored channel id and version from the local database, posts them as JSON with device and user
 * headers, and keeps the raw response text in rsp. onPostExecute then runs parseResponse on the UI
 * thread, which applies the server's new, updated and deleted entries to both the caller's list
 * and the database before refreshing the adapter. rsp is the only state handed from the background
 * step to the UI step.
 */
package com.Zalsabex.channels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.Zalsabex.Messenger.ApplicationContext;
import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.utilities.Methods;
import com.logentries.android.AndroidLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class TaskCheckMainChannelVersion extends AsyncTask<Void, Void, Void> {
    /**
     * Names of the three arrays the server response must contain; parseResponse fails as a whole
     * if any of them is missing.
     */
    private final String JSON_ARRAY_NEW_FEEDS = "NEWFEEDS";
    private final String JSON_ARRAY_UPDATED_FEEDS = "UPDATEDFEEDS";
    private final String JSON_ARRAY_DELETED_FEEDS = "DELETEDFEEDS";

    /**
     * Deleted entries carry only their id, under this key rather than JSON_MAIN_ID.
     */
    private final String JSON_DELETE_ID = "ID";

    /**
     * Keys read from each object in the new and updated arrays.
     */
    private final String JSON_MAIN_ID = "MAINID";
    private final String JSON_MAIN_NAME_EN = "MAINEN";
    private final String JSON_MAIN_NAME_AR = "MAINAR";
    private final String JSON_MAIN_IMAGE_SQUARE = "URL1";
    private final String JSON_MAIN_IMAGE_LANDSCAPE = "URL2";
    private final String JSON_MAIN_VERSION = "VERSION";
    private final String JSON_IS_CHANNEL_NEXT = "ISNEXTCHANNEL";

    private Activity mContext;
    private HttpURLConnection mConnection;
    /**
     * Owned by the caller and shown through mAdapter; parseResponse changes it in place on the UI
     * thread, so the caller's view of it changes too.
     */
    private ArrayList<MainChannel> mList;
    private AdapterAllChannelsList mAdapter;
    /**
     * Set in doInBackground and read in onPostExecute. It holds the response body, "Did not work!"
     * when the response has no content stream, or Config.connectionError after an exception.
     */
    private String rsp;
    private boolean logged = true;
    private AndroidLogger logger;
    private chatDbAdapter mDbAdapter;

    /**
     * The database adapter is a shared singleton. If getLogger throws, the exception is ignored
     * and logger stays null.
     */
    public TaskCheckMainChannelVersion(Activity context, ArrayList<MainChannel> list, AdapterAllChannelsList adapter) {
        mContext = context;
        mList = list;
        mAdapter = adapter;

        mDbAdapter = chatDbAdapter.getInstance();

        if (logged) {
            try {
                logger = AndroidLogger.getLogger(ApplicationContext.getContext(), Config.LogentriesToken, false);
            } catch (Exception e) {

            }
        }

    }

    @Override
    protected Void doInBackground(Void... params) {

        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {

            // Prepare a request object
            HttpPost httpPost = new HttpPost("https://channels.messenger.example/CheckMainVersions.aspx");

            // The request body has the shape {"versions":[{"id":"5","vers":"3"},...]}, with one
            // object per stored main channel. An empty table gives an empty array.
            JSONObject fulljson = new JSONObject();

            JSONArray jsonArray = new JSONArray();

            // Send the locally stored version of every main channel
            Cursor c = mDbAdapter.getAllMainChannels();
            while (c.moveToNext()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", c.getString(c.getColumnIndex("MAIN_CHANNEL_ID")));
                jsonObject.put("vers", c.getString(c.getColumnIndex("VERSION")));
                jsonArray.put(jsonObject);
            }
            // The cursor is closed once all rows are read and before any network work starts.
            c.close();


            fulljson.put("versions", jsonArray);

            // The JSON text is sent as UTF-8, matching the charset declared in the Content-type
            // header below.
            StringEntity se = new StringEntity(fulljson.toString(), "UTF-8");
            httpPost.setEntity(se);
            // These headers identify the app, device, network and user. Their values come from
            // Config, the Methods helpers and stored preferences.
            httpPost.setHeader("APP", Config.app);
            httpPost.setHeader("IMSI", Methods.findSimID(mContext));
            httpPost.setHeader("IMEI", Methods.find_IMEI(mContext));
            httpPost.setHeader("PM", Config.PhoneModel);
            httpPost.setHeader("BBPIN", "0");
            httpPost.setHeader("MCC", Methods.Get_MCC(mContext));
            httpPost.setHeader("MNC", Methods.Get_MNC(mContext));
            httpPost.setHeader("PN", Methods.getPref(mContext, "userNumber"));
            httpPost.setHeader("USERID", Methods.getPref(mContext, "userId"));
            httpPost.setHeader("Accept", "application/json ; charset=UTF-8");
            httpPost.setHeader("Content-type", "application/json ; charset=UTF-8");


            // Execute the request
            HttpResponse httpResponse;
            httpResponse = httpclient.execute(httpPost);

            InputStream inputStream = httpResponse.getEntity().getContent();

            if (inputStream != null) {
                // The whole body is read into one string before the connection manager is shut
                // down in finally.
                rsp = convertInputStreamToString(inputStream);
            } else {
                rsp = "Did not work!";
            }



        } catch (Exception e) {
            // Any exception is logged, then rsp is replaced by Config.connectionError, which is
            // the value parseResponse receives.
            if (e.getLocalizedMessage() != null) {
                Log.d("TaskCheckMainChannelVersion", e.getLocalizedMessage());
            }

            if (logged) {
                String exception = "__";
                if (e.getMessage() != null)
                    exception = e.getMessage().toString();

                // rsp in this message is whatever was set before the failure, null if nothing had
                // been stored yet.
                logger.warn("userid : " + Methods.getPref(mContext, "userId") + " :: TaskCheckMainChannelVersion :: Exception :: " + exception + ";  rsp = " + rsp);
            }

            rsp = Config.connectionError;

        } catch (Error err) {
            // Errors such as OutOfMemoryError are only logged; rsp keeps its earlier value.
            if (logged) {
                String error = "__";
                if (err.getMessage() != null)
                    error = err.getMessage().toString();

                logger.warn("userid : " + Methods.getPref(mContext, "userId") + " :: TaskCheckMainChannelVersion :: Exception :: " + error + ";  rsp = " + rsp);
            }

        } finally {
            // Runs on every path, so the client's connections are released whether the request
            // succeeded or failed.
            httpclient.getConnectionManager().shutdown();
        }

        // The result is always null; the data reaches onPostExecute through rsp.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        // Runs on the UI thread, which is where mList and the adapter may be changed.
        parseResponse(rsp);

        super.onPostExecute(result);
    }

    /**
     * Applies the response in three passes: new, then updated, then deleted. Changes made before
     * an exception stay, but the adapter is only notified if all three passes finish.
     */
    private void parseResponse(String rsp) {
        try {

            // A non-JSON rsp, or one missing any of the three arrays, throws before anything is
            // changed.
            JSONObject jsonObj = new JSONObject(rsp);

            JSONArray jsonArrayNewFeeds = jsonObj.getJSONArray(JSON_ARRAY_NEW_FEEDS);
            JSONArray jsonArrayUpdatedFeeds = jsonObj.getJSONArray(JSON_ARRAY_UPDATED_FEEDS);
            JSONArray jsonArrayDeletedFeeds = jsonObj.getJSONArray(JSON_ARRAY_DELETED_FEEDS);
            JSONObject jsonObject;

            // New Feeds
            for (int i = 0; i < jsonArrayNewFeeds.length(); i++) {
                jsonObject = jsonArrayNewFeeds.getJSONObject(i);

                String iD = jsonObject.getString(JSON_MAIN_ID);
                String imageLinkSquare = jsonObject.getString(JSON_MAIN_IMAGE_SQUARE);
                String imageLinkLandScape = jsonObject.getString(JSON_MAIN_IMAGE_LANDSCAPE);
                String titleAr = jsonObject.getString(JSON_MAIN_NAME_AR);
                String titleEn = jsonObject.getString(JSON_MAIN_NAME_EN);
                String isChannelNext = jsonObject.getString(JSON_IS_CHANNEL_NEXT);
                String version = jsonObject.getString(JSON_MAIN_VERSION);

                // A new channel is appended to the end of the list and inserted into the database
                // with the same values, with an empty string in the sixth position of both calls.
                mList.add(new MainChannel(iD, imageLinkSquare, imageLinkLandScape, titleAr, titleEn, "", isChannelNext, version));

                mDbAdapter.insertMainChannel(iD, imageLinkSquare, imageLinkLandScape, titleAr, titleEn, "", isChannelNext, version);
            }


            // Updated Feeds
            for (int i = 0; i < jsonArrayUpdatedFeeds.length(); i++) {
                jsonObject = jsonArrayUpdatedFeeds.getJSONObject(i);

                String iD = jsonObject.getString(JSON_MAIN_ID);

                // Matches by exact id string. Each matching list entry is updated and triggers its
                // own database update; an id that is not in the list changes neither the list nor
                // the database.
                for (int j = 0; j < mList.size(); j++) {

                    if (mList.get(j).iD.equals(iD)) {

                        // These keys are read only when an id matches, so a missing key throws
                        // only for ids present in the list.
                        String imageLinkSquare = jsonObject.getString(JSON_MAIN_IMAGE_SQUARE);
                        String imageLinkLandScape = jsonObject.getString(JSON_MAIN_IMAGE_LANDSCAPE);
                        String titleAr = jsonObject.getString(JSON_MAIN_NAME_AR);
                        String titleEn = jsonObject.getString(JSON_MAIN_NAME_EN);
                        String isChannelNext = jsonObject.getString(JSON_IS_CHANNEL_NEXT);
                        String version = jsonObject.getString(JSON_MAIN_VERSION);

                        mList.get(j).imageLinkSquare = imageLinkSquare;
                        mList.get(j).imageLinkLandScape = imageLinkLandScape;
                        mList.get(j).titleAr = titleAr;
                        mList.get(j).titleEn = titleEn;
                        mList.get(j).isChannelNext = isChannelNext;
                        mList.get(j).version = version;

                        mDbAdapter.updateMainChannel(iD, imageLinkSquare, imageLinkLandScape, titleAr, titleEn, "", isChannelNext, version);
                    }

                }

            }


            // Deleted Feeds
            for (int i = 0; i < jsonArrayDeletedFeeds.length(); i++) {
                jsonObject = jsonArrayDeletedFeeds.getJSONObject(i);
                String iD = jsonObject.getString(JSON_DELETE_ID);

                // The database row is deleted whether or not the list holds that id.
                mDbAdapter.deleteMainChannel(iD);


                for (int j = 0; j < mList.size(); j++) {

                    if (mList.get(j).iD.equals(iD)) {
                        mList.remove(j);
                    }

                }

            }

            // One notification after all three passes, so the adapter redraws once for the whole
            // batch.
            mAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            // Failures are only printed; the caller gets no signal, and a list that was changed
            // partway stays changed.
            e.printStackTrace();
        }

    }


    /**
     * Will Convert the incoming InputStream to String
     *
     * @param inputStream Input Stream
     * @throws IOException
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {

        // InputStreamReader here uses the platform default charset, and readLine drops line
        // terminators, so a multi-line body is joined with no newlines between its lines.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String result = "";
        String line = "";
        try {
            while ((line = bufferedReader.readLine()) != null) {
                result += line;
            }
        } finally {
            // Closes the underlying stream even if reading throws; the IOException still
            // propagates to doInBackground.
            inputStream.close();
        }
        return result;

    }

    /**
     * Releases the connection when the task is cancelled.
     */
    @Override
    protected void onCancelled() {
        // Disconnects and clears mConnection only when one is set. String.valueOf prints "null"
        // when no response has been stored.
        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
        }
        Log.d("onCanceled task", String.valueOf(rsp));
        super.onCancelled();
    }

    /**
     * Releases the connection when the task is cancelled.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCancelled(Void result) {
        // Same cleanup for the result-taking variant, which requires API 11 (hence the lint
        // suppression). The framework's base implementation calls onCancelled(), so the
        // no-argument override above also runs and logs rsp.
        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
        }
        super.onCancelled(result);
    }
}
