/*
 * Launcher screen whose buttons open the roar screen, start the walking prank service, or open the
 * game and frame screens. Both pranks first go through canDrawOverlays, which either lets them go
 * ahead or sends the user to the overlay permission screen.
 */
package com.pelrario.tigerinphoneprank;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.pelrario.tigerinphoneprank.animalframes.FrameSelectionScreen;
import com.pelrario.tigerinphoneprank.service.ServiceActions;
import com.pelrario.tigerinphoneprank.service.WalkService;
import com.pelrario.tigerinphoneprank.tigerhunt.GameOptionSelectionActivity;
import com.pelrario.tigerinphoneprank.tigerroar.TigerRoarActivity;

/**
 * The launcher: one entry for each prank, the game and the frames.
 */
public class HomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }

    /**
     * The roar screen opens only when overlay drawing is already allowed; otherwise this click
     * only leads to the permission screen.
     */
    public void onClickRoar(View view) {
        if (canDrawOverlays())
            startActivity(new Intent(this, TigerRoarActivity.class));
    }

    /**
     * The service gets the start-foreground action; without the permission nothing is started.
     */
    public void onClickWalk(View view) {
        if (canDrawOverlays())
            startService(new Intent(this, WalkService.class).setAction(ServiceActions.startForegroundAction));
    }

    public void onClickGame(View view) {
        startActivity(new Intent(this, GameOptionSelectionActivity.class));
    }

    public void onClickFrames(View view) {
        startActivity(new Intent(this, FrameSelectionScreen.class));
    }

    /**
     * The pranks draw over other apps. Without that permission the user is sent to the system
     * screen that grants it.
     */
    private boolean canDrawOverlays() {
        // Below Android 6.0 this permission is granted at install, so no runtime check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this))
            return true;
        // The package: uri opens the settings screen on this app's own entry.
        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName())));
        // False tells the caller not to start the prank, so the user must tap again after
        // granting.
        return false;
    }
}
