/*
 * Home screen that hosts one fragment at a time under a collapsing app bar, whose cover image
 * cycles through playback-history thumbnails. The navigation drawer picks the fragment. My Library
 * keeps the tall cover bar, while the History, Folders and Hidden sections call lockAppBar, which
 * collapses it to a plain bar and stops the slideshow. When the bar is unlocked, onResume reloads
 * the history from the database into two parallel lists, one of thumbnails and one of video ids,
 * and then restarts the slideshow; tapping the cover opens the player on the shown entry with the
 * full id list. A single Handler drives both the slideshow and the delayed interstitial attempts,
 * and onDestroy clears it. The dark/light flag lives in shared preferences and is applied in
 * theme() before super.onCreate, so changing it restarts the app.
 */
package com.garvario.maxvideoplayer;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.facebook.ads.AdView;
import com.garvario.maxvideoplayer.Helper.DatabaseClass;
import com.garvario.maxvideoplayer.Hidden.Fragment_Authenticate;
import com.garvario.maxvideoplayer.Hidden.Fragment_ChangePin;
import com.garvario.maxvideoplayer.History.ModelHistory;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.banners.view.BannerPosition;

import java.util.ArrayList;

public class Activity_Home extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Preferences file opened in onCreate; this class also keeps the dark-theme flag in it under
     * "theme", which theme() reads and the header button flips.
     */
    public static final String SP_NAME_SORTINGPREFS = "sortingPrefs";
    public static final String KEY_SORTING = "sortBy";
    Context ctx;
    ImageView imgView_toolbar;
    CollapsingToolbarLayout collapsingToolbarLayout;
    Toolbar toolbar;
    /**
     * Expanded app bar height in pixels, 0 until measured; onWindowFocusChanged records it and
     * lockAppBar(false) puts it back.
     */
    int collapsingToolbarHeight = 0;
    AppBarLayout appBarLayout;
    DatabaseClass database;
    ModelHistory modelHistory;
    Handler handler = new Handler();
    private AdView adView;
    private View bannerView;
    /**
     * True while the app bar is collapsed to a fixed bar; it makes repeat locks skip the layout
     * work and stops onResume from reloading history.
     */
    boolean locked = false;
    /**
     * Video ids in the same order as modelHistoryList, because populateHistoryData fills both
     * lists in one loop; the cover click sends this list to the player.
     */
    ArrayList<Integer> modelAllContentList = new ArrayList<>();
    ArrayList<ModelHistory> modelHistoryList = new ArrayList<>();
    RequestManager glide;

    /**
     * Index of the next history entry the slideshow shows; after a pick it is one past the shown
     * entry, so 0 means nothing has been shown yet.
     */
    int currentPos;

    SharedPreferences sharedPreferences;
    // Cycles the toolbar cover through the thumbnails of the playback history with a fade
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // With no history the default cover is loaded and nothing is rescheduled, so the
            // slideshow stays idle until runCoverSlide is called again.
            if (modelHistoryList.size() != 0) {
                // Wraps after the last entry, e.g. with 3 entries the order is 0, 1, 2, 0; this
                // also covers a list that shrank on reload.
                if (currentPos >= modelHistoryList.size()) {
                    currentPos = 0;
                }
                modelHistory = modelHistoryList.get(currentPos);
                currentPos++;
                final String thumb = modelHistory.getThumb();
                // A single entry is loaded directly, with no fade and no repost, so the cover
                // stays still.
                if (modelHistoryList.size() == 1) {
                    glide.load(thumb).centerCrop().into(imgView_toolbar);
                } else {
                    // Fades out over 1 s, swaps the image once fully transparent, fades back in
                    // over 1 s, then waits 3 s, which gives about 5 s per thumbnail.
                    imgView_toolbar.animate().alpha(0).setDuration(1000).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            glide.load(thumb).centerCrop().into(imgView_toolbar);
                            // The id is updated only here, after the fade-out, so it always
                            // matches the image that is going in.
                            currentVideoId = modelHistory.getId();
                            imgView_toolbar.animate().alpha(1).setDuration(1000).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    // Dropping any pending run first leaves one slideshow step
                                    // queued, even if runCoverSlide was called during the fade.
                                    handler.removeCallbacks(runnable);
                                    handler.postDelayed(runnable, 3000);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
                }
            } else {
                glide.load(R.drawable.img_defcover1).into(imgView_toolbar);
            }
        }
    };
    /**
     * Id of the history entry faded in last; it is set only when there are two or more entries.
     */
    long currentVideoId;
    /**
     * Class of the fragment now in the container; loadFragment compares against it so that
     * reselecting the same section does not replace the fragment.
     */
    Class currentFragmentClass;
    LinearLayout adContainer;
    AlertDialog alertDialog;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The layout has no height before the window is laid out, so the height is rechecked on
        // each focus change until a nonzero value is stored as the expanded size.
        if (collapsingToolbarHeight == 0) {
            collapsingToolbarHeight = collapsingToolbarLayout.getHeight();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The preferences must be loaded before theme() reads the dark flag from them.
        sharedPreferences = getSharedPreferences(SP_NAME_SORTINGPREFS,MODE_PRIVATE);
        // setTheme takes effect only before views are created, hence the call ahead of
        // super.onCreate and setContentView.
        theme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("My Library");
        database = new DatabaseClass(this);
        glide = Glide.with(this);
        // Each ready callback triggers a banner load; the other callbacks only log.
        UnityAds.initialize(this, getResources().getString(R.string.unity_id), new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {
                Log.e("unity", "ready");
                addUnityBannerAds();
            }

            @Override
            public void onUnityAdsStart(String s) {
                Log.e("unity", "start");
            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                Log.e("unity", "finish");
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                Log.e("unity", "error:" + unityAdsError.toString());
            }
        }, false);
        // Registered before any banner load, so the loaded banner reaches the listener that
        // inserts it into the layout.
        IUnityBannerListener myBannerListener = new UnityBannerListener();
        UnityBanners.setBannerListener(myBannerListener);
        // Only schedules the delayed interstitial attempts on the shared handler; nothing is shown
        // during onCreate.
        displayInterstitialAd();


        ctx = this;

        collapsingToolbarLayout = findViewById(R.id.CollapsingToolbarLayout_event);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // Tints the drawer arrow white; syncState then matches the icon to the drawer's current
        // open or closed state.
        toggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white));
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        appBarLayout = findViewById(R.id.appBarLayout);


        imgView_toolbar = findViewById(R.id.imgView_toolbar);
        // The default cover is shown until onResume starts the slideshow with history thumbnails.
        glide.load(R.drawable.img_defcover1).centerCrop().into(imgView_toolbar);
        imgView_toolbar.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                // currentPos is 0 only before the slideshow has picked an entry, so taps before
                // then do nothing.
                if (currentPos > 0) {
                    Intent intent = new Intent(view.getContext(), Activity_Player.class);
                    // currentPos was advanced right after the pick, so currentPos - 1 is the shown
                    // entry: after showing index 2, currentPos is 3 and the player gets index 2
                    // into the id list.
                    intent.putExtra("video", currentPos - 1);
                    intent.putIntegerArrayListExtra("array", modelAllContentList);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    view.getContext().startActivity(intent);
                }
            }
        });

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        // Marks My Library as checked because that section is loaded just below.
        navigationView.getMenu().getItem(0).setChecked(true);
        loadFragment(Fragment_MyLibrary.class);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // Sizes the expanded bar to roughly 16:9 of the screen width, e.g. a 1080 px width gives
        // 1080 / 1.78 ≈ 606 px.
        params.height = (int) (displayMetrics.widthPixels / 1.78);
        appBarLayout.setLayoutParams(params);

        ImageButton imageButton = navigationView.getHeaderView(0).findViewById(R.id.imgBtn_dark);
        // A missing flag counts as dark; the button shows the icon of the theme it would switch
        // to.
        if (sharedPreferences.getBoolean("theme",true)) {
            imageButton.setImageResource(R.drawable.ic_light);
        }else {
            imageButton.setImageResource(R.drawable.ic_dark);
        }
        imageButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                // Flips the stored flag (a missing flag counts as dark) and swaps the icon to
                // offer the other theme.
                boolean isDark = sharedPreferences.getBoolean("theme",true);

                if (isDark) {
                    isDark = false;
                    imageButton.setImageResource(R.drawable.ic_dark);
                } else {
                    isDark = true;
                    imageButton.setImageResource(R.drawable.ic_light);
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("theme",isDark);
                // commit writes synchronously, so the relaunched activity reads the new flag in
                // theme().
                editor.commit();

                // Relaunches from the package's launch intent with the top cleared, so the new
                // theme is applied by a fresh onCreate.
                Intent intent = getBaseContext().getPackageManager().
                        getLaunchIntentForPackage(getBaseContext().getPackageName());

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                startActivity(intent);
            }
        });
    }

    void addUnityBannerAds() {
        // Called on every ads-ready callback and every resume; it loads a bottom-centred banner
        // only when a network is available, and the listener inserts the view once it loads.
        if (isOnline()) {
            UnityBanners.setBannerPosition(BannerPosition.BOTTOM_CENTER);
            UnityBanners.loadBanner(this, getResources().getString(R.string.unity_banner_placement));
            Log.e("unity", "banned load called");
        }
    }

    private boolean isOnline() {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null network info means there is no active network; any exception is also reported
            // as offline.
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    public void populateHistoryData() {
        // Both lists are cleared first so that repeated calls from onResume do not append
        // duplicates.
        modelHistoryList.clear();
        modelAllContentList.clear();
        int videoId;
        Cursor cursor = database.getAllHistoryData();
        // On an empty cursor the loop is skipped and both lists stay empty, which makes the
        // slideshow show the default cover.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                videoId = cursor.getInt(cursor.getColumnIndex("video_id"));
                // Only the id and thumbnail columns are read; the other ModelHistory fields get
                // empty strings.
                modelHistoryList.add(new ModelHistory(videoId, "", cursor.getString(cursor.getColumnIndex("thumb")), ""));
                modelAllContentList.add(videoId);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    @Override
    public void onDestroy() {
        // Clears every pending callback on the shared handler, including slideshow steps and
        // queued interstitial attempts.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

    public void runCoverSlide() {
        // Removes a pending step before posting an immediate one, so repeated calls leave a single
        // step queued.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 0);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first; otherwise back shows the exit dialog instead of leaving.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            ExitDialog();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Only My Library unlocks the bar and restores the cover slideshow; the other fragment
        // sections collapse it and set their own title.
        if (id == R.id.nav_allVids) {
            lockAppBar(false, "My Library");
            loadFragment(Fragment_MyLibrary.class);
        } else if (id == R.id.nav_playback) {
            lockAppBar(true, "Playback History");
            loadFragment(Fragment_History.class);
        } else if (id == R.id.nav_folders) {
            lockAppBar(true, "Folders");
            loadFragment(Fragment_Folders.class);
        } else if (id == R.id.nav_link) {
            dialog();
        } else if (id == R.id.nav_hidden) {
            SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
            // PIN protection defaults to on, so the authentication fragment comes before the
            // hidden list unless the flag was turned off.
            boolean hid_pin_enabled = sharedPreferences.getBoolean("hid_pin_enable", true);

            if (hid_pin_enabled) {
                lockAppBar(true, "Hidden");
                loadFragment(Fragment_Authenticate.class);
            } else {
                showHidden();
            }

        } else if (id == R.id.nav_rate) {
            final Uri uri = Uri.parse("market://details?id=" + getPackageName());
            final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

            // If no app handles the market scheme, the tap does nothing.
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {

            }
        } else if (id == R.id.nav_share) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String shareMessage = "\nLet me recommend you this application\n\n";
                shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=com.garvario.maxvideoplayer\n\n";
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(intent, "choose one"));
            } catch (Exception e) {

            }
        }

        // Every choice, including rate and share, closes the drawer and returns true so the item
        // is shown as selected.
        supportInvalidateOptionsMenu();
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Public entry points that collapse the bar and swap in the hidden list or the PIN-change
     * screen without going through the drawer.
     */
    public void showHidden() {
        lockAppBar(true, "Hidden");
        loadFragment(Fragment_Hidden.class);
    }

    public void showHiddenChangePin() {
        lockAppBar(true, "Hidden");
        loadFragment(Fragment_ChangePin.class);
    }

    public void showHiddenMessage() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        // The inflated view supplies the checkbox whose saved state decides whether this dialog
        // appears on later calls.
        View checkBoxView = inflater.inflate(R.layout.dialog_custom, null);
        final CheckBox checkBox = checkBoxView.findViewById(R.id.checkBox);



        builder.setTitle("Hide Videos");
        builder.setMessage("Videos are hidden from this app's home page only, and is not encrypted by any means. This means the videos can by accessed and viewed by other apps.");

        builder.setView(checkBoxView);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
            }
        });
        final AlertDialog hideDialog = builder.create();

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b){
                // The choice is saved as soon as the box is toggled, not when OK is pressed.
                if (compoundButton.isChecked()) {
                    storeDialogStatus(true);
                } else {
                    storeDialogStatus(false);
                }
            }
        });

        // The checkbox state is stored under "item1" in "DialogBoxNeverAsk". When it is already
        // true, the dialog is not shown.
        if (getDialogStatus()) {
            hideDialog.hide();
        } else{
            hideDialog.show();
        }

    }

    private void storeDialogStatus(boolean isChecked){
        // Mode 0 is MODE_PRIVATE; apply writes in the background, unlike the commit used for the
        // theme flag.
        SharedPreferences mSharedPreferences = getSharedPreferences("DialogBoxNeverAsk", 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("item1",isChecked);
        editor.apply();
    }

    private boolean getDialogStatus(){
        SharedPreferences mSharedPreferences = getSharedPreferences("DialogBoxNeverAsk",0);
        return mSharedPreferences.getBoolean("item1",false);
    }

    /**
     * Asks for a link in a plain text field and opens Activity_LinkPlayer with it; the text is
     * passed as typed, even when empty.
     */
    public void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText editText = new EditText(this);
        builder.setMessage("Enter Your Message");
        builder.setTitle("Enter Your Title");
        builder.setView(editText);
        builder.setPositiveButton("Yes Option", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String videoURL = editText.getText().toString();
                Intent intent = new Intent(Activity_Home.this, Activity_LinkPlayer.class);
                intent.putExtra("videoURL", videoURL);
                startActivity(intent);

            }
        });

        builder.setNegativeButton("No Option", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }


    /**
     * Instantiates the fragment through its public no-argument constructor on every call, but
     * replaces the container only when the class differs from the current one.
     */
    public void loadFragment(Class fragmentClass) {
        Fragment fragment = null;
        try {
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (currentFragmentClass != fragmentClass) {
            currentFragmentClass = fragmentClass;
            getSupportFragmentManager().beginTransaction().replace(R.id.fragments_container, fragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // History is reloaded only while the bar is unlocked, the only state in which the cover
        // image is visible; the banner load and the slideshow restart run on every resume.
        if (!locked)
            populateHistoryData();
        Log.e("onresume", "called");
        addUnityBannerAds();
        runCoverSlide();
    }

    public void stopCoverSlide() {
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onPause() {
        // Stops the slideshow before pausing; onResume restarts it.
        stopCoverSlide();
        super.onPause();
    }




    @SuppressLint("WrongConstant")
    public void lockAppBar(boolean lock, String title) {
        if (lock) {
            toolbar.setTitle(title);
            if (!locked) {
                stopCoverSlide();
                imgView_toolbar.setVisibility(View.INVISIBLE);
                // Collapses with animation, while unlocking expands without animation.
                appBarLayout.setExpanded(false, true);
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
                // 80 dp converted to pixels, e.g. 240 px at density 3.
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
                appBarLayout.setLayoutParams(params);
                collapsingToolbarLayout.setTitleEnabled(false);
                collapsingToolbarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    // setStatusBarColor exists only from API 21, hence the version check.
                    window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                }
            }
            locked = true;
        } else {
            locked = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
            }
            imgView_toolbar.setVisibility(View.VISIBLE);
            appBarLayout.setExpanded(true, false);
            TypedValue typedValue = new TypedValue();
            // Resolves the theme's backgroundActivityColor so the unlocked bar matches the dark or
            // light style.
            getTheme().resolveAttribute(R.attr.backgroundActivityColor, typedValue, true);
            collapsingToolbarLayout.setBackgroundColor(typedValue.data);
            appBarLayout.setActivated(true);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            // Restores the expanded height recorded in onWindowFocusChanged.
            params.height = collapsingToolbarHeight;
            collapsingToolbarLayout.setTitleEnabled(true);
            collapsingToolbarLayout.setTitle("My Library");
            runCoverSlide();
        }
    }

    /**
     * Returns the platform status bar height in pixels, or 0 when the resource is not found,
     * because getIdentifier returns 0 for a missing name.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    public void theme() {
        // Picks the dark style unless the flag was saved as false; it must run before the content
        // view is set.
        if(sharedPreferences.getBoolean("theme",true))
            setTheme(R.style.NoActionBarThemedDark);
        else
            setTheme(R.style.NoActionBarThemedLight);
    }

    private void ExitDialog()
    {
        try
        {
            // Builds a dialog with no title on a transparent window; it cannot be cancelled by
            // back or an outside tap, so one of its three buttons must close it.
            final Dialog localDialog = new Dialog(this);
            localDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // requestWindowFeature has to run before setContentView, so this order is required.
            localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            localDialog.setContentView(R.layout.exit);
            localDialog.setCancelable(false);

            // The btn_spotify button dismisses the dialog and finishes this activity.
            localDialog.findViewById(R.id.btn_spotify).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {

                    localDialog.dismiss();
                    finish();
                }
            });
            localDialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    localDialog.dismiss();
                }
            });
            localDialog.findViewById(R.id.btn_rate).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    localDialog.dismiss();

                    try
                    {
                        // Tries the store app through the market scheme and falls back to the
                        // store web page when no app handles that scheme.
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName())));
                    }
                    catch (ActivityNotFoundException localActivityNotFoundException)
                    {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
            });
            localDialog.show();
        }
        catch (Exception e){
        }
    }

    /**
     * Tries the interstitial up to three times, 30 s apart, starting 30 s after launch. It shows
     * only when the placement reports ready, and not once the activity is destroyed.
     */
    public void displayInterstitialAd() {
        handler.postDelayed(new Runnable() {
            public void run() {
                if (UnityAds.isReady(getResources().getString(R.string.unity_interstitial_placement))) {
                    UnityAds.show(Activity_Home.this);
                }else {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (UnityAds.isReady(getResources().getString(R.string.unity_interstitial_placement))) {
                                UnityAds.show(Activity_Home.this);
                            }else {
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (UnityAds.isReady(getResources().getString(R.string.unity_interstitial_placement))) {
                                            UnityAds.show(Activity_Home.this);
                                        }
                                    }
                                }, 30000);
                            }
                        }
                    }, 30000);
                }
            }
        }, 30000);
    }

    /**
     * Puts the Unity banner view into the container with id ll when it loads and drops the
     * reference when it unloads; the other events are only logged.
     */
    private class UnityBannerListener implements IUnityBannerListener {
        @Override
        public void onUnityBannerLoaded(String placementId, View view) {
            bannerView = view;
            // A view that has a parent cannot be added again, so it is first removed from the ll
            // container; an addView failure is printed, not thrown.
            if (view.getParent() != null) {
                ((ViewGroup) findViewById(R.id.ll)).removeView(view);
            }
            try {
                ((ViewGroup) findViewById(R.id.ll)).addView(view);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            view.bringToFront();

            Log.e("unitybanner", "loaded");
        }

        @Override
        public void onUnityBannerUnloaded(String placementId) {
            bannerView = null;
            Log.e("unitybanner", "unloaded");
        }

        @Override
        public void onUnityBannerShow(String placementId) {
            Log.e("unitybanner", "shown");
        }

        @Override
        public void onUnityBannerClick(String placementId) {
            Log.e("unitybanner", "clicked");
        }

        @Override
        public void onUnityBannerHide(String placementId) {
            Log.e("unitybanner", "hidden");

        }

        @Override
        public void onUnityBannerError(String message) {
            Log.e("unitybanner", "Error:" + message);
        }
    }

}
