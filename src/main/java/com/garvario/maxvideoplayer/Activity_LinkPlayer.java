/*
 * Plays a video from a link handed over in the launching intent. A background task first resolves
 * the link into a stream address, which is then given to a VideoView. Once the player reports it
 * is prepared, a self-reposting runnable on the shared Handler keeps the position seek bar and
 * time label in step, while play() and pause() swap the buttons and set the isPlaying flag that
 * other handlers read. Gestures drive the UI: a single tap toggles the control panel, and two taps
 * within 200 ms play or pause. Vertical drags change brightness on the left half and volume on the
 * right, and horizontal drags seek. A lock flag blocks gestures and the back key, and delayed
 * runnables hide the controls three seconds after they appear.
 */
package com.garvario.maxvideoplayer;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.garvario.maxvideoplayer.Helper.DatabaseClass;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Acts as its own gesture listener, so the GestureDetectorCompat built in onCreate calls back into
 * onSingleTapUp and onScroll here, while onTouchEvent feeds that detector and handles finger-down
 * and finger-up itself.
 */
public class Activity_LinkPlayer extends AppCompatActivity implements GestureDetector.OnGestureListener {
    VideoView videoView;
    ImageButton btn_play, btn_pause, btn_lock, btn_unlock, btn_rotate;
    SeekBar seekBar_player, seekBar_brightness, seekBar_volume;
    ImageView img_brightVolIndicator;
    GestureDetectorCompat gestureDetector;
    /**
     * Both values are in milliseconds; current is the baseline a horizontal drag seeks from,
     * refreshed by the position runnable, the seek bar and each finger-up after a drag.
     */
    int duration, current;
    AudioManager audioManager;
    Uri currentUri;
    /**
     * volSkip and brightnessSkip are units per pixel of the brightness/volume panel height, set
     * once after layout; for example a maximum volume of 15 on a 1500 px panel gives 0.01 volume
     * steps per pixel.
     */
    float currentVolume, currentBrightness, currentBrightnessValue, volSkip, brightnessSkip;
    TextView tv_title, tv_duration, tv_brightVolPer;
    RelativeLayout relativeLayout_controls;
    /**
     * direction is 0 for a vertical drag and 1 for a horizontal one; firstThreshold is 0 until a
     * horizontal drag's first move, then 1 if the finger first went right and 2 if it first went
     * left.
     */
    int screenWidth, verticalHeight, volbrightControl, direction, firstThreshold=0;
    Handler handler = new Handler ();
    /**
     * Milliseconds of video per horizontal pixel, so a drag across the full screen width spans the
     * whole video; 600000 ms on a 1080 px screen gives about 555.6 ms per pixel.
     */
    float skipValue;
    /**
     * isPlaying starts true so the prepared listener begins playback on its own; it tracks whether
     * playback should continue, which the seek bar release and the end of a drag consult before
     * calling play().
     */
    boolean isPlaying = true, loaded = false, locked = false;
    RelativeLayout relativeLayout;
    ProgressBar progressbar_loading;
    populateRecyclerView populateRecyclerView;
    DatabaseClass database;
    /**
     * Columns read by the media store lookup in populateRecyclerView.
     */
    String[] mProjection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA};
    public static String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA};
    long currentVideoId;
    String currentVideoTitle, currentVideoData;
    String videoUrl;
    Button btn_gotIt;
    RelativeLayout rellay_tip;
    SharedPreferences sharedPreferences;

    MediaPlayer mediaPlayer;

    /**
     * At the end of playback the bar is pinned to the full duration and the refresh loop stopped;
     * pause() then sets isPlaying false, so a later drag's finger-up does not restart the video.
     */
    MediaPlayer.OnCompletionListener mediaCompleteListener = new MediaPlayer.OnCompletionListener () {
        @Override
        public void onCompletion(MediaPlayer mp) {
            seekBar_player.setProgress (duration);
            handler.removeCallbacks (runnable);
            pause ();
            Log.d ("commpp", "completed");
        }
    };

    MediaPlayer.OnPreparedListener mediaReadyListener = new MediaPlayer.OnPreparedListener () {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The player is only reachable once the VideoView reports it prepared; until this
            // assignment mediaPlayer is null, and play(), pause() and the seek handlers do nothing
            // to it.
            mediaPlayer = mp;
            duration = mediaPlayer.getDuration ();

            seekBar_player.setMax (duration);
            seekBar_player.setProgress (mediaPlayer.getCurrentPosition ());
            tv_duration.setText (getDurationFromMills (mediaPlayer.getCurrentPosition ()) + " / " +
                    getDurationFromMills (duration));

            // Computed here because the duration is only known once the player is prepared.
            skipValue = (float) duration / screenWidth;
            if(isPlaying){
                play ();
            } else {
                // With isPlaying false the player is started and at once paused through pause(),
                // which also removes the runnable just posted before it can run, leaving the play
                // button showing.
                if (mediaPlayer != null) {
                    handler.removeCallbacks (runnable);
                    handler.postDelayed (runnable, 0);
                    btn_play.setVisibility (View.INVISIBLE);
                    btn_pause.setVisibility (View.VISIBLE);
                    if (!mediaPlayer.isPlaying ()) {
                        mediaPlayer.start ();
                    }
                    pause ();
                }
            }
        }
    };

    //region Runnables
    Runnable runnable = new Runnable () {
        // Reposts itself every 5 ms while the position is below the duration, pushing the position
        // into the seek bar through updateSeekbar; removing before each post keeps a single copy
        // queued, and at the end it simply stops reposting.
        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    current = mediaPlayer.getCurrentPosition ();

                    if (mediaPlayer.getCurrentPosition () >= mediaPlayer.getDuration ()) {
                    } else {
                        updateSeekbar (mediaPlayer.getCurrentPosition ());
                        handler.removeCallbacks (runnable);
                        handler.postDelayed (runnable, 5);
                    }
                }
            } catch (Exception e){}
        }
    };

    Runnable runnableControls = new Runnable () {
        @Override
        public void run() {
            // Controls are hidden only while playing, so a paused video keeps its panel visible;
            // the unlock button is hidden in either case.
            if(isPlaying){relativeLayout_controls.setVisibility (View.INVISIBLE);}
            btn_unlock.setVisibility (View.INVISIBLE);
        }
    };

    Runnable runnableDoubleTapPlay = new Runnable () {
        @Override
        public void run() {
            // Runs 200 ms after the first tap of a pair and closes the double-tap window by
            // clearing the count.
            playDoubleTapCount = 0;
        }
    };
    //endregion
    int playDoubleTapCount = 0;
    boolean portrait = true;

    //region Life Cycles
    @Override
    public void onPause() {
        // All three runnables are dropped so none of them touches the views while the screen is
        // paused.
        handler.removeCallbacks (runnable);
        handler.removeCallbacks (runnableControls);
        handler.removeCallbacks (runnableDoubleTapPlay);
        super.onPause ();
    }

    @Override
    public void onResume() {
        super.onResume ();
    }

    @Override
    public void onDestroy() {
        super.onDestroy ();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // Hardware volume keys then adjust the music stream, the same stream the volume seek bar
        // writes.
        setVolumeControlStream (AudioManager.STREAM_MUSIC);
        setContentView (R.layout.activity_openplayer);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        database = new DatabaseClass (this);
        sharedPreferences = getSharedPreferences ("sharedPrefs", MODE_PRIVATE);
        audioManager = (AudioManager) getSystemService (Context.AUDIO_SERVICE);
        videoView = findViewById (R.id.videoView);
        gestureDetector = new GestureDetectorCompat(this, this);
        progressbar_loading = findViewById (R.id.progressBar_loadingVideo);

        btn_play = findViewById (R.id.btn_play);
        btn_pause = findViewById (R.id.btn_pause);
        btn_lock = findViewById (R.id.btn_lock);
        btn_unlock = findViewById (R.id.btn_unlock);
        btn_rotate = findViewById (R.id.btn_rotate);
        relativeLayout_controls = findViewById (R.id.relativeLayout_controls);
        relativeLayout = findViewById (R.id.rellay_volbright);
        rellay_tip = findViewById (R.id.rellay_tip);
        seekBar_player = findViewById (R.id.seekBar_player);
        seekBar_brightness = findViewById (R.id.seekBar_brightness);
        seekBar_volume = findViewById (R.id.seekBar_volume);
        // The tip stays visible on every launch until the got-it button stores firstTipDone.
        if(sharedPreferences.getBoolean ("firstTipDone",false)){
            rellay_tip.setVisibility (View.GONE);
        } else {
            rellay_tip.setVisibility (View.VISIBLE);
        }
        btn_gotIt = findViewById (R.id.btn_gotit);
        btn_gotIt.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit ();
                editor.putBoolean ("firstTipDone", true);
                // commit writes the flag synchronously before the tip is hidden.
                editor.commit ();
                rellay_tip.setVisibility (View.GONE);
            }
        });
        img_brightVolIndicator = findViewById (R.id.imgView_controlIndicator);
        tv_brightVolPer = findViewById (R.id.tv_volbrightper);
        tv_title = findViewById (R.id.tv_title);
        tv_duration = findViewById (R.id.tv_duration);

        DisplayMetrics displayMetrics = new DisplayMetrics ();
        getWindowManager ().getDefaultDisplay ().getMetrics (displayMetrics);
        // screenWidth feeds skipValue and the left/right split between brightness and volume
        // drags; verticalHeight is only a placeholder until the panel is laid out.
        screenWidth = displayMetrics.widthPixels;
        verticalHeight = displayMetrics.heightPixels;
        ViewTreeObserver vto = relativeLayout.getViewTreeObserver ();
        // The panel's height is only known after layout, so this listener waits for it, computes
        // the per-pixel steps once and removes itself; the removal method changed name at Jelly
        // Bean, hence the version branch.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener () {
            @Override
            public void onGlobalLayout() {
                verticalHeight = relativeLayout.getHeight ();
                volSkip = Float.valueOf (audioManager.getStreamMaxVolume (AudioManager.STREAM_MUSIC))/verticalHeight;
                // Brightness runs 0 to 100, so on a 1500 px panel one pixel is about 0.067 of a
                // step.
                brightnessSkip = Float.valueOf (100)/verticalHeight;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    relativeLayout.getViewTreeObserver ().removeGlobalOnLayoutListener (this);
                } else {
                    relativeLayout.getViewTreeObserver ().removeOnGlobalLayoutListener (this);
                }
                Log.d ("volumee","volProgress "+ volSkip);
            }
        });
        videoView.setOnPreparedListener (mediaReadyListener);
        videoView.setOnCompletionListener (mediaCompleteListener);

        // The launching intent must carry the link under the "videoURL" key.
        videoUrl = getIntent ().getExtras ().getString ("videoURL");

        // Gestures are enabled at once, before the video is prepared; until then mediaPlayer stays
        // null and seeks or play calls skip the player.
        loaded = true;
        progressbar_loading.setVisibility (View.GONE);
        relativeLayout_controls.setVisibility (View.VISIBLE);
        handler.removeCallbacks (runnableControls);
        handler.postDelayed (runnableControls, 3000);
        mediaPlayer = null;
        // The link is resolved over the network, so off the UI thread; the video is set on it.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... links) {
                // getUrlVideoRTSP returns the input link when resolution fails, so onPostExecute
                // always receives a string to play.
                return getUrlVideoRTSP(links[0]);
            }

            @Override
            protected void onPostExecute(String link) {
                videoView.setVideoURI(Uri.parse(link));
                videoView.requestFocus();
            }
        }.execute(videoUrl);


        btn_play.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                play ();
            }
        });

        btn_pause.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                pause ();
            }
        });

        seekBar_player.setOnSeekBarChangeListener (new SeekBar.OnSeekBarChangeListener () {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek: the refresh loop is stopped and the player paused at each
                // new position, and current is updated so a later gesture seeks from here.
                if (fromUser) {
                    handler.removeCallbacks (runnable);
                    current = progress;
                    if (mediaPlayer != null) {
                        mediaPlayer.pause ();
                        mediaPlayer.seekTo (progress);
                        tv_duration.setText (getDurationFromMills (mediaPlayer.getCurrentPosition ()) + " / " +
                                getDurationFromMills (duration));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Playback resumes on release only if it was playing before the drag.
                if (isPlaying) {
                    play ();
                }
            }
        });

        // The bar's range equals the stream's maximum index, so each bar step is one volume step.
        seekBar_volume.setMax (audioManager.getStreamMaxVolume (AudioManager.STREAM_MUSIC));
        seekBar_volume.setProgress (audioManager.getStreamVolume (AudioManager.STREAM_MUSIC));
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");

        seekBar_volume.setOnSeekBarChangeListener (new SeekBar.OnSeekBarChangeListener () {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for programmatic changes too, so volumeSeek and the finger-down refresh in
                // onTouchEvent also set the stream volume through here.
                audioManager.setStreamVolume (AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar_brightness.setMax (100);

        seekBar_brightness.setOnSeekBarChangeListener (new SeekBar.OnSeekBarChangeListener () {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The 0 to 100 bar maps to window brightness 0.0 to 1.0; a progress of 40 gives
                // 0.4.
                currentBrightness = progress / 100.0f;
                WindowManager.LayoutParams layoutParams = getWindow ().getAttributes ();
                layoutParams.screenBrightness = currentBrightness;
                getWindow ().setAttributes (layoutParams);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the value is stored on the system's 0 to 255 scale; 0.4 becomes 102.
                Settings.System.putInt (getContentResolver (),
                        Settings.System.SCREEN_BRIGHTNESS, (int) (currentBrightness * 255));
            }
        });

        // The system value on its 0 to 255 scale, default 0, is mapped to the bar's 0 to 100: 128
        // gives 50.2 and a progress of 50. setProgress fires the listener when the value changes,
        // which sets the window brightness and puts currentBrightness back on the 0 to 1 scale.
        currentBrightness = Settings.System.getInt (getContentResolver (), Settings.System.SCREEN_BRIGHTNESS, 0);
        currentBrightnessValue = ((currentBrightness) / 255f) * 100;
        seekBar_brightness.setProgress ((int) currentBrightnessValue);

        btn_lock.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Locking hides the control panel and leaves only the unlock button, which
                // onTouchEvent toggles on later taps.
                if (!locked) {
                    locked = true;
                    btn_unlock.setVisibility (View.VISIBLE);
                    relativeLayout_controls.setVisibility (View.INVISIBLE);
                }
            }
        });

        btn_unlock.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                if (locked) {
                    locked = false;
                    btn_unlock.setVisibility (View.INVISIBLE);
                    // The panel ends up visible whatever its state was, and is hidden again after
                    // three seconds if playing.
                    relativeLayout_controls.setVisibility (View.GONE);
                    relativeLayout_controls.setVisibility (View.VISIBLE);
                    handler.removeCallbacks (runnableControls);
                    handler.postDelayed (runnableControls, 3000);
                }
            }
        });

        btn_rotate.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // portrait tracks the orientation last requested, matching the portrait request in
                // onCreate; turning to landscape also dismisses the tip.
                if(portrait) {
                    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    portrait = false;
                    rellay_tip.setVisibility (View.GONE);
                } else {
                    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    portrait = true;
                }
            }
        });
    }

    //endregion
    public void play() {
        // Acts only once the player is prepared: it restarts the position loop, swaps the buttons,
        // starts the player if needed and schedules the controls to hide.
        if (mediaPlayer != null) {
            handler.removeCallbacks (runnable);
            handler.postDelayed (runnable, 0);
            btn_play.setVisibility (View.INVISIBLE);
            btn_pause.setVisibility (View.VISIBLE);
            if (mediaPlayer != null && !mediaPlayer.isPlaying ()) {
                mediaPlayer.start ();
            }
            isPlaying = true;
            handler.removeCallbacks (runnableControls);
            handler.postDelayed (runnableControls, 3000);
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            // The refresh loop is stopped first so the seek bar stays at the paused position.
            handler.removeCallbacks (runnable);
            mediaPlayer.pause ();
            btn_play.setVisibility (View.VISIBLE);
            btn_pause.setVisibility (View.INVISIBLE);
            isPlaying = false;
        }
    }

    // Reads the video feed and returns the stream URL of format "1"; otherwise the last URL found, or the input on failure
    public static String getUrlVideoRTSP(String urlYoutube) {
        // The feed address is built from the id taken out of the link. Every media:content element
        // carrying both yt:format and url overwrites videoURL, so a later element replaces an
        // earlier one, and format "1" returns at once. For formats 6 then 1 the second url is
        // returned; for 6 then 5 it is the url of 5.
        try {
            String gdataUrl = "http://gdata.youtube.com/feeds/api/videos/" + extractYoutubeId (urlYoutube);
            URL url = new URL(gdataUrl);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // The parser is told not to expand entity references while reading the feed.
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            Document doc;
            // The stream is closed by try-with-resources and the connection is disconnected in
            // finally, even if parsing throws.
            try (InputStream in = connection.getInputStream()) {
                doc = dBuilder.parse(in);
            } finally {
                connection.disconnect();
            }
            NodeList mediaNodes = doc.getDocumentElement().getElementsByTagName("media:content");
            // Starts as the input link, so a feed with no matching elements hands back the
            // original link.
            String videoURL = urlYoutube;
            for (int i= 0; i<mediaNodes.getLength(); i++) {
                if (mediaNodes.item(i) != null) {
                    NamedNodeMap attrs = mediaNodes.item(i).getAttributes();
                    HashMap<String,String> videoAttrs = new HashMap<String, String>();

                    for (int j=0; j<attrs.getLength(); j++) {
                        Attr attr = (Attr) attrs.item(j);
                        videoAttrs.put(attr.getName(), attr.getValue());
                    }
                    if (videoAttrs.containsKey("yt:format")) {
                        String format = videoAttrs.get("yt:format");
                        if(videoAttrs.containsKey("url")) {
                            videoURL = videoAttrs.get("url");
                        }
                        if (format.equals("1")) {
                            return videoURL;
                        }
                    }
                }
            }
            return videoURL;
        }
        catch(Exception e) {
            Log.e("Get Url ViTSPExcn>", e.toString());
        }
        return urlYoutube;
    }

    /**
     * Takes the id from either a query parameter named v or, when the link has no query but
     * contains "embed", from the text after the last slash. "watch?v=abc123&t=10" gives abc123,
     * and a path ending "/embed/abc123" gives abc123. Any other shape returns null, and if several
     * v parameters appear the last one wins.
     */
    protected static String extractYoutubeId(String url)
            throws MalformedURLException {
        String id = null;
        try {
            String query = new URL(url).getQuery();
            if (query != null) {
                String[] param = query.split("&");
                for (String row : param) {
                    String[] param1 = row.split("=");
                    // A bare "v" with no "=" makes param1[1] throw; the catch below then returns
                    // whatever id was found before it.
                    if (param1[0].equals("v")) {
                        id = param1[1];
                    }
                }
            } else {
                if (url.contains("embed")) {
                    id = url.substring(url.lastIndexOf("/") + 1);
                }
            }
        } catch (Exception ex) {
            Log.e("Exception", ex.toString());
        }

        return id;
    }

    public void updateSeekbar(final int position) {
        // Posting through the seek bar's queue lets this be called from any thread, and the label
        // always shows position over total duration.
        seekBar_player.post(new Runnable() {

            public void run() {
                seekBar_player.setProgress(position);
                tv_duration.setText (getDurationFromMills (position) + " / " +
                        getDurationFromMills (duration));
            }
        });
        Log.d ("flinggg","progressss " + position);
    }

    //region Gestures
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored until loaded. The detector is fed first, so onScroll has already set
        // scrolling before the finger-up branch below reads it.
        if(loaded) {
            gestureDetector.onTouchEvent (event);
            if (event.getAction () == MotionEvent.ACTION_DOWN && !locked) {
                firstThreshold = 0;
                Log.d ("gesturee", "gesturreeeDown");
                // Each touch captures the current stream volume as the baseline volumeSeek adds
                // to, so a drag starts from the real level even if the keys changed it.
                currentVolume = audioManager.getStreamVolume (AudioManager.STREAM_MUSIC);
                seekBar_volume.setProgress ((int) currentVolume);
            }


            if (event.getAction () == MotionEvent.ACTION_UP) {
                // While locked, a tap toggles the unlock button, showing it for three seconds or
                // hiding it at once.
                if (locked) {
                    if (btn_unlock.getVisibility () == View.VISIBLE) {
                        handler.removeCallbacks (runnableControls);
                        btn_unlock.setVisibility (View.INVISIBLE);
                    } else {
                        btn_unlock.setVisibility (View.VISIBLE);
                        handler.removeCallbacks (runnableControls);
                        handler.postDelayed (runnableControls, 3000);
                    }
                }

                // After a drag the panel returns and the indicators hide. scrolled is cleared so
                // the next drag picks its direction anew, and current is refreshed from the
                // player; a horizontal drag paused the player, so playback resumes if isPlaying is
                // still set.
                if (scrolling) {
                    if(locked){

                    } else {
                        relativeLayout_controls.setVisibility (View.GONE);
                        relativeLayout_controls.setVisibility (View.VISIBLE);

                        seekBar_brightness.setVisibility (View.INVISIBLE);
                        seekBar_volume.setVisibility (View.INVISIBLE);
                        tv_brightVolPer.setVisibility (View.INVISIBLE);
                        img_brightVolIndicator.setVisibility (View.INVISIBLE);
                        firstThreshold = 0;
                        // The brightness baseline for the next drag is taken from the bar here,
                        // whereas the volume baseline is read at each finger-down.
                        currentBrightnessValue = seekBar_brightness.getProgress ();
                        scrolled = false;
                        if (mediaPlayer != null) {
                            current = mediaPlayer.getCurrentPosition ();
                            seekBar_player.setProgress (mediaPlayer.getCurrentPosition ());
                        }
                        if(isPlaying) {
                            play ();
                        }
                    }
                    handler.removeCallbacks (runnableControls);
                    handler.postDelayed (runnableControls, 3000);

                    scrolling=false;
                }
            }
        }

        // The event still goes to the activity's default handling.
        return super.onTouchEvent (event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Each tap toggles the panel and counts towards a double tap; the panel is shown for three
        // seconds when it was hidden.
        if(loaded && !locked) {
            if (relativeLayout_controls.getVisibility () == View.VISIBLE) {
                relativeLayout_controls.setVisibility (View.INVISIBLE);
            } else {
                relativeLayout_controls.setVisibility (View.GONE);
                relativeLayout_controls.setVisibility (View.VISIBLE);
                handler.removeCallbacks (runnableControls);
                handler.postDelayed (runnableControls, 3000);
            }

            // The first tap arms a 200 ms reset; a second tap inside that window reaches 2 and
            // toggles playback, while a third tap in the same window reaches 3 and does nothing.
            if (playDoubleTapCount == 0) {
                handler.removeCallbacks (runnableDoubleTapPlay);
                handler.postDelayed (runnableDoubleTapPlay, 200);
            }
            playDoubleTapCount++;
            if (playDoubleTapCount == 2) {
                if (isPlaying) {
                    pause ();
                } else {
                    play ();
                }
            }
        }

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * scrolled fixes the direction for the current drag until finger-up; scrolling records that
     * any drag happened, even while locked, for the finger-up handling.
     */
    boolean scrolled = false;
    boolean scrolling = false;
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if(loaded) {
            scrolling = true;
            if(!locked){

                // Deltas run from the drag's start to the current point, not from the last move,
                // and are positive when the finger has moved left or up.
                int xDelta = (int) (e1.getX () - e2.getX ());
                int yDelta = (int) (e1.getY () - e2.getY ());

                // The direction is picked once per drag, from whichever axis first passes 100 px
                // while being the larger one; with dx -30 and dy 120 it is vertical, and it stays
                // so until finger-up.
                if (Math.abs (yDelta) > Math.abs (xDelta)) {
                    if (Math.abs (yDelta) > 100) {
                        Log.d ("directioon", "vertical " + e2.getY ());
                        if (!scrolled) {
                            scrolled = true;
                            direction = 0;
                        }
                    }
                } else if (Math.abs (xDelta) > 100) {
                    if (!scrolled) {
                        scrolled = true;
                        direction = 1;
                    }
                }

                if (scrolled) {
                    if (direction == 0) {
                        relativeLayout_controls.setVisibility (View.INVISIBLE);
                        int halfWidth = screenWidth / 2;
                        if (e2.getAction () == MotionEvent.ACTION_MOVE) {
                            // The side is decided by where the drag started, not where the finger
                            // is now.
                            if (e1.getX () <= halfWidth) {
                                Log.d ("directioon", "vertical BRIGHTNESS");
                                seekBar_brightness.setVisibility (View.VISIBLE);
                                seekBar_volume.setVisibility (View.INVISIBLE);
                                tv_brightVolPer.setVisibility (View.VISIBLE);
                                img_brightVolIndicator.setVisibility (View.VISIBLE);
                                img_brightVolIndicator.setImageResource (R.drawable.ic_brightness);
                                if (yDelta < 0) {
                                    // A positive yDelta means the finger moved up and raises the
                                    // level: with 0.067 per pixel, a 300 px rise adds 20 to the
                                    // baseline.
                                    brightnessSeek (yDelta);
                                } else {
                                    brightnessSeek (yDelta);
                                }
                            } else {
                                Log.d ("directioon", "vertical VOLUME");
                                seekBar_brightness.setVisibility (View.INVISIBLE);
                                seekBar_volume.setVisibility (View.VISIBLE);
                                tv_brightVolPer.setVisibility (View.VISIBLE);
                                img_brightVolIndicator.setVisibility (View.VISIBLE);
                                img_brightVolIndicator.setImageResource (R.drawable.ic_volume);
                                if (yDelta < 0) {
                                    volumeSeek (yDelta);
                                } else {
                                    volumeSeek (yDelta);
                                }
                            }
                        }
                    } else {
                        relativeLayout_controls.setVisibility (View.GONE);
                        relativeLayout_controls.setVisibility (View.VISIBLE);
                        // A horizontal drag pauses the player and stops the refresh loop, so the
                        // loop does not overwrite the bar while seeking.
                        if (mediaPlayer != null) {
                            handler.removeCallbacks (runnable);
                            if (mediaPlayer.isPlaying ()) {
                                mediaPlayer.pause ();
                            }
                        }
                        // The direction of the first horizontal move decides which side the 100px dead zone is taken from
                        if (e2.getAction () == MotionEvent.ACTION_MOVE) {
                            if (xDelta < 0) {
                                // The 100 px offset shrinks the drag towards zero, so small moves
                                // barely seek. For example, a first move 250 px right gives xDelta
                                // -250 and firstThreshold 1, and gestureSeek(-150) seeks 150
                                // pixels' worth, about 83 s at 555.6 ms per pixel. Moving back
                                // past the start keeps the same offset.
                                if (firstThreshold == 0) {
                                    firstThreshold = 1;
                                    gestureSeek (xDelta + 100);
                                } else if (firstThreshold == 1) {
                                    gestureSeek (xDelta + 100);
                                } else if (firstThreshold == 2) {
                                    gestureSeek (xDelta - 100);
                                }
                            } else {
                                if (firstThreshold == 0) {
                                    firstThreshold = 2;
                                    gestureSeek (xDelta - 100);
                                } else if (firstThreshold == 1) {
                                    gestureSeek (xDelta + 100);
                                } else if (firstThreshold == 2) {
                                    gestureSeek (xDelta - 100);
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    public void gestureSeek(float y){
        // Seeks relative to the baseline captured before the drag, so each move sets an absolute
        // target rather than adding to the last one; a negative y seeks forward. Only the value
        // shown on the bar is clamped to 0 and the duration.
        int seekProgress = (int) (current + skipValue * -y);
        if (mediaPlayer != null) {mediaPlayer.seekTo (seekProgress);}
        if (seekProgress <= 0) {
            updateSeekbar (0);
        } else if (mediaPlayer != null && seekProgress >= mediaPlayer.getDuration ()) {
            updateSeekbar (mediaPlayer.getDuration ());
        } else {
            updateSeekbar (seekProgress);
        }
    }

    public void volumeSeek(float y){
        // The new level is the finger-down baseline plus volSkip times the rise: at 0.01 per
        // pixel, 400 px up from 7 gives 11. The bar keeps the value within its range, and its
        // listener then applies it to the stream.
        float volumeProgress = volSkip * y;
        seekBar_volume.setProgress ((int) (currentVolume + volumeProgress));
        tv_brightVolPer.setText (""+seekBar_volume.getProgress ());
        Log.d ("gesturee","gesturreeeMoveVolume " + volumeProgress+" "+volSkip + " " + verticalHeight);
    }

    public void brightnessSeek(float y){
        // Same scheme as volumeSeek, using the brightness baseline kept from the last finger-up;
        // the bar's listener applies the result to the window.
        float brightnessProgress = brightnessSkip * y;
        seekBar_brightness.setProgress ((int) (currentBrightnessValue + brightnessProgress));
        tv_brightVolPer.setText (""+seekBar_brightness.getProgress ());
        Log.d ("gesturee","gesturreeeMoveBrightness " + brightnessProgress+" "+currentBrightnessValue + " " + verticalHeight);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.d ("flinggg","flinged");
        // Flings are not handled here, so a quick swipe acts only through the onScroll calls that
        // came before it.
        return false;
    }

    //endregion


    //region Helper Methods
    public String getDurationFromMills(int time_in_mills) {
        // Splits milliseconds into hours, minutes and seconds, each printed as two digits: 3723000
        // becomes 01:02:03. Hours wrap after 24.
        int second = (time_in_mills / 1000) % 60;
        int minute = (time_in_mills / (1000 * 60)) % 60;
        int hour = (time_in_mills / (1000 * 60 * 60)) % 24;
        return String.format ("%02d", hour) + ":" + String.format ("%02d", minute) + ":" + String.format ("%02d", second);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the screen is locked.
        if (!locked) {
            super.onBackPressed ();
        }
    }

    //endregion

    private class populateRecyclerView extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... strings) {
            // Looks up currentVideoId in the external video store and returns "Failed" when no row
            // matches, or "Executed" after storing the title and file path.
            Cursor mVideoCursor = getContentResolver ().query (MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mProjection,
                    MediaStore.Video.Media._ID + " = " + currentVideoId, null, null);
            if (mVideoCursor.getCount () == 0) {
                return "Failed";
            }
            mVideoCursor.moveToFirst ();
            currentVideoTitle = mVideoCursor.getString (mVideoCursor.getColumnIndex (MediaStore.Video.Media.TITLE));
            currentVideoData = mVideoCursor.getString (mVideoCursor.getColumnIndex (MediaStore.Video.Media.DATA));
            Log.d ("resultttt", "hello doing");
            return "Executed";
        }

        @Override
        public void onPreExecute() {
            // Disables gestures and hides the controls while the lookup runs, with the spinner
            // shown.
            progressbar_loading.setVisibility (View.VISIBLE);
            loaded = false;
            handler.removeCallbacks (runnableControls);
            relativeLayout_controls.setVisibility (View.INVISIBLE);
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        @Override
        public void onPostExecute(String result) {
            Log.d ("resultttt", "hello done");
            if (result.equals ("Executed")) {
                loaded = true;
                progressbar_loading.setVisibility (View.GONE);
                relativeLayout_controls.setVisibility (View.GONE);
                relativeLayout_controls.setVisibility (View.VISIBLE);
                handler.removeCallbacks (runnableControls);
                handler.postDelayed (runnableControls, 3000);
                currentUri = Uri.parse (currentVideoData);
                // The player is cleared so controls skip it until onPrepared fires for the new
                // source.
                mediaPlayer = null;
                videoView.setVideoURI (currentUri);
                videoView.requestFocus ();

                String thumbnailData = "";
                Cursor thumbCursor = getContentResolver ().query
                        (MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
                                MediaStore.Video.Thumbnails.VIDEO_ID + " = " + currentVideoId, null, null);
                // The thumbnail path stays empty when the store has no thumbnail for the video.
                if (thumbCursor.moveToFirst ()) {
                    thumbnailData = thumbCursor.getString (thumbCursor.getColumnIndex (MediaStore.Video.Thumbnails.DATA));
                }
                // History is written only when getAHiddenData returns no rows; if the insert
                // reports failure, the existing entry is updated with the same values.
                if (database.getAHiddenData (currentVideoId).getCount () == 0) {
                    Calendar calendar = Calendar.getInstance ();
                    if (!database.insertHistoryData (currentVideoId, currentVideoTitle, thumbnailData,
                            String.valueOf (calendar.getTimeInMillis ()))) {
                        database.updateHistoryData (currentVideoId, currentVideoTitle, thumbnailData,
                                String.valueOf (calendar.getTimeInMillis ()));
                    }
                }
            }
        }
    }
}
