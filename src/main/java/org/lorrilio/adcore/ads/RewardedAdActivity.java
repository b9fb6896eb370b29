/*
 * Plays a full-screen landscape rewarded video and reports its progress both to a listener and to
 * a tracking URL. Callers set the listener, ad data and renderer through the static setters before
 * starting the activity, and the intent supplies the video path, landing page, end time and the
 * sound and close options. Once the player is prepared, playback starts, a once-a-second countdown
 * runs on a main-looper handler, and a close button is revealed five seconds later. Completion
 * grants the reward and then either hands the data and listener to AppActivity for the landing
 * page, or shows the last frame with a pulsing button. Each event is sent by replacing the _PBACT_
 * placeholder in the ad's action URL with an event name and, for some events, appending ext1.
 */
package org.lorrilio.adcore.ads;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardItem;
import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardedVideoAdAdapterListener;
import org.lorrilio.adcore.ads.internal.CloseButtonView;
import org.lorrilio.adcore.ads.internal.OutlineTextView;
import org.lorrilio.adcore.ads.internal.VideoPlayerView;
import org.lorrilio.adcore.ads.internal.nuts.ImageData;
import org.lorrilio.adcore.ads.internal.nuts.RenderAd;
import org.lorrilio.adcore.ads.render.AdRenderer;
import org.lorrilio.adcore.net.NetClient;
import org.lorrilio.adcore.net.callback.EmptyCallback;
import org.lorrilio.adcore.utils.AdRequestUtils;
import org.lorrilio.ads.AppActivity;

/**
 * The activity is its own player listener, so prepare, completion and error callbacks from the
 * video view all arrive on this instance.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RewardedAdActivity extends Activity implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener{

    /**
     * True from the start of onCreate until onDestroy. It is static so other code can check
     * whether an instance is showing without holding a reference to one.
     */
    private static AtomicBoolean adActivityOpening = new AtomicBoolean(false);

    /**
     * to tell if the rewarded ad activity is open.
     */
    public static boolean isADActivityOpening() {
        return adActivityOpening.get();
    }

    /**
     * Static because an activity started by intent cannot be handed objects, so it must be set
     * before launch. It is nulled once the close has been reported or the listener has passed to
     * AppActivity.
     */
    private static RewardedVideoAdAdapterListener adapterListener;

    public static void setAdapter(RewardedVideoAdAdapterListener adapterListener) {
        RewardedAdActivity.adapterListener = adapterListener;
    }

    /**
     * Read for every tracking event (actionUrl) and for the reward, so it must be set before the
     * activity starts; onDestroy clears it together with the renderer.
     */
    private static RenderAd adData;
    private static AdRenderer adRenderer;

    public static void setData(RenderAd adData) {
        RewardedAdActivity.adData = adData;
    }

    public static void setRenderer(AdRenderer renderer) {
        adRenderer = renderer;
    }

    private RelativeLayout rootLayout;

    private String videoPath;
    private String landingPageUrl;
    private String trackingUrl;
    private ImageView lastFrameView;
    private MediaPlayer mediaPlayer;
    VideoPlayerView videoView;
    private OutlineTextView tryButton;
    /**
     * Playback position in ms saved by onPause. It is 0 when no resume is pending and -1 after
     * completion, and it also feeds ext1 on close and error.
     */
    private int resumePosition;

    /**
     * Video length in ms, read at the first prepare. It seeds the countdown, becomes ext1 at the
     * end of playback, and locates the last frame.
     */
    private int durationMs;
    /**
     * Taken from the end_time extra. The start event reports now minus this value, so with the
     * default of 0 its ext1 is simply the current epoch time in ms.
     */
    private long endTime;

    private boolean voiceOn = true;

    private boolean showClose = false;

    private Bitmap frameBitmap;
    TextView countdownText;
    /**
     * Whole seconds left, computed as durationMs / 1000 with truncation, so a 15500 ms video
     * starts the countdown at 15.
     */
    int remainingSeconds;

    /**
     * Set by onCompletion. It unlocks the back key, stops the countdown loop, prevents a second
     * reward and suppresses error reporting.
     */
    boolean playbackCompleted;

    /**
     * Ticks once a second and counts down only while the video is actually playing, so paused time
     * does not use up the countdown. When the count would drop below 1, the text is hidden. The
     * pending ticks are cleared at that point (the close-button reveal stays), but the tick is
     * posted again, so the loop only ends once playback completes.
     */
    Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    if (!playbackCompleted) {
                        if (videoView.isPlaying()) {
                            if (remainingSeconds > 1) {
                                remainingSeconds--;
                                countdownText.setText("" + remainingSeconds);
                            } else {
                                timerHandler.removeMessages(0);
                                countdownText.setVisibility(View.GONE);
                            }
                        }
                        timerHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }
        }
    };

    /**
     * Only created when showClose is true, and the delayed reveal in onPrepared is only scheduled
     * in that same case.
     */
    View closeView = null;

    @Override
    public void onCreate(Bundle bundle) {
        try {
            // Set first; onDestroy resets it, and it also runs after the finish() in the catch
            // below.
            adActivityOpening.set(true);
            final Intent i = getIntent();

            rootLayout = new RelativeLayout(this);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            endTime = i.getLongExtra("end_time", 0);

            videoPath = i.getStringExtra("video_path");
            landingPageUrl = i.getStringExtra("landing_page_url");
            String clickPath = i.getStringExtra("click_path");
            voiceOn = i.getBooleanExtra("is_voice_on",true);
            showClose = i.getBooleanExtra("is_show_close",false);

            super.onCreate(bundle);

            initAllView();

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(rootLayout);

        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Views stack in the order they are added: the last-frame image at the bottom, the video over
     * it, then the close button, countdown and try button. The image therefore only shows once
     * onCompletion hides the video.
     */
    public void initAllView() {
        lastFrameView = new ImageView(this);
        lastFrameView.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(lastFrameView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        videoView = new VideoPlayerView(this);

        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.requestFocus();
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        rootLayout.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (showClose) {
            closeView = new CloseButtonView(this,Color.WHITE,true,Color.DKGRAY);
            // The button is 30 dp square, but the margins set on the next line are raw pixels, not
            // dp.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AdRequestUtils.dipToPx(this, 30), AdRequestUtils.dipToPx(this, 30));
            params.setMargins(0, 10, 10, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (adapterListener != null){
                        adapterListener.onAdClosed(null);
                        // the close is reported here, so onDestroy does not report it again
                        adapterListener = null;
                    }

                    // Builds the rv.close event. If actionUrl lacks the placeholder, it is
                    // requested unchanged and without ext1.
                    trackingUrl = adData.actionUrl;
                    if (trackingUrl.contains("_PBACT_")) {
                        trackingUrl = trackingUrl.replace("_PBACT_", "rv.close");
                        // ext1 carries how far playback got
                        trackingUrl = trackingUrl + "&ext1=";
                        // After completion ext1 is the full duration, while a pending pause gives
                        // the saved position (say 7200). Otherwise ext1 is the live position from
                        // the view.
                        if (playbackCompleted) {
                            trackingUrl = trackingUrl + durationMs;
                        } else if (resumePosition > 0) {
                            trackingUrl = trackingUrl + resumePosition;
                        } else if (videoView != null) {
                            trackingUrl = trackingUrl + videoView.getCurrentPosition();
                        }
                    }
                    NetClient.getInstance().request(trackingUrl, new EmptyCallback(RewardedAdActivity.this));

                    finish();
                }
            });

            rootLayout.addView(closeView, params);
            // The button is present but hidden and unclickable until the reveal that is posted
            // five seconds after playback starts.
            closeView.setClickable(false);
            closeView.setAlpha(0.0f);

        }

        // Decodes an embedded PNG to use as the countdown badge background; releaseResources later
        // recycles this bitmap.
        byte[] decode = Base64.decode(ImageData.pngBase64, Base64.NO_WRAP);
        frameBitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);

        countdownText = new TextView(this);
        RelativeLayout.LayoutParams countdownParams = new RelativeLayout.LayoutParams(AdRequestUtils.dipToPx(this, 30), AdRequestUtils.dipToPx(this, 30));
        countdownParams.setMargins(10, 0, 0, 10);
        countdownParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        countdownParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            countdownText.setBackground(new BitmapDrawable(getResources(), frameBitmap));
        } else {
            countdownText.setBackgroundDrawable(new BitmapDrawable(frameBitmap));
        }
        // An alpha of 125 out of 255 leaves the badge about half transparent.
        countdownText.getBackground().setAlpha(125);
        countdownText.setTextColor(Color.WHITE);
        countdownText.setGravity(Gravity.CENTER);
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        rootLayout.addView(countdownText, countdownParams);

        tryButton = new OutlineTextView(this);

        RelativeLayout.LayoutParams tryButtonParams = new RelativeLayout.LayoutParams(AdRequestUtils.dipToPx(this, 110), AdRequestUtils.dipToPx(this, 35));
        tryButtonParams.setMargins(0, 0, 10, 10);
        tryButton.setFillColor(Color.parseColor("#ffa200"));
        tryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        tryButton.setGravity(Gravity.CENTER);
        tryButton.setStroke(2,Color.parseColor("#643605"));
        tryButton.setShadow(Color.parseColor("#643605"),Color.DKGRAY);
        tryButton.setTextPadding(30,30,30,30);
        TextPaint tp = tryButton.getPaint();
        tp.setFakeBoldText(true);
        tryButton.setText("马上试玩");
        tryButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tryButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootLayout.addView(tryButton, tryButtonParams);
        // Stays hidden until onCompletion shows it, which only happens in the branch without a
        // landing page.
        tryButton.setVisibility(View.INVISIBLE);
        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click is reported to the listener first, and then handling passes to the
                // renderer if one is set.
                if (adapterListener!=null){
                    adapterListener.onAdClicked(null);
                }

                if (adRenderer!=null){
                    adRenderer.handleClick(view);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        adActivityOpening.set(false);
        // The close is only reported when there is no landing page. When there is one,
        // onCompletion has already handed the listener to AppActivity and nulled it here.
        if (TextUtils.isEmpty(landingPageUrl) && adapterListener != null) {
            adapterListener.onAdClosed(null);
            adapterListener = null;
        }

        // Clears the static references so the ad and renderer are not held after this activity is
        // gone.
        adData = null;
        adRenderer = null;
        releaseResources();
        super.onDestroy();
    }

    /**
     * Runs on each prepare of the video view. Only the first one, with no player held yet, does
     * the start work (countdown, tracking, timers and callbacks); later ones just swap the held
     * player.
     */
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        if (!voiceOn) {
            mediaPlayer.setVolume(0, 0);
        } else {
            // With sound on, playback uses 40% volume on both channels.
            mediaPlayer.setVolume(0.4f, 0.4f);
        }

        if (this.mediaPlayer != null) {

            this.mediaPlayer.release();
            this.mediaPlayer = null;

            this.mediaPlayer = mediaPlayer;

            this.mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                }
            });

        } else {
            durationMs = mediaPlayer.getDuration();
            remainingSeconds = durationMs / 1000;
            countdownText.setText(""+remainingSeconds);
            this.mediaPlayer = mediaPlayer;
            videoView.start();

            // The rv.play.start event's ext1 is the ms since end_time, for example 1500 if
            // end_time was 1.5 s ago.
            trackingUrl = adData.actionUrl;
            if (trackingUrl.contains("_PBACT_")) {
                trackingUrl = trackingUrl.replace("_PBACT_", "rv.play.start");
                // ext1 carries the time elapsed since end_time
                trackingUrl = trackingUrl + "&ext1=" + (System.currentTimeMillis() - endTime);
            }
            NetClient.getInstance().request(trackingUrl, new EmptyCallback(this));

            // The first countdown tick comes one second after playback starts.
            timerHandler.sendEmptyMessageDelayed(0, 1000);
            if (showClose) {
                // Posted as a Runnable, so the tick's removeMessages(0) does not cancel it; only
                // releaseResources does.
                timerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeView.requestFocus();
                        closeView.setClickable(true);
                        closeView.setAlpha(1.0f);
                    }
                },5000);
            }

            if (adapterListener!=null){
                adapterListener.onVideoStarted(null);
            }

            // Exposure is scheduled against the whole root layout.
            if (adRenderer != null){
                adRenderer.scheduleExposure(rootLayout);
            }
        }

        // Keeps the screen on during playback, and this is set on every prepare.
        mediaPlayer.setScreenOnWhilePlaying(true);
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not follow it with
     * onCompletion and no reward is granted.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Errors after completion are not reported, but the activity still finishes.
        if (!playbackCompleted){
            if (adapterListener!=null){
                adapterListener.onVideoError(null);
            }

            trackingUrl = adData.actionUrl;
            if (trackingUrl.contains("_PBACT_")) {
                trackingUrl = trackingUrl.replace("_PBACT_", "rv.videoError");
                // ext1 carries how far playback got
                trackingUrl = trackingUrl + "&ext1=";
                if (playbackCompleted) {
                    trackingUrl = trackingUrl + durationMs;
                } else if (resumePosition > 0) {
                    trackingUrl = trackingUrl + resumePosition;
                } else if (videoView != null) {
                    trackingUrl = trackingUrl + videoView.getCurrentPosition();
                }
            }
            NetClient.getInstance().request(trackingUrl, new EmptyCallback(this));
        }

        // Resources are released before finish so the player and timers stop at once. onDestroy
        // calls this again, but each reference is nulled after release, so the second call skips
        // them.
        releaseResources();
        finish();
        return true;
    }

    /**
     * Stops the handler first so no tick touches views being released, then the video view and
     * player, then the badge bitmap. Every exception is swallowed so cleanup in onError and
     * onDestroy does not propagate failures.
     */
    private void releaseResources() {
        try {
            if (timerHandler != null) {
                timerHandler.removeCallbacksAndMessages(null);
                timerHandler = null;
            }
            if (videoView != null) {
                videoView.stopPlayback();
                videoView = null;
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if (countdownText != null) {
                Drawable background = countdownText.getBackground();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    countdownText.setBackground(null);
                } else {
                    countdownText.setBackgroundDrawable(null);
                }

                // Detaches the badge background and recycles its bitmap, reusing the frameBitmap
                // field to hold it.
                if (background instanceof BitmapDrawable) {
                    frameBitmap = ((BitmapDrawable) background).getBitmap();
                    if (frameBitmap != null) {
                        frameBitmap.recycle();
                        frameBitmap = null;
                    }
                }
                countdownText = null;
            }

            System.gc();
        } catch (Exception e) {
            // swallow
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed until playback completes, so the video cannot be skipped this way;
        // other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (playbackCompleted) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        // Grants the reward and sends rv.play.end only if a listener is still attached and this is
        // the first completion; otherwise both are skipped.
        if (adapterListener!=null && !playbackCompleted){
            adapterListener.onRewarded(null, new RewardItem(adData.rewardType, adData.rewardAmount));

            trackingUrl = adData.actionUrl;
            if (trackingUrl.contains("_PBACT_")) {
                trackingUrl = trackingUrl.replace("_PBACT_", "rv.play.end");
                // ext1 carries the full video duration
                trackingUrl = trackingUrl + "&ext1=" + durationMs;
            }
            NetClient.getInstance().request(trackingUrl, new EmptyCallback(this));
        }

        playbackCompleted = true;

        // With a landing page, sends rv.lp without ext1 and hands the ad data and listener to
        // AppActivity. AppActivity shows the URL in portrait using the current fullscreen setting.
        if (!TextUtils.isEmpty(landingPageUrl)) {
                trackingUrl = adData.actionUrl;
                if (trackingUrl.contains("_PBACT_")) {
                    trackingUrl = trackingUrl.replace("_PBACT_", "rv.lp");
                }

                NetClient.getInstance().request(trackingUrl, new EmptyCallback(this));

                Intent intent = new Intent(this, AppActivity.class);
                intent.putExtra("ADEAZ_DATA_FULL", AdRequestUtils.isFullscreen(this));
                intent.putExtra("ADEAZ_DATA_ORI", Configuration.ORIENTATION_PORTRAIT);
                intent.putExtra("ADEAZ_DATA_URL", landingPageUrl);
                AppActivity.setData(adData);
                AppActivity.setAdapter(adapterListener);
                // Opens the landing page only if no AppActivity is already open. In that case this
                // activity finishes, reports onAdOpened and drops the listener, which now belongs
                // to AppActivity, so onDestroy reports no close.
                if (!AppActivity.isAppActivityOpening()) {
                    startActivity(intent);
                    finish();
                    if (adapterListener!=null){
                        adapterListener.onAdOpened(null);
                    }
                    adapterListener = null;
                }

        } else {
            // Without a landing page, fetches the frame closest to the end. durationMs is in ms
            // but getFrameAtTime takes µs, so 15000 ms becomes 15,000,000.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(videoPath);
            frameBitmap = mmr.getFrameAtTime(durationMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
            try {
                mmr.release();
            } catch (Exception e) {
                // released as far as it could be
            }

            // The image view under the video shows this frame once the video is hidden.
            lastFrameView.setImageBitmap(frameBitmap);
            videoView.setVisibility(View.GONE);

            if (videoView != null) {
                videoView.stopPlayback();
                videoView = null;
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // The close ext1 still reports durationMs here, because playbackCompleted is checked
            // before resumePosition.
            resumePosition = -1;
            tryButton.setVisibility(View.VISIBLE);
            // Pulses alpha 0.6→0.8→0.6, reversing and repeating for as long as the button exists.
            ObjectAnimator animator = ObjectAnimator.ofFloat(tryButton, View.ALPHA, 0.6f, 0.7f, 0.8f, 0.7f, 0.6f);
            animator.setRepeatMode(ObjectAnimator.REVERSE);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.start();
        }
    }


    /**
     * Saves the position in ms for onResume and for the close and error ext1, then pauses. Every
     * pause is reported as leaving the application, whatever caused it.
     */
    @Override
    public void onPause() {
        if (videoView != null) {
            resumePosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        if (adapterListener!=null){
            adapterListener.onAdLeftApplication(null);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // A position of 0 means no pause is pending, and -1 means playback already completed.
        // In both cases nothing is resumed.
        if (resumePosition > 0 && videoView != null) {
            // Seeks before starting so playback continues where onPause left it.
            videoView.seekTo(resumePosition);
            videoView.start();
            // playing again: the close reports the current position
            resumePosition = 0;
        }
        super.onResume();
    }
}
