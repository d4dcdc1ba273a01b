/*
 * Plays TigerGameActivity under native graphics. The game advances only when its
 * CustomGameAnimationView is drawn onto an off-screen 320×470 canvas, and arrows are fired by
 * down/up touch pairs with real time slept between them. Each sound gets 100 ms media info, every
 * player is recorded so its state can be checked, and the score database singleton is reset before
 * each test. open() gets past the help dialog when it shows. The game's end and pause both lead to
 * GameOverActivity, which is told apart by its "gameover" extra and answered through activity
 * results.
 */
package com.pelrario.tigerinphoneprank.tigerhunt;

import static com.pelrario.tigerinphoneprank.tigerhunt.GameScreensTest.clickText;
import static com.pelrario.tigerinphoneprank.tigerhunt.GameScreensTest.next;
import static com.pelrario.tigerinphoneprank.tigerhunt.GameScreensTest.scores;
import static com.pelrario.tigerinphoneprank.tigerhunt.GameScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.Context;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelrario.tigerinphoneprank.R;
import com.pelrario.tigerinphoneprank.prefs.AppPrefs;
import com.pelrario.tigerinphoneprank.tigerhunt.scoredb.ScoreDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Native graphics: the game's leave and hit checks map rotated rects through a real Matrix. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TigerGameTest {

    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<TigerGameActivity> controller;
    private TigerGameActivity game;
    private CustomGameAnimationView view;
    /**
     * Each test instance gets its own canvas; its size sets the field that the swipe positions are
     * chosen within.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));

    @Before
    public void setUp() {
        // This is the same reset GameScreensTest uses, so the score counts below include only this
        // test's games.
        ReflectionHelpers.setStaticField(ScoreDatabase.class, "instance", null);
        // With a 100 ms duration, each sound the game creates can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Opens the game; with the help dialog on, answers it with OK. */
    private void open() {
        controller = Robolectric.buildActivity(TigerGameActivity.class).setup();
        game = controller.get();
        // Runs work posted during setup before the view and dialog are looked up.
        ShadowLooper.idleMainLooper();
        view = game.findViewById(R.id.animation_view);
        if (AppPrefs.isGameHelpDialogVisible(game)) {
            ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        }
    }

    /** The game keeps its own wall-clock time between down and up, so the swipe really lasts ms. */
    private void swipe(float x, float dy, long ms) throws InterruptedException {
        // The down event is at y 400 and the up event dy pixels higher, with event times ms apart,
        // matching the real sleep.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 400, 0));
        Thread.sleep(ms);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, 400 - dy, 0));
    }

    /** Draws up to n frames, stopping once the game has closed. */
    private void frames(int n) {
        // Each draw is one game step, and drawing stops as soon as the activity is finishing.
        for (int i = 0; i < n && !game.isFinishing(); i++) view.draw(canvas);
    }

    private MediaPlayer sound(int rawId) {
        // Returns the first player created for the resource, or null, so playing() needs the sound
        // to have been created.
        for (MediaPlayer p : players) if (shadowOf(p).getSourceResId() == rawId) return p;
        return null;
    }

    private boolean playing(int rawId) {
        // Only STARTED counts as playing; a paused player is in another state.
        return shadowOf(sound(rawId)).getState() == ShadowMediaPlayer.State.STARTED;
    }

    @Test
    public void huntScoresAHitAndEndsWhenATigerLeavesTheField() throws Exception {
        open();
        // A game starts with 100 arrows and 100 tigers.
        assertEquals("100", text(game, R.id.remainingarrowTextView));
        assertEquals("100", text(game, R.id.remaininglionTextView));
        // Four arrows 80 px apart: the tiger (94 px wide) meets one wherever it comes down.
        for (int x = 40; x < 320; x += 80) swipe(x, 100, 100);
        // Four arrows are spent: 100 − 4 = 96.
        assertEquals("96", text(game, R.id.remainingarrowTextView));
        // Draws one frame at a time, up to 200, until the score leaves "0".
        for (int i = 0; i < 200 && "0".equals(text(game, R.id.scoreTextView)); i++) frames(1);
        assertEquals("1", text(game, R.id.scoreTextView));
        // A hit takes one tiger off the count: 100 − 1 = 99.
        assertEquals("99", text(game, R.id.remaininglionTextView));
        assertTrue(playing(R.raw.sb_mdestr));

        // Five hundred more frames give a tiger time to leave the field, which ends the game.
        frames(500);
        assertTrue(game.isFinishing());
        Intent over = shadowOf(game).getNextStartedActivity();
        String score = text(game, R.id.scoreTextView);
        // The game-over intent carries the score in "mScore"; the −1 default would show it
        // missing.
        assertEquals(score, over.getIntExtra("mScore", -1) + "");
        frames(20);
        // After more frames there is exactly one stored score, equal to the score shown.
        assertEquals(1, scores().getAllScores().size());
        assertEquals(score, scores().getHighScore().getScore() + "");

        GameOverActivity screen = Robolectric.buildActivity(GameOverActivity.class, over).setup().get();
        assertEquals(score, text(screen, R.id.textViewScore));
        // Play starts a new game and closes the game-over screen.
        screen.findViewById(R.id.textview_button_play).performClick();
        assertEquals(TigerGameActivity.class.getName(), next(screen));
        assertTrue(screen.isFinishing());
        // The first screen has finished, so a second one is built from the same intent to test
        // Exit.
        screen = Robolectric.buildActivity(GameOverActivity.class, over).setup().get();
        clickText(screen, R.string.exit);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void onlyAQuickLongEnoughVerticalSwipeLaunchesAnArrowWithSound() throws Exception {
        open();
        // A passing swipe is 200 px in 100 ms, so the length and time limits lie between these
        // values and that swipe.
        swipe(100, 40, 100);   // too short
        swipe(100, 200, 1100); // too slow
        assertEquals("100", text(game, R.id.remainingarrowTextView));
        assertFalse(playing(R.raw.sb_blast));
        swipe(100, 200, 100);
        assertEquals("99", text(game, R.id.remainingarrowTextView));
        assertTrue(playing(R.raw.sb_blast));

        // The blast is paused first, so the check after muting shows whether a new play started.
        sound(R.raw.sb_blast).pause();
        View icon = game.findViewById(R.id.imageview_game_sound);
        // The sound icon turns the preference off and swaps in the muted icon.
        icon.performClick();
        assertFalse(AppPrefs.isGameSound(game));
        assertEquals(R.drawable.ic_volume_off,
                shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId());
        swipe(100, 200, 100);
        assertEquals("98", text(game, R.id.remainingarrowTextView));
        assertFalse(playing(R.raw.sb_blast));
    }

    @Test
    public void runningOutOfArrowsEndsTheGame() throws Exception {
        open();
        // All 100 swipes count, even with zero duration, emptying the quiver.
        for (int i = 0; i < 100; i++) swipe(160, 100, 0);
        assertEquals("0", text(game, R.id.remainingarrowTextView));
        // One frame is enough for the game to notice it has no arrows and finish.
        frames(1);
        assertTrue(game.isFinishing());
        // A true "gameover" extra marks the final screen; the pause screen gets false.
        assertTrue(shadowOf(game).getNextStartedActivity().getBooleanExtra("gameover", false));
        assertEquals(1, scores().getAllScores().size());

        // closing the finished game frees its sounds and stops its speed-up tick
        controller.destroy();
        for (MediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
        // After ten idle seconds nothing is left on the queue, which the paused looper reports as
        // a zero next-task time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void theMiddleSpeedLevelPlaysTwentyRounds() {
        Context app = RuntimeEnvironment.getApplication();
        // Writes speed level 2 straight into the preferences file named after app_name, before the
        // game opens and reads it.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putInt("speed", 2).commit();
        open();
        assertEquals(20, TigerGameActivity.maxRounds);
    }

    @Test
    public void helpDialogAnswersAllStartTheGameAndDontShowAgainSticks() {
        // open() answers the dialog with OK, and the game starts.
        open(); // OK
        assertEquals("100", text(game, R.id.remainingarrowTextView));

        game = Robolectric.buildActivity(TigerGameActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Cancelling the dialog also starts the game.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals("100", text(game, R.id.remainingarrowTextView));

        game = Robolectric.buildActivity(TigerGameActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog help = ShadowDialog.getLatestDialog();
        // "Don't show again" turns the preference off and still starts the game.
        help.findViewById(R.id.button_dont_show_again).performClick();
        assertFalse(AppPrefs.isGameHelpDialogVisible(game));
        assertEquals("100", text(game, R.id.remainingarrowTextView));

        open();
        // open() skips the dialog when the preference is off, and the latest dialog is unchanged,
        // so no new one was shown.
        assertEquals(help, ShadowDialog.getLatestDialog());
        assertEquals("100", text(game, R.id.remainingarrowTextView));
    }

    /** Opens the pause screen the game started and answers it with Resume or Exit. */
    private void answerPause(boolean resume) {
        // The pause screen is started for a result with "gameover" false; the true default makes a
        // missing extra fail.
        Intent pause = shadowOf(game).getNextStartedActivityForResult().intent;
        assertFalse(pause.getBooleanExtra("gameover", true));
        GameOverActivity screen = Robolectric.buildActivity(GameOverActivity.class, pause).setup().get();
        // With "gameover" false, the same GameOverActivity labels its play button RESUME.
        assertEquals("RESUME", text(screen, R.id.textview_button_play));
        if (resume) screen.findViewById(R.id.textview_button_play).performClick();
        else clickText(screen, R.string.exit);
        assertTrue(screen.isFinishing());
        // Hands the pause screen's result to the game, as the framework would on return.
        shadowOf(game).receiveResult(pause, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void backPausesAndResumeContinues() {
        open();
        // Back opens the pause screen, and 300 frames drawn while paused do not end the game.
        game.onBackPressed();
        frames(300);
        assertFalse(game.isFinishing());
        answerPause(true);
        // After resuming, the same 300 frames are enough for the game to end and open
        // GameOverActivity.
        frames(300);
        assertTrue(game.isFinishing());
        assertEquals(GameOverActivity.class.getName(), next(game));
    }

    @Test
    public void pauseControlThenExitStoresTheScoreAndCloses() {
        open();
        // The pause control is found by its text and clicked.
        clickText(game, R.string.pause);
        answerPause(false);
        assertTrue(game.isFinishing());
        // Exit from the pause screen closes the game and still stores one score.
        assertEquals(1, scores().getAllScores().size());
    }
}
