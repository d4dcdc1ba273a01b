/*
 * Drives RoarService with Robolectric's service controller while the main looper is paused, so
 * time moves only when idle() runs. A start posts notification 101. Once the roar delay passes,
 * the service adds an overlay window holding a RoarCustomAnimationView and plays the roar through
 * MediaPlayer. Every player created is recorded through ShadowMediaPlayer's create listener so
 * tests can count sounds and check that they were released. A tap on a notification opens
 * TigerPrankNotificationActivity, and the stop intent that screen starts is fed back to the
 * matching service's controller.
 */
package com.pelrario.tigerinphoneprank.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.pelrario.tigerinphoneprank.HomeActivity;
import com.pelrario.tigerinphoneprank.R;
import com.pelrario.tigerinphoneprank.TigerPrankNotificationActivity;
import com.pelrario.tigerinphoneprank.prefs.AppPrefs;
import com.pelrario.tigerinphoneprank.tigerroar.RoarCustomAnimationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The roar prank runs, and it (or the walk beside it) is stopped from its notification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoarServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void knowTheSounds() {
        // Each data source gets a default MediaInfo, so any sound the service loads can be
        // prepared in the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The list is an instance field, so each test sees only the players created during that
        // test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private ServiceController<RoarService> start() {
        // Creates the service and delivers the start action as startId 1.
        return Robolectric.buildService(RoarService.class, new Intent(app, RoarService.class)
                .setAction(ServiceActions.startForegroundAction)).create().startCommand(0, 1);
    }

    /**
     * Moves the paused looper's clock forward by millis and runs every task that falls due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The window holding the roar animation, or null. */
    private static View tigerWindow(RoarService service) {
        // Scans each window the service added; the instanceof check also rejects windows without
        // the view.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (window.findViewById(R.id.animation_view) instanceof RoarCustomAnimationView)
                return window;
        return null;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void tigerRoarsAfterTheDelayAndItsEndOpensTheNotificationScreen() {
        ServiceController<RoarService> controller = start();
        RoarService service = controller.get();
        assertEquals(app.getString(R.string.tap_to_stop),
                shadowOf(shadowOf(notifications()).getNotification(101)).getContentText());
        // Nothing appears 1 ms before the delay ends, and the very next millisecond brings the
        // overlay, so the delay is exactly 30 000 ms.
        idle(29_999);
        assertNull(tigerWindow(service));
        idle(1);
        View overlay = tigerWindow(service);
        boolean roaring = false;
        for (ShadowMediaPlayer player : players)
            roaring |= player.getSourceResId() == R.raw.tigerroar && player.isReallyPlaying();
        assertTrue(roaring);

        // the frames the view would draw: up to the last one, the fade, then onRoarFinished
        Canvas canvas = new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888));
        // Each draw advances the animation; sixteen draws reach its end, and the end makes the
        // service stop itself.
        for (int i = 0; i < 16; i++)
            overlay.draw(canvas);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Destroying the service must release every player, leaving each in END.
        controller.destroy();
        for (ShadowMediaPlayer player : players)
            assertEquals(ShadowMediaPlayer.State.END, player.getState());

        // The roar's end starts TigerPrankNotificationActivity from the application.
        Intent afterRoar = shadowOf(app).getNextStartedActivity();
        TigerPrankNotificationActivity screen = Robolectric.buildActivity(
                TigerPrankNotificationActivity.class, afterRoar).setup().get();
        // When opened after a roar, the screen sends no stop request to a service. It only goes
        // home and finishes, unlike the tap in tapToStop.
        assertNull(shadowOf(screen).getNextStartedService());
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSecondStartDuringTheDelayBringsOneTigerAndOneRoar() {
        ServiceController<RoarService> controller = start();
        idle(10_000);
        // A second start command arrives 10 s into the delay. After 30 s more, both starts'
        // deadlines have passed, yet only one window and one roar player may exist.
        controller.startCommand(0, 2);
        idle(30_000);
        int tigers = 0, roars = 0;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (window.findViewById(R.id.animation_view) != null) tigers++;
        for (ShadowMediaPlayer player : players)
            if (player.getSourceResId() == R.raw.tigerroar) roars++;
        assertEquals(1, tigers);
        assertEquals(1, roars);
    }

    /** Taps a prank's "tap to stop" notification: the stop request the opened screen sends. */
    private static Intent tapToStop(Notification notification) {
        // The PendingIntent's saved intent is what a real tap would deliver.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        TigerPrankNotificationActivity screen = Robolectric.buildActivity(
                TigerPrankNotificationActivity.class, tap).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The returned intent is meant to be passed to the target service's controller.
        return shadowOf(screen).getNextStartedService();
    }

    @Test
    public void withTheWalkAlsoRunningEachNotificationStopsItsOwnPrankAndNoTigerAppears() {
        // A five-minute delay keeps the tiger from appearing before the stop arrives.
        AppPrefs.setRoarDelayTime(app, 300_000);
        ServiceController<RoarService> controller = start();
        ServiceController<WalkService> walk = Robolectric.buildService(WalkService.class, new Intent(app, WalkService.class)
                .setAction(ServiceActions.startForegroundAction)).create().startCommand(0, 1);
        idle(10_000);
        Intent stop = tapToStop(shadowOf(notifications()).getNotification(101));
        assertEquals(RoarService.class.getName(), stop.getComponent().getClassName());
        // The stop reaches the same service instance as startId 2.
        controller.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertFalse(shadowOf(walk.get()).isStoppedBySelf());
        // Waiting out the whole delay after the stop shows that the pending roar was cancelled: no
        // window and not even a created player.
        idle(300_000);
        assertNull(tigerWindow(controller.get()));
        assertTrue(players.isEmpty());

        // The walk's notification is taken from its last foreground notification rather than by
        // id.
        Intent stopWalk = tapToStop(shadowOf(walk.get()).getLastForegroundNotification());
        assertEquals(WalkService.class.getName(), stopWalk.getComponent().getClassName());
        walk.withIntent(stopWalk).startCommand(0, 2);
        assertTrue(shadowOf(walk.get()).isStoppedBySelf());
    }

    @Test
    public void hissingOffMakesNoSoundAndNotificationsOffPostNoStopNotification() {
        AppPrefs.setHissingEnabled(app, false);
        AppPrefs.setNotification(app, false);
        // With a zero delay, idle(0) runs the already-due show without advancing time.
        AppPrefs.setRoarDelayTime(app, 0);
        RoarService service = start().get();
        idle(0);
        assertNotNull(tigerWindow(service));
        // With hissing off, no player is created at all, not just left silent.
        assertTrue(players.isEmpty());
        assertNull(shadowOf(notifications()).getNotification(101));
    }
}
