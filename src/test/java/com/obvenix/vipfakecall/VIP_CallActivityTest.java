/*
 * Drives the incoming-call screen under Robolectric, starting it with name, number, photo and id
 * extras and then checking its views, its ringtone, its notification, its wake lock and the
 * scheduled-call rows left in the database. The helpers keep the last-built controller and
 * activity in fields, so every test calls start or launch before any other helper. Time is moved
 * either by idling the main looper for a span or by advancing the system clock and running tasks
 * one by one. Notification checks look the screen's notification up by a fixed id and read its
 * title.
 */
package com.obvenix.vipfakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import mehdi.sakout.fancybuttons.FancyButton;

@RunWith(RobolectricTestRunner.class)
public class VIP_CallActivityTest {
    /**
     * Gives each test a fresh directory for the photo file, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Application app = RuntimeEnvironment.getApplication();
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Set by launch and read by every later helper and assertion.
     */
    ActivityController<VIP_CallActivity> controller;
    VIP_CallActivity activity;

    /**
     * Every notification lookup uses this id, so the tests expect the screen to post under it.
     */
    static final int NOTIFICATION_ID = 1789456;

    /** Starts the screen as Android does, with a ringtone and a proximity sensor present. */
    VIP_CallActivity start(String name, String photo, int id) {
        // Registers the default ringtone with a 30-second length so the shadow player can play it;
        // launch alone skips this and the proximity setting, and the unknown-caller test then
        // expects ringIt and wakeLock to be null.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(30_000, 0));
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIsWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, true);
        return launch(name, photo, id);
    }

    VIP_CallActivity launch(String name, String photo, int id) {
        Intent intent = new Intent(app, VIP_CallActivity.class).putExtra("name", name)
                .putExtra("number", "555-0100").putExtra("photo", photo).putExtra("id", id);
        // setup runs create, start, resume and makes the screen visible, so assertions see it
        // ringing.
        controller = Robolectric.buildActivity(VIP_CallActivity.class, intent).setup();
        return activity = controller.get();
    }

    /** Steps the main looper one message at a time: once answered, the clock posts itself for ever. */
    void stepUntil(BooleanSupplier done) {
        // The cap of 5000 tasks turns a condition that never comes true into a failed assert
        // rather than an endless loop.
        for (int i = 0; i < 5000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(done.getAsBoolean());
    }

    void answer() {
        // Progress 5 is near the left end of the slider, which the tests treat as answering.
        activity.call.setProgress(5);
        stepUntil(() -> activity.status.getText().toString().equals("Call In Progress"));
    }

    void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    String notificationTitle() {
        // Null once the notification is cancelled, so notificationTitle returns null for an ended
        // call.
        Notification notification = shadowOf(notifications).getNotification(NOTIFICATION_ID);
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
    }

    boolean ringing() {
        return activity.ringIt.isPlaying();
    }

    int resId(Drawable drawable) {
        // Drawables are compared by the resource they were created from, not by instance.
        return shadowOf(drawable).getCreatedFromResId();
    }

    void assertWentHome(boolean finishing) {
        // getNextStartedActivity removes what it returns, so a second call sees only later starts.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Back expects false here, while decline, timeout and the end button expect true.
        assertEquals(finishing, activity.isFinishing());
    }

    void addAlarms(int... ids) {
        // Uses the same helper class as the app, so rows land in the database file the screen
        // reads.
        SQLiteDatabase db = new VIP_MyDatabase(app, null).getWritableDatabase();
        for (int id : ids) {
            ContentValues row = new ContentValues();
            row.put("id", id);
            db.insert("alarms", null, row);
        }
    }

    String alarms() {
        // Returns the ids sorted and space-separated: rows 7 and 8 give "7 8", an empty table
        // gives "".
        Cursor rows = new VIP_MyDatabase(app, null).getReadableDatabase()
                .rawQuery("SELECT id FROM alarms ORDER BY id", null);
        StringBuilder ids = new StringBuilder();
        while (rows.moveToNext()) {
            ids.append(rows.getInt(0)).append(' ');
        }
        rows.close();
        return ids.toString().trim();
    }

    String font(TextView view) {
        return ((ShadowLegacyTypeface) Shadow.extract(view.getTypeface())).getFontDescription().getFamilyName();
    }

    @Test
    public void ringingScreenShowsTheCallerAndTakesTheScheduledRow() throws Exception {
        File photo = folder.newFile("photo.png");
        // An 8 by 8 PNG is enough for the photo path to decode to a drawable.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Starting with id 7 should remove that row only, leaving "8".
        addAlarms(7, 8);

        start("Alice", photo.getPath(), 7);

        assertEquals("Alice", activity.name.getText().toString());
        assertEquals("555-0100", activity.number.getText().toString());
        assertEquals("light.ttf", font(activity.name));
        assertEquals("light.ttf", font(activity.number));
        // The photo may load off the main thread, so this polls up to 100 times with 20 ms sleeps,
        // about two seconds, idling the looper each time.
        for (int i = 0; i < 100 && activity.image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(activity.image.getDrawable());
        assertTrue(ringing());
        assertEquals("Incoming Call", notificationTitle());
        assertEquals("8", alarms());
        assertTrue(activity.wakeLock.isHeld());
        // The thumb starts parked in the middle.
        assertEquals(50, activity.call.getProgress());
    }

    @Test
    public void unknownCallerWithoutPhotoRowRingtoneOrSensorStillRings() {
        addAlarms(7, 8);

        // With name "unknown" the test expects the number in the name field and "unknown" below
        // it; id 9 has no row, so 7 and 8 survive.
        launch("unknown", "false", 9);

        assertEquals("555-0100", activity.name.getText().toString());
        assertEquals("unknown", activity.number.getText().toString());
        assertEquals(View.GONE, activity.image.getVisibility());
        assertEquals("7 8", alarms());
        assertNull(activity.wakeLock);
        assertNull(activity.ringIt);
        // Back and answering must still work though ringIt and wakeLock are null.
        activity.onBackPressed();
        answer();
    }

    @Test
    public void pressOnTheThumbShowsTheHintsAndReleaseParksIt() {
        start("Alice", "false", 7);
        VIP_Slider call = activity.call;
        View loading = activity.findViewById(R.id.loadingCircle);
        // The thumb is drawn shifted by the padding less its offset; the handler tests its bounds.
        int x = call.getThumb().getBounds().centerX() + call.getPaddingLeft() - call.getThumbOffset();
        int y = call.getThumb().getBounds().centerY();

        // A press just past the thumb's right edge must not count as grabbing it, so no hints
        // appear.
        call.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, call.getThumb().getBounds().right + 1, y, 0));
        assertEquals(View.GONE, activity.answerImage.getVisibility());
        call.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));

        call.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        assertEquals(View.VISIBLE, activity.answerImage.getVisibility());
        assertEquals(View.VISIBLE, activity.declineImage.getVisibility());
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertEquals(R.drawable.thumb_pressed, resId(call.getThumb()));

        call.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Releasing without reaching either end returns the thumb to 50.
        assertEquals(50, call.getProgress());
        assertEquals(View.GONE, activity.answerImage.getVisibility());
        assertEquals(View.GONE, activity.declineImage.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(R.drawable.thumb, resId(call.getThumb()));
    }

    @Test
    public void slidingLeftAnswersAndCancelsTheTimeout() {
        start("Alice", "false", 7);

        // The ringtone stops and the slider hides at once, before answer() waits for the status
        // change.
        activity.call.setProgress(5);
        assertFalse(ringing());
        assertEquals(View.GONE, activity.call.getVisibility());
        answer();

        assertEquals(View.VISIBLE, activity.duration.getVisibility());
        assertEquals("Ongoing Call", notificationTitle());
        // The ongoing-call notification must carry no sound.
        assertNull(shadowOf(notifications).getNotification(NOTIFICATION_ID).sound);
        assertEquals(View.VISIBLE, activity.buttonsLayout.getVisibility());
        // Going 25 seconds on, past the 20-second ring limit, and running 200 tasks checks that
        // answering cancelled the timeout.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(25));
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("Call In Progress", activity.status.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void durationShowsHoursOnlyFromAnHourOn() {
        start("Alice", "false", 7);
        answer();

        // 125 seconds is 2 minutes 5 seconds, shown as "02:05"; adding 3600 gives 3725 seconds, or
        // 1 hour 2 minutes 5 seconds, shown as "01:02:05".
        ShadowSystemClock.advanceBy(Duration.ofSeconds(125));
        stepUntil(() -> activity.duration.getText().toString().equals("02:05"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3600));
        stepUntil(() -> activity.duration.getText().toString().equals("01:02:05"));
    }

    @Test
    public void slidingRightDeclinesAndGoesHome() {
        start("Alice", "false", 7);

        // Progress 95 is near the right end, which declines.
        activity.call.setProgress(95);
        assertFalse(ringing());
        assertEquals("Call Ended", activity.status.getText().toString());
        assertNull(notificationTitle());
        idleFor(1000);
        assertWentHome(true);
        // Idling another 25 seconds shows the 20-second timeout does not fire a second trip home
        // after a decline.
        idleFor(25_000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unansweredCallEndsAfterTwentySeconds() {
        start("Alice", "false", 7);

        // At 20 seconds the call ends but the screen stays up; the trip home comes 2 seconds
        // later.
        idleFor(20_000);
        assertFalse(ringing());
        assertEquals("Call Ended", activity.status.getText().toString());
        assertEquals(View.GONE, activity.call.getVisibility());
        assertEquals(View.GONE, activity.answerImage.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingCircle).getVisibility());
        assertNull(notificationTitle());
        assertFalse(activity.wakeLock.isHeld());
        assertFalse(activity.isFinishing());
        idleFor(2000);
        assertWentHome(true);
    }

    @Test
    public void endButtonEndsTheCall() {
        start("Alice", "false", 7);
        answer();

        activity.end.performClick();
        assertEquals("Call Ended", activity.status.getText().toString());
        for (View hidden : new View[]{activity.duration, activity.dialer, activity.speaker, activity.mute, activity.hold}) {
            assertEquals(View.GONE, hidden.getVisibility());
        }
        assertNull(notificationTitle());
        assertFalse(activity.wakeLock.isHeld());
        // The return home after the end button is timed by the clock, so the clock is advanced and
        // tasks stepped until it finishes.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        stepUntil(activity::isFinishing);
        assertWentHome(true);
        // After destroy the duration is blanked and 50 tasks run; it staying blank shows the clock
        // stopped updating.
        controller.destroy();
        activity.duration.setText("");
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("", activity.duration.getText().toString());
    }

    /** After answering, the button's presses show the first icon, then the second again. */
    void assertIconFlips(int buttonId, int first, int second) {
        start("Alice", "false", 7);
        answer();
        FancyButton button = (FancyButton) activity.findViewById(buttonId);

        // Index 0 of the compound drawables is the left icon set through setIconResource.
        button.performClick();
        assertEquals(first, resId(button.getCompoundDrawables()[0]));
        button.performClick();
        assertEquals(second, resId(button.getCompoundDrawables()[0]));
    }

    @Test
    public void muteButtonFlipsItsIcon() {
        assertIconFlips(R.id.mute, R.drawable.unmute, R.drawable.mute);
    }

    @Test
    public void speakerButtonFlipsItsIcon() {
        assertIconFlips(R.id.speaker, R.drawable.speaker_off, R.drawable.speaker);
    }

    @Test
    public void holdButtonFlipsTheStatus() {
        start("Alice", "false", 7);
        answer();

        // Each press toggles the status between on hold and in progress.
        activity.hold.performClick();
        assertEquals("Call On Hold", activity.status.getText().toString());
        activity.hold.performClick();
        assertEquals("Call In Progress", activity.status.getText().toString());
    }

    @Test
    public void backStopsTheRingtoneAndGoesHomeWithoutFinishing() {
        start("Alice", "false", 7);

        // Back expects home without finishing, so the screen stays alive behind it.
        activity.onBackPressed();
        assertFalse(ringing());
        assertWentHome(false);
    }

    @Test
    public void notificationTapReopensTheRunningScreen() throws Exception {
        start("Alice", "false", 7);

        // Sending the notification's intent should restart this same screen; a second instance
        // built from that intent is expected to finish at once, and the manifest must declare it
        // single-task.
        shadowOf(notifications).getNotification(NOTIFICATION_ID).contentIntent.send();
        Intent reopen = shadowOf(app).getNextStartedActivity();
        ComponentName screen = new ComponentName(app, VIP_CallActivity.class);
        assertEquals(screen, reopen.getComponent());
        assertTrue(Robolectric.buildActivity(VIP_CallActivity.class, reopen).setup().get().isFinishing());
        ActivityInfo info = app.getPackageManager().getActivityInfo(screen, 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
    }

    @Test
    public void closingStopsTheRingtoneAndCancelsTheNotification() {
        start("Alice", "false", 7);

        // Runs the full teardown so both the ringtone and the notification are checked after
        // destroy.
        controller.pause().stop().destroy();
        assertFalse(ringing());
        assertNull(notificationTitle());
    }
}
