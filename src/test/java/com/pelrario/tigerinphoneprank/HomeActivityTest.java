/*
 * Robolectric tests of the launcher. With overlay permission, the roar, walk and game buttons each
 * start their screen or service. Without the permission, a prank button opens the system
 * permission screen and starts nothing.
 */
package com.pelrario.tigerinphoneprank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.pelrario.tigerinphoneprank.service.ServiceActions;
import com.pelrario.tigerinphoneprank.service.WalkService;
import com.pelrario.tigerinphoneprank.tigerhunt.GameOptionSelectionActivity;
import com.pelrario.tigerinphoneprank.tigerroar.TigerRoarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void eachEntryStartsItsScreenOrService() {
        // Set before the activity is built, so canDrawOverlays sees it on every click.
        ShadowSettings.setCanDrawOverlays(true);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);

        home.findViewById(R.id.button_roar).performClick();
        assertEquals(TigerRoarActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.button_walk).performClick();
        Intent service = shadowOf(home).getNextStartedService();
        assertEquals(WalkService.class.getName(), service.getComponent().getClassName());
        // The walk service must receive the start-foreground action, not just be started.
        assertEquals(ServiceActions.startForegroundAction, service.getAction());

        home.findViewById(R.id.button_game).performClick();
        assertEquals(GameOptionSelectionActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void prankWithoutOverlayPermissionOpensThePermissionScreen() {
        ShadowSettings.setCanDrawOverlays(false);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);

        // With the permission refused, the walk click should open the settings screen instead of
        // the service.
        home.findViewById(R.id.button_walk).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(home).getNextStartedActivity().getAction());
        // Null shows that the service was never started.
        assertEquals(null, shadowOf(home).getNextStartedService());
    }
}
