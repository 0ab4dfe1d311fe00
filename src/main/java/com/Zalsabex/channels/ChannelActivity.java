/*
 * Shows the detail screen for one channel and lets the user subscribe to it or open its content.
 * onCreate reads the titles, service id and list position from the launching intent, builds a
 * custom action bar, and starts TaskGetChannelDetails when a network is available; otherwise it
 * shows a retry button. The channel object and its language list arrive later as broadcast
 * intents, handled by mIntentReceiver while the activity is between onResume and onPause. The
 * receiver fills the views and decides which of the subscribe and view buttons are visible. Clicks
 * and onActivityResult then read and update the same shared channel and arrayLanguage state.
 */
package com.Zalsabex.channels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Messenger.R;
import com.Zalsabex.utilities.GetInternetConnectionStatus;
import com.Zalsabex.utilities.ImageLoaderInit;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class ChannelActivity extends SherlockActivity implements OnClickListener {

    // Static tag passed through bundles
    public static final String BUNDLE_CHANNEL_TITLE_AR = "BUNDLE_CHANNEL_TITLE_AR";

    // Static tag passed through bundles
    public static final String BUNDLE_CHANNEL_TITLE_EN = "BUNDLE_CHANNEL_TITLE_EN";

    // Static tag passed through bundles
    public static final String BUNDLE_ARABIC_VERSION = "BUNDLE_ARABIC_VERSION";

    // Static tag passed through bundles
    public static final String BUNDLE_ENGLISH_VERSION = "BUNDLE_ENGLISH_VERSION";

    // Static tag passed through bundles
    public static final String BUNDLE_BOTH_VERSION = "BUNDLE_BOTH_VERSION";

    // Static tag passed through bundles
    public static final String BUNDLE_CHANNEL_SUBSCRIBED_VERSION = "BUNDLE_CHANNEL_SUBSCRIBED_VERSION";

    // Static tag passed through bundles
    public static final String BUNDLE_CHANNEL_ID_SERV = "BUNDLE_CHANNEL_ID_SERV";

    // Static tag passed through bundles
    public static final String BUNDLE_CHANNEL_ID_SERVLANG_AR = "BUNDLE_CHANNEL_ID_SERVLANG_AR";

    // Static tag passed through bundles
    public static final String BUNDLE_CHANNEL_ID_SERVLANG_EN = "BUNDLE_CHANNEL_ID_SERVLANG_EN";

    // Request code used when opening ChannelContentActivity; onActivityResult only reacts to
    // results carrying this code.
    public static final int CODE_UNSUBSCRIBE_TASK = 9;

    // Language code for English
    public static final String ENGLISH_CHANNEL = "EN";

    // Language code for Arabic
    public static final String ARABIC_CHANNEL = "AR";

    // Broadcast action carrying the channel details
    public static final String ACTION_FILL_CHANNEL_DETAILS = "ACTION_FILL_CHANNEL_DETAILS";

    // Broadcast action sent after a subscription; its "BUNDLE_CHANNEL_LANGUAGES" extra replaces
    // arrayLanguage and the receiver sets the channel's active flags from it.
    public static final String ACTION_LANGUAGE_SUBSCRIBED = "ACTION_LANGUAGE_SUBSCRIBED";

    public static final String SUB_TASK_DONE = "SUB_TASK_DONE";

    // Initiate channel object
    private Channel channel;

    // Initiate parent title value in Arabic
    private String titleAr;

    // Initiate parent title value in english
    private String titleEn;

    // Initiate id serv value
    private String idServ;

    // Initiate position value
    private int pos;

    // Initiate main view
    private ScrollView mScrollview;

    // Initiate channel image as an object
    private ImageView mChannelImage;

    // Initiate subscribed count view
    private TextView mSubscribersCount;

    // Initiate fees view
    private TextView mFees;

    // Initiate description view
    private TextView mDescription;

    // Initiate subscribe button view
    private RelativeLayout mSubscribe;

    // Initiate view button view
    private RelativeLayout mViewBtn;

    // Instantiate animationListener
    private ImageLoadingListener animationListener = new AnimateFirstDisplayListener();

    // View retry button
    private ImageView mButtonRetry;

    // Progress bar key
    private ProgressBar mProgressBar;

    // Image downloader class which takes url and asynctask it
    private ImageLoader imageLoader;

    // Creating an instance of DisplayImageOptions
    private DisplayImageOptions options;

    // Language-choice dialog built by launchDialogNew and handed to TaskSubscribeToChannelNabz;
    // the single-language subscribe path passes whatever this holds, which is null if the dialog
    // was never opened.
    private Dialog dialog;

    private String arabActive;

    private String engActive;

    // Handles both actions registered in onResume. Each action expects a
    // "BUNDLE_CHANNEL_LANGUAGES" serializable extra holding the channel's language entries.
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String strAction = intent.getAction();

            if (strAction.equals(ACTION_FILL_CHANNEL_DETAILS)) {

                // Retrieving channel data
                Bundle bundle = intent.getExtras();
                // Replaces the channel wholesale on every fill broadcast. The view click, the
                // dialog and onActivityResult all read this object, so they depend on this
                // broadcast having arrived first.
                channel = bundle.getParcelable("CHANNEL_OBJET");

                arrayLanguage = (ArrayList<BeanLanguageSubscription>) intent
                        .getSerializableExtra("BUNDLE_CHANNEL_LANGUAGES");
                // Displays image by taking url, mChannelImage, options, and
                // animationListener
                imageLoader.displayImage(channel.URL1, mChannelImage, options,
                        animationListener);

                // The "LANGUAGE" preference picks the text: exactly "EN" shows the English
                // description and fees, and any other value shows the Arabic ones.
                if (Methods.getPref(ChannelActivity.this, "LANGUAGE")
                        .equals(ENGLISH_CHANNEL)) {

                    mDescription.setText(channel.SERVDESCEN);
                    mSubscribersCount.setText(channel.NBOFSUBSCRIBERS);
                    mFees.setText(channel.FEESEN);

                } else {

                    mDescription.setText(channel.SERVDESCAR);
                    mSubscribersCount.setText(channel.NBOFSUBSCRIBERS);
                    mFees.setText(channel.FEESAR);
                }
                // Button choice, traced: both flags "true" shows only View. One flag "true" with
                // one language entry shows only View. One flag "true" with two entries, e.g. AR
                // "true", EN "false", shows both, so the remaining language can still be
                // subscribed. No active flag shows only Subscribe.
                if (channel.isActiveAR.equals("true")
                        && channel.isActiveEN.equals("true")) {
                    mSubscribe.setVisibility(View.GONE);
                    mViewBtn.setVisibility(View.VISIBLE);
                } else if ((channel.isActiveAR.equals("true") || channel.isActiveEN
                        .equals("true")) && arrayLanguage.size() == 1) {
                    mSubscribe.setVisibility(View.GONE);
                    mViewBtn.setVisibility(View.VISIBLE);
                } else if ((channel.isActiveAR.equals("true") || channel.isActiveEN
                        .equals("true")) && arrayLanguage.size() > 1) {
                    mSubscribe.setVisibility(View.VISIBLE);
                    mViewBtn.setVisibility(View.VISIBLE);
                } else {
                    mSubscribe.setVisibility(View.VISIBLE);
                    mViewBtn.setVisibility(View.GONE);
                }
            }

            // Handles the language-subscribed action; unlike the fill action, it updates flags on
            // the existing channel object instead of replacing it.
            if (strAction.equals(ACTION_LANGUAGE_SUBSCRIBED)) {
                intent.getExtras().getString("languageSubscribed");
                arrayLanguage = (ArrayList<BeanLanguageSubscription>) intent
                        .getSerializableExtra("BUNDLE_CHANNEL_LANGUAGES");
                // With a single language entry, subscribing it means the channel is fully
                // subscribed, so both flags are set. The view click then takes its both-version
                // branch.
                if (arrayLanguage.size() == 1) {
                    mSubscribe.setVisibility(View.GONE);
                    mViewBtn.setVisibility(View.VISIBLE);
                    channel.setIsActiveAR("true");
                    channel.setIsActiveEN("true");
                } else if (arrayLanguage.get(0).ISACTIVE.equals("true") && arrayLanguage.get(1).ISACTIVE.equals("true")) {
                    mSubscribe.setVisibility(View.GONE);
                    mViewBtn.setVisibility(View.VISIBLE);
                    channel.setIsActiveAR("true");
                    channel.setIsActiveEN("true");
                } else {
                    // Partially subscribed: only the flags of active entries are set to "true".
                    // Flags are never cleared here, so an earlier "true" stays.
                    mSubscribe.setVisibility(View.VISIBLE);
                    mViewBtn.setVisibility(View.VISIBLE);
                    if (arrayLanguage.get(0).ISACTIVE.equals("true")) {
                        // An entry counts as English when its LANGEN, lowercased, equals
                        // "english"; any other value is treated as Arabic.
                        if (arrayLanguage.get(0).getLANGEN().toLowerCase().equals("english")) {
                            channel.setIsActiveEN("true");
                        } else {
                            channel.setIsActiveAR("true");
                        }

                    }
                    if (arrayLanguage.get(1).ISACTIVE.equals("true")) {
                        if (arrayLanguage.get(1).getLANGEN().toLowerCase().equals("english")) {
                            channel.setIsActiveEN("true");
                        } else {
                            channel.setIsActiveAR("true");
                        }

                    }
                }
            }

        }
    };
    // Language entries from the latest broadcast or activity result. arabicIndex and englishIndex
    // hold the positions found by the loop in launchDialogNew and choose which entry's IDSERVLANG
    // is subscribed.
    ArrayList<BeanLanguageSubscription> arrayLanguage;
    int arabicIndex, englishIndex;
    Channel channelCopy = channel;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel);

        // Retrieve channel parent titles from the launching intent
        Intent intent = getIntent();
        // Extras read by key: "TITLE_AR", "TITLE_EN", "ID_SERV" and the int
        // "BUNDLE_CHANNEL_POSITION". The position is only passed on to the subscribe task and the
        // content screen.
        if (intent != null) {
            Bundle bundle = intent.getExtras();

            titleAr = bundle.getString("TITLE_AR");
            titleEn = bundle.getString("TITLE_EN");
            idServ = bundle.getString("ID_SERV");
            pos = bundle.getInt("BUNDLE_CHANNEL_POSITION");
        }

        // Start set up action bar
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // setDisplayOptions replaces every display flag with DISPLAY_SHOW_CUSTOM alone, so only
        // the inflated custom view is shown in the bar.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflator = getLayoutInflater();
        View view = inflator.inflate(R.layout.actionbar_category_channel, null);

        // Typeface loaded from the app's assets and applied only to the action bar title.
        final Typeface tf = Typeface.createFromAsset(getAssets(),
                "helveticaneueltcom_ltex.ttf");

        TextView mTitleTextView = (TextView) view.findViewById(R.id.title);
        ImageView mButtonBack = (ImageView) view.findViewById(R.id.btnBack);
        mButtonBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        mTitleTextView.setTypeface(tf);

        // Same rule as the receiver: "EN" shows the English title, anything else the Arabic one.
        if (Methods.getPref(this, "LANGUAGE").equals(ENGLISH_CHANNEL)) {

            mTitleTextView.setText(titleEn);
        } else {

            mTitleTextView.setText(titleAr);
        }

        // assigning the action bar with a inflator
        getSupportActionBar().setCustomView(view);
        // End set up action bar

        // Initialize universal loader
        ImageLoaderInit.initImageLoader(this);

        // Retrieving ImageLoader instance and passing the initilized parameters from above
        imageLoader = ImageLoader.getInstance();

        // Creates display image options for custom display task
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_channel_square)
                .showImageForEmptyUri(R.drawable.default_channel_square)
                .showImageOnFail(R.drawable.default_channel_square)
                .considerExifParams(true).cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Create local reference to parent layout
        mScrollview = (ScrollView) findViewById(R.id.scrollview);

        // Create local reference to channel image
        mChannelImage = (ImageView) findViewById(R.id.image);

        // Create local reference to subscribed count
        mSubscribersCount = (TextView) findViewById(R.id.subscribersCount);

        // Create local reference to fees
        mFees = (TextView) findViewById(R.id.fees);

        // Create local reference to description
        mDescription = (TextView) findViewById(R.id.description);

        // Create local reference to progress bar
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Create local reference to channel subscribe button
        mSubscribe = (RelativeLayout) findViewById(R.id.subscribe);

        // Create local reference to channel view button
        mViewBtn = (RelativeLayout) findViewById(R.id.view);

        // Create local reference to retry button
        mButtonRetry = (ImageView) findViewById(R.id.btnRetry);
        // The activity itself is the click listener for retry, subscribe and view; onClick
        // dispatches on the view id.
        mButtonRetry.setOnClickListener(this);

        // Register click listeners
        mSubscribe.setOnClickListener(this);
        mViewBtn.setOnClickListener(this);

        // Always check internet connection, you have to wait to execute task
        if (GetInternetConnectionStatus.haveNetworkConnection(this)) {

            // Hide view and subscribe buttons while loader is showing
            mViewBtn.setVisibility(View.GONE);
            mSubscribe.setVisibility(View.GONE);

            int SDK_VERSION = android.os.Build.VERSION.SDK_INT;

            // The task receives the progress bar, buttons and scroll view along with the service
            // id.
            TaskGetChannelDetails taskGetChannelDetails = new TaskGetChannelDetails(
                    this, idServ, mProgressBar, mSubscribe, mScrollview,
                    mViewBtn);
            // On Honeycomb and later, plain execute() runs AsyncTasks one at a time; the thread
            // pool executor lets this task run in parallel with others.
            if (SDK_VERSION >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                taskGetChannelDetails.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                taskGetChannelDetails.execute(new Void[0]);
            }

        } else {
            // Hide view and subscribe buttons
            mViewBtn.setVisibility(View.GONE);
            mSubscribe.setVisibility(View.GONE);
            // Hide the main view to be able to show internet connection error view
            mScrollview.setVisibility(View.GONE);

            // Without a network, only the retry button remains visible; tapping it repeats the
            // connection check in onClick.
            mProgressBar.setVisibility(View.GONE);

            mButtonRetry.setVisibility(View.VISIBLE);
        }
    }

    // Looks the view button up again from the layout by id rather than using the cached field;
    // both refer to the same layout view.
    private RelativeLayout get_mViewBtn() {

        return (RelativeLayout) findViewById(R.id.view);
    }

    private RelativeLayout get_mSubscribe() {

        return (RelativeLayout) findViewById(R.id.subscribe);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case CODE_UNSUBSCRIBE_TASK:

                // Only RESULT_OK results change state; a cancelled or other result leaves the
                // buttons and flags as they were.
                if (resultCode != 0 && resultCode == Activity.RESULT_OK) {

                    Bundle bundle = data.getExtras();
                    // "unsubscribeFromAll" is compared with "true", and "languageDisactivated"
                    // with "en", to choose what was removed.
                    String unsubscribeFromAll = bundle.getString("unsubscribeFromAll");
                    String languageDisactivated = bundle.getString("languageDisactivated");

                    try {
                        // A failed cast is caught and printed, leaving the previous arrayLanguage
                        // in place.
                        arrayLanguage = (ArrayList<BeanLanguageSubscription>) data.getSerializableExtra("BUNDLE_CHANNEL_LANGUAGES");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Full unsubscribe: View is hidden, Subscribe is shown, both flags become
                    // "false" and every language entry is marked inactive. If no list came back,
                    // an empty list is stored, a toast asks the user to retry, and the activity
                    // finishes.
                    if (unsubscribeFromAll.equals("true")) {
                        get_mViewBtn().setVisibility(View.GONE);
                        get_mSubscribe().setVisibility(View.VISIBLE);
                        channel.setIsActiveAR("false");
                        channel.setIsActiveEN("false");
                        if (arrayLanguage == null) {
                            arrayLanguage = new ArrayList<>();
                            Toast.makeText(getApplicationContext(), getString(R.string.kindly_try_again), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            for (int x = 0; x < arrayLanguage.size(); x++) {
                                arrayLanguage.get(x).setISACTIVE("false");
                            }
                        }
                    } else {
                        // Partial unsubscribe leaves both buttons visible. "en" clears the English
                        // flag, and any other value clears the Arabic one.
                        get_mViewBtn().setVisibility(View.VISIBLE);
                        get_mSubscribe().setVisibility(View.VISIBLE);
                        if (languageDisactivated.equals("en")) {
                            channel.setIsActiveEN("false");
                        } else {
                            channel.setIsActiveAR("false");
                        }

                    }
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            /***
             * Retry button for error page
             * */
            case R.id.btnRetry:

                // Show the main view and hide the retry button
                mScrollview.setVisibility(View.VISIBLE);
                mButtonRetry.setVisibility(View.GONE);

                // Always check internet connection, you have to wait to execute task
                if (GetInternetConnectionStatus.haveNetworkConnection(this)) {

                    int SDK_VERSION = android.os.Build.VERSION.SDK_INT;

                    TaskGetChannelDetails taskGetChannelDetails = new TaskGetChannelDetails(
                            this, idServ, mProgressBar, mSubscribe,
                            mScrollview, mViewBtn);
                    if (SDK_VERSION >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        taskGetChannelDetails.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        taskGetChannelDetails.execute(new Void[0]);
                    }
                } else {

                    // Hide view and subscribe buttons
                    mViewBtn.setVisibility(View.GONE);
                    mSubscribe.setVisibility(View.GONE);
                    // Hide the main view to be able to show internet connection error view
                    mScrollview.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mButtonRetry.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.subscribe:
                // More than one language opens the selection dialog. Exactly one subscribes
                // directly using that entry's IDSERVLANG and index 0. An empty list only shows an
                // error toast.
                if (arrayLanguage.size() > 1) {
                    launchDialogNew();
                } else if (arrayLanguage.size() == 1) {
                    String idservlang = arrayLanguage.get(0).getIDSERVLANG();

                    TaskSubscribeToChannelNabz taskSubscribeToChannel = new TaskSubscribeToChannelNabz(
                            this, idServ, idservlang, dialog, mViewBtn,
                            channel, titleAr, titleEn, idServ, pos, "BUNDLE_BOTH_VERSION", arrayLanguage, 0);

                    int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
                    if (SDK_VERSION >= android.os.Build.VERSION_CODES.HONEYCOMB) {

                        taskSubscribeToChannel.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        taskSubscribeToChannel.execute(new Void[0]);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.view:
                // The subscribed-version tag depends on the flags: both "true" sends
                // BUNDLE_BOTH_VERSION, only Arabic sends BUNDLE_ARABIC_VERSION, and only English
                // sends BUNDLE_ENGLISH_VERSION. With neither flag set, nothing is started. The
                // three branches differ only in that tag.
                if (channel.isActiveAR.equals("true")
                        && channel.isActiveEN.equals("true")) {

                    Intent intent = new Intent(ChannelActivity.this,
                            ChannelContentActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString(BUNDLE_CHANNEL_SUBSCRIBED_VERSION,
                            BUNDLE_BOTH_VERSION);
                    bundle.putString(BUNDLE_CHANNEL_TITLE_EN, titleEn);
                    bundle.putString(BUNDLE_CHANNEL_TITLE_AR, titleAr);
                    bundle.putString(BUNDLE_CHANNEL_ID_SERV, idServ);
                    bundle.putString(BUNDLE_CHANNEL_ID_SERVLANG_AR,
                            channel.idServLangAR);
                    bundle.putString(BUNDLE_CHANNEL_ID_SERVLANG_EN,
                            channel.idServLangEN);
                    bundle.putInt("BUNDLE_CHANNEL_POSITION", pos);
                    bundle.putParcelable("CHANNEL_OBJET", channel);
                    intent.putExtras(bundle);
                    intent.putExtra("BUNDLE_CHANNEL_LANGUAGES", arrayLanguage);
                    // Started for a result so that unsubscribes made on the content screen come
                    // back through onActivityResult with CODE_UNSUBSCRIBE_TASK.
                    startActivityForResult(intent, CODE_UNSUBSCRIBE_TASK);
                } else if (channel.isActiveAR.equals("true")) {

                    Intent intent = new Intent(ChannelActivity.this,
                            ChannelContentActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString(BUNDLE_CHANNEL_SUBSCRIBED_VERSION,
                            BUNDLE_ARABIC_VERSION);
                    bundle.putString(BUNDLE_CHANNEL_TITLE_EN, titleEn);
                    bundle.putString(BUNDLE_CHANNEL_TITLE_AR, titleAr);
                    bundle.putString(BUNDLE_CHANNEL_ID_SERV, idServ);
                    bundle.putString(BUNDLE_CHANNEL_ID_SERVLANG_AR,
                            channel.idServLangAR);
                    bundle.putString(BUNDLE_CHANNEL_ID_SERVLANG_EN,
                            channel.idServLangEN);
                    bundle.putInt("BUNDLE_CHANNEL_POSITION", pos);
                    bundle.putParcelable("CHANNEL_OBJET", channel);
                    intent.putExtras(bundle);
                    intent.putExtra("BUNDLE_CHANNEL_LANGUAGES", arrayLanguage);
                    startActivityForResult(intent, CODE_UNSUBSCRIBE_TASK);
                } else if (channel.isActiveEN.equals("true")) {

                    Intent intent = new Intent(ChannelActivity.this,
                            ChannelContentActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString(BUNDLE_CHANNEL_SUBSCRIBED_VERSION,
                            BUNDLE_ENGLISH_VERSION);
                    bundle.putString(BUNDLE_CHANNEL_TITLE_EN, titleEn);
                    bundle.putString(BUNDLE_CHANNEL_TITLE_AR, titleAr);
                    bundle.putString(BUNDLE_CHANNEL_ID_SERV, idServ);
                    bundle.putString(BUNDLE_CHANNEL_ID_SERVLANG_AR,
                            channel.idServLangAR);
                    bundle.putString(BUNDLE_CHANNEL_ID_SERVLANG_EN,
                            channel.idServLangEN);
                    bundle.putInt("BUNDLE_CHANNEL_POSITION", pos);
                    bundle.putParcelable("CHANNEL_OBJET", channel);
                    intent.putExtras(bundle);
                    intent.putExtra("BUNDLE_CHANNEL_LANGUAGES", arrayLanguage);
                    startActivityForResult(intent, CODE_UNSUBSCRIBE_TASK);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onPause() {

        // Pairs with the registration in onResume. Broadcasts sent while the activity is paused
        // are not delivered here and are not replayed on resume.
        unregisterReceiver(mIntentReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {

        IntentFilter Progfilter = new IntentFilter();
        Progfilter.addAction(ACTION_FILL_CHANNEL_DETAILS);
        Progfilter.addAction(ACTION_LANGUAGE_SUBSCRIBED);
        // From Android 13 on, the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mIntentReceiver, Progfilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mIntentReceiver, Progfilter);
        }

        super.onResume();
    }

    // Fades an image in over 500 ms only the first time its URI completes loading through this
    // listener instance; later loads of the same URI appear without animation.
    public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * URIs already animated; wrapped as a synchronized list so that concurrent access from
         * loader callbacks is serialized.
         */
        final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                try {
                    ImageView imageView = (ImageView) view;
                    boolean firstDisplay = !displayedImages.contains(imageUri);
                    if (firstDisplay) {
                        FadeInBitmapDisplayer.animate(imageView, 500);
                        displayedImages.add(imageUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Builds and shows a dialog with one checkbox per unsubscribed language. The subscribe button
    // starts TaskSubscribeToChannelNabz for the checked choice, and the dialog is handed to the
    // task.
    public void launchDialogNew() {
        dialog = new Dialog(this, R.style.ThemeDialogCustom);

        ViewGroup viewGroup = null;
        View modal = getLayoutInflater().inflate(R.layout.dialog_channel_subscribe, viewGroup);

        final CheckBox arCheckbox = (CheckBox) modal.findViewById(R.id.AR);
        final CheckBox enCheckbox = (CheckBox) modal.findViewById(R.id.EN);
        TextView cancel = (TextView) modal.findViewById(R.id.cancelBtn);
        TextView subscribeBtn = (TextView) modal.findViewById(R.id.subscribeBtn);

        if (channel.isActiveAR.equals("true")) {
            arabActive = "true";
        } else if (channel.isActiveEN.equals("true")) {
            engActive = "true";
        } else {
            engActive = "false";
            arabActive = "false";
        }

        // Show a checkbox only for the languages not yet subscribed
        for (int x = 0; x < arrayLanguage.size(); x++) {
            if (arrayLanguage.get(x).getLANGEN().toLowerCase().equals("english")) {
                enCheckbox.setText(arrayLanguage.get(x).getLANGUAGEMSG());
                englishIndex = x;
                if (arrayLanguage.get(x).getISACTIVE().toLowerCase().equals("false")) {
                    enCheckbox.setVisibility(View.VISIBLE);
                } else {
                    enCheckbox.setVisibility(View.GONE);
                }
            } else {
                arCheckbox.setText(arrayLanguage.get(x).getLANGUAGEMSG());
                arabicIndex = x;
                if (arrayLanguage.get(x).getISACTIVE().toLowerCase().equals("false")) {
                    arCheckbox.setVisibility(View.VISIBLE);
                } else {
                    arCheckbox.setVisibility(View.GONE);
                }
            }
        }

        // No box checked shows a toast and keeps the dialog open. Both checked subscribes with
        // idservlang "0" and index 0. A single checked box uses that language's own IDSERVLANG and
        // recorded index.
        subscribeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!arCheckbox.isChecked() && !enCheckbox.isChecked()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_one_option), Toast.LENGTH_SHORT).show();

                } else if (arCheckbox.isChecked() && enCheckbox.isChecked()) {
                    TaskSubscribeToChannelNabz taskSubscribeToChannel = new TaskSubscribeToChannelNabz(
                            ChannelActivity.this, idServ, "0", dialog, mViewBtn,
                            channel, titleAr, titleEn, idServ, pos, "BUNDLE_BOTH_VERSION", arrayLanguage, 0);

					int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
					if (SDK_VERSION >= android.os.Build.VERSION_CODES.HONEYCOMB) {

						taskSubscribeToChannel.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					} else {
						taskSubscribeToChannel.execute(new Void[0]);
					}
                } else if (arCheckbox.isChecked()) {

                    String idservlang = arrayLanguage.get(arabicIndex).getIDSERVLANG();
                    TaskSubscribeToChannelNabz taskSubscribeToChannel = new TaskSubscribeToChannelNabz(
                            ChannelActivity.this, idServ, idservlang, dialog, mViewBtn,
                            channel, titleAr, titleEn, idServ, pos, "BUNDLE_BOTH_VERSION", arrayLanguage, arabicIndex);

                    int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
                    if (SDK_VERSION >= android.os.Build.VERSION_CODES.HONEYCOMB) {

                        taskSubscribeToChannel.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        taskSubscribeToChannel.execute(new Void[0]);
                    }
                } else if (enCheckbox.isChecked()) {

                    String idservlang = arrayLanguage.get(englishIndex).getIDSERVLANG();
                    TaskSubscribeToChannelNabz taskSubscribeToChannel = new TaskSubscribeToChannelNabz(
                            ChannelActivity.this, idServ, idservlang, dialog, mViewBtn,
                            channel, titleAr, titleEn, idServ, pos, "BUNDLE_BOTH_VERSION", arrayLanguage, englishIndex);

                    int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
                    if (SDK_VERSION >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        taskSubscribeToChannel.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        taskSubscribeToChannel.execute(new Void[0]);
                    }
                }
            }
        });

        // Cancel only closes the dialog; no subscribe task is started.
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // The no-title feature must be requested before setContentView, since Android rejects
        // window feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(modal);
        dialog.show();
    }
}
