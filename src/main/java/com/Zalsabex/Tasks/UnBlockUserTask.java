/*
 * Asks the server to unblock one user and, on a "true" reply, updates the local block state and
 * the UI. doInBackground posts device and user identifiers plus blockedid as JSON to the
 * UnblockUser endpoint and leaves the joined reply, or Config.connectionError, in rsp, which
 * onPostExecute reads on the UI thread. A failure only sends a NO_INTERNET broadcast. Success
 * swaps the block button image, removes the contact through chatDbAdapter, broadcasts updateBlock
 * and drops blockedUser from the caller's list. The open connection is held in two fields, and
 * cancellation or Disconnect() closes it through connection.
 */
package com.Zalsabex.Tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ImageButton;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.beans.User;
import com.Zalsabex.utilities.Methods;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class UnBlockUserTask extends AsyncTask<Void, Void, Void> implements Thread.UncaughtExceptionHandler {
    public UnBlockUserTask(Activity activity, String blockedID, ImageButton blockButton,
                           User blockedUser, String fromWhere, ArrayList<User> userList, int position) {
        mContext = activity;
        this.blockedUser = blockedUser;
        this.blockedID = blockedID;
        this.blockButton = blockButton;
        this.fromWhere = fromWhere;
        this.userList = userList;
        this.position = position;
        this.cdbadapter = chatDbAdapter.getInstance();
    }

    private Activity mContext;
    private String blockedID;
    private ImageButton blockButton;
    /**
     * This String field named URL coexists with the java.net.URL type: in new URL(URL) below, the
     * first URL is the type and the argument is this field.
     */
    private final String URL = Config.Http_Link + "/api/Numbers/UnblockUser";
    private User blockedUser;
    URL url;
    /**
     * Set to the same object as mConnection once the connection opens, so onCancelled and
     * Disconnect can close it; until then it is null and both do nothing.
     */
    HttpURLConnection connection = null;
    private String rsp = "";
    private String isUnBlocked;
    private String fromWhere;
    private ArrayList<User> userList;
    private chatDbAdapter cdbadapter;
    private int position;
    private URL mURL;
    private HttpURLConnection mConnection;

    @Override
    protected void onCancelled() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        super.onCancelled();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCancelled(Void result) {
        if (connection != null) {
            connection.disconnect();
            connection = null;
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
            jsonObject.put("bbpin", "0");
            // userid is sent as a JSON number here. A stored userId that is not an integer makes
            // parseInt throw, and the catch turns that into the connection-error path, so the
            // result is a NO_INTERNET broadcast.
            jsonObject.put("userid", Integer.parseInt(Methods.getPref(mContext, "userId")));
            jsonObject.put("pm", Config.PhoneModel);
            jsonObject.put("blockedid", blockedID);

            String urlParameters = jsonObject.toString();

            mURL = new URL(URL);

            // initialize the HttpURLConnection object
            mConnection = (HttpURLConnection) mURL.openConnection();
            connection = mConnection;

            // initialize the various HTTP header params
            mConnection.setRequestMethod("POST");
            mConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            // As with the JSON body, writeBytes sends one byte per char, so this length matches
            // the bytes written.
            mConnection.setRequestProperty("Content-Length", "" +
                    Integer.toString(urlParameters.length()));
            mConnection.setRequestProperty("Content-Language", "en-US");

            mConnection.setUseCaches(false);
            mConnection.setDoInput(true);
            mConnection.setDoOutput(true);

            // write Json data to the output stream
            DataOutputStream wr = new DataOutputStream(
                    mConnection.getOutputStream());
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();

            // receiving the input data in the form of input stream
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
            // Every failure, including a parse or JSON error, reaches onPostExecute only as this
            // marker, and nothing is logged.
            rsp = Config.connectionError;

        } finally {

            // Only mConnection is disconnected here; connection still points to the same object,
            // so a later Disconnect or onCancelled calls disconnect on it again.
            if (mConnection != null) {
                mConnection.disconnect();
            }

        }

        return null;
    }

    @Override
    public void uncaughtException(Thread arg0, Throwable arg1) {
    }

    @Override
    protected void onPostExecute(Void result) {
        // On a connection failure only the NO_INTERNET broadcast is sent; the button, the database
        // and the list stay unchanged.
        if (rsp.equals(Config.connectionError)) {
            mContext.sendBroadcast(new Intent("NO_INTERNET"));
        } else {
            isUnBlocked = rsp;
            // Only the exact reply "true" counts as unblocked; any other reply, such as "false" or
            // "", leaves everything as it was and shows nothing.
            if (isUnBlocked.equals("true")) {
                if (blockButton != null) {

                    // fromWhere must be non-null whenever blockButton is set. The profile screen
                    // gets its action-bar icon, and every other caller gets the block_ icon.
                    if (fromWhere.equals("UserProfileActivity")) {
                        blockButton
                                .setImageResource(R.drawable.action_bar_not_blocked);
                    } else {
                        blockButton.setImageResource(R.drawable.block_);
                    }
                }

                // blockedUser must be non-null on this path, since its UserID is read for the
                // database delete.
                cdbadapter.deleteBlockedContact(blockedUser.UserID);

                // The database row is already deleted when updateBlock is broadcast.
                mContext.sendBroadcast(new Intent("updateBlock"));
                if (userList != null) {
                    // blockedUser itself is removed, not the row at position: rows removed by
                    // earlier results shift the positions. The removal happens after the updateBlock
                    // broadcast is sent.
                    userList.remove(blockedUser);
                }
            }
        }
        super.onPostExecute(result);
    }

    /**
     * Lets the owner close the connection from outside the task; it has an effect only once
     * doInBackground has opened the connection and assigned it to connection.
     */
    public void Disconnect() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
