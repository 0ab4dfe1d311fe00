/*
 * Fetches one level of channel catalog entries from a remote endpoint on a worker thread. On the
 * UI thread it then groups the JSON array into grid rows, stores each entry locally and refreshes
 * the caller's adapter. The caller's list is appended to in place. The category flag is sent as a
 * request header and also chooses which local insert runs. The optional progress bar is shown
 * before the request and hidden after completion or cancellation.
 */
package com.Zalsabex.channels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.Header_Param;
import com.Zalsabex.utilities.Methods;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskGetAllSubCatChannelsGrid extends AsyncTask<Void, Void, Void> {
    private chatDbAdapter mDbAdapter;
    /**
     * A field rather than a local so the cancel callbacks can disconnect a request still running
     * on the worker thread.
     */
    private HttpURLConnection mConnection;
    private URL mURL;
    private Activity mContext ;
    /**
     * Set on the worker thread and read in onPostExecute; holds either the raw body or the
     * Config.connectionError sentinel.
     */
    private String rsp;
    /**
     * Sent as the Flag header and tested in insertToDatabase: "1" and "2" pick different insert
     * methods, and any other value stores nothing.
     */
    private String CategoryFlag;
    private ProgressBar mProgressBar ;

    private String  mainChannelId;

    private ArrayList<SubChannelObject> mList;
    private AdapterSubCatChannelsNabz mAdapter ;

    /**
     * Every array element must carry all nine keys; JSONObject.getString throws on a missing key,
     * which stops parsing at that element.
     */
    private final String JSON_KEY_ID="ID";
    private final String JSON_KEY_IMAGE_LINK_SQUARE="URL1";
    private final String JSON_KEY_IMAGE_LINK_LANDSCAPE="URL2";
    private final String JSON_KEY_NAME_AR="CATAR";
    private final String JSON_KEY_NAME_EN="CATEN";
    private final String JSON_KEY_IS_CHANNEL="ISCHANNEL";
    private final String JSON_KEY_ID_SERV="IDSERV";
    private final String JSON_KEY_VERSION="VERSION";
    private final String JSON_KEY_IDSENT="IDSENT";


    /**
     * id becomes the Id header and is stored with every parsed entry as its parent id.
     */
    public TaskGetAllSubCatChannelsGrid(Activity mContext, String id,String CategoryFlag,ProgressBar mProgressBar,ArrayList<SubChannelObject> list,
                                        AdapterSubCatChannelsNabz adapter){
        this.mContext=mContext;
        this.CategoryFlag=CategoryFlag;
        this.mProgressBar=mProgressBar;
        this.mainChannelId=id;
        this.mList=list;
        this.mAdapter=adapter;

        mDbAdapter = chatDbAdapter.getInstance();
    }

    @Override
    protected void onPreExecute() {

        if(mProgressBar!=null)
            mProgressBar.setVisibility(View.VISIBLE);


        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {

        // These headers are built outside the try below, so a failure here is not turned into the
        // connection-error sentinel.
        ArrayList<Header_Param> headers = new ArrayList<Header_Param>();

        headers.add(new Header_Param("APP", Config.app));
        headers.add(new Header_Param("IMSI", Methods.getPref(mContext,"reg_imsi")));
        headers.add(new Header_Param("IMEI", Methods.find_IMEI(mContext)));
        headers.add(new Header_Param("PM", Config.PhoneModel));
        headers.add(new Header_Param("BBPIN", "0"));
        headers.add(new Header_Param("MCC", Methods.Get_MCC(mContext)));
        headers.add(new Header_Param("MNC", Methods.Get_MNC(mContext)));
        headers.add(new Header_Param("PN", Methods.getPref(mContext, "userNumber")));
        headers.add(new Header_Param("USERID", Methods.getPref(mContext, "userId")));
        headers.add(new Header_Param("Flag",  CategoryFlag));
        headers.add(new Header_Param("Id", mainChannelId ));


        try {

            mURL = new URL("https://catalog.example/SubCatChannels.aspx");

            mConnection = (HttpURLConnection) mURL.openConnection();
            mConnection.setRequestMethod("GET");

            if (headers != null)
                for (Header_Param header : headers) {
                    mConnection.setRequestProperty(header.getKey(), header.getValue());
                }


            // getInputStream throws for HTTP error statuses as well as network failures, so both
            // reach the catch.
            InputStream is = mConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuffer response = new StringBuffer();

            String line;

            // readLine strips line terminators, so a multi-line body is joined without separators,
            // which JSON parsing tolerates.
            while ((line = rd.readLine()) != null) {
                response.append(line);

            }
            rd.close();
            rsp = response.toString();

            Log.d("rsp", rsp);

        } catch (Exception e) {
            rsp= Config.connectionError;
        } finally {
            if (mConnection != null)
                mConnection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        // On the sentinel only a toast appears; the list, database and adapter are left untouched.
        if (Config.connectionError.equals(rsp))
            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        else
            parseResponsee(rsp);

        if(mProgressBar!=null)
            mProgressBar.setVisibility(View.GONE);

        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {

        if(mProgressBar!=null)
            mProgressBar.setVisibility(View.GONE);

        if (mConnection != null){
            mConnection.disconnect();
            mConnection=null;
        }

        super.onCancelled();
    }

    /**
     * The framework's onCancelled(Result) calls onCancelled() through super, so this cleanup runs
     * twice; nulling mConnection makes the second pass skip disconnect.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCancelled(Void result) {

        if(mProgressBar!=null)
            mProgressBar.setVisibility(View.GONE);

        if (mConnection != null){
            mConnection.disconnect();
            mConnection=null;
        }

        super.onCancelled(result);
    }



    /**
     * This Method to parse data
     *
     * @param rsp
     * the response which gotten back from the server
     * */

    private void parseResponsee(String rsp) {

        // Declared outside the loop because a row started at i%4 == 1 is completed by the next two
        // iterations, which reuse this object.
        SubChannelObject mOnj = null;
        try {
            JSONArray jsonArray= new JSONArray(rsp);

            for(int i=0; i<jsonArray.length(); ++i){

                JSONObject jsonObj = jsonArray.getJSONObject(i);
                String iD = jsonObj. getString(JSON_KEY_ID);
                String imageLinkSquare = jsonObj.getString(JSON_KEY_IMAGE_LINK_SQUARE);
                String imageLinkLandScape = jsonObj.getString(JSON_KEY_IMAGE_LINK_LANDSCAPE);
                String titleAr = jsonObj.getString(JSON_KEY_NAME_AR);
                String titleEn = jsonObj.getString(JSON_KEY_NAME_EN);

                String isChannel = jsonObj.getString(JSON_KEY_IS_CHANNEL);
                String idServ = jsonObj.getString(JSON_KEY_ID_SERV);
                String version = jsonObj.getString(JSON_KEY_VERSION);

                String idSent = jsonObj.getString(JSON_KEY_IDSENT);

                SubChannelBean mSubChannelBean ;

                // Every group of four items: one single-item row, then one row of three
                switch (i%4){

                    // Example with six elements: i=0 is a one-entry row added at once; i=1 starts
                    // a row that i=2 and i=3 fill, added at i=3; i=4 is another single row; i=5
                    // starts a row and, being last, is added with one entry, giving four rows.
                    case 0  :
                        mOnj = new SubChannelObject();

                        mSubChannelBean = new SubChannelBean(iD, imageLinkSquare, imageLinkLandScape
                                , titleAr,  titleEn, "", isChannel, idServ, version,mainChannelId,idSent);

                        mOnj.setFirstChannel(mSubChannelBean);

                        mList.add(mOnj);

                        insertToDatabase(mSubChannelBean);

                        break;
                    case 1  :
                        mOnj = new SubChannelObject();

                        mSubChannelBean = new SubChannelBean(iD, imageLinkSquare, imageLinkLandScape
                                , titleAr,  titleEn, "", isChannel, idServ,version,mainChannelId,idSent);

                        mOnj.setFirstChannel(mSubChannelBean);

                        // Only the final element is added early; otherwise the row waits for the
                        // entries at i+1 and i+2.
                        if(i==jsonArray.length()-1 )
                            mList.add(mOnj);

                        insertToDatabase(mSubChannelBean);

                        break;
                    case 2  :
                        mSubChannelBean = new SubChannelBean(iD, imageLinkSquare, imageLinkLandScape
                                , titleAr,  titleEn, "", isChannel, idServ,version,mainChannelId,idSent);

                        mOnj.setSecondChannel(mSubChannelBean);

                        if(i==jsonArray.length()-1 )
                            mList.add(mOnj);

                        insertToDatabase(mSubChannelBean);
                        break;
                    case 3  :
                        mSubChannelBean = new SubChannelBean(iD, imageLinkSquare, imageLinkLandScape
                                , titleAr,  titleEn, "", isChannel, idServ,version,mainChannelId,idSent);

                        mOnj.setThirdChannel(mSubChannelBean);
                        insertToDatabase(mSubChannelBean);
                        mList.add(mOnj);
                        break;
                }

            }

            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // A failure stops the loop midway: rows and stored entries so far remain, a row still
            // waiting for entries is dropped, and the adapter is notified anyway.
            Log.e("TaskGetAllSubCatChannelsGrid", "Failed to parse sub category channels", e);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Each call opens and commits its own transaction, so entries are stored one at a time rather
     * than as one batch.
     */
    public void insertToDatabase(SubChannelBean mSubChannelBean) {

        try {
            chatDbAdapter.database.beginTransaction();

            // A null CategoryFlag throws here; endTransaction still runs, and the exception
            // reaches parseResponsee's catch, ending the parse.
            if (CategoryFlag.equals("1"))
                mDbAdapter.insertCategoryChannel(mSubChannelBean.iD1,mSubChannelBean.imageLinkSquare1,
                        mSubChannelBean.imageLinkLandScape1, mSubChannelBean.titleAr1,
                        mSubChannelBean.titleEn1,"",mSubChannelBean.isChannel1,
                        mSubChannelBean.idServ1, mSubChannelBean.version1,mainChannelId,
                        mSubChannelBean.idSent1);
            else if (CategoryFlag.equals("2"))
                mDbAdapter.insertSubCategoryChannel(mSubChannelBean.iD1,mSubChannelBean.imageLinkSquare1,
                        mSubChannelBean.imageLinkLandScape1,mSubChannelBean.titleAr1, mSubChannelBean.titleEn1
                        ,"",mSubChannelBean.isChannel1, mSubChannelBean.idServ1,
                        mSubChannelBean.version1,mainChannelId,mSubChannelBean.idSent1);

            // Reached only if the insert returned normally; otherwise endTransaction rolls this
            // entry back.
            chatDbAdapter.database.setTransactionSuccessful();
        } finally {
            chatDbAdapter.database.endTransaction();
        }

    }

}
