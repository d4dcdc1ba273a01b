/*
 * Settings screen for the roar prank: it shows and saves the hissing-sound switch and a roar
 * delay, toggles RoarService, and shows ads. On creation it loads both preferences into the
 * controls. If RoarService is already running, it sends the service the stop action, so opening
 * this screen stops an active roar. The delay is picked in a dialog whose five radio buttons map
 * to 0, 30, 60, 120 and 300 seconds, and saving writes the choice and updates the label at once.
 * onClickSave starts the service if it is not running and stops it if it is, then closes the
 * screen with RESULT_OK.
 */
package com.pelrario.tigerinphoneprank.tigerroar;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dexati.adclient.AdHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelrario.tigerinphoneprank.R;
import com.pelrario.tigerinphoneprank.prefs.AppPrefs;
import com.pelrario.tigerinphoneprank.service.RoarService;
import com.pelrario.tigerinphoneprank.service.ServiceActions;

public class TigerRoarActivity extends AppCompatActivity {

    /**
     * Set by onClickSave just before it is read, and read nowhere else.
     */
    private boolean serviceRunning;
    SwitchCompat hissingSwitch;
    private LinearLayout delayRow;
    private TextView delayText;
    /**
     * The banner is paused, resumed and destroyed along with the activity's lifecycle.
     */
    private AdView adView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiger_roar_prank);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.tiger_roar_title);
        //UI initialization
        hissingSwitch = (SwitchCompat) findViewById(R.id.enableHissingSoundToggle);
        final boolean hissingSoundEnabled = AppPrefs.isHissingEnabled(this);
        hissingSwitch.setChecked(hissingSoundEnabled);

        // The switch writes the preference on every change, so it needs no separate save step.
        hissingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setHissingEnabled(TigerRoarActivity.this, isChecked);
            }
        });

        //Handle the delay
        delayRow = (LinearLayout) findViewById(R.id.lionRoarDelay);
        delayText = (TextView) findViewById(R.id.lionRoarText);
        int roarDelayInMillis = AppPrefs.getRoarDelayTime(this);
        // A delay other than the five known values leaves the label with its layout text.
        if (roarDelayInMillis== 0) {
            delayText.setText(R.string.immediately);
        } else if (roarDelayInMillis == 30000) {
            delayText.setText(R.string.in30seconds);

        } else if (roarDelayInMillis == 60000) {
            delayText.setText(R.string.in_1_min);
        } else if (roarDelayInMillis == 120000) {
            delayText.setText(R.string.in_2_minute);
        } else if (roarDelayInMillis == 300000) {
            delayText.setText(R.string.in_5_minute);
        }
        delayRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(TigerRoarActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogue_tigerroar_timechooser);
                dialog.setTitle(R.string.text_tiger_roar);
                final RadioGroup group = (RadioGroup) dialog.findViewById(R.id.radio_group);
                // Read again each time the dialog opens, so it reflects the last save.
                int roarDelayInMillis = AppPrefs.getRoarDelayTime(TigerRoarActivity.this);
                // Integer division gives the case: 0 gives 0, 30000 gives 1, 60000 gives 2, 120000
                // gives 4 and 300000 gives 10. Other values, such as 90000 giving 3, leave no
                // button checked, and 45000 would also select the 30-second button.
                switch (roarDelayInMillis / 30000) {
                    case 0:
                        group.check(R.id.radiobutton1);
                        break;
                    case 1:
                        group.check(R.id.radiobutton2);
                        break;
                    case 2:
                        group.check(R.id.radiobutton3);
                        break;
                    case 4:
                        group.check(R.id.radiobutton4);
                        break;
                    case 10:
                        group.check(R.id.radiobutton5);
                        break;
                }
                TextView cancelButton;
                TextView saveButton;
                cancelButton = (TextView) dialog.findViewById(R.id.cancelButton);
                saveButton = (TextView) dialog.findViewById(R.id.dialogue_save_button);
                //Click listener for cancel
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                //Click listener for save
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no button checked this returns -1, no branch matches, and the
                        // dialog just closes.
                        int id = group.getCheckedRadioButtonId();
                        if (id == R.id.radiobutton1) {
                            AppPrefs.setRoarDelayTime(TigerRoarActivity.this, 0);
                            delayText.setText(R.string.immediately);
                        } else if (id == R.id.radiobutton2) {
                            AppPrefs.setRoarDelayTime(TigerRoarActivity.this, 30000);
                            delayText.setText(R.string.in30seconds);

                        } else if (id == R.id.radiobutton3) {
                            AppPrefs.setRoarDelayTime(TigerRoarActivity.this, 60000);
                            delayText.setText(R.string.in_1_min);
                        } else if (id == R.id.radiobutton4) {
                            AppPrefs.setRoarDelayTime(TigerRoarActivity.this, 120000);
                            delayText.setText(R.string.in_2_minute);
                        } else if (id == R.id.radiobutton5) {
                            AppPrefs.setRoarDelayTime(TigerRoarActivity.this, 300000);
                            delayText.setText(R.string.in_5_minute);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Opening this screen stops a roar service that is already running.
        if (isServiceRunning(RoarService.class)){
            stopRoarService();
        }

        adView = (AdView) findViewById(R.id.adView);

        // Load the banner ad
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // An extra ad is shown on opening when AdHelper reports one is ready; onBackPressed does
        // the same on leaving.
        if(AdHelper.isAdAvailable(getApplication())) {
            AdHelper.showAd();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    // Sends the stop action to the running roar service
    public void stopRoarService() {
        // The stop goes through startService with an action, so the service handles it on its
        // start path; if the service is not running, this call starts it in order to deliver the
        // action.
        Intent roarServiceIntent =  new Intent(this, RoarService.class);
        roarServiceIntent.setAction(ServiceActions.stopForegroundAction);
        startService(roarServiceIntent);
    }

    /**
     * Works as a toggle: a running service is stopped and a stopped one is started.
     */
    public void onClickSave(View v) {
        this.serviceRunning = isServiceRunning(RoarService.class);
        if(this.serviceRunning) {
            applyServiceState(false);
        } else {
            applyServiceState(true);
        }

        // Hands back the intent that launched this activity as the result data.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Matches by class name against ActivityManager.getRunningServices; on newer Android versions
     * that list holds only the caller's own services, which covers RoarService.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both branches use startService, and the service tells them apart by the intent action.
     */
    public void applyServiceState(boolean enabled) {
        if (enabled) {
            Intent roarServiceIntent =  new Intent(this, RoarService.class);
            roarServiceIntent.setAction(ServiceActions.startForegroundAction);
            startService(roarServiceIntent);
        } else {
            Intent roarServiceIntent =  new Intent(this, RoarService.class);
            roarServiceIntent.setAction(ServiceActions.stopForegroundAction);
            startService(roarServiceIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // The ad is shown before super.onBackPressed finishes the activity.
        if (AdHelper.isAdAvailable(getApplication())) {
            AdHelper.showAd();
        }

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up is handled here alone; the superclass would otherwise navigate up a second time.
        switch (item.getItemId()) {
            // navigateUpFromSameTask opens the parent activity declared in the manifest and
            // finishes this one.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
