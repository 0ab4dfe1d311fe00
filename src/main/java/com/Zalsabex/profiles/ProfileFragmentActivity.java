/*
 * Shows one user's profile screen. It has a custom action bar with back, favorite and block
 * buttons, a header with name, round profile picture, cover image, country flag and phone-model
 * icon, and a one-page ViewPager holding AboutFragment. The User arrives in the intent extras. The
 * BUNDLE_CALL_DATA flag decides how the header is filled: either from that User, which is then
 * also saved through chatDbAdapter, or from the stored profile row. Favorite and block clicks need
 * the "Is_full_Access" preference to equal "2". They change the shared user object first and then
 * start async tasks that receive the button. imageLoaderInit must run before updateInterface,
 * because updateInterface uses the loader and its option sets.
 */
package com.Zalsabex.profiles;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalsabex.Messenger.Config;
import com.Zalsabex.Messenger.DataBase.chatDbAdapter;
import com.Zalsabex.Messenger.R;
import com.Zalsabex.Messenger.UserProfilePicPreviewActivity;
import com.Zalsabex.Tasks.BlockUserTask;
import com.Zalsabex.Tasks.UnBlockUserTask;
import com.Zalsabex.Views.AnTextView;
import com.Zalsabex.beans.User;
import com.Zalsabex.contacts.TaskAddStarFavorite;
import com.Zalsabex.contacts.TaskDeleteStarFavorite;
import com.Zalsabex.utilities.ImageLoaderInit;
import com.Zalsabex.utilities.Methods;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class ProfileFragmentActivity extends SherlockFragmentActivity implements View.OnClickListener {

    /**
     * Recreated on every block or unblock click; kept in fields so the latest task stays
     * reachable.
     */
    ImageButton blockBtn;
    BlockUserTask blockTask;
    UnBlockUserTask unblockTask;

    ActionBar mActionBar;
    /**
     * Intent extra key for the Parcelable User; the caller must supply it, since onCreate reads
     * user fields without a null check.
     */
    public static String BUNDLE_USERINFO = "user_info";
    /**
     * Intent extra key for the boolean stored in loadData; if it is absent, getBoolean returns
     * false.
     */
    public static String BUNDLE_CALL_DATA = "call_data";
    public static final String TAG = "ProfileFragmentActivity";
    /**
     * Set in onCreate before the pager adapter is created. It is shared by the click handlers, the
     * image listener and the AboutFragment built by FragmentAdapter, and favorite and block clicks
     * change its flags in place.
     */
    User user;
    ImageButton favoriteBtn;
    TextView activityLabel;

    AnTextView Username;
    ImageView userProfileImage;
    ImageView userCoverImage;
    ImageView userCountryFlagImage;
    ImageView userPhoneModel;

    ImageLoader imageLoader;
    private DisplayImageOptions optionsFemale, optionsMale, optionsCoverPhoto;

    /**
     * Used only for profile-picture loads; cover and flag loads go without a listener.
     */
    ImageLoadingListener animationListener = new AnimateFirstDisplayListener();
    ProgressBar actionBarProgress;

    private chatDbAdapter mDbAdapter;

    /**
     * True means the header comes from the stored profile row; false means it comes from the
     * passed User, which is then written to the database.
     */
    boolean loadData;

    ViewPager mPager;

    TabPageIndicator mindicator;

    public User getUser_2() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** Change action bar */
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // Keeps only the custom-view option, so the default title and home elements are hidden in
        // favor of the inflated layout.
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);

        /**
         * Inflate the xml action bar
         */
        View actionBarView;

        // Inflated without a parent; setCustomView below attaches it.
        actionBarView = getLayoutInflater().inflate(R.layout.action_bar_user_profile, null);

        Typeface tf = Typeface.createFromAsset(getAssets(), "helveticaneueltcom_ltex.ttf");

        TextView actionBarTitle = (TextView) actionBarView.findViewById(R.id.profiletxt);

        actionBarProgress = (ProgressBar) actionBarView
                .findViewById(R.id.actionBarProgressBar);
       

        favoriteBtn = (ImageButton) actionBarView
                .findViewById(R.id.btnStarFavorite);

        blockBtn = (ImageButton) actionBarView
                .findViewById(R.id.btnBlock);

        ImageView backButton = (ImageView) actionBarView
                .findViewById(R.id.btnBack);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving the screen for a user with a non-empty ID and no conversation row
                // deletes the app-private file named by that ID; deleteFile just returns false
                // when no such file exists.
                if (user.UserID != null && !user.UserID.equals("")) {
                    if (!mDbAdapter.ifUserExistinConversationTable(user.UserID)) {
                        deleteFile(user.UserID);
                    }
                }
                onBackPressed();
            }
        });
        favoriteBtn.setOnClickListener(this);
        blockBtn.setOnClickListener(this);
        actionBarTitle.setTypeface(tf);
        getSupportActionBar().setCustomView(actionBarView);

        // Must come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.newprofile_fragment_activity);

        mDbAdapter = chatDbAdapter.getInstance();
        // Creates the loader and option sets that updateInterface needs further down in this
        // method.
        imageLoaderInit();
        /** Initialize component */

        Username = (AnTextView) findViewById(R.id.new_profile_user_username);
        userProfileImage = (ImageView) findViewById(R.id.new_profile_profilePicture);

        userCoverImage = (ImageView) findViewById(R.id.new_profile_user_coverphoto);
        userCountryFlagImage = (ImageView) findViewById(R.id.new_profile_user_countryFlag);
        userPhoneModel = (ImageView) findViewById(R.id.new_profile_user_phoneModel);

        Bundle bundle = this.getIntent().getExtras();

        // Read before the adapter is created, because getItem passes user and loadData to
        // AboutFragment.
        user = (User) bundle.getParcelable(BUNDLE_USERINFO);
        loadData = bundle.getBoolean(BUNDLE_CALL_DATA);

        mindicator = (TabPageIndicator) findViewById(R.id.indicator);
        mPager = (ViewPager) findViewById(R.id.pager);

        final FragmentManager fm = getSupportFragmentManager();
        FragmentAdapter fragmentAdapter = new FragmentAdapter(fm);
        mPager.setAdapter(fragmentAdapter);
        mindicator.setViewPager(mPager, 0);

        if (!loadData) {
            // The sixth argument is user.coverUrl, even though updateInterface names that
            // parameter coverThumbUrl.
            updateInterface(user.UserName, user.UserGender, user.UserLargeImage, user.UserFlagId, user.UserPhoneModel, user.coverUrl);

        } else {
            // A placeholder that updateInterface overwrites when a stored row is found; with no
            // row, it stays on screen.
            Username.setText(Html.fromHtml("<b>   " + getString(R.string.Loading) + "</b>"));

            Cursor cursor = mDbAdapter.getUserProfile(user.UserID);
            // Only the first row is used; the break stops after one pass, and an empty cursor
            // skips the loop.
            while (cursor.moveToNext()) {
                updateInterface(cursor.getString(cursor
                        .getColumnIndex("user_name")), cursor
                        .getString(cursor
                                .getColumnIndex("user_gender")), cursor
                        .getString(cursor
                                .getColumnIndex("user_image_name_0")), cursor
                        .getString(cursor.getColumnIndex("user_flag_id")), cursor.getString(cursor.getColumnIndex("user_phone_model")), cursor.getString(cursor.getColumnIndex("user_cover_url")));
                break;
            }
            cursor.close();
        }

        
        userProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent PROFILE_PIC = new Intent(ProfileFragmentActivity.this, UserProfilePicPreviewActivity.class);

                Bundle bundle = new Bundle();
                // Re-reads the stored image name on each tap, so it picks up any write made by the
                // posted runnable below; with no stored row, the preview gets the link "0".
                Cursor cursor = mDbAdapter.getUserProfile(user.UserID);
                String link = "0";
                while (cursor.moveToNext()) {
                    link = cursor.getString(cursor
                            .getColumnIndex("user_image_name_0"));
                    break;
                }
                cursor.close();
                // pass the profile image link to the preview activity
                bundle.putString("IMAGE_LINK", link);
                PROFILE_PIC.putExtras(bundle);

                startActivity(PROFILE_PIC);

            }
        });

        // Only the value 1 counts as set; any other value shows the "not" icon, and the same rule
        // applies to isBlocked below.
        if (user.isFavorite == 1) {
            favoriteBtn.setImageResource(R.drawable.isfavorite);
        } else {
            favoriteBtn.setImageResource(R.drawable.action_bar_not_favorite);
        }

        if (user.isBlocked == 1) {
            blockBtn.setImageResource(R.drawable.block_selected);
        } else {
            blockBtn.setImageResource(R.drawable.action_bar_not_blocked);
        }
        if (!loadData) {
            // A Handler made on the UI thread posts to the main looper, so this database write
            // runs after onCreate returns but still on the UI thread.
            Handler h = new Handler();
            h.post(new Runnable() {

                @Override
                public void run() {
                    // update the stored user profile, or insert it if not in the database
                    if (mDbAdapter.CheckIfUserProfileExist(user.UserID)) {
                        // Both branches pass the same argument list. UserLargeImage fills three
                        // image slots, UserPersonalMessage fills two, and the favorite flag is
                        // stored as text, for example isFavorite 1 becomes "1".
                        mDbAdapter.UpdateUserProfile(
                                user.UserID,
                                user.UserPhoneModel,
                                user.UserName,
                                user.UserGender,
                                user.UserAge,
                                user.UserStatus,
                                user.UserPersonalMessage,
                                user.UserPersonalMessage,
                                "",
                                "",
                                "",
                                "",
                                user.UserEducationId,
                                "", "",
                                "",
                                "",
                                "" + user.isFavorite,
                                user.xmppID, "server", "", "1",
                                user.UserSmallImage,
                                user.UserLargeImage,
                                user.UserLargeImage,
                                user.UserLargeImage,
                                "0", user.UserMobileName, user.UserFlagId, "", "", "", user.coverThumbUrl, user.coverUrl);
                    } else {
                        mDbAdapter.insertUserProfile(
                                user.UserID, user.UserPhoneModel,
                                user.UserName,
                                user.UserGender,
                                user.UserAge,
                                user.UserStatus,
                                user.UserPersonalMessage,
                                user.UserPersonalMessage,
                                "",
                                "",
                                "",
                                "",
                                user.UserEducationId,
                                "", "",
                                "",
                                "",
                                "" + user.isFavorite,
                                user.xmppID, "server", "", "1", user.UserSmallImage, user.UserLargeImage, user.UserLargeImage, user.UserLargeImage, "0", user.UserMobileName, user.UserFlagId, "", "", "", user.coverThumbUrl, user.coverUrl);
                    }
                }
            });
        }

    }

    /**
     * UserGender must be non-null, since equals is called on it; the value "2" selects the female
     * placeholders, and any other value selects the male ones.
     */
    public void updateInterface(String UserName, String UserGender, String UserLargeImage, String UserFlagId, String UserPhoneModel, String coverThumbUrl) {
        Username.setText(Html.fromHtml("<b>   " + UserName + "</b>"));

        if (UserGender.equals("2")) {
            imageLoader.displayImage(UserLargeImage, userProfileImage,
                    optionsFemale, animationListener);
        } else {
            imageLoader.displayImage(UserLargeImage, userProfileImage,
                    optionsMale, animationListener);
        }


        // For example, flag ID "12" loads Config.Http_Link + "/flags/12.png" with the loader's
        // default options.
        imageLoader.displayImage(Config.Http_Link + "/flags/" + UserFlagId + ".png", userCountryFlagImage);

        try {
            // A null or non-numeric model makes parseInt throw; the catch then leaves the icon as
            // the layout set it.
            userPhoneModel.setImageDrawable(getResources().getDrawable(getPhoneModelDrawableId(Integer.parseInt(UserPhoneModel))));
        } catch (Exception e) {
        }

        // The cover uses its own options, with no rounding and the default cover background as
        // placeholder.
        imageLoader.displayImage(coverThumbUrl, userCoverImage, optionsCoverPhoto);
    }

    /**
     * Runs after the profile picture loads. The bitmap is stored through Methods.StoreImage under
     * the user ID, and only when that returns true does the image fade in. The fade happens just
     * the first time a given URI is displayed during this activity instance.
     */
    public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Remembers which URIs have already faded in, so showing the same URI again skips the 500
         * ms animation.
         */
        final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                if (Methods.StoreImage(getApplicationContext(), loadedImage, user.UserID)) {
                    ImageView imageView = (ImageView) view;
                    boolean firstDisplay = !displayedImages.contains(imageUri);
                    if (firstDisplay) {
                        FadeInBitmapDisplayer.animate(imageView, 500);
                        displayedImages.add(imageUri);
                    }
                }
            }
        }
    }

    /**
     * Sets up the shared ImageLoader singleton and then builds the three option sets. Profile
     * options round corners with a 150 px radius and use the gender placeholder for loading, empty
     * and failed loads. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
     */
    private void imageLoaderInit() {
        ImageLoaderInit.initImageLoader(this);
        imageLoader = ImageLoader.getInstance();
        optionsMale = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(150))
                .showImageOnLoading(R.drawable.male_profile)
                .showImageForEmptyUri(R.drawable.male_profile)
                .showImageOnFail(R.drawable.male_profile).considerExifParams(true)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        optionsFemale = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(150))
                .showImageOnLoading(R.drawable.female_profile)
                .showImageForEmptyUri(R.drawable.female_profile)
                .showImageOnFail(R.drawable.female_profile).considerExifParams(true)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();


        optionsCoverPhoto = new DisplayImageOptions.Builder()

                .showImageOnLoading(R.drawable.default_cover_background)
                .showImageForEmptyUri(R.drawable.default_cover_background)
                .showImageOnFail(R.drawable.default_cover_background).considerExifParams(true)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();


    }

    /**
     * Maps a model code to an icon: 1 is iPhone, 2 and 8 are BlackBerry, 4 is Android, 5 is WAP, 6
     * is SMS, 7 is Windows; any other code, such as 3, keeps the default drawable.
     */
    private int getPhoneModelDrawableId(int id) {
        int drawbleID = R.drawable.ic_emoji_symbol_selected;
        switch (id) {
            case 1:
                drawbleID = R.drawable.iphone_device;
                break;
            case 2:
                drawbleID = R.drawable.bb_device;
                break;
            case 4:
                drawbleID = R.drawable.android_device;
                break;
            case 5:
                drawbleID = R.drawable.wap;
                break;
            case 6:
                drawbleID = R.drawable.sms;
                break;
            case 7:
                drawbleID = R.drawable.windows_device;
                break;
            case 8:
                drawbleID = R.drawable.bb_device;
                break;
        }
        return drawbleID;
    }


    @Override
    public void onClick(View v) {
        if (v == favoriteBtn) {
            // Both buttons check the same preference; any value other than "2" only shows the
            // no_full_access toast.
            if (Methods.getPref(this, "Is_full_Access").equals("2")) {
                //user has full access
                Cursor c = mDbAdapter.getFavoritebyId(user.UserID);
                // User exsit in favorite table so we get type to check if delete or not
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    // When a favorite row exists, only FAVORITE_TYPE "0" may be toggled here; any
                    // other type shows cannot_delete_fav.
                    if (c.getString(c.getColumnIndex("FAVORITE_TYPE")).equals("0")) {

                        // The toggle follows the in-memory flag, not the database row. The flag
                        // changes before the task starts, so the button and flag reflect the new
                        // state while the request runs.
                        if (user.isFavorite == 0) {
                            user.setIsFavorite(1);
                            user.setFavoriteType("0");
                            TaskAddStarFavorite task = new TaskAddStarFavorite(this, user.UserID, favoriteBtn, user);
                            // From API 11 on, the thread-pool executor lets this task run
                            // alongside other AsyncTasks instead of queuing on the default serial
                            // executor.
                            if (Build.VERSION.SDK_INT >= 11) {
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            } else
                                task.execute(new Void[0]);
                        } else {

                            user.setIsFavorite(0);
                            TaskDeleteStarFavorite task = new TaskDeleteStarFavorite(this, user.UserID, favoriteBtn);
                            if (Build.VERSION.SDK_INT >= 11) {
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            } else
                                task.execute(new Void[0]);
                        }
                    } else {
                        //user in favorite table but type not 0
                        Toast.makeText(this, getResources().getString(R.string.cannot_delete_fav), Toast.LENGTH_SHORT).show();
                    }
                } else if (c.getCount() == 0) {
                    //user dont exsit in favorite table

                    if (user.isFavorite == 0) {
                        // With no favorite row, the same toggle applies with no type check.
                        user.setIsFavorite(1);
                        user.setFavoriteType("0");
                        TaskAddStarFavorite task = new TaskAddStarFavorite(this, user.UserID, favoriteBtn, user);
                        if (Build.VERSION.SDK_INT > 11) {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        } else
                            task.execute(new Void[0]);
                    } else {
                        user.setIsFavorite(0);
                        TaskDeleteStarFavorite task = new TaskDeleteStarFavorite(this, user.UserID, favoriteBtn);
                        if (Build.VERSION.SDK_INT > 11) {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        } else
                            task.execute(new Void[0]);
                    }
                }
                // Closed after both branches; the toast path never opens a cursor.
                c.close();

            } else {
                //this user does not have full access
                Toast.makeText(this, getResources().getString(R.string.no_full_access), Toast.LENGTH_SHORT).show();
            }
        } else if (v == blockBtn) {
            if (Methods.getPref(this, "Is_full_Access").equals("2")) {

                if (user.isBlocked == 0) {
                    // Blocking also clears the favorite flag on the shared user, before the task
                    // runs.
                    user.setIsBlocked(1);
                    user.setIsFavorite(0);

                    blockTask = new BlockUserTask(this, user.UserID, blockBtn, user);

                    final int SDK_VERSION = Build.VERSION.SDK_INT;
                    if (blockTask.getStatus() != AsyncTask.Status.RUNNING) {
                        if (SDK_VERSION >= 11) {
                            blockTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        } else
                            blockTask.execute(new Void[0]);
                    }
                } else {
                    user.setIsBlocked(0);
                    user.setIsBlocked(0);
                    // The task receives the button to update, the shared user, a caller tag and
                    // two extra arguments, null and 0.
                    unblockTask = new UnBlockUserTask(this, user.UserID, blockBtn, user, "ProfileFragmentActivity", null, 0);
                    final int SDK_VERSION = Build.VERSION.SDK_INT;
                    if (unblockTask.getStatus() != AsyncTask.Status.RUNNING) {
                        if (SDK_VERSION >= 11) {
                            unblockTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        } else
                            unblockTask.execute(new Void[0]);
                    }
                }

            } else {
                //this user does not have full access
                Toast.makeText(this, getResources().getString(R.string.no_full_access), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Holds one page, titled title_about; CONTENT's length sets the count to 1. getItem builds
     * AboutFragment only for position 0 and hands it the activity, the user, loadData and the
     * action-bar progress bar; any other position returns null.
     */
    class FragmentAdapter extends FragmentPagerAdapter {

        public static final int POSITON_ABOUT = 0;
        public static final int POSITON_TIMELINE = 1;

        private final String[] CONTENT = new String[]{getString(R.string.title_about)};

        private int mCount = CONTENT.length;

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case POSITON_ABOUT:
                    return AboutFragment.newInstance(ProfileFragmentActivity.this, user, loadData, actionBarProgress);
            }
            return null;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        /**
         * Accepts counts from 1 to 10 and ignores anything else; getPageTitle reads
         * CONTENT[position], which has one entry, and getItem only builds position 0.
         */
        public void setCount(int count) {
            if (count > 0 && count <= 10) {
                mCount = count;
                notifyDataSetChanged();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return CONTENT[position];
        }
    }

}
