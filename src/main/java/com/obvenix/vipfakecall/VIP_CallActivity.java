/*
 * Shows a full-screen incoming-call screen using the name, number and photo passed in the
 * launching intent's extras, plays the default ringtone and posts a status-bar notification. A
 * slider that starts at 50 answers the call when dragged below 11 and declines it above 89.
 * Answering starts a duration timer and reveals the in-call buttons. Declining, the end button or
 * a 20-second timeout stops the ringing, clears the notification and returns to the home screen.
 * The listeners created in onCreate, the notification methods and onDestroy share ringIt,
 * wakeLock, builder and the two handlers; onDestroy removes pending callbacks and releases the
 * player, wake lock and notification.
 */
package com.obvenix.vipfakecall;

import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import mehdi.sakout.fancybuttons.FancyButton;

public class VIP_CallActivity extends VIP_ActionBarActivity {
    TextView status, number, name, duration;
    LinearLayout buttonsLayout;
    ImageView img,image;
    VIP_Slider call;
    FancyButton dialer, speaker, end, mute, hold;
    ImageView answerImage, declineImage;
    /**
     * Ringtone player; MediaPlayer.create returns null when it cannot prepare the sound, which is
     * why every call on it here is wrapped in try/catch.
     */
    MediaPlayer ringIt;
    Handler endHandler = new Handler();
    Runnable endRunnable;
    /**
     * Delay in milliseconds before an unanswered call is ended by endRunnable.
     */
    long time;
    /**
     * These flags only switch button icons or the status text; no audio routing or call state
     * changes with them.
     */
    boolean muted, speakerState, held;
    String photo;
    /**
     * Kept as a field so updateNotification can change the text of the same notification instead
     * of building a new one.
     */
    Notification.Builder builder;
    int animationTimes;
    SensorManager mSensorManager;
    Sensor mProximity;
    /**
     * Stays null below Lollipop or when the proximity wake-lock level is unsupported, hence the
     * null checks before every release.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * The string "false" means no photo; any other value is handed to Glide to load.
     */
    String picData;

    int colorPrimary = Color.parseColor("#555555");
    int colorPrimaryDark = Color.parseColor("#000000");



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These three window flags let the screen appear over the lock screen, dismiss the
        // keyguard and switch the display on. The call is then visible when it fires on a locked
        // or sleeping device.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.call_activity);

        Bundle bundle = getIntent().getExtras();
        // A notification tap with no running call screen brings no extras, so there is no call
        // to show.
        if(bundle == null) {
            finish();
            return;
        }
        String fName = bundle.getString("name");
        String fNumber = bundle.getString("number");
        picData = bundle.getString("photo");
        animationTimes = 0;
        time = 20000;
        muted = false;
        speakerState = false;
        held = false;

        status = (TextView) findViewById(R.id.status);
        number = (TextView) findViewById(R.id.number);
        name = (TextView) findViewById(R.id.name);
        duration = (TextView) findViewById(R.id.duration);
        image = (ImageView) findViewById(R.id.image);
        buttonsLayout = ((LinearLayout) findViewById(R.id.buttonsLayout));

        Typeface light = Typeface.createFromAsset(getAssets(), "light.ttf");
        name.setTypeface(light);
        number.setTypeface(light);
        duration.setTypeface(light);

        // For an empty or "unknown"/"Unknown" name the two fields swap places. For name "Unknown"
        // and number "12345", the large name view shows 12345 and the smaller number view shows
        // Unknown. equals is called on fName and picData, so both extras must be present.
        if(fName.equals("") || fName.equals("unknown") || fName.equals("Unknown")){
            number.setText(fName);
            name.setText(fNumber);
        }
        else {
            name.setText(fName);
            number.setText(fNumber);
        }

        if(picData.equals("false")) {
            image.setVisibility(View.GONE);
        }
        else {
            Glide.with(this).load(picData).into(image);
        }


        VIP_MyDatabase data = new VIP_MyDatabase(this,null);
        // Removes the stored alarm identified by the "id" extra; Bundle.getInt yields 0 when that
        // key is absent.
        data.deleteAlarm(bundle.getInt("id"));

        showNotification();

        dialer = (FancyButton) findViewById(R.id.dialer);
        speaker = (FancyButton) findViewById(R.id.speaker);
        end = (FancyButton) findViewById(R.id.end);
        mute = (FancyButton) findViewById(R.id.mute);
        hold = (FancyButton) findViewById(R.id.hold);

        // Bottom padding of 36 units on a 1280-high design scale, e.g. 54 px on a 1920-px-tall
        // display.
        buttonsLayout.setPadding(0, 0, 0, getH(36));

        try {
            ringIt = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            ringIt.start();
        }
        catch (Exception ex){
            Log.i("Excepation","Error-->"+bundle.toString());
        }

        call = (VIP_Slider) findViewById(R.id.call);
        answerImage = (ImageView) findViewById(R.id.answerImage);
        declineImage = (ImageView) findViewById(R.id.declineImage);



        // Centres the thumb between the answer threshold (below 11) and the decline threshold
        // (above 89) tested in onProgressChanged.
        call.setProgress(50);

        // A proximity wake lock blanks the screen while something covers the sensor. It is not
        // reference counted, so a single release frees it, and the isHeld guards make later
        // release attempts no-ops.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "new wakelock");
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire();
            }
        }

        // Timeout path: stops the ringtone, hides the slider and its hints, marks the call ended,
        // cancels the notification, releases the wake lock, then leaves for the home screen.
        endRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ringIt.stop();
                }
                catch (Exception e){
                    Log.i("Exception","error->"+e.toString());
                }
                answerImage.setVisibility(View.GONE);
                declineImage.setVisibility(View.GONE);
                call.setEnabled(false);
                call.setVisibility(View.GONE);

                findViewById(R.id.loadingCircle)
                        .setVisibility(View.GONE);

                status.setText("Call Ended");
                deleteNotfication();

                if(wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }

                // The 2-second delay keeps "Call Ended" on screen before the home screen opens and
                // this activity finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent myIntent = new Intent(Intent.ACTION_MAIN);
                        myIntent.addCategory(Intent.CATEGORY_HOME);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(myIntent);
                        finish();
                    }
                },2000);
            }
        };

        endHandler = new Handler();
        // If the call is not answered within time (20000 ms, 20 s), endRunnable ends it. Answering,
        // declining or closing the screen removes this callback.
        endHandler.postDelayed(endRunnable,time);

        // On press inside the thumb, the answer/decline hints and the pressed thumb appear; on
        // release the slider snaps back. Returning false lets the SeekBar still process the drag,
        // so onProgressChanged receives the progress values.
        call.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The thumb bounds are in the slider's own coordinates, as are the event's x
                    // and y, so a press that starts away from the thumb shows no hints.
                    if(call.getThumb().getBounds().contains((int)event.getX(),(int)event.getY())) {
                        answerImage.setVisibility(View.VISIBLE);
                        declineImage.setVisibility(View.VISIBLE);
                        call.setThumb(getResources().getDrawable(R.drawable.thumb_pressed));

                        findViewById(R.id.loadingCircle)
                                .setVisibility(View.INVISIBLE);
                    }
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(call.getProgress() != 0 || call.getProgress() != 100) {
                        // Resetting to 50 on release means a drag that stops short of either
                        // threshold leaves the call ringing.
                        call.setProgress(50);
                        answerImage.setVisibility(View.GONE);
                        declineImage.setVisibility(View.GONE);
                        call.setThumb(getResources().getDrawable((R.drawable.thumb)));

                        findViewById(R.id.loadingCircle)
                                .setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });

        call.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Answer path. The slider is disabled and hidden at once, so further drags cannot
                // trigger either branch again.
                if(progress < 11) {
                    try {
                        ringIt.stop();
                    }
                    catch (Exception e){
                        Log.i("Exception","e-->"+e.toString());
                    }

                    call.setEnabled(false);
                    declineImage.setVisibility(View.GONE);
                    answerImage.setBackgroundResource(R.drawable.thumb_pressed);

                    // The 1-second fade matches the 1000 ms delay below, so the in-call controls
                    // appear once the answer image has faded out.
                    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(answerImage, "alpha", 1f, 0f);
                    fadeOut.setDuration(1000);
                    fadeOut.start();
                    call.setVisibility(View.GONE);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Timing starts from the moment the call connects. Removing
                            // endRunnable here stops the 20-second timeout from ending an answered
                            // call.
                            starttime = SystemClock.uptimeMillis();
                            handler.postDelayed(updateTimer, 0);
                            endHandler.removeCallbacks(endRunnable);
                            duration.setVisibility(View.VISIBLE);
                            status.setText("Call In Progress");
                            updateNotification();
                            answerImage.setVisibility(View.GONE);

                            buttonsLayout.setVisibility(View.VISIBLE);

                            // Slides the button row up from 200 px below its resting place over
                            // one second.
                            ObjectAnimator slideUp = ObjectAnimator.ofFloat(buttonsLayout, "translationY", 200f, 0f);
                            slideUp.setDuration(1000);
                            slideUp.start();
                        }
                    }, 1000);
                } else if(progress > 89) {
                    try {
                        ringIt.stop();
                    }
                    catch (Exception e){
                        Log.i("Exception","e-->"+e.toString());
                    }
                    endHandler.removeCallbacks(endRunnable);
                    call.setVisibility(View.GONE);
                    answerImage.setVisibility(View.GONE);
                    call.setEnabled(false);
                    declineImage.setBackgroundResource(R.drawable.thumb_pressed);
                    status.setText("Call Ended");
                    deleteNotfication();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent myIntent = new Intent(Intent.ACTION_MAIN);
                            myIntent.addCategory(Intent.CATEGORY_HOME);
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(myIntent);
                            finish();
                        }
                    },1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Sizes are given in units of a 720-px-wide design. On a 1080-px-wide display getW(100) is
        // 150 px and getW(24) is 36 px. speaker, mute and hold share one params object, so all
        // three get the same size and left margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getW(100), getW(100));
        params.setMargins(0, 0, 0, 0);
        dialer.setLayoutParams(params);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(getW(100), getW(100));
        params2.setMargins(getW(24), 0, 0, 0);
        speaker.setLayoutParams(params2);
        mute.setLayoutParams(params2);
        hold.setLayoutParams(params2);

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(getW(112), getW(112));
        params3.setMargins(getW(24), 0, 0, 0);
        end.setLayoutParams(params3);
        // Hides the in-call controls, then drops the end button's left margin so it sits alone.
        // Making it unclickable stops a second tap from scheduling another exit. The duration
        // timer keeps running until onDestroy removes it after finish.
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status.setText("Call Ended");
                duration.setVisibility(View.GONE);
                dialer.setVisibility(View.GONE);
                speaker.setVisibility(View.GONE);
                mute.setVisibility(View.GONE);
                hold.setVisibility(View.GONE);
                end.setClickable(false);
                LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams)end.getLayoutParams();
                params3.setMargins(0, 0, 0, 0);
                end.setLayoutParams(params3);
                deleteNotfication();
                if(wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent myIntent = new Intent(Intent.ACTION_MAIN);
                        myIntent.addCategory(Intent.CATEGORY_HOME);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(myIntent);
                        finish();
                    }
                },2000);
            }
        });

        // Mute and speaker only swap the button icon and flip their flag each tap.
        mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(muted) {
                    mute.setIconResource(R.drawable.mute);
                    muted = false;
                } else {
                    mute.setIconResource(R.drawable.unmute);
                    muted = true;
                }
            }
        });

        speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(speakerState) {
                    speaker.setIconResource(R.drawable.speaker);
                    speakerState = false;
                } else {
                    speaker.setIconResource(R.drawable.speaker_off);
                    speakerState = true;
                }
            }
        });

        hold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hold only alternates the status text between "Call On Hold" and "Call In
                // Progress".
                if(held) {
                    status.setText("Call In Progress");
                    held = false;
                } else {
                    status.setText("Call On Hold");
                    held = true;
                }
            }
        });
    }

    /**
     * Scales a length from the 720-px design width to the current display width. On a 1080-px-wide
     * screen, 1080/720 = 1.5, so getW(112) = 168. Dividing as float first keeps the fractional
     * ratio before rounding.
     */
    public int getW(int width) {
        return Math.round(((float) getWindowManager().getDefaultDisplay().getWidth() / 720)
                * width);
    }

    /**
     * Same scaling against a 1280-px design height, e.g. getH(36) on a 1920-px-tall screen is 1.5
     * × 36 = 54.
     */
    public int getH(int height) {
        return Math.round(((float) getWindowManager().getDefaultDisplay().getHeight() / 1280)
                * height);
    }

    public void showNotification() {
        // The tap intent carries no extras, so opening it starts onCreate's empty-bundle branch,
        // which finishes at once. FLAG_UPDATE_CURRENT reuses the same PendingIntent slot.
        PendingIntent pending = PendingIntent.getActivity(this,0,new Intent(this, VIP_CallActivity.class),PendingIntent.FLAG_UPDATE_CURRENT);
        builder = new Notification.Builder(this);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        builder.setSound(alarmSound);
        builder.setContentTitle("Incoming Call").setContentText("There's a call for you");
        builder.setSmallIcon(R.drawable.call_notification);
        // With auto-cancel off, tapping does not remove the entry. Only a cancel with the same id,
        // shared with updateNotification, deleteNotfication and onDestroy, clears it.
        builder.setAutoCancel(false);
        builder.setContentIntent(pending);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1789456,builder.build());
    }

    /**
     * This reuses the builder made in showNotification, so showNotification must have run first.
     * Keeping the same id replaces the incoming-call entry instead of adding a second one. The
     * ringtone sound is cleared so the connected call does not ring again.
     */
    public void updateNotification() {
        builder.setContentTitle("Ongoing Call");
        builder.setContentText("You are connected to a call");
        builder.setSound(null);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1789456,builder.build());
    }

    public void deleteNotfication() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by the shared id; cancelling when nothing is posted has no effect.
        manager.cancel(1789456);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the player only if it is still ringing, then releases it. The catch also covers
        // ringIt being null when the ringtone could not be created.
        try {
            if (ringIt.isPlaying()) {
                ringIt.stop();
            }
            ringIt.release();
        }
        catch (Exception e){
            Log.i("Exception","e-->"+e.toString());
        }
        // Removing both callbacks keeps the timer and the timeout from touching views after the
        // activity is destroyed.
        handler.removeCallbacks(updateTimer);
        endHandler.removeCallbacks(endRunnable);
        if(wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Cancels the notification here too, so it is removed however the screen closes.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1789456);
    }

    @Override
    public void onBackPressed() {
        try {
            // Stops the ringtone only while the slider is still shown, i.e. before the call is
            // answered or declined.
            if (call.getVisibility() == View.VISIBLE && ringIt.isPlaying()) {
                ringIt.stop();
            }
        }catch (Exception e){
            Log.i("Exception","e-->"+e.toString());
        }

        // Goes to the home screen without finishing, so the activity stays alive and a pending
        // timeout or timer keeps running.
        Intent myIntent = new Intent(Intent.ACTION_MAIN);
        myIntent.addCategory(Intent.CATEGORY_HOME);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myIntent);
    }

    long starttime = 0L;
    long timeInMilliseconds = 0L;
    /**
     * timeSwapBuff is never changed in this class, so the shown duration is simply the time since
     * answering.
     */
    long timeSwapBuff = 0L;
    long updatedtime = 0L;
    int hours = 0;
    int mins = 0;
    int secs = 0;
    Handler handler = new Handler();

    /**
     * Turns elapsed milliseconds into a clock string. For updatedtime = 3,725,000: secs = 3725,
     * mins = 62, hours = 1, then mins = 2 and secs = 5, giving "01:02:05". Under an hour the hours
     * part is dropped, e.g. "02:05".
     */
    public Runnable updateTimer = new Runnable() {
        @Override
        public void run() {
            timeInMilliseconds = SystemClock.uptimeMillis() - starttime;
            updatedtime = timeSwapBuff + timeInMilliseconds;
            secs = (int) (updatedtime / 1000);
            mins = secs / 60;
            hours = mins / 60;
            mins = mins % 60;
            secs = secs % 60;

            String time;

            if(hours == 0) {
                time =  "" + String.format("%02d",mins) + ":" +
                        String.format("%02d",secs);
            } else {
                time = "" + String.format("%02d",hours) + ":"
                        + String.format("%02d",mins) + ":"
                        + String.format("%02d",secs);
            }

            duration.setText(time);
            // Reposts itself with no delay, so the timer runs until onDestroy removes it.
            handler.postDelayed(this, 0);
        }
    };

}
