/*
 * Plays one video passed in the launch intent through a VideoView, with a seek bar, play/pause,
 * lock and rotate buttons, and touch gestures. onCreate wires views and listeners, then
 * askPermission leads to load, which reads title and id via getFileName, records history for
 * content URIs and sets the video URI. mediaReadyListener captures the prepared MediaPlayer, sizes
 * the seek bar and starts or pauses playback. One Handler runs a 5 ms position poll, a 3 s
 * controls auto-hide and a 200 ms double-tap window. Taps toggle controls or playback, vertical
 * drags set brightness or volume, and horizontal drags seek.
 */
package com.garvario.maxvideoplayer;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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
import android.support.v4.content.ContextCompat;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.garvario.maxvideoplayer.Helper.DatabaseClass;

import java.util.Calendar;

public class Activity_OpenPlayer extends AppCompatActivity
        implements GestureDetector.OnGestureListener
{
    /**
     * Display width in pixels, refreshed in onConfigurationChanged; it is the divisor for
     * skipValue and splits the screen into a left brightness half and a right volume half in
     * onScroll.
     */
    int screenWidth;
    VideoView videoView;
    ImageButton btn_play, btn_pause, btn_lock, btn_unlock, btn_rotate;
    RelativeLayout relativeLayout_controls, relativeLayout, rellay_tip;
    SeekBar seekBar_player, seekBar_brightness, seekBar_volume;
    ProgressBar progressbar_loading;
    AudioManager audioManager;
    float currentVolume, currentBrightness;
    /**
     * Milliseconds of video per pixel of screen width, set once per preparation in
     * mediaReadyListener and used by gestureSeek.
     */
    float skipValue;
    Handler handler = new Handler();
    /**
     * Null until onPrepared hands over the prepared player; load and onPostExecute reset it to
     * null before a new URI, so play and pause do nothing until the new source is ready.
     */
    MediaPlayer mediaPlayer;
    /**
     * Last known playback position in ms and the base that gestureSeek offsets from; updated by
     * the poll, by user seek bar drags and at the end of a scroll.
     */
    int current;
    /**
     * Video length in ms from the prepared player; it is the seek bar maximum and the right half
     * of the time text.
     */
    int duration;
    /**
     * Brightness on the 0 to 100 seek bar scale at the start of a vertical drag; brightnessSeek
     * adds the drag offset to it, and ACTION_UP stores the new seek bar value as the next base.
     */
    float currentBrightnessValue;
    /**
     * Volume steps and brightness percent per pixel of rellay_volbright height, computed once in
     * the global layout listener.
     */
    float volSkip, brightnessSkip;
    GestureDetectorCompat gestureDetector;
    int volbrightControl;
    int verticalHeight;
    /**
     * Records the side of the first horizontal move in a drag: 0 none yet, 1 right, 2 left. It
     * picks the plus or minus 100 px offset in onScroll so the 100 px detection distance does not
     * turn into a jump when seeking starts.
     */
    int firstThreshold = 0;
    ImageView img_brightVolIndicator;
    TextView tv_brightVolPer, tv_duration, tv_title;
    Uri videoUri;
    Uri currentUri;
    /**
     * Gates all touch handling in onTouchEvent, onSingleTapUp and onScroll; set true in load and
     * in onPostExecute, false in onPreExecute.
     */
    boolean loaded = false;
    /**
     * While true, the control layer stays hidden, gestures are ignored except the unlock button
     * toggle, and back is swallowed.
     */
    boolean locked = false;
    long videoId;
    long currentVideoId;
    String fileName;
    String currentVideoData;
    String currentVideoTitle;
    /**
     * Set by getFileName to true for content scheme and false for file scheme; only content URIs
     * get a history entry in load.
     */
    boolean isContent = true;
    /**
     * Desired play state that persists across seeks, drags and preparation; onPrepared,
     * onStopTrackingTouch and scroll end resume playback only when it is true.
     */
    boolean isPlaying = true;
    /**
     * True when the launch URI is null or its query has no _ID column, which suppresses history
     * writes.
     */
    boolean noId = false;
    DatabaseClass database;
    populateRecyclerView populateRecyclerView;

    /**
     * Taps seen inside the current 200 ms window; runnableDoubleTapPlay resets it to 0 when the
     * window ends.
     */
    int playDoubleTapCount = 0;
    Button btn_gotIt;
    /**
     * Latched scroll axis, 0 vertical and 1 horizontal, chosen by the first move past 100 px and
     * held until ACTION_UP clears scrolled.
     */
    int direction;
    SharedPreferences sharedPreferences;

    /**
     * Orientation most recently requested by the rotate button; starts true to match the portrait
     * request in onCreate.
     */
    boolean portrait = true;
    /**
     * Columns read from the launch URI in getFileName: a title, the row id and the display name.
     */
    String[] proj = {MediaStore.Video.Media.TITLE, MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME};
    /**
     * Columns read by populateRecyclerView to turn currentVideoId into a title and a file path.
     */
    String[] mProjection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATA};

    @Override
    public void onPause() {
        // Removes all three posted runnables so no position poll, auto-hide or tap reset fires
        // while the activity is not in the foreground.
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(runnableControls);
        handler.removeCallbacks(runnableDoubleTapPlay);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hardware volume keys then act on the music stream, the same stream the volume seek bar
        // and gestures change.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_openplayer);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        database = new DatabaseClass(this);
        // Holds the firstTipDone flag that decides whether the tip overlay appears.
        sharedPreferences = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        videoUri = getIntent().getData();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        videoView = findViewById(R.id.videoView);
        gestureDetector = new GestureDetectorCompat(this,this);
        progressbar_loading = findViewById(R.id.progressBar_loadingVideo);
        btn_play = findViewById(R.id.btn_play);
        btn_pause = findViewById(R.id.btn_pause);
        btn_lock =  findViewById(R.id.btn_lock);
        btn_unlock = findViewById(R.id.btn_unlock);
        btn_rotate = findViewById(R.id.btn_rotate);
        relativeLayout_controls = findViewById(R.id.relativeLayout_controls);
        relativeLayout = findViewById(R.id.rellay_volbright);
        rellay_tip = findViewById(R.id.rellay_tip);
        ImageView imgview = findViewById(R.id.imgViewTip);
        Glide.with(this).load(R.drawable.img_tip).into(imgview);
        seekBar_player = findViewById(R.id.seekBar_player);
        seekBar_brightness = findViewById(R.id.seekBar_brightness);
        seekBar_volume = findViewById(R.id.seekBar_volume);
        // The tip overlay shows on every launch until the got it button stores firstTipDone.
        if(sharedPreferences.getBoolean("firstTipDone",false)){
            rellay_tip.setVisibility(View.GONE);
        }else{
            rellay_tip.setVisibility(View.VISIBLE);
        }
        btn_gotIt = findViewById(R.id.btn_gotit);
        btn_gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor prefsEdit = sharedPreferences.edit();
                prefsEdit.putBoolean("firstTipDone",true);
                // commit writes synchronously, so the flag is on disk before the overlay is
                // hidden.
                prefsEdit.commit();
                rellay_tip.setVisibility(View.GONE);
            }
        });
        img_brightVolIndicator = findViewById(R.id.imgView_controlIndicator);
        tv_brightVolPer = findViewById(R.id.tv_volbrightper);
        tv_title = findViewById(R.id.tv_title);
        tv_duration = findViewById(R.id.tv_duration);

        // Initial metrics; verticalHeight here is the display height and is replaced by the layout
        // height once the listener below runs.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        verticalHeight = displayMetrics.heightPixels;

        ViewTreeObserver vto = relativeLayout.getViewTreeObserver();
        // View height is 0 until layout, so the per-pixel steps are computed on the first global
        // layout. For example a max volume of 15 over a 1500 px layout gives volSkip 0.01 per px,
        // and brightnessSkip is 100 / 1500, about 0.067 percent per px.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout() {
                verticalHeight=relativeLayout.getHeight();

                volSkip = Float.valueOf(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) /verticalHeight;
                brightnessSkip = Float.valueOf(100) / verticalHeight;
                // removeGlobalOnLayoutListener is the pre-API 16 name; removing the listener makes
                // the steps a one-time computation.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    relativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                Log.d("volumee","volProgress "+volSkip);
            }
        });

        // The prepared listener is where mediaPlayer gets assigned; the completion listener pauses
        // at the end.
        videoView.setOnPreparedListener(mediaReadyListener);
        videoView.setOnCompletionListener(mediaCompleteListener);

        // Either loads right away or waits for onRequestPermissionsResult to call load.
        askPermission();
        // Spinner and controls stay hidden until the user taps; the tap and the 3 s timer posted
        // in load manage the controls from here.
        progressbar_loading.setVisibility(View.GONE);
        relativeLayout_controls.setVisibility(View.INVISIBLE);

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

        seekBar_player.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls from updateSeekbar also land here with fromUser
                // false and are ignored, which keeps the poll from issuing seeks.
                if (fromUser) {
                    // Stops the poll so it does not move the thumb while dragging; the player is
                    // paused and sought on each change, showing the new time.
                    handler.removeCallbacks(runnable);
                    current = progress;
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        mediaPlayer.seekTo(progress);
                        tv_duration.setText(getDurationFromMills(mediaPlayer.getCurrentPosition())+" / "+getDurationFromMills(duration));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Dragging always pauses, so playback resumes on release only if it was playing
                // before; play restarts the poll.
                if(isPlaying)
                    play();
            }
        });

        // Seek bar range equals the stream's index range, so progress is a volume index directly.
        seekBar_volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");

        seekBar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Fires for user and programmatic changes alike, so setProgress from
                    // onTouchEvent and volumeSeek also sets the stream volume; flag 0 shows no
                    // system volume UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar_brightness.setMax(100);
        seekBar_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress 0 to 100 onto window brightness 0.0 to 1.0, for example 40 gives
                // 0.4, affecting only this window and applied at once.
                currentBrightness = (float)progress/100;
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.screenBrightness = currentBrightness;
                getWindow().setAttributes(layoutParams);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, writes the system brightness on its 0 to 255 scale, for example 0.4
                // becomes 102.
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (currentBrightness*255));
            }
        });
        // currentBrightness briefly holds the raw 0 to 255 system value (0 if the setting is
        // absent); 128 becomes 50.2 and a progress of 50. setProgress triggers the listener above,
        // which sets window brightness and turns currentBrightness back into a 0 to 1 fraction.
        currentBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        currentBrightnessValue = currentBrightness / 255.0f * 100;
        seekBar_brightness.setProgress((int) currentBrightnessValue);

        btn_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locking hides the control layer and shows the unlock button; the pending
                // runnableControls later hides the unlock button too.
                if(!locked){
                    locked = true;
                    btn_unlock.setVisibility(View.VISIBLE);
                    relativeLayout_controls.setVisibility(View.INVISIBLE);
                }
            }
        });

        btn_unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(locked){
                    locked = false;
                    btn_unlock.setVisibility(View.INVISIBLE);
                    relativeLayout_controls.setVisibility(View.GONE);
                    relativeLayout_controls.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(runnableControls);
                    // Removing before posting keeps only one auto-hide pending, so the controls
                    // hide 3000 ms after the latest action.
                    handler.postDelayed(runnableControls,3000);
                }
            }
        });

        btn_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between sensor landscape and fixed portrait; the tip overlay is
                // dismissed when going landscape.
                if(portrait){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    portrait = false;
                    rellay_tip.setVisibility(View.GONE);
                }else{
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    portrait = true;
                }
            }
        });
    }


    public void load(Uri uri){
        // getFileName runs first because it sets isContent, currentVideoId, currentVideoTitle and
        // noId, all of which the history block below reads.
        tv_title.setText(getFileName(uri));
        //if mediaplayer's source content
        if(isContent){
            String videoData="";
            ContentResolver cr = getContentResolver();
            //Using MediaStore to get the thumbnail of the video
            Cursor thumbCursor = cr.query(
                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
                    MediaStore.Video.Thumbnails.VIDEO_ID +" = "+currentVideoId,
                    null, null);
            // videoData stays empty when MediaStore has no thumbnail row for this id.
            if(thumbCursor!=null)
            {
                if (thumbCursor.moveToFirst()) {
                    videoData = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                }
                thumbCursor.close();
            }
            // A history row is written only when getAHiddenData returns no rows and an id was
            // found; if insertHistoryData returns false the same values go to updateHistoryData.
            // The time stored is the current epoch millis as a string.
            Cursor cursor = database.getAHiddenData(currentVideoId);
            if(cursor!=null)
            {
                if(cursor.getCount() == 0 && !noId){
                    Calendar cal = Calendar.getInstance();
                    if (!database.insertHistoryData(currentVideoId, currentVideoTitle, videoData, String.valueOf(cal.getTimeInMillis()))) {
                        database.updateHistoryData(currentVideoId, currentVideoTitle, videoData, String.valueOf(cal.getTimeInMillis()));
                    }
                }
                cursor.close();
            }
        }
        // Enables gestures and schedules the controls to hide 3 s after loading.
        loaded = true;
        handler.removeCallbacks(runnableControls);
        handler.postDelayed(runnableControls,3000);
        // Dropping the old player makes play and pause no-ops until mediaReadyListener receives
        // the player for the new URI.
        mediaPlayer=null;
        videoView.setVideoURI(uri);
        videoView.requestFocus();
    }

    /**
     * Below Android M storage permissions come with install, so loading is immediate; from M on
     * both read and write must be granted, otherwise a runtime request with code 597 goes out and
     * loading waits for the result.
     */
    public void askPermission(){
        Log.d("execute","calledd");
        //if device is below marshmallow
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            load(videoUri);
            Log.d("execute","executedd2");
        }

        //if permission granted
        else if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
            load(videoUri);
            Log.d("execute","executedd1");
        }

        else{
            requestPermissions( new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 597);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 597){
            // Only the first result, the read permission, decides whether to load; an empty result
            // array counts as denied.
            if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                load(videoUri);
                Log.d("execute","executedd3");
            }else{
                Toast.makeText(this, "Permission was not granted. :(", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Resolves currentVideoId to its MediaStore title and file path in the background, then on the
     * UI thread plays that path and records history as load does. onPreExecute shows the spinner
     * and disables gestures until onPostExecute.
     */
    private class populateRecyclerView extends AsyncTask<String, Void, String>{
        @Override
        public String doInBackground(String... strings)
        {
            Cursor currentVideoCursor;
            ContentResolver cr = getContentResolver();
            //Getting the video's title and path by its id
            currentVideoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mProjection,
                    MediaStore.Video.Media._ID+" = "+currentVideoId, null, null);
            // An empty result returns Failed, and onPostExecute then leaves the spinner showing
            // and gestures disabled.
            if(currentVideoCursor.getCount()!=0){
                currentVideoCursor.moveToFirst();
                currentVideoTitle = currentVideoCursor.getString(currentVideoCursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                currentVideoData = currentVideoCursor.getString(currentVideoCursor.getColumnIndex(MediaStore.Video.Media.DATA));

                Log.d("resultttt", "hello doing");
                return "Executed";
            }else{
                if(currentVideoCursor!=null)
                    currentVideoCursor.close();
                return "Failed";
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }


        @Override
        public void onPostExecute(String result) {
            Log.d("resultttt", "hello done");
            if(result.equals( "Executed")){
                loaded = true;
                progressbar_loading.setVisibility(View.GONE);
                relativeLayout_controls.setVisibility(View.GONE);
                relativeLayout_controls.setVisibility(View.VISIBLE);
                handler.removeCallbacks(runnableControls);
                handler.postDelayed(runnableControls,3000);
                // The DATA column holds a file path, parsed into a Uri for the VideoView.
                currentUri = Uri.parse(currentVideoData);

                mediaPlayer=null;
                videoView.setVideoURI(currentUri);
                videoView.requestFocus();

                String videoData="";
                ContentResolver cr = getContentResolver();
                //Using MediaStore to get the thumbnail of the video
                Cursor thumbCursor = cr.query(
                        MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                        thumbColumns,
                        MediaStore.Video.Thumbnails.VIDEO_ID +" = "+currentVideoId,
                        null, null);
                if (thumbCursor.moveToFirst()) {
                    videoData = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                }

                if(thumbCursor!=null)
                    thumbCursor.close();

                Cursor cursor = database.getAHiddenData(currentVideoId);
                if(cursor.getCount()== 0 && !noId){
                    Calendar cal = Calendar.getInstance();
                    if (!database.insertHistoryData(currentVideoId, currentVideoTitle, videoData, String.valueOf(cal.getTimeInMillis()))) {
                        database.updateHistoryData(currentVideoId, currentVideoTitle, videoData, String.valueOf(cal.getTimeInMillis()));
                    }
                }
                cursor.close();
            }
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before the background query; cancels the auto-hide and hides
            // controls while loading.
            progressbar_loading.setVisibility(View.VISIBLE);
            loaded = false;
            handler.removeCallbacks(runnableControls);
            relativeLayout_controls.setVisibility(View.INVISIBLE);
        }
    }



    /**
     * Does nothing before preparation. Otherwise it starts the poll at once, swaps the buttons,
     * starts the player if stopped, marks the desired state as playing and restarts the 3 s
     * auto-hide.
     */
    public void play(){
        if(mediaPlayer!=null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 0);
            btn_play.setVisibility(View.INVISIBLE);
            btn_pause.setVisibility(View.VISIBLE);
            if (mediaPlayer != null) {
                if(!mediaPlayer.isPlaying()){
                    mediaPlayer.start();
                }
            }
            isPlaying = true;
            handler.removeCallbacks(runnableControls);
            handler.postDelayed(runnableControls,3000);
        }
    }

    /**
     * Stops the poll and pauses, ignoring an IllegalStateException from the player; isPlaying
     * false keeps the controls visible because runnableControls hides them only while playing.
     */
    public void pause(){
        if(mediaPlayer!=null){
            handler.removeCallbacks(runnable);
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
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
     * Posting to the seek bar's queue runs the update on the UI thread whatever thread calls this;
     * for 75000 ms the text starts 00:01:15.
     */
    public void updateSeekbar(int position){
        seekBar_player.post(new Runnable() {
            @Override
            public void run() {
                seekBar_player.setProgress(position);
                tv_duration.setText(getDurationFromMills(position)+" / "+getDurationFromMills(duration));
            }
        });
        Log.d("flinggg", "progressss "+position);
    }

    /**
     * Hides the control layer only while playing, so paused playback keeps its controls; the
     * unlock button is hidden either way.
     */
    Runnable runnableControls = new Runnable() {
        @Override
        public void run() {
            if(isPlaying){
                relativeLayout_controls.setVisibility(View.INVISIBLE);
            }
            btn_unlock.setVisibility(View.INVISIBLE);
        }
    };


    MediaPlayer.OnCompletionListener mediaCompleteListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Moves the thumb to the end; pause then sets isPlaying false and shows the play
            // button, so the controls stay up.
            seekBar_player.setProgress(duration);
            handler.removeCallbacks(runnable);
            pause();
            Log.d("commpp", "completed");

        }
    };

    /**
     * Reposts itself every 5 ms while the position is below the duration, so the loop ends at the
     * end of the video; any exception also ends it, since nothing reposts.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    current = mediaPlayer.getCurrentPosition();
                    if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration()) {
                        updateSeekbar(mediaPlayer.getCurrentPosition());
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 5);
                    }
                }
            }catch (Exception e){

            }
        }
    };

    MediaPlayer.OnPreparedListener mediaReadyListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // VideoView creates the player, so this callback is where the activity first gets a
            // reference to it.
            mediaPlayer = mp;
            duration = mediaPlayer.getDuration();
            seekBar_player.setMax(duration);
            seekBar_player.setProgress(mediaPlayer.getCurrentPosition());
            tv_duration.setText(getDurationFromMills(mediaPlayer.getCurrentPosition())+" / "+getDurationFromMills(duration));
            // Milliseconds of video per pixel of screen width, used by gestureSeek, divided in
            // float. For example, 600000 ms on a 1080 px wide screen gives 555.6.
            skipValue = (float) duration / screenWidth;
            // When not meant to be playing, the player is started and paused at once, which ends
            // with the play button showing and isPlaying false.
            if(isPlaying){
                play();
            }else {
                if (mediaPlayer != null) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 0);
                    btn_play.setVisibility(View.INVISIBLE);
                    btn_pause.setVisibility(View.VISIBLE);
                    if (mediaPlayer != null) {
                        if(!mediaPlayer.isPlaying()){
                            mediaPlayer.start();
                        }
                    }
                    pause();
                }

            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored until a video is loaded; the gesture detector sees each event before
        // the down and up handling below.
        if(loaded) {
            this.gestureDetector.onTouchEvent(event);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!locked) {
                    firstThreshold = 0;
                    Log.d("gesturee", "gesturreeeDown");
                    // Snapshots the stream volume at the start of each touch as the base that
                    // volumeSeek offsets from.
                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    seekBar_volume.setProgress((int) currentVolume);
                }
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // While locked, each lift toggles the unlock button; showing it also schedules it
                // to hide after 3 s.
                if(locked){
                    if(btn_unlock.getVisibility() == View.VISIBLE){
                        handler.removeCallbacks(runnableControls);
                        btn_unlock.setVisibility(View.INVISIBLE);
                    }else {
                        btn_unlock.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(runnableControls);
                        handler.postDelayed(runnableControls, 3000);
                    }
                }
                // End of a drag: restores the control layer, hides the brightness and volume
                // overlay, resets the seek threshold and direction latch, saves the brightness
                // base, syncs current with the player and resumes if playing.
                if (scrolling) {
                    if (!locked) {
                        relativeLayout_controls.setVisibility(View.GONE);
                        relativeLayout_controls.setVisibility(View.VISIBLE);
                        seekBar_brightness.setVisibility(View.INVISIBLE);
                        seekBar_volume.setVisibility(View.INVISIBLE);
                        tv_brightVolPer.setVisibility(View.INVISIBLE);
                        img_brightVolIndicator.setVisibility(View.INVISIBLE);
                        firstThreshold = 0;
                        // The next brightness drag starts from where this one left the seek bar.
                        currentBrightnessValue = seekBar_brightness.getProgress();
                        // Clearing the latch lets the next drag pick its axis afresh.
                        scrolled = false;
                        if (mediaPlayer != null) {
                            try {
                                current = mediaPlayer.getCurrentPosition();
                                seekBar_player.setProgress(current);
                            }catch (Exception e){

                            }
                        }
                        if (isPlaying)
                            play();
                    }
                    handler.removeCallbacks(runnableControls);
                    handler.postDelayed(runnableControls, 3000);
                    scrolling = false;
                }
            }

        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Closes the double-tap window 200 ms after its first tap.
     */
    Runnable runnableDoubleTapPlay =  new Runnable() {
        @Override
        public void run() {
            playDoubleTapCount = 0;
        }
    };

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Each tap toggles the controls; the first tap opens a 200 ms window and a second tap
        // inside it toggles playback. Taps at 0 and 150 ms make the count 2 and switch play state;
        // a third tap makes 3 and does nothing.
        if(loaded) {
            if (!locked) {
                if (relativeLayout_controls.getVisibility() == View.VISIBLE) {
                    relativeLayout_controls.setVisibility(View.INVISIBLE);
                } else {
                    relativeLayout_controls.setVisibility(View.GONE);
                    relativeLayout_controls.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(runnableControls);
                    handler.postDelayed(runnableControls, 3000);
                }
                if (playDoubleTapCount == 0) {
                    handler.removeCallbacks(runnableDoubleTapPlay);
                    handler.postDelayed(runnableDoubleTapPlay, 200);
                }
                playDoubleTapCount++;
                if (playDoubleTapCount == 2) {                      //getting double tap
                    if (isPlaying) {
                        pause();
                    } else {
                        play();
                    }
                }
            }
        }
        return true;
    }
    boolean scrolled = false;
    boolean scrolling = false;
    /**
     * e1 is the initial down event and e2 the latest, so the lengths are total displacement from
     * the start, positive when the finger moves left or up.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if(loaded) {
            scrolling = true;
            if (!locked) {
                int xLength = (int) (e1.getX() - e2.getX());
                int yLength = (int) (e1.getY() - e2.getY());

                /*This code gets the direction of scroll*/
                if (Math.abs(yLength) > Math.abs(xLength)) {
                    // The larger axis must pass 100 px before a direction is latched; smaller
                    // moves only mark scrolling.
                    if (Math.abs(yLength) > 100) {
                        Log.d("directioon", "vertical " + e2.getY());
                        if (!scrolled) {
                            scrolled = true;
                            direction = 0;
                        }
                    }
                } else {
                    if (Math.abs(xLength) > 100) {
                        if (!scrolled) {
                            scrolled = true;
                            direction = 1;
                        }
                    }
                }
                if (scrolled) {
                    if (direction == 0) {
                        relativeLayout_controls.setVisibility(View.INVISIBLE);
                        // The half where the drag started decides the control: left half
                        // brightness, right half volume.
                        int halfWidth = screenWidth / 2;
                        if (e2.getAction() == MotionEvent.ACTION_MOVE) {
                            if (e1.getX() <= halfWidth) {
                                Log.d("directioon", "vertical BRIGHTNESS");

                                seekBar_brightness.setVisibility(View.VISIBLE);
                                seekBar_volume.setVisibility(View.INVISIBLE);
                                tv_brightVolPer.setVisibility(View.VISIBLE);
                                img_brightVolIndicator.setVisibility(View.VISIBLE);
                                img_brightVolIndicator.setImageResource(R.drawable.ic_brightness);

                                // Both branches pass the signed length; an upward drag gives a
                                // positive yLength and raises the value, a downward one lowers it.
                                if (yLength < 0) {
                                    brightnessSeek(yLength);//Brightness, seek brightness down
                                } else {
                                    brightnessSeek(yLength);//Brightness, seek brightness up
                                }
                            } else {
                                Log.d("directioon", "vertical VOLUME");

                                seekBar_brightness.setVisibility(View.INVISIBLE);
                                seekBar_volume.setVisibility(View.VISIBLE);
                                tv_brightVolPer.setVisibility(View.VISIBLE);
                                img_brightVolIndicator.setVisibility(View.VISIBLE);
                                img_brightVolIndicator.setImageResource(R.drawable.ic_volume);

                                if (yLength < 0) {
                                    volumeSeek(yLength); //Volume, seek volume down
                                } else {
                                    volumeSeek(yLength); //Volume, seek volume up
                                }
                            }
                        }
                    } else//Horizontal scroll
                    {
                        relativeLayout_controls.setVisibility(View.GONE);
                        relativeLayout_controls.setVisibility(View.VISIBLE);

                        // Playback pauses and the poll stops so current stays fixed as the seek
                        // base during the drag; ACTION_UP resumes it.
                        if (mediaPlayer != null) {
                            handler.removeCallbacks(runnable);
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                        }
                        if (e2.getAction() == MotionEvent.ACTION_MOVE) {
                            if (xLength < 0) {
                                if (firstThreshold == 0) {             //First time slide right

                                    firstThreshold = 1;
                                    // A right drag has negative xLength; adding 100 removes the
                                    // detection distance, so 150 px right gives gestureSeek(-50).
                                    gestureSeek(xLength + 100);
                                } else if (firstThreshold == 1) {   //Started sliding right, now right of start
                                    gestureSeek(xLength + 100);
                                } else if (firstThreshold == 2) {   //Started sliding left, now right of start
                                    gestureSeek(xLength - 100);
                                }
                            } else {
                                if (firstThreshold == 0) {            //First time slide left
                                    firstThreshold = 2;
                                    gestureSeek(xLength - 100);
                                } else if (firstThreshold == 1) {   //Started sliding right, now left of start
                                    gestureSeek(xLength + 100);
                                } else if (firstThreshold == 2) {   //Started sliding left, now left of start
                                    gestureSeek(xLength - 100);
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * progress is current minus skipValue times skip, so a negative skip seeks forward. With
     * current 60000, skipValue 555.6 and skip -50 this gives 60000 + 27780 = 87780 ms. seekTo gets
     * the raw value, while the seek bar display is clamped to 0 to duration.
     */
    public void gestureSeek(float skip){
        int progress = (int) (current+ skipValue*-skip);
        if(mediaPlayer!=null) {
            mediaPlayer.seekTo(progress);

            if (progress <= 0) {
                updateSeekbar(0);
            } else if (progress >= mediaPlayer.getDuration()) {
                updateSeekbar(mediaPlayer.getDuration());
            } else {
                updateSeekbar(progress);
            }
        }else {
            updateSeekbar(0);
        }
    }

    //Increases or decreases volume, also controls seekbar and textview of it
    public void volumeSeek(float skip){
        // Offset from the volume at touch down: base 7, volSkip 0.01 and a 300 px upward drag give
        // 3, so 10. setProgress clamps to the seek bar range, and its listener applies the stream
        // volume.
        float progressVal = skip * volSkip;
        seekBar_volume.setProgress((int) (currentVolume + progressVal));
        tv_brightVolPer.setText(seekBar_volume.getProgress()+"");


        Log.d("gesturee", "gesturreeeMoveVolume "+progressVal+" "+volSkip+" "+verticalHeight);
    }

    //Increases or decreases brightness, also controls seekbar and textview of it
    public void brightnessSeek(float skip){
        // Offset from the saved base: base 50, step about 0.067 and 300 px up give 20, so 70; the
        // seek bar listener applies the window brightness.
        float progressVal = brightnessSkip * skip;
        seekBar_brightness.setProgress((int) (currentBrightnessValue + progressVal));
        tv_brightVolPer.setText(seekBar_brightness.getProgress()+"");

        Log.d("gesturee", "gesturreeeMoveBrightness "+progressVal+" "+currentBrightnessValue+" "+verticalHeight);

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.d("flinggg", "flinged");
        return false;
    }

    /**
     * Integer division; hours wrap modulo 24. For 3725000 ms: 3725 s, 5 s left, 62 min mod 60
     * gives 2, 1 h, so 01:02:05.
     */
    public String getDurationFromMills(int time){
        int sec = (time/1000)%60;
        int min = (time/(60*1000))%60;
        int hr = (time/(60*60*1000))%24;

        return String.format("%02d",hr)+":"+String.format("%02d",min)+":"+String.format("%02d",sec);
    }

    /**
     * Single column: the thumbnail file path, read in load and onPostExecute.
     */
    public static String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA};

    @Override
    public void onBackPressed() {
        // Back is swallowed while locked.
        if(!locked){
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After rotation the width changes, so the brightness and volume half split in onScroll
        // uses the new width; skipValue keeps the value from preparation.
        super.onConfigurationChanged(newConfig);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        verticalHeight = displayMetrics.heightPixels;
    }

    public String getFileName(Uri uri) {

        // Besides returning the title, this sets currentVideoTitle, isContent, currentVideoId and
        // noId as side effects. A file URI gives its last path segment; a content URI is queried
        // for DISPLAY_NAME, then TITLE, then No title, and for its _ID. A scheme other than file
        // or content leaves isContent and noId unchanged, and an empty cursor leaves the title as
        // No title.
        if(uri!=null){
            String result= uri.getScheme();
            currentVideoTitle = "No title";
            if(result!=null){
                if (result.equals("file")) {
                    currentVideoTitle = uri.getLastPathSegment();
                    isContent = false;
                }
                else if(result.equals("content")){
                    isContent = true;
                    Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                    if (cursor != null && cursor.getCount()!=0) {
                        cursor.moveToFirst();
                        try {
                            currentVideoTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                        } catch (IllegalArgumentException e){
                            e.printStackTrace();
                            try {
                                currentVideoTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                            }catch (IllegalArgumentException f){
                                f.printStackTrace();
                                currentVideoTitle = "No title";
                            }
                        }
                        try {
                            currentVideoId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                            noId = false;
                        }catch (IllegalArgumentException e){
                            noId = true;
                        }
                    }
                    if(cursor!=null)
                        cursor.close();
                }
            }
        }else{
            currentVideoTitle = "No title";
            noId = true;
        }

        return currentVideoTitle;
    }

}
