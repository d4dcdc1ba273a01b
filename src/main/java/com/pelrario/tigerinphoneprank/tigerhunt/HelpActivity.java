/*
 * Help screen with a toolbar that shows the up button. It shows an ad, if one is ready, when it
 * opens and again when the user presses back.
 */
package com.pelrario.tigerinphoneprank.tigerhunt;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dexati.adclient.AdHelper;
import com.pelrario.tigerinphoneprank.R;

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        if (AdHelper.isAdAvailable(getApplication())) {
            AdHelper.showAd();
        }
    }

    @Override
    public void onBackPressed() {
        // Shows an ad first, if one is ready, then leaves as usual.
        if (AdHelper.isAdAvailable(getApplication())) {
            AdHelper.showAd();
        }
        super.onBackPressed();
    }

    /**
     * Every item, the up button included, goes to the base class's default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }
}
