/*
 * Runs a foreground service that waits a stored delay, then covers the screen with a full-screen
 * overlay holding a RoarCustomAnimationView and, if enabled, plays a roar sound. onStartCommand
 * with the start action schedules that overlay through handler.postDelayed and posts a tap-to-stop
 * notification, while the stop action or a null restart intent stops the service. The animation
 * view reports back through HitListener: a touch speeds it up, and onRoarFinished opens
 * TigerPrankNotificationActivity and stops the service, whose onDestroy removes the overlay. The
 * public statics screenHeight, size, speed and hitThreshold are refilled from the display and the
 * prefs just before each overlay is added.
 */
package com.pelrario.tigerinphoneprank.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.pelrario.tigerinphoneprank.R;
import com.pelrario.tigerinphoneprank.TigerPrankNotificationActivity;
import com.pelrario.tigerinphoneprank.prefs.AppPrefs;
import com.pelrario.tigerinphoneprank.prefs.HitListener;
import com.pelrario.tigerinphoneprank.tigerroar.RoarCustomAnimationView;

@SuppressLint("NewApi")
public class RoarService extends Service implements HitListener {

    /**
     * Holds 800 only until loadDisplayMetrics stores the real display height in pixels.
     */
    public static int screenHeight = 800;
    public static int size = 1, speed = 1;
    /**
     * Starts at 10 and is recomputed from speed in loadDisplayMetrics.
     */
    public static int hitThreshold = 10;
    private WindowManager windowManager;
    private View overlayView;
    /**
     * Set true after addView succeeds, and cleared whenever removal of the overlay is attempted.
     */
    private boolean overlayAdded;
    private RoarCustomAnimationView animationView;
    private MediaPlayer mediaPlayer;
    private int roarDelay;
    /**
     * Id for the placeholder foreground notification; showStopNotification later calls
     * startForeground again under id 101.
     */
    private int notificationId = 202;
    /**
     * Created on the thread that builds the service, and used to run the delayed overlay runnable.
     */
    Handler handler = new Handler();
    /**
     * True from the moment the overlay runnable is scheduled until it runs.
     */
    private boolean roarPending = false;



    /**
     * On any message, removes the overlay; overlayAdded is cleared in finally, so it ends false
     * even if removeView throws.
     */
    private Handler removeViewHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (windowManager != null && overlayView != null) {
                try {
                    windowManager.removeView(overlayView);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    overlayAdded = false;
                }
            }
            return true;
        }

    });

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        // Puts the service in the foreground with a placeholder notification as soon as it is
        // created.
        startForegroundNotification();
        super.onCreate();
    }

    @Override
    public void onTigerTouched(int hitCount) {
        // Any touch sets the animation speed to 50, whatever the hit count.
        animationView.setSpeed(50L);
    }

    @Override
    public void onTigersLeft(int tigersLeft) {
    }

    @Override
    public void onAllTigersHit() {
    }

    @Override
    public void onArrowsLeft(int arrowsLeft) {
    }

    @Override
    public void onRoarFinished() {

        // stopSelf only asks for the service to stop, so the overlay stays until onDestroy removes
        // it; the roar player is released here.
        startTigerActivity();
        stopSelf();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void startTigerActivity() {
        Intent activityIntent = new Intent(this, TigerPrankNotificationActivity.class);
        // A Service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.putExtra("intentfromservice",true);
        startActivity(activityIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Read on every start command, so a changed delay takes effect on the next start.
            roarDelay = AppPrefs.getRoarDelayTime(this);
            if (intent.getAction().equals(ServiceActions.startForegroundAction)) {
                // roarPending is set while the delayed runnable waits and overlayAdded once it
                // has run, so a repeat start neither schedules a second tiger nor adds one.
                if (!overlayAdded && !roarPending){
                    roarPending = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            roarPending = false;
                            showOverlay(getApplicationContext());
                            if (AppPrefs.isHissingEnabled(getApplicationContext()))
                                playRoarSound();
                        }
                    }, roarDelay);

                    // Posted at once rather than after the delay, so the prank can be stopped
                    // while the tiger is still waiting.
                    showStopNotification();
                }

            } else if (intent.getAction().equals(ServiceActions.stopForegroundAction)) {
                // Releases the roar player and drops queued messages with what 0 from handler.
                stopForeground(true);
                stopSound();
                stopSelf();
                handler.removeMessages(0);
            }
        } else {
            stopForeground(true);
            stopSound();
            stopSelf();
            handler.removeMessages(0);
        }

        return START_STICKY;
    }

    private void playRoarSound(){
        // MediaPlayer.create returns a prepared player, so start can follow at once; the sound
        // plays once with no looping.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.tigerroar);
        mediaPlayer.start();
    }

    public void stopSound() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void showStopNotification() {
        // Nothing is posted when the notification preference is off, so the placeholder
        // notification stays in place.
        if (AppPrefs.isNotification(this)) {

            Intent intent = new Intent(this, TigerPrankNotificationActivity.class);
            intent.putExtra("intentfromservice", true);
            intent.putExtra("com.pelrario.tigerprank.service.action.stopPrank", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Request code 0 and FLAG_UPDATE_CURRENT make a repeat call refresh the extras of the
            // same PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            String channelId = "";
            // Notification channels exist only from Android O on; below that the builder ignores
            // the channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = createChannel("Id_TigerService_1", "Name_TigerService_1", "Description_TigerService_1");
            }

            Notification notification =
                    new NotificationCompat.Builder(this,channelId)
                            .setSmallIcon(getNotificationIcon())
                            .setContentTitle(getString(R.string.app_name))
                            .setAutoCancel(true).setOngoing(true).setContentIntent(pendingIntent)
                            .setContentText(getString(R.string.tap_to_stop))
                            .build();
            startForeground(101, notification);


        }
    }

    /**
     * From Lollipop on, the status bar draws small icons as white silhouettes, so the paw drawable
     * is used there and the launcher icon below.
     */
    private int getNotificationIcon() {
        int SDK_INT = Build.VERSION.SDK_INT;
        boolean useWhiteIcon = (SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.paw : R.mipmap.ic_launcher;
    }

    private void showOverlay(Context context) {
        // windowManager must be set before loadDisplayMetrics, which reads the default display
        // through it.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        loadDisplayMetrics();

        WindowManager.LayoutParams layoutParams;

        // Before O the overlay uses TYPE_SYSTEM_OVERLAY, and from O on TYPE_APPLICATION_OVERLAY;
        // both are full-screen, translucent, not focusable and not touch-modal.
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
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

        }


        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the view becomes the root of its own window.
        overlayView = inflater.inflate(R.layout.layout_animation_tiger, null);
        animationView = (RoarCustomAnimationView) overlayView.findViewById(R.id.animation_view);
        animationView.setClickable(false);
        // Registers this service to get the hit and roar-finished callbacks.
        animationView.setHitListener(this);
        // Measured sizes are zero until the first layout pass, so the animation starts from this
        // listener; it removes itself first so the animation is started only once.
        animationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                animationView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int width = animationView.getMeasuredWidth();
                int height = animationView.getMeasuredHeight();

                animationView.startAnimation(width, height);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Immersive sticky mode hides the status and navigation bars while the overlay is up.
            overlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        windowManager.addView(overlayView, layoutParams);
        overlayAdded = true;

    }

    private void loadDisplayMetrics() {

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        screenHeight = metrics.heightPixels;

        size = AppPrefs.getSize(RoarService.this);
        speed = AppPrefs.getSpeed(RoarService.this);
        // Speed 3 or higher gives a threshold of 10, speed 2 gives 20, speed 1 or lower gives 30.
        hitThreshold = speed > 2 ? 10 : speed > 1 ? 20 : 30;
    }

    @Override
    public void onDestroy() {

        // Stops the animation before the view is removed from the window.
        if (animationView != null)
            animationView.stopAnimation();
        if (windowManager != null && overlayView != null) {

            try {
                windowManager.removeView(overlayView);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                overlayAdded = false;
            }
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void startForegroundNotification() {

        // The launcher image becomes the notification's large icon.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createChannel("Id_TigerService", "Name_TigerService", "Description_TigerService");
        }

        Notification notification =
                new NotificationCompat.Builder(this,channelId)
                        .setOngoing(true)
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(bm)
                        .setContentTitle("service")
                        .build();
        startForeground(notificationId, notification);


    }

    /**
     * Registers a channel with default importance and returns the id it was given; it is only
     * called from Android O on, where NotificationChannel exists.
     */
    private String createChannel(String channelId, String channelName, String channelDescription) {

        String id = channelId;
        CharSequence name = channelName;
        String description = channelDescription;
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        //create channel
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        channel.setLightColor(Color.BLUE);
        // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.createNotificationChannel(channel);

        return channelId;
    }

}
