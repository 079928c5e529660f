/*
 * Plays a list of videos from the device media store, given as integer IDs in the launching
 * intent, with tap, double-tap and swipe gestures for showing controls, seeking, brightness and
 * volume. Each video change starts a populateRecyclerView task that looks up the title and file
 * path off the main thread and then hands the path to the VideoView. When the player is prepared,
 * mediaReadyListener restores a saved position and either starts or pauses playback. One Handler
 * drives the progress runnable, which moves the seek bar and saves the position to DatabaseClass,
 * plus delayed runnables that hide controls or reset tap state. Shared fields such as mediaPlayer,
 * current, duration, isPlaying, locked and loaded tie these paths together; mediaPlayer is null
 * from a new URI request until its preparation.
 */
package com.garvario.maxvideoplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garvario.maxvideoplayer.Helper.DatabaseClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class Activity_Player extends AppCompatActivity implements GestureDetector.OnGestureListener{

    /**
     * playlistPosition indexes modelVideosList. verticalHeight is the height used to turn vertical
     * swipe pixels into volume or brightness steps. lastSeek holds the resume position read from
     * the database.
     */
    int playlistPosition,verticalHeight,lastSeek,volbrightControl;
    /**
     * skipValue is milliseconds per pixel, volSkip is volume steps per pixel and brightnessSkip is
     * percent per pixel. currentVolume and currentBrightnessValue are baselines fixed at the start
     * of a drag, because the scroll offsets are measured from the gesture's first touch rather
     * than from the previous event. currentBrightness holds the raw 0 to 255 system value at
     * startup, then 0 to 1 once the brightness bar changes.
     */
    float skipValue,currentVolume,volSkip,currentBrightness,brightnessSkip,currentBrightnessValue;
    /**
     * Projection for the thumbnail query in onPostExecute, which reads only the thumbnail file
     * path.
     */
    public static String[] thumbColumns = new String[] { MediaStore.Video.Thumbnails.DATA };
    /**
     * Media-store _ID values received under the "array" extra, in playlist order.
     */
    public ArrayList<Integer> modelVideosList;
    VideoView videoView;
    View view_darkCover;
    ProgressBar progressbar_loading;
    ImageView btn_play, btn_pause, btn_next, btn_back,btn_lock,btn_unlock,btn_rotate,img_brightVolIndicator;
    TextView tv_duration,tv_title,tv_brightVolPer;
    Button btn_gotIt;
    AudioManager audioManager;
    RelativeLayout rellay_backSkip, rellay_nextSkip,relativeLayout_controls,relativeLayout,rellay_tip;
    String currentVideoData,currentVideoTitle;
    Uri currentUri;
    MediaPlayer mediaPlayer;
    /**
     * The _ID of the video at playlistPosition. It is the key for media-store lookups, saved seek
     * positions and history rows.
     */
    long currentVideoId;
    /**
     * duration and current are in milliseconds. current is the last known position, updated by the
     * progress runnable, the seek bar and the end of a swipe. screenWidth splits the screen into
     * left and right halves for gestures.
     */
    int duration, current, screenWidth;
    /**
     * Created during field initialisation on the main thread, so every post below runs on the UI
     * thread.
     */
    Handler handler = new Handler();
    /**
     * The lookup task in flight, if any; it is cancelled before each replacement so only the
     * newest request reaches onPostExecute.
     */
    populateRecyclerView populateRecyclerView;
    DatabaseClass database;
    SeekBar seekBar_player,seekBar_brightness,seekBar_volume;

    /**
     * paused is set in onPause so the next onPrepared returns to current instead of a saved
     * position. isPlaying records whether the user wants playback running, and it carries across
     * video changes. loaded gates all touch handling until a video path has been handed to the
     * view. locked hides the controls and ignores gestures.
     */
    boolean paused, isPlaying = true,loaded=false,locked=false;
    String[] mProjection;

    SharedPreferences sharedPreferences;

    {
        // Columns read for the current video: its id, its title and its file path.
        mProjection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA,
        };
    }

    /**
     * Stores the full duration as this video's saved position. A later open then meets the
     * lastSeek >= duration-10000 rule and starts from 0. It then stops the progress loop and calls
     * next(), which wraps to the first video after the last.
     */
    MediaPlayer.OnCompletionListener mediaCompleteListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // When insert reports failure, the same value is written with update instead. Every
            // save in this class uses this insert-then-update pattern.
            if (!database.insertVideoTimeData(currentVideoId, duration)) {
                database.updateVideoTimeData(currentVideoId, duration);
            }
            seekBar_player.setProgress(duration);
            handler.removeCallbacks(runnable);
            next();

            Log.d("commpp","completed");



        }
    };
    /**
     * VideoView calls this once the URI set in onPostExecute is ready. The first seekTo(0) sets
     * the default start, and one of three cases may override it. After onPause, the player seeks
     * back to current. On a fresh open not reached through next or back, it looks up a saved
     * position. After next or back, it stays at 0.
     */
    MediaPlayer.OnPreparedListener mediaReadyListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {

            mediaPlayer = mp;
            duration = mediaPlayer.getDuration();
            mediaPlayer.seekTo(0);
            seekBar_player.setMax(duration);
            if (paused) {
                mediaPlayer.seekTo(current);
                paused = false;
            } else if (!nextback) {

                //Before starting, check if this was last playing video
                Cursor cursor = database.getAVideoTimeData(currentVideoId);
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    // lastSeek is only assigned when the video has a saved row.
                    lastSeek = cursor.getInt(cursor.getColumnIndex("seek"));


                }
                cursor.close();
                if (lastSeek != 0) {
                    // A save within the last ten seconds counts as finished. With duration 600000,
                    // a lastSeek of 595000 is at least 590000, so playback restarts from 0. A
                    // lastSeek of 120000 resumes at 00:02:00 and shows a toast.
                    if(lastSeek >= (duration-10000)){
                        mediaPlayer.seekTo(0);
                    }else {
                        mediaPlayer.seekTo(lastSeek);
                        current = lastSeek;
                        Toast.makeText(Activity_Player.this, "Video has been resumed.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            seekBar_player.setProgress(mediaPlayer.getCurrentPosition());
            tv_duration.setText(getDurationFromMills(mediaPlayer.getCurrentPosition()) + " / " + getDurationFromMills(duration));
            tv_title.setText(currentVideoTitle);
            // Milliseconds of video per pixel of horizontal swipe, so a full-width drag spans
            // roughly the whole video. The division is done in float, so a video shorter than
            // screenWidth milliseconds still seeks. Example: 600000 ms over 1080 px gives 555.6.
            skipValue = (float) duration / screenWidth;

            // When the user had paused, the player is started and then pause() is called at once.
            // This leaves the play button showing and stops the progress loop.
            if (isPlaying) {
                play();
            } else if (mediaPlayer != null) {
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 0);
                btn_play.setVisibility(View.INVISIBLE);
                btn_pause.setVisibility(View.GONE);
                btn_pause.setVisibility(View.VISIBLE);
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                pause();
            }

        }
    };
    boolean nextback = false,portrait = true;
    int playDoubleTapCount=0;
    /**
     * Progress loop. It is started by play() and stopped by pause(), by seeking and by video
     * changes. It stops reposting once the position reaches the duration. An exception before the
     * repost also ends the loop, because the catch does nothing.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    current = mediaPlayer.getCurrentPosition();
                    if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration()){
                        updateSeekbar(mediaPlayer.getCurrentPosition());
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 5);
                        // The runnable reposts itself every 5 ms. The ticksSinceSave counter
                        // makes the position save run only once per 451 ticks. Positions up to
                        // 60000 ms are stored as 0, so videos left within their first minute are
                        // not resumed.
                        ticksSinceSave++;
                        // At 5 ms per tick, 451 ticks means at least about 2.25 seconds between
                        // saves.
                        if (ticksSinceSave>450){
                            if (current>60000) {
                                if (!database.insertVideoTimeData(currentVideoId, current)) {
                                    database.updateVideoTimeData(currentVideoId, current);
                                }
                                Log.d("saveedd","saved brp");

                            }else {

                                if (!database.insertVideoTimeData(currentVideoId, 0)) {
                                    database.updateVideoTimeData(currentVideoId, 0);
                                }
                            }
                            ticksSinceSave=0;

                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Shared by all videos and not reset on a video change, so the first save after a switch can
     * come sooner than the usual interval.
     */
    int ticksSinceSave=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hardware volume keys then adjust the media stream, the same stream the volume bar and
        // swipe change.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_player);

        // Starts in fixed portrait; btn_rotate switches between this and sensor landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        database = new DatabaseClass(this);
        sharedPreferences =getSharedPreferences("sharedPrefs",MODE_PRIVATE);




        //Get variables

        playlistPosition = getIntent().getExtras().getInt("video");
        modelVideosList = getIntent().getIntegerArrayListExtra("array");
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        //////////////
        //Initialize
        //////////////


        videoView = findViewById(R.id.videoView);

        gestureDetector = new GestureDetectorCompat(this, this);
        progressbar_loading = findViewById(R.id.progressBar_loadingVideo);
        btn_play = findViewById(R.id.btn_play);
        btn_pause = findViewById(R.id.btn_pause);
        btn_next = findViewById(R.id.btn_next);
        btn_back = findViewById(R.id.btn_back);
        btn_lock = findViewById(R.id.btn_lock);
        btn_unlock = findViewById(R.id.btn_unlock);
        btn_rotate = findViewById(R.id.btn_rotate);
        rellay_backSkip = findViewById(R.id.rellay_backskip);
        rellay_nextSkip = findViewById(R.id.rellay_nextskip);
        view_darkCover = findViewById(R.id.view_darkCover);
        rellay_backSkip.setVisibility(View.INVISIBLE);
        rellay_nextSkip.setVisibility(View.INVISIBLE);
        view_darkCover.setVisibility(View.INVISIBLE);
        relativeLayout_controls = findViewById(R.id.relativeLayout_controls);
        relativeLayout = findViewById(R.id.rellay_volbright);
        rellay_tip = findViewById(R.id.rellay_tip);
        ImageView imgViewTip=findViewById(R.id.imgViewTip);
        Glide.with(this).load(R.drawable.img_tip).into(imgViewTip);
        // The first-run tip stays visible on every open until btn_gotIt stores firstTipDone.
        if (sharedPreferences.getBoolean("firstTipDone",false)){
            rellay_tip.setVisibility(View.GONE);
        }else {
            rellay_tip.setVisibility(View.GONE);
            rellay_tip.setVisibility(View.VISIBLE);
        }

        seekBar_player = findViewById(R.id.seekBar_player);
        seekBar_brightness = findViewById(R.id.seekBar_brightness);
        seekBar_volume = findViewById(R.id.seekBar_volume);

        img_brightVolIndicator=findViewById(R.id.imgView_controlIndicator);
        tv_brightVolPer = findViewById(R.id.tv_volbrightper);

        //gotIt
        btn_gotIt=findViewById(R.id.btn_gotit);
        btn_gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences.Editor editor=sharedPreferences.edit();
                editor.putBoolean("firstTipDone",true);
                // commit writes the flag synchronously before the tip is hidden.
                editor.commit();
                rellay_tip.setVisibility(View.GONE);

            }
        });

        tv_duration = findViewById(R.id.tv_duration);
        tv_title = findViewById(R.id.tv_title);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Initial size in pixels; onConfigurationChanged refreshes these values after rotation.
        screenWidth = displaymetrics.widthPixels;
        verticalHeight = displaymetrics.heightPixels;

        // Runs after rellay_volbright has been measured, so its real height replaces the display
        // height, and then removes itself so it runs once. Example: a maximum volume of 15 over
        // 1500 px gives volSkip 0.01, so a 100 px drag is one step, and brightnessSkip is
        // 100/1500, about 0.067 percent per pixel.
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                verticalHeight=relativeLayout.getHeight();

                volSkip=Float.valueOf(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))/verticalHeight;
                brightnessSkip = Float.valueOf(100)/verticalHeight;

                // Before API 16 the removal method had the older removeGlobalOnLayoutListener
                // name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    relativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                Log.d("volumee","volProgress "+volSkip);
            }
        });

        //Get the video
        if (modelVideosList.size() <= playlistPosition) {
            Toast.makeText(Activity_Player.this, "Sorry, something went wrong.\nIf you think it's a bug, please email me what happened.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        currentVideoId = modelVideosList.get(playlistPosition);

        // Registered before any URI is set, so the first preparation and completion are caught.
        videoView.setOnPreparedListener(mediaReadyListener);
        videoView.setOnCompletionListener(mediaCompleteListener);

        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        btn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // The bar's range is the video length in milliseconds (max is set to duration in
        // onPrepared). Only the release of a drag seeks, not each progress change.
        seekBar_player.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;

                int progress = seekBar_player.getProgress();
                Log.d("loggsda", "changed");
                // The progress loop is stopped so it cannot overwrite the dragged value before the
                // seek. play() restarts it.
                handler.removeCallbacks(runnable);
                // Later double-tap and swipe seeks start from this new position.
                current = progress;
                if (mediaPlayer != null) {//check if the video is in use or not
                    try {
                        if (mediaPlayer.isPlaying()) {//if the video is not in use then no need to pause it
                            mediaPlayer.pause();
                        }
                    } catch (IllegalStateException exe) {

                    }

                    // Playback resumes only if the user had not paused. Otherwise the player stays
                    // paused at the new spot.
                    mediaPlayer.seekTo(progress);
                    tv_duration.setText(getDurationFromMills(mediaPlayer.getCurrentPosition()) + " / " + getDurationFromMills(duration));
                    if (isPlaying) {
                        play();
                    }
                }
            }
        });






        // Set AudioManager
        seekBar_volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        final IntentFilter intentFilter = new IntentFilter();
        // Add action string to the new intent filter.
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");

        seekBar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Runs for every progress change, including the setProgress calls made by swipes
                // and on touch-down, so swipes change the stream volume through this listener.
                // Flag 0 shows no system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,i,0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Set max
        seekBar_brightness.setMax(100);
        seekBar_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                currentBrightness=i / 100.0f;

                WindowManager.LayoutParams lp=getWindow().getAttributes();
                lp.screenBrightness=currentBrightness;
                getWindow().setAttributes(lp);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {

                Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, (int) (currentBrightness *255));
            }
        });
        // The system value is 0 to 255, with 0 when it is missing, and is turned into the bar's
        // percent. Example: 128 gives 50.2, so the bar starts at 50.
        currentBrightness=Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,0);
        currentBrightnessValue=currentBrightness/255*100;
        seekBar_brightness.setProgress((int)currentBrightnessValue);

        // Locking hides the controls and shows the unlock button. runnableControls later hides
        // that button, and any tap on the screen brings it back.
        btn_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!locked){
                    locked=true;
                    btn_unlock.setVisibility(View.GONE);
                    btn_unlock.setVisibility(View.VISIBLE);
                    relativeLayout_controls.setVisibility(View.INVISIBLE);
                }
            }
        });

        btn_unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlocking restores the controls and schedules their auto-hide three seconds
                // later.
                if (locked){
                    locked=false;
                    btn_unlock.setVisibility(View.INVISIBLE);
                    relativeLayout_controls.setVisibility(View.GONE);
                    relativeLayout_controls.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(runnableControls);
                    handler.postDelayed(runnableControls, 3000);
                }
            }
        });


        // Toggles between fixed portrait and sensor landscape, which follows either landscape
        // direction. Going to landscape also dismisses the tip.
        btn_rotate.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (portrait){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    portrait=false;
                    rellay_tip.setVisibility(View.GONE);
                }else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    portrait=true;
                }
            }
        });


        int rand=new Random().nextInt(2);


        Log.d("AdRand",""+rand);



    }


    AdRequest adRequestInter;

    /**
     * Moves to the next video and wraps to the first after the last. Example: in a list of 3 at
     * index 2, it goes to index 0. The new video appears only when the replacement lookup task
     * finishes, and the current one keeps its player until then.
     */
    public void next() {
        nextback = true;

        if (playlistPosition < modelVideosList.size() - 1) {
            handler.removeCallbacks(runnable);//Remove callback after come to next video

            playlistPosition++;
            currentVideoId = modelVideosList.get(playlistPosition);
            if (populateRecyclerView != null) {
                populateRecyclerView.cancel(true);
            }
            populateRecyclerView = new populateRecyclerView();
            populateRecyclerView.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            handler.removeCallbacks(runnable);//Remove callback after come to next video
            playlistPosition = 0;
            currentVideoId = modelVideosList.get(playlistPosition);
            if (populateRecyclerView != null) {
                populateRecyclerView.cancel(true);
            }
            populateRecyclerView = new populateRecyclerView();
            populateRecyclerView.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * Moves to the previous video without wrapping. At index 0 nothing loads, but nextback is
     * still set.
     */
    public void back() {
        nextback = true;
        if (playlistPosition > 0) {
            handler.removeCallbacks(runnable);//Remove callback after come to previous video
            playlistPosition--;
            currentVideoId = modelVideosList.get(playlistPosition);
            if (populateRecyclerView != null) {
                populateRecyclerView.cancel(true);
            }
            populateRecyclerView = new populateRecyclerView();
            populateRecyclerView.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * Does nothing until onPrepared has supplied mediaPlayer. Otherwise it restarts the progress
     * loop, swaps the buttons, starts the player and schedules the controls to hide after three
     * seconds.
     */
    public void play() {
        if (mediaPlayer != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 0);
            btn_play.setVisibility(View.INVISIBLE);
            btn_pause.setVisibility(View.GONE);
            btn_pause.setVisibility(View.VISIBLE);

            if (mediaPlayer != null) {
                try {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                } catch (IllegalStateException exe) {
                    Toast.makeText(this, "Video has not been initialized.", Toast.LENGTH_SHORT).show();
                }
            }
            isPlaying = true;
            handler.removeCallbacks(runnableControls);
            handler.postDelayed(runnableControls, 3000);
        }
    }

    /**
     * Stops the progress loop and the player. The control-hide timer is left alone, but
     * runnableControls hides the controls only while isPlaying is true, so they stay visible while
     * paused.
     */
    public void pause() {
        if (mediaPlayer != null) {
            handler.removeCallbacks(runnable);

            try{
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                }

            }catch (IllegalStateException e){

            }

            btn_play.setVisibility(View.GONE);
            btn_play.setVisibility(View.VISIBLE);
            btn_pause.setVisibility(View.INVISIBLE);
            isPlaying = false;
        }
    }

    /**
     * Posting through the seek bar's queue means the bar and time text are updated on the UI
     * thread, whatever thread calls this. p is copied into a final parameter for the posted
     * runnable.
     */
    public void updateSeekbar(final int p) {
        seekBar_player.post(new Runnable() {
            @Override
            public void run() {
                seekBar_player.setProgress(p);
                tv_duration.setText(getDurationFromMills(p) + " / " + getDurationFromMills(duration));
            }
        });
        Log.d("flinggg", "progressss " + p);
    }

    boolean seeking = false;
    GestureDetectorCompat gestureDetector;


    /////////////////////////////////////
    // Getting data from the video
    ////////////////////////////////////


    private class populateRecyclerView extends AsyncTask<String, Void, String> {
        @Override
        public void onProgressUpdate(Void... values) {
        }

        @Override
        public String doInBackground(String... params) {
            // Reads the currentVideoId field when it runs and writes currentVideoTitle and
            // currentVideoData from the background thread; onPostExecute later reads them on the
            // main thread.
            ContentResolver cr = getContentResolver();
            Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    mProjection,
                    MediaStore.Video.Media._ID + " = " + currentVideoId,
                    null,
                    null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                currentVideoTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                currentVideoData = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                Log.d("resultttt", "hello doing");
                cursor.close();
                // "Executed" and "Failed" are the only results, and onPostExecute compares against
                // "Executed".
                return "Executed";

            } else {
                if (cursor != null) cursor.close();
                return "Failed";
            }


        }


        /**
         * A task cancelled with cancel(true) gets onCancelled instead of this method, so a
         * superseded lookup never sets a URI.
         */
        @Override
        public void onPostExecute(String result) {

            Log.d("resultttt", "hello done");
            if (result.equals("Executed")) {
                if (currentVideoData != null){
                    loaded=true;
                    progressbar_loading.setVisibility(View.GONE);
                    if (!locked){
                        relativeLayout_controls.setVisibility(View.GONE);
                        relativeLayout_controls.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(runnableControls);
                        handler.postDelayed(runnableControls, 3000);
                    }

                    currentUri = Uri.parse(currentVideoData);
                    // Clearing mediaPlayer turns play, pause and seek into no-ops until onPrepared
                    // for the new URI supplies the player again.
                    mediaPlayer = null;
                    videoView.setVideoURI(currentUri);
                    videoView.requestFocus();




                    //Get thumb
                    String thumbData="";

                    ContentResolver cr = getContentResolver();
                    // This thumbnail query and the database calls below run on the main thread,
                    // inside onPostExecute.
                    Cursor cursorThumb=cr.query(
                            MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                            thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + " = " + currentVideoId,
                            null, null);




                    if (cursorThumb.moveToFirst())
                        thumbData = cursorThumb.getString(cursorThumb.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                    cursorThumb.close();



                    //Check if this video is in hidden or not
                    Cursor hiddenCursor = database.getAHiddenData(currentVideoId);
                    if (hiddenCursor.getCount() == 0) {

                        Calendar calendar = Calendar.getInstance();

                        if (!database.insertHistoryData(currentVideoId, currentVideoTitle, thumbData, String.valueOf(calendar.getTimeInMillis()))) {
                            database.updateHistoryData(currentVideoId, currentVideoTitle, thumbData, String.valueOf(calendar.getTimeInMillis()));
                        }
                    }
                    hiddenCursor.close();

                }
            }

        }

        /**
         * Sets loaded to false so touches are ignored while the lookup runs, and cancels the
         * pending control hide before hiding the controls.
         */
        @Override
        public void onPreExecute() {

            progressbar_loading.setVisibility(View.GONE);
            progressbar_loading.setVisibility(View.VISIBLE);
            loaded=false;
            handler.removeCallbacks(runnableControls);
            relativeLayout_controls.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes all four posted runnables so none fires in the background. paused tells the next
     * onPrepared to return to current.
     */
    @Override
    public void onPause() {
        //disable all

        handler.removeCallbacks(runnable);
        handler.removeCallbacks(runnableControls);
        handler.removeCallbacks(runnableDoubleTapPlay);
        handler.removeCallbacks(runnableSkip);
        paused = true;
        super.onPause();
    }

    /**
     * Runs after onCreate and after every return to the foreground, so each resume looks the video
     * up again and sets its URI again. onPrepared then uses the paused flag to seek back to the
     * saved position.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (populateRecyclerView != null) {
            populateRecyclerView.cancel(true);
        }
        populateRecyclerView = new populateRecyclerView();
        populateRecyclerView.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    @Override
    public void onDestroy() {
        if (populateRecyclerView != null) {
            populateRecyclerView.cancel(true);
        }

        super.onDestroy();
    }

    private InterstitialAd interstitialAd;



    //////////////////////////////////
    // All touch controls
    ////////////////////////////////////

    boolean scrolling=false;
    /**
     * Posted with a three-second delay after most interactions. It hides the controls only while
     * playing, but it always hides the unlock button.
     */
    Runnable runnableControls=new Runnable() {
        @Override
        public void run() {
            if (isPlaying)
                relativeLayout_controls.setVisibility(View.INVISIBLE);

            btn_unlock.setVisibility(View.INVISIBLE);

        }
    };
    /**
     * Posted 200 ms after the first tap. This sets the window in which a second tap counts as a
     * double tap.
     */
    Runnable runnableDoubleTapPlay=new Runnable() {
        @Override
        public void run() {
            playDoubleTapCount=0;
        }
    };
    /**
     * Clears the plus or minus ten seconds overlay 350 ms after a double-tap seek, then shows the
     * controls with the usual auto-hide.
     */
    Runnable runnableSkip=new Runnable() {
        @Override
        public void run() {
            rellay_backSkip.setVisibility(View.INVISIBLE);
            rellay_nextSkip.setVisibility(View.INVISIBLE);
            view_darkCover.setVisibility(View.INVISIBLE);
            relativeLayout_controls.setVisibility(View.VISIBLE);
            handler.removeCallbacks(runnableControls);
            handler.postDelayed(runnableControls, 3000);
        }
    };
    /**
     * Becomes true once a drag passes 100 px on one axis. This fixes the direction for the rest of
     * the gesture, and it is reset on ACTION_UP.
     */
    boolean scrolled=false;
    /**
     * Feeds every event to the gesture detector only after a video is loaded. Touch-down fixes the
     * volume baseline; touch-up handles the locked tap toggle and the cleanup after a swipe.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (loaded) {
            this.gestureDetector.onTouchEvent(event);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!locked){
                    firstThreshold=0;
                    Log.d("gesturee","gesturreeeDown");
                    // Baseline for volumeSeek, so the volume during a drag is this value plus an
                    // amount based on the total drag distance.
                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                    seekBar_volume.setProgress((int) currentVolume);
                }

            }
            if (event.getAction() == MotionEvent.ACTION_UP) {

                // While locked, a tap toggles the unlock button. When shown, it hides again after
                // three seconds.
                if (locked){

                    if (btn_unlock.getVisibility()==View.VISIBLE){
                        handler.removeCallbacks(runnableControls);
                        btn_unlock.setVisibility(View.INVISIBLE);
                    }else {
                        btn_unlock.setVisibility(View.GONE);
                        btn_unlock.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(runnableControls);
                        handler.postDelayed(runnableControls, 3000);
                    }
                }

                // After a swipe, this restores the controls and hides the indicators. The
                // brightness bar becomes the next baseline. current is read back from the player,
                // so a horizontal seek becomes the base for the next one. Playback resumes if it
                // was running, because horizontal swipes pause the player.
                if (scrolling){
                    if (!locked){
                        relativeLayout_controls.setVisibility(View.GONE);
                        relativeLayout_controls.setVisibility(View.VISIBLE);
                        getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
                        seekBar_brightness.setVisibility(View.INVISIBLE);
                        seekBar_volume.setVisibility(View.INVISIBLE);
                        tv_brightVolPer.setVisibility(View.INVISIBLE);
                        img_brightVolIndicator.setVisibility(View.INVISIBLE);
                        firstThreshold=0;


                        currentBrightnessValue=(float) seekBar_brightness.getProgress();
                        scrolled=false;

                        if (mediaPlayer != null) {
                            try {
                                current = mediaPlayer.getCurrentPosition();
                                seekBar_player.setProgress(current);
                            } catch (Exception e) {

                            }
                        }


                        if (isPlaying) {

                            play();
                        }

                    }
                    handler.removeCallbacks(runnableControls);
                    handler.postDelayed(runnableControls, 3000);
                    scrolling=false;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Refreshes the width used for the left and right half tests after rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        verticalHeight = displaymetrics.heightPixels;
    }
    /**
     * Toggles the controls on each tap and counts taps. The count resets 200 ms after the first
     * tap, so a second tap in that window seeks. Example: with screenWidth 1080, a tap at x 400 is
     * at most 540 and goes back ten seconds. A third quick tap makes the count 3 and does not
     * seek.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (loaded) {
            if (!locked){
                if (relativeLayout_controls.getVisibility() == View.VISIBLE) {
                    relativeLayout_controls.setVisibility(View.INVISIBLE);
                } else {
                    relativeLayout_controls.setVisibility(View.GONE);
                    relativeLayout_controls.setVisibility(View.VISIBLE);
                    getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
                    handler.removeCallbacks(runnableControls);
                    handler.postDelayed(runnableControls, 3000);
                }



                if (playDoubleTapCount==0){
                    handler.removeCallbacks(runnableDoubleTapPlay);
                    handler.postDelayed(runnableDoubleTapPlay, 200);
                }
                playDoubleTapCount++;
                if (playDoubleTapCount==2){
                    if (e.getX() <= (screenWidth / 2)) {//double tap on the left half rewinds

                        seek(0);
                    }else seek(1);
                }
            }
        }
        return true;
    }




    /**
     * Side 0 goes back ten seconds and any other value goes forward. The seek bar is clamped to
     * the video's range, but the unclamped value goes to seekTo. Example: current 5000 going back
     * gives -5000 and the bar shows 0. The closing play() resumes playback even if the user had
     * paused.
     */
    public void seek(int side) {
        if (relativeLayout_controls.getVisibility()==View.VISIBLE){
            relativeLayout_controls.setVisibility(View.INVISIBLE);
        }
        pause();

        int at=0;
        if (side==0){
            at=current-10000;
            rellay_backSkip.setVisibility(View.VISIBLE);
            rellay_nextSkip.setVisibility(View.INVISIBLE);
        }else {
            at=current+10000;
            rellay_nextSkip.setVisibility(View.VISIBLE);
            rellay_backSkip.setVisibility(View.INVISIBLE);
        }

        view_darkCover.setVisibility(View.VISIBLE);
        handler.removeCallbacks(runnableSkip);
        handler.postDelayed(runnableSkip, 350);

        if (mediaPlayer != null) {
            mediaPlayer.seekTo(at);
            if (at <= 0) {
                updateSeekbar(0);
            } else if (at >= mediaPlayer.getDuration()) {
                updateSeekbar(mediaPlayer.getDuration());
            } else updateSeekbar(at);
        } else updateSeekbar(0);

        play();

    }

    int firstThreshold=0;//0 means initial,1 means forward ,2 means back
    int direction=0;//0 means vertical, 1 means horizontal;
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 != null && e2 != null) {

            if (loaded) {
                if (!locked){
                    // Start minus current position, so dragging right makes diffX negative.
                    int diffX = (int) (e1.getX() - e2.getX());
                    int diffY = (int) (e1.getY() - e2.getY());


                    if (Math.abs(diffY)>Math.abs(diffX)){//Vertical
                        if (Math.abs(diffY)>100){
                            Log.d("directioon","vertical "+e2.getY());
                            if (!scrolled){
                                scrolled=true;
                                direction=0;

                            }
                        }
                    }else {//Horizontal
                        if (Math.abs(diffX)>100){
                            if (!scrolled){
                                scrolled=true;
                                direction=1;
                            }
                        }

                    }

                    if (scrolled){
                        scrolling=true;
                        if (direction==0){//vertical
                            if (relativeLayout_controls.getVisibility() == View.VISIBLE) {
                                relativeLayout_controls.setVisibility(View.INVISIBLE);
                            }

                            int halfWidth = screenWidth / 2;




                            if (e2.getAction() == MotionEvent.ACTION_MOVE) {
                                // The half is chosen from the starting x, so a swipe that drifts
                                // across the middle keeps adjusting the same setting.
                                if (e1.getX() <= halfWidth) {//left half: brightness

                                    Log.d("directioon","vertical BRIGHTNESS");
                                    seekBar_brightness.setVisibility(View.GONE);

                                    seekBar_brightness.setVisibility(View.VISIBLE);
                                    seekBar_volume.setVisibility(View.INVISIBLE);
                                    tv_brightVolPer.setVisibility(View.GONE);
                                    tv_brightVolPer.setVisibility(View.VISIBLE);
                                    img_brightVolIndicator.setVisibility(View.GONE);
                                    img_brightVolIndicator.setVisibility(View.VISIBLE);
                                    img_brightVolIndicator.setImageResource(R.drawable.ic_brightness);
                                    if (diffY < 0){
                                        brightnessSeek(diffY);
                                    }
                                    else{
                                        brightnessSeek(diffY);
                                    }

                                } else {//right half: volume
                                    Log.d("directioon","vertical VOLUME");
                                    seekBar_brightness.setVisibility(View.INVISIBLE);
                                    seekBar_volume.setVisibility(View.GONE);
                                    seekBar_volume.setVisibility(View.VISIBLE);
                                    tv_brightVolPer.setVisibility(View.GONE);
                                    tv_brightVolPer.setVisibility(View.VISIBLE);
                                    img_brightVolIndicator.setVisibility(View.VISIBLE);
                                    img_brightVolIndicator.setImageResource(R.drawable.ic_volume);

                                    if (diffY < 0){
                                        volumeSeek(diffY);
                                    }
                                    else{
                                        volumeSeek(diffY);
                                    }

                                }
                            }
                        }else {//Horizontal
                            if (relativeLayout_controls.getVisibility() == View.INVISIBLE) {
                                relativeLayout_controls.setVisibility(View.GONE);
                                relativeLayout_controls.setVisibility(View.VISIBLE);

                            }
                            if (mediaPlayer != null) {//check if the video is in use or not
                                // The progress loop is stopped so current stays at its value from
                                // the start of the drag, which makes gestureSeek apply the total
                                // offset from one fixed base.
                                handler.removeCallbacks(runnable);
                                try {
                                    if (mediaPlayer.isPlaying()) {//if the video is not in use then no need to pause it
                                        mediaPlayer.pause();
                                    }
                                } catch (Exception e) {

                                }
                            }




                            if (e2.getAction()==MotionEvent.ACTION_MOVE){
                                if (diffX<0){
                                    // firstThreshold records the first horizontal direction.
                                    // Adding or removing 100 cancels the 100 px dead zone, so
                                    // seeking starts at zero. Example: a drag right of 300 px
                                    // gives diffX -300 and gestureSeek(-200), which at 555.6 ms
                                    // per pixel moves about 111 seconds forward.
                                    if (firstThreshold==0){
                                        firstThreshold=1;
                                        gestureSeek(diffX+100);
                                    }else if (firstThreshold==1){
                                        gestureSeek(diffX+100);
                                    }else if (firstThreshold==2){
                                        gestureSeek(diffX-100);
                                    }

                                }else {
                                    if (firstThreshold==0){
                                        firstThreshold=2;
                                        gestureSeek(diffX-100);
                                    }else if (firstThreshold==1){
                                        gestureSeek(diffX+100);
                                    }else if (firstThreshold==2){
                                        gestureSeek(diffX-100);
                                    }

                                }

                            }

                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * The sign is flipped so a negative value, a rightward drag, seeks forward. Example: current
     * 60000, skipValue 500 and progress -200 give 160000.
     */
    public void gestureSeek(float progress){
        int at = (int) (current+(skipValue*-progress));

        if (mediaPlayer != null) {
            try{
                mediaPlayer.seekTo(at);
                if (at <= 0) {
                    updateSeekbar(0);
                } else if (at >= mediaPlayer.getDuration()) {
                    updateSeekbar(mediaPlayer.getDuration());
                } else updateSeekbar(at);
            }catch (IllegalStateException exe){
                Toast.makeText(this, "Video has not been initialized.", Toast.LENGTH_SHORT).show();
            }
        } else updateSeekbar(0);
    }

    /**
     * An upward drag gives positive progress and raises the volume from the touch-down baseline.
     * Example: volSkip 0.01 and 300 px up on a baseline of 7 set 10. The bar limits the value to
     * its range, and its listener applies it to the stream.
     */
    public void volumeSeek(float progress){
        float change=volSkip*progress;


        seekBar_volume.setProgress((int) (currentVolume+change));
        tv_brightVolPer.setText(""+seekBar_volume.getProgress());
        Log.d("gesturee","gesturreeeMoveVolume "+change+" "+volSkip+" "+verticalHeight);
    }

    /**
     * Works like volumeSeek on the 0 to 100 brightness bar. Example: about 0.067 percent per pixel
     * and 600 px up adds 40 to the baseline. The bar's listener then changes the window
     * brightness.
     */
    public void brightnessSeek(float progress){
        float change=brightnessSkip*progress;

        seekBar_brightness.setProgress((int) (currentBrightnessValue+change));
        tv_brightVolPer.setText(""+seekBar_brightness.getProgress());
        Log.d("gesturee","gesturreeeMoveBrightness "+change+" "+currentBrightnessValue+" "+verticalHeight);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Flings start no action; seeking comes only from onScroll.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        Log.d("flinggg","flinged");
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Formats milliseconds as HH:MM:SS, and hours wrap at 24. Example: 3723000 gives 01:02:03.
     */
    public String getDurationFromMills(int durationMills) {
        int seconds = (durationMills / 1000) % 60;
        int minutes = ((durationMills / (1000 * 60)) % 60);
        int hours = ((durationMills / (1000 * 60 * 60)) % 24);
        return (String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
    }

    /**
     * Back presses are ignored while the screen is locked.
     */
    @Override
    public void onBackPressed() {
        if(!locked){
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                }
            }, 2000);


            super.onBackPressed();
        }

    }
}
