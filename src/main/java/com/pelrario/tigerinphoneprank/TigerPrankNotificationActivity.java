package com.pelrario.tigerinphoneprank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelrario.tigerinphoneprank.service.RoarService;
import com.pelrario.tigerinphoneprank.service.ServiceActions;
import com.pelrario.tigerinphoneprank.service.WalkService;

/**
 * Opened from a prank's "tap to stop" notification, or by RoarService after the roar. A stop
 * request is sent to the service it came from; then the home screen opens.
 */
public class TigerPrankNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("com.pelrario.tigerprank.service.action.stopPrank", false)) {
            // WalkService marks its intent with the stop action as an extra key.
            Class<?> service = intent.getBooleanExtra(ServiceActions.stopForegroundAction, false)
                    ? WalkService.class : RoarService.class;
            startService(new Intent(this, service).setAction(ServiceActions.stopForegroundAction));
        }
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
