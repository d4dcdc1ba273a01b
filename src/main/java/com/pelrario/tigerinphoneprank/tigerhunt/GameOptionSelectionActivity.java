/*
 * Menu screen that shows the best stored score and an ad, and opens the game, the score list or
 * the help screen from its buttons.
 */
package com.pelrario.tigerinphoneprank.tigerhunt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dexati.adclient.AdHelper;
import com.pelrario.nativead.NativeAdLoader;
import com.pelrario.tigerinphoneprank.R;
import com.pelrario.tigerinphoneprank.tigerhunt.scoredb.ScoreDatabase;

public class GameOptionSelectionActivity extends Activity {

    private TextView highScoreText;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_option_selection);
        highScoreText = (TextView) findViewById(R.id.textHighScore);
        // Reads the top entry from the score database and shows its value as plain text.
        final long highScore = ScoreDatabase.getInstance(this).getHighScore().getScore();
        highScoreText.setText(highScore + "");
        if (AdHelper.isAdAvailable(getApplication())) {
            AdHelper.showAd();
        }
        NativeAdLoader.showNextAd((LinearLayout) findViewById(R.id.adViewBottom), this);
    }

    @Override
    public void onBackPressed() {
        // Shows an ad, if one is ready, before the screen closes.
        if (AdHelper.isAdAvailable(getApplication())) {
            AdHelper.showAd();
        }
        super.onBackPressed();
    }

    /**
     * Reloads the high score on every return, so a score saved by a finished round shows up
     * without recreating this screen.
     */
    @Override
    protected void onResume() {
        final long highScore = ScoreDatabase.getInstance(this).getHighScore().getScore();
        highScoreText.setText(highScore + "");
        super.onResume();
    }

    /**
     * Each click handler takes the clicked view and starts its screen on top of this one, so
     * pressing back comes back here.
     */
    public void playGame(final View view) {
        final Intent intent = new Intent(this, TigerGameActivity.class);
        startActivity(intent);
    }

    public void onClickScores(final View view) {
        final Intent intent = new Intent(this, ScoreActivity.class);
        startActivity(intent);
    }

    public void onClickHelp(final View view) {
        final Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }
}
