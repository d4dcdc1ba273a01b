/*
 * Runs a foreground service that shows a full-screen overlay holding a TextureView and plays a
 * video asset on it over and over. The start action adds the overlay once and posts a tap-to-stop
 * notification. When the texture becomes available, onSurfaceTextureAvailable stores its size and
 * startVideo feeds a new MediaPlayer into VideoPlayer's surface texture, starting again after each
 * completion. An IllegalArgumentException during setup schedules retryHandler, which rebuilds the
 * overlay so that a fresh texture starts the cycle again. Destroying the surface or the service
 * releases the VideoPlayer, the MediaPlayer and the asset descriptor.
 */
package com.pelrario.tigerinphoneprank.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pelrario.tigerinphoneprank.R;
import com.pelrario.tigerinphoneprank.TigerPrankNotificationActivity;
import com.pelrario.tigerinphoneprank.prefs.AppPrefs;
import com.pelrario.tigerinphoneprank.video.VideoPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

public class WalkService extends Service implements TextureView.SurfaceTextureListener {

    private WindowManager windowManager;
    private View overlayView;

    private LayoutInflater inflater;
    private boolean redrawPending;
    private boolean overlayAdded;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Opened anew for each playback and closed when that playback completes or is torn down.
     */
    private AssetFileDescriptor videoFd;
    private MediaPlayer mediaPlayer;
    private TextureView textureView;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Created once per surface and reused for every loop until the surface or the service is
     * destroyed.
     */
    private VideoPlayer player;

    /**
     * Null before the first playback; after that the switch in startVideo picks the name from it.
     */
    private String currentVideo;
    /**
     * With a single entry, the shuffle in startVideo always picks tiger2.webm.
     */
    private static String[] videoFiles = {"tiger2.webm"};
    private ArrayList<String> videoList;
    /**
     * True only once onPrepared has started playback; it guards stop(), which a player that was
     * never prepared would reject.
     */
    private boolean playing;
    /**
     * Id for the placeholder foreground notification; showStopNotification moves the foreground to
     * id 999.
     */
    private int notificationId = 109;
    /**
     * Releases the VideoPlayer and swaps the overlay for a newly inflated one whose TextureView
     * reports to this service, so the new surface runs onSurfaceTextureAvailable again. Any
     * exception is swallowed and the retry simply ends.
     */
    Handler retryHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                if (player != null) {
                    player.release();
                    player = null;
                }
                windowManager.removeView(overlayView);

                overlayView = inflater.inflate(R.layout.main, null);
                textureView = (TextureView) overlayView.findViewById(R.id.surface);
                textureView.setSurfaceTextureListener(WalkService.this);

                windowManager.addView(overlayView, layoutParams);
            } catch (Exception e) {
            }
            return false;
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The foreground notification is posted before the window and inflater services are
        // fetched.
        startForegroundNotification();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Copied into an ArrayList because shuffling the list from Arrays.asList would reorder the
        // static videoFiles array itself.
        videoList = new ArrayList<>(Arrays.asList(videoFiles));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            if (intent.getAction().equals(ServiceActions.startForegroundAction)) {

                // overlayAdded keeps a repeated start action from stacking a second overlay.
                if (!overlayAdded)
                    addOverlay();
                showStopNotification();

            } else if (intent.getAction().equals(ServiceActions.stopForegroundAction)) {
                // Only stops the service; the overlay and players are torn down in onDestroy.
                stopForeground(true);

                stopSelf();
            }
        } else {

            // A START_STICKY restart brings a null intent, and this branch ends the service.
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }

    private void showStopNotification() {
        if (AppPrefs.isNotification(this)) {


            Intent intent = new Intent(this, TigerPrankNotificationActivity.class);

            intent.putExtra("com.pelrario.tigerprank.service.action.stopPrank", true);
            // The intent carries both the stopPrank extra and the stop-action extra.
            intent.putExtra(ServiceActions.stopForegroundAction, true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Request code 1 keeps this PendingIntent apart from RoarService's (0), so each
            // prank's notification stops its own service.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            String channelId = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = createChannel("Id_TigerService_1", "Name_TigerService_1", "Description_TigerService_1");
            }

            Notification notification =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(getNotificationIcon())
                            .setContentTitle(getString(R.string.app_name))
                            .setAutoCancel(true).setOngoing(true).setContentIntent(pendingIntent)
                            .setContentText(getString(R.string.tap_to_stop))
                            .build();
            // Moves the foreground notification to id 999, replacing the placeholder role of
            // notificationId.
            startForeground(999, notification);
        }
    }

    private int getNotificationIcon() {
        int SDK_INT = Build.VERSION.SDK_INT;
        boolean useWhiteIcon = (SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.paw : R.mipmap.ic_launcher;
    }

    @Override
    public void onDestroy() {

        try {
            // Pending retries are dropped first, so a queued rebuild cannot add the overlay back
            // after it is removed.
            this.retryHandler.removeCallbacksAndMessages(null);
            if (windowManager != null) {
                if (overlayView != null) {
                    windowManager.removeView(overlayView);
                    overlayView = null;
                }
            }
            if (this.mediaPlayer != null) {
                // Listeners are cleared so a late completion cannot start another loop while the
                // player is being released.
                this.mediaPlayer.setOnPreparedListener(null);
                this.mediaPlayer.setOnCompletionListener(null);
                if (this.playing) {
                    this.mediaPlayer.stop();
                    this.playing = false;
                }
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                this.videoFd.close();
            }
            if (this.player != null) {
                this.player.release();
                this.player = null;
            }
        } catch (Exception e) {
        } finally {
            // overlayAdded ends false even if a release step throws and skips the steps after it.
            overlayAdded = false;
        }


        super.onDestroy();
    }

    private void addOverlay() {

        overlayView = inflater.inflate(R.layout.main, null);
        textureView = (TextureView) overlayView.findViewById(R.id.surface);
        textureView.setSurfaceTextureListener(this);

        // Before O the overlay uses TYPE_SYSTEM_OVERLAY with hardware acceleration; from O on it
        // uses TYPE_APPLICATION_OVERLAY, also shows over the lock screen and lets touches pass
        // through.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            layoutParams = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
        }

        layoutParams.gravity = Gravity.CENTER;
        // Asks for portrait orientation while this window is shown.
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        layoutParams.x = 0;
        layoutParams.y = 0;

        // If addView throws, the exception is swallowed and overlayAdded stays false, so the next
        // start action tries again.
        try {
            windowManager.addView(overlayView, layoutParams);
            overlayAdded = true;
        } catch (Exception e) {
        }
    }

    /**
     * TextureView needs Ice Cream Sandwich, and playback starts only once its surface is
     * available.
     */
    private void onSurfaceReady(SurfaceTexture surfaceTexture) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            if (this.textureView.isAvailable()) {
                startVideo(surfaceTexture);
            }

        }
    }

    private void startVideo(final SurfaceTexture surfaceTexture) {

        // The surface size stored by onSurfaceTextureAvailable is used when the VideoPlayer is
        // first created.
        if (player == null)
            player = new VideoPlayer(this, surfaceTexture, surfaceWidth, surfaceHeight);

        // A new MediaPlayer is made on every call, including each loop after completion.
        mediaPlayer = new MediaPlayer();
        String videoName = null;

        try {
            // The first run shuffles and takes the first entry; later runs go through the switch,
            // where any name maps to tiger2.webm.
            if (currentVideo == null) {
                Collections.shuffle(videoList, new Random(System.nanoTime()));
                videoName = this.videoList.get(0);
            } else {
                switch (currentVideo) {
                    case "tiger2.webm":
                    default:
                        videoName = "tiger2.webm";
                        break;
                }
            }

            this.currentVideo = videoName;
            // openFd throws an IOException for an asset it cannot open as a descriptor, and that
            // IOException ends in the RuntimeException below.
            this.videoFd =  getAssets().openFd(videoName);
            this.playing = false;
            // Offset and length are passed because the asset lies inside the app package file
            // rather than in a file of its own.
            this.mediaPlayer.setDataSource(this.videoFd.getFileDescriptor(), this.videoFd.getStartOffset(), this.videoFd.getLength());
            // The MediaPlayer draws into VideoPlayer's surface texture, not straight into the
            // TextureView's.
            Surface surface = new Surface(this.player.getSurfaceTexture());
            this.mediaPlayer.setSurface(surface);
            // The player keeps its own reference to the surface, so this one is released at once.
            surface.release();
            // Playback starts only after asynchronous preparation, and playing is set then.
            this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    WalkService.this.playing = true;
                }
            });
            try {
                // An IllegalStateException from prepareAsync is ignored and leaves this player
                // unprepared.
                this.mediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
            }
            this.player.setSize(this.surfaceWidth, this.surfaceHeight);
            // On completion this player is reset and released and its descriptor closed, then
            // onSurfaceReady builds a new MediaPlayer on the same VideoPlayer.
            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            WalkService.this.videoFd.close();
                            System.gc();
                        } catch (IOException e) {
                        }
                    }
                    // loop: start the video again on the same surface
                    WalkService.this.onSurfaceReady(surfaceTexture);
                }
            });
        } catch (IOException e) {
            // A failed asset open ends the service with a RuntimeException naming the video.
            throw new RuntimeException("Could not open input video!:" + videoName);
        } catch (IllegalArgumentException e) {
            // Cleans up the half-built player, then schedules retryHandler 10 ms later to rebuild
            // the overlay and try again on a new surface.
            if (this.mediaPlayer != null) {
                try {
                    this.mediaPlayer.reset();
                    this.mediaPlayer.release();
                    this.videoFd.close();
                    System.gc();
                } catch (IOException ignored) {
                }
            }
            this.retryHandler.sendEmptyMessageDelayed(0, 10L);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

        // A fresh surface has arrived, so any queued rebuild is cancelled.
        this.retryHandler.removeCallbacksAndMessages(null);
        // The size is stored before onSurfaceReady because VideoPlayer's constructor and setSize
        // read it.
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        onSurfaceReady(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Releases everything bound to the texture before it goes away; an exception in one step
        // skips the steps after it.
        try {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.setOnPreparedListener(null);
                this.mediaPlayer.setOnCompletionListener(null);
                if (this.playing) {
                    this.mediaPlayer.stop();
                    this.playing = false;
                }
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                this.videoFd.close();
            }
            if (this.player != null) {
                this.player.release();
                this.player = null;
            }
            System.gc();
        } catch (Exception e) {

        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // When redrawPending is set, the next frame update restarts playback and clears the flag.
        if (this.redrawPending) {
            onSurfaceReady(surfaceTexture);
            this.redrawPending = false;
        }
    }

    private void startForegroundNotification() {
        // The launcher image becomes the notification's large icon.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createChannel("Id_TigerService", "Name_TigerService", "Description_TigerService");
        }

        Notification notification =
                new NotificationCompat.Builder(this, channelId)
                        .setOngoing(true)
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(bm)
                        .setContentTitle("service")
                        .build();
        startForeground(notificationId, notification);
    }

    /**
     * Uses the same channel ids as RoarService, so both services post into the same channels; it
     * is only called from Android O on.
     */
    private String createChannel(String channelId, String channelName, String channelDescription) {

        String id = channelId;
        CharSequence name = channelName;
        String description = channelDescription;
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.createNotificationChannel(channel);

        return channelId;
    }
}
