/*
 * Plays one round in a CustomGameAnimationView and acts as its HitListener. The view gets its game
 * type and listener in onCreate, but the game starts only after the first layout pass has given
 * the view a size and the help dialog has been closed or skipped. Pausing hands control to
 * GameOverActivity for a result, which either resumes drawing or saves the score and leaves. A
 * lost round saves the score and opens the game over screen.
 */
package com.pelrario.tigerinphoneprank.tigerhunt;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrario.tigerinphoneprank.R;
import com.pelrario.tigerinphoneprank.prefs.AppPrefs;
import com.pelrario.tigerinphoneprank.prefs.HitListener;
import com.pelrario.tigerinphoneprank.tigerhunt.scoredb.ScoreDatabase;

/**
 * Hosts one round. It waits for the view to be measured, shows the help dialog, then relays game
 * events to the score, arrow and tiger counters and to the end screens.
 */
public class TigerGameActivity extends AppCompatActivity implements HitListener {

    CustomGameAnimationView animationView;
    TextView scoreText;
    TextView arrowsText;
    TextView tigersText;
    TextView centerText;

    private int score;

    /**
     * Shared through static fields, and set again from the stored preferences in initDimensions
     * each time this screen is created.
     */
    public static int size = 1;
    public static int level = 1;
    public static int maxRounds = 10;
    private int round = 1;
    private int measuredWidth, measuredHeight;
    private int animationHeight;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_tiger_game);

        scoreText = (TextView) findViewById(R.id.scoreTextView);
        arrowsText = (TextView) findViewById(R.id.remainingarrowTextView);
        tigersText = (TextView) findViewById(R.id.remaininglionTextView);
        centerText = (TextView) findViewById(R.id.centertext_view);
        animationView = (CustomGameAnimationView) findViewById(R.id.animation_view);

        initDimensions();

        animationView.setClickable(false);

        animationView.setTypeGame(true);
        animationView.setHitListener(this);

        // The view has no size before its first layout pass, so the measured size is taken here.
        // The help dialog, which starts the game, is shown only after that.
        animationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removed at once so it runs a single time. Without this, each later layout pass
                // would start another game.
                animationView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                measuredWidth = animationView.getMeasuredWidth();
                measuredHeight = animationView.getMeasuredHeight();
                showHelpDialog();
            }
        });
        // Sets the sound icon from the stored preference at launch.
        updateSoundIcon(AppPrefs.isGameSound(this));
    }

    private void initDimensions() {
        animationHeight = animationView.getHeight();

        size = AppPrefs.getSize(this);
        level = AppPrefs.getSpeed(this);
        // A speed level of 3 or more gives 10 rounds, level 2 gives 20, and anything lower gives
        // 30.
        maxRounds = level > 2 ? 10 : level > 1 ? 20 : 30;
    }

    @Override
    protected void onDestroy() {
        // Releases the game's timer, sounds and bitmaps when the screen goes away.
        if (animationView != null) {
            animationView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the pause screen instead.
        pauseGame();

    }

    @Override
    public void onTigerTouched(final int value) {

        // HuntGame reports 1 for each arrow hit, so three hits make a score of 3.
        score = score + value;
        scoreText.setText(score + "");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRoarFinished() {
        // Runs on each frame while the game sits in an ended state, such as after a tiger leaves
        // the screen or the arrows run out. Turning off gameModeRunning stops the draws that call
        // it, so the score is stored only once.
        ScoreDatabase.getInstance(this).insertScore(score);
        animationView.setGameModeRunning(false);

        final Intent intent = new Intent(this, GameOverActivity.class);
        intent.putExtra("gameover", true);
        intent.putExtra("mScore", score);
        startActivity(intent);
        finish();
    }

    @Override
    public void onTigersLeft(final int left) {
        tigersText.setText(left + "");
    }

    @Override
    public void onArrowsLeft(final int left) {
        arrowsText.setText(left + "");
    }

    /**
     * Reported once no tigers are left. The round closes without storing a score.
     */
    @Override
    public void onAllTigersHit() {
        Log.e("km", "Congratulations you won the game");
        finish();
    }

    private void pauseGame() {
        // Stops drawing, which also halts the game's progress and its speed timer, before the
        // pause screen covers this one.
        animationView.setGameModeRunning(false);

        final Intent intent = new Intent(this, GameOverActivity.class);
        intent.putExtra("mScore", score);
        intent.putExtra("gameover", false);
        // Request code 1001 is the one that onActivityResult checks.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as leaving the pause screen with back, gives no RESULT_OK, and
        // the round stays paused.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            final boolean resume = data.getBooleanExtra("resume", false);
            if (resume) {
                animationView.setGameModeRunning(true);
            } else {
                // Choosing exit on the pause screen keeps the score so far.
                ScoreDatabase.getInstance(this).insertScore(score);
                finish();
            }
        }
    }

    public void onClickPause(final View view) {
        pauseGame();
    }

    public void onClickSound(final View view) {
        // HuntGame checks this preference each time it plays a sound, so the toggle takes effect
        // at once.
        AppPrefs.setGameSound(this, !AppPrefs.isGameSound(this));
        updateSoundIcon(AppPrefs.isGameSound(this));
    }

    private void updateSoundIcon(final boolean soundOn) {
        final ImageView imageView = (ImageView) findViewById(R.id.imageview_game_sound);
        final int drawableId = soundOn ? R.drawable.ic_volume_on : R.drawable.ic_volume_off;
        imageView.setImageResource(drawableId);
    }

    private void showHelpDialog() {
        if (AppPrefs.isGameHelpDialogVisible(this)) {
            final Dialog dialog = new Dialog(this);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_dialog_game_help);
            dialog.setCancelable(true);
            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
            layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
            // Back cancels the dialog. The dismiss calls below do not fire this listener, so each
            // path starts the game exactly once.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    animationView.startGame(measuredWidth, measuredHeight);
                }
            });
            final View viewOk = dialog.findViewById(R.id.button_ok);
            final View viewDontShowAgian = dialog.findViewById(R.id.button_dont_show_again);
            viewOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    animationView.startGame(measuredWidth, measuredHeight);
                }
            });
            viewDontShowAgian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Turns the dialog off for later rounds before starting this one.
                    AppPrefs.setGameHelpDialogVisible(TigerGameActivity.this, false);
                    dialog.dismiss();
                    animationView.startGame(measuredWidth, measuredHeight);
                }
            });
            dialog.show();
            // Applied after show so that the full-screen size replaces the window's layout.
            dialog.getWindow().setAttributes(layoutParams);
        } else {
            // With the dialog turned off, the game starts right after layout.
            animationView.startGame(measuredWidth, measuredHeight);
        }
    }
}
