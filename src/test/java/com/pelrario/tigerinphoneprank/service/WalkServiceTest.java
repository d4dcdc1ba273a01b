/*
 * Covers WalkService, which adds a single overlay window with a TextureView and plays the asset
 * tiger2.webm into it with MediaPlayer. When a clip completes, the service releases that player
 * and starts a new one. setUp registers a 2000 ms duration for the asset, records every player
 * created and starts the service, so each test begins with the overlay in place. surfaceReady
 * stands in for the surface becoming available, which is when playback starts.
 */
package com.pelrario.tigerinphoneprank.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.pelrario.tigerinphoneprank.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalkServiceTest {

    private final List<MediaPlayer> players = new ArrayList<>();
    private ServiceController<WalkService> controller;

    @Before
    public void setUp() throws Exception {
        // The asset's descriptor is opened anew for each play, so it is matched by its offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "tiger2.webm@" + offset);
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("tiger2.webm");
        // MediaInfo(2000, 0) means a 2000 ms duration with no prepare delay, so completion falls
        // due 2000 ms after start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(),
                afd.getStartOffset(), afd.getLength()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Players are recorded in creation order, so the last one is the current player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        controller = Robolectric.buildService(WalkService.class,
                new Intent().setAction(ServiceActions.startForegroundAction)).create().startCommand(0, 1);
    }

    private List<View> overlays() {
        WindowManager wm = controller.get().getSystemService(WindowManager.class);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private MediaPlayer surfaceReady() {
        // The first overlay's TextureView is the one the service plays into.
        TextureView texture = overlays().get(0).findViewById(R.id.surface);
        // No surface is created for the view in the test, so one is set on it and the listener's
        // callback is called directly.
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.setSurfaceTexture(surface);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 160, 90);
        // Runs the prepare and start work the callback posted.
        shadowOf(Looper.getMainLooper()).idle();
        return players.get(players.size() - 1);
    }

    @Test
    public void startPlaysTheVideoInTheOverlayAndLoops() {
        assertEquals(1, overlays().size());
        MediaPlayer first = surfaceReady();
        assertTrue(first.isPlaying());
        // At the 2000 ms duration the first clip completes, its player is released to END, and a
        // second player is playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(players.get(1).isPlaying());
    }

    @Test
    public void stopRemovesTheOverlayAndReleasesThePlayer() {
        MediaPlayer player = surfaceReady();
        // The stop action arrives as startId 2 on the same instance.
        controller.withIntent(new Intent().setAction(ServiceActions.stopForegroundAction)).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // The checks below run after destroy, so they cover teardown by the stop command and by
        // onDestroy together.
        controller.destroy();
        assertEquals(0, overlays().size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Read by reflection: the service's player field is cleared after release.
        assertNull(ReflectionHelpers.getField(controller.get(), "player"));
    }

    @Test
    public void secondStartAddsNoSecondOverlay() {
        // A repeated start on the same instance must not add a second overlay.
        controller.startCommand(0, 2);
        assertEquals(1, overlays().size());
    }
}
