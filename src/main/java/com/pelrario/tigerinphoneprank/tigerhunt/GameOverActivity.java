/*
 * Acts as both the end screen and the pause screen, and the gameover extra picks which. As an end
 * screen it shows the final score and then either exits or starts a fresh round. As a pause screen
 * it changes its texts and returns a resume flag to the activity that started it for a result.
 */
package com.pelrario.tigerinphoneprank.tigerhunt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dexati.adclient.AdHelper;
import com.pelrario.nativead.NativeAdLoader;
import com.pelrario.tigerinphoneprank.R;

public class GameOverActivity extends AppCompatActivity {

    TextView titleText;
    TextView scoreText;
    private int score;
    private boolean gameOver;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls have to stay in
        // this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_game_over_screeen);

        // A missing extra reads as false, so the screen opens in pause mode unless the caller asks
        // for game over.
        gameOver = getIntent().getBooleanExtra("gameover", false);
        titleText = (TextView) findViewById(R.id.textViewGameOverTile);
        scoreText = (TextView) findViewById(R.id.textViewScore);

        final Bundle extras = getIntent().getExtras();
        // With no extras the score keeps its default of 0.
        if (extras != null)
            score = extras.getInt("mScore");
        scoreText.setText("" + score);

        if (!gameOver) {
            titleText.setText(R.string.game_paused);
            ((TextView) findViewById(R.id.textViewTryAgianTitle)).setText(R.string.what_do_you_want);
            ((TextView) findViewById(R.id.textview_button_play)).setText("RESUME");
        }
        if (AdHelper.isAdAvailable(getApplication())) {
            AdHelper.showAd();
        }
        NativeAdLoader.showNextAd((LinearLayout) findViewById(R.id.adViewBottom), this);
    }

    @Override
    public void onBackPressed() {
        if (AdHelper.isAdAvailable(getApplication())) {
            AdHelper.showAd();
        }
        super.onBackPressed();
    }

    /**
     * In pause mode the result carries resume false, which tells the waiting game to save its
     * score and close.
     */
    public void onClickExit(final View view) {
        if (gameOver)
            finish();
        else {
            final Intent intent = getIntent();
            intent.putExtra("resume", false);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * After game over this starts a new round and closes this screen. In pause mode it returns
     * resume true so the waiting game carries on.
     */
    public void onClickPlay(final View view) {
        if (gameOver) {
            final Intent intent = new Intent(this, TigerGameActivity.class);
            startActivity(intent);
            finish();
        } else {
            final Intent intent = getIntent();
            intent.putExtra("resume", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

}
