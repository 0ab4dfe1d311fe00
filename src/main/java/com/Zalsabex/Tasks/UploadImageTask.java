/*
 * Uploads a Bitmap to the server while a cancellable progress dialog is shown, then saves the
 * image on the phone and hands it back to the hosting screen. The file name decides the route:
 * names ending in profile_photo.jpg or cam_photo.jpg go to the old upload page with one set of
 * headers and are stored as a profile picture, while any other name goes to the cover-photo API
 * and is stored as a cover photo. doInBackground leaves the reply or Config.connectionError in
 * rsp, and onPostExecute branches on it. The hosting Activity must be a CropImage unless its
 * intent asks for the data to be returned.
 */
package com.Zalsabex.Tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.NorteRel.cropimage.CropImage;
import com.NorteRel.cropimage.Util;
import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.Methods;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * this class was made to upload a picture to the server
 *
 */
public class UploadImageTask extends AsyncTask<Void, Void, Void> {

    /**
     * Created and shown in onPreExecute and dismissed in onPostExecute; cancelling it cancels the
     * task.
     */
    Dialog dialog;
    /**
     * Held as a field so onCancelled can close the upload stream if the write did not finish.
     */
    DataOutputStream os;
    URL url;
    /**
     * Overwritten in doInBackground by the reply or Config.connectionError; onCancelled logs
     * whatever value it holds at that point.
     */
    String rsp = "fadeh";
    HttpURLConnection connection = null;
    Activity context;
    Bitmap bitmap;
    String fileName;

    /**
     * constructor recieved 3 var
     */
    public UploadImageTask(Activity activity, Bitmap bitmap, String name) {
        context = activity;
        this.bitmap = bitmap;
        fileName = name;
    }

    @Override
    protected void onCancelled() {
        // onCancelled runs after doInBackground has returned, so the finally block there has
        // already disconnected; this nulls the field, and closing os again covers a failure that
        // left the stream open.
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        if (os != null) {
            try {
                os.close();
                os = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Log.d("onCanceled task", rsp);
        super.onCancelled();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCancelled(Void result) {
        // AsyncTask's default onCancelled(Result) calls onCancelled(), so the super call runs that
        // version too; after a successful close both fields are null there, and it only logs
        // again.
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        if (os != null) {
            try {
                os.close();
                os = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Log.d("onCanceled task", rsp);
        super.onCancelled(result);
    }

    @Override
    protected void onPreExecute() {
        dialog = new Dialog(context, R.style.ThemeDialogCustom);
        View view = context.getLayoutInflater().inflate(R.layout.dialog_updating_profile, null);
        TextView tv = ((TextView) view.findViewById(R.id.dialogTitle));

        tv.setText(R.string.upload_image_text);
        dialog.setContentView(view);
        // Cancelling the dialog, for example with the back key, cancels the task. The task is
        // therefore marked cancelled, and onCancelled runs instead of onPostExecute
        // when doInBackground returns.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancel(true);
            }
        });
        dialog.show();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        if (dialog != null)
            dialog.dismiss();
        // Only the exact reply "0" counts as a server error; any other text, including an empty
        // reply, counts as success. For example, a reply of "" skips both toasts and stores the
        // image.
        if (rsp.equals("0")) {
            Toast.makeText(context, context.getString(R.string.Error), Toast.LENGTH_SHORT).show();
        } else if (rsp.equals(Config.connectionError)) {
            Toast.makeText(context, context.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
        } else {

            /***- upload is done, now save image to phone memory -***/
            if (!fileName.endsWith("profile_photo.jpg") && !fileName.endsWith("cam_photo.jpg")) {
                Methods.StoreImage(context, bitmap, "cover_photo_" + Config.userId);
            } else
                Methods.StoreImage(context, bitmap, "profile_pic_" + Config.userId);

            // When the intent that opened the Activity carries a "data" parcelable or return-data
            // set to true, the bitmap goes back to the caller as the "data" extra of an
            // inline-data result, and the Activity ends.
            Bundle myExtras = context.getIntent().getExtras();
            if (myExtras != null && (myExtras.getParcelable("data") != null ||
                    myExtras.getBoolean("return-data"))) {
                Bundle extras = new Bundle();
                extras.putParcelable("data", bitmap);
                context.setResult(Activity.RESULT_OK,
                        new Intent().setAction("inline-data").putExtras(extras));
                context.finish();
            } else {
                final Bitmap b = bitmap;


                if (context != null) {
                    // Otherwise the Activity is cast to CropImage, so any other Activity throws
                    // ClassCastException here; saveOutput runs through Util.startBackgroundJob
                    // with the CropImage handler while the Please_wait text is shown.
                    Util.startBackgroundJob((CropImage) context, null, context.getString(R.string.Please_wait),
                            new Runnable() {
                                public void run() {
                                    ((CropImage) context).saveOutput(b);
                                }
                            }, ((CropImage) context).mHandler);
                }

            }
        }

        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The two routes also differ in base address: profile uploads use
            // Config.Http_Link_Old, and cover uploads use Config.Http_Link.
            if (!fileName.endsWith("profile_photo.jpg") && !fileName.endsWith("cam_photo.jpg"))
                url = new URL(Config.Http_Link + "/api/UploadFiles/UploadCoverPhoto");
            else
                url = new URL(Config.Http_Link_Old + "/uploadimage.aspx");
            connection = (HttpURLConnection) url.openConnection();

            // initialize post data
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The bytes are PNG-encoded; PNG is lossless, so the quality value 90 has no effect on
            // them.
            this.bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
            byte[] postDataBytes = stream.toByteArray();

            // initialize the various HTTP header params
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setRequestProperty("Content-Type", "multipart/form-data ; boundary = ----------V2ymHFg03ehbqgZCaKO6jy");
            connection.setRequestProperty("Connection", "close");
            // The length is the exact byte count of the compressed image, which is the whole body
            // written below.
            connection.setRequestProperty("Content-Length", "" + Integer.toString(postDataBytes.length));
            // The upload metadata travels in request headers, not in the body. The cover API gets
            // size, userId, app and extension, and the old page gets pm, id, case, filen and app.
            if (!fileName.endsWith("profile_photo.jpg") && !fileName.endsWith("cam_photo.jpg")) {
                connection.setRequestProperty("size", Integer.toString(postDataBytes.length));
                connection.setRequestProperty("userId", Config.userId);
                connection.setRequestProperty("app", Config.app);
                connection.setRequestProperty("extension", ".jpg");
            } else {
                connection.setRequestProperty("pm", "4");
                connection.setRequestProperty("id", Config.userId);
                connection.setRequestProperty("case", "1");
                connection.setRequestProperty("filen", fileName);
                connection.setRequestProperty("app", Config.app);
            }
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // write the post data to the output stream
            os = new DataOutputStream(connection.getOutputStream());
            os.write(postDataBytes);
            os.flush();
            os.close();

            // receive the response from server
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuffer response = new StringBuffer();

            String line;
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
            rd.close();

            // readLine drops line breaks, so rsp is the reply lines joined together.
            rsp = response.toString();

            Log.d("UploadImageTaskResponse", "UploadImageTaskResponse: " + rsp);

        } catch (Exception e) {
            // Any exception, from building the URL through reading the reply, ends here, and the
            // marker makes onPostExecute show the connection_error toast.
            rsp = Config.connectionError;

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

}
