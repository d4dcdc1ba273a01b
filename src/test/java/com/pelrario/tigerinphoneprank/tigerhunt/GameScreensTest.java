/*
 * Tests the hunt game's score storage and its menu, score list and help screens. The static
 * helpers scores, text, next and clickText are also used by TigerGameTest. ScoreDatabase is a
 * singleton kept in a static field, and each test nulls that field. The next getInstance then
 * opens against the current test's fresh application, with no scores from earlier tests.
 */
package com.pelrario.tigerinphoneprank.tigerhunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrario.tigerinphoneprank.R;
import com.pelrario.tigerinphoneprank.tigerhunt.scoredb.ScoreDatabase;
import com.pelrario.tigerinphoneprank.tigerhunt.scoredb.ScoreEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {

    /** ScoreDatabase keeps one connection for the process; each test gets a fresh app and database. */
    static ScoreDatabase scores() {
        return ScoreDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Before
    public void freshDatabase() {
        // This must run before any scores() call in the test, and JUnit runs @Before first.
        ReflectionHelpers.setStaticField(ScoreDatabase.class, "instance", null);
    }

    static String text(Activity activity, int id) {
        // Reads the text of the view with the given id, which must be a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String next(Activity activity) {
        // Takes the next started activity off the shadow's queue, so repeated calls return
        // successive starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void scoresComeBestFirstAndTheHighScoreIsTheBest() {
        // An empty database reports a high score of 0 rather than failing.
        assertEquals(0, scores().getHighScore().getScore());
        assertTrue(scores().getAllScores().isEmpty());
        // The scores are inserted out of order so that the ordering check below means something.
        scores().insertScore(3);
        scores().insertScore(10);
        scores().insertScore(7);
        List<ScoreEntry> all = scores().getAllScores();
        assertEquals(3, all.size());
        assertEquals(10, all.get(0).getScore());
        assertEquals(7, all.get(1).getScore());
        assertEquals(3, all.get(2).getScore());
        // Each entry also carries a time-date string.
        assertNotNull(all.get(2).getTimeDate());
        assertEquals(10, scores().getHighScore().getScore());
    }

    @Test
    public void menuShowsTheBestScoreAndOpensPlayScoresAndHelp() {
        ActivityController<GameOptionSelectionActivity> controller =
                Robolectric.buildActivity(GameOptionSelectionActivity.class).setup();
        GameOptionSelectionActivity menu = controller.get();
        assertEquals("0", text(menu, R.id.textHighScore));

        // Each click is followed by next(), which removes that start from the queue, so each
        // assert sees the screen just opened.
        clickText(menu, R.string.play);
        assertEquals(TigerGameActivity.class.getName(), next(menu));
        clickText(menu, R.string.SCORES);
        assertEquals(ScoreActivity.class.getName(), next(menu));
        clickText(menu, R.string.help);
        assertEquals(HelpActivity.class.getName(), next(menu));

        // A score inserted while the menu is stopped shows after restart, start and resume, so the
        // high score is read again when the screen comes back.
        controller.pause().stop();
        scores().insertScore(12);
        controller.restart().start().resume();
        assertEquals("12", text(menu, R.id.textHighScore));
    }

    static void clickText(Activity activity, int stringId) {
        // Collects views whose text contains the string, a match the framework makes ignoring
        // case, and clicks the first one; it throws if none is found.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(stringId),
                View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scoreListShowsEveryScoreBestFirstWithDateInChunkfive() {
        scores().insertScore(4);
        scores().insertScore(9);
        ScoreActivity screen = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        assertEquals("Scores", screen.getSupportActionBar().getTitle().toString());
        assertUp(screen);
        // With scores 4 and 9 the header shows the best one.
        assertEquals("9", text(screen, R.id.textViewScore));

        ListView list = screen.findViewById(R.id.list_core);
        assertEquals(2, list.getAdapter().getCount());
        String[] expected = {"9", "4"};
        // The font is loaded straight from assets so the rows' typefaces can be compared with it.
        Typeface chunkfive = Typeface.createFromAsset(screen.getAssets(), "fonts/Chunkfive.otf");
        // If Chunkfive measured the same as the default font, the typeface checks below would
        // prove nothing.
        assertNotEquals(width(Typeface.DEFAULT), width(chunkfive), 0f);
        for (int i = 0; i < 2; i++) {
            // A null convertView makes the adapter build each row fresh.
            View row = list.getAdapter().getView(i, null, list);
            TextView score = row.findViewById(R.id.textview_score);
            TextView date = row.findViewById(R.id.textview_date_time);
            assertEquals(expected[i], score.getText().toString());
            // The date must match the database entry at the same index, which relies on
            // getAllScores returning the best score first.
            assertEquals(scores().getAllScores().get(i).getTimeDate(), date.getText().toString());
            assertEquals(width(chunkfive), width(score.getTypeface()), 0f);
            assertEquals(width(chunkfive), width(date.getTypeface()), 0f);
        }
    }

    /**
     * Compares typefaces by the width of a sample string rather than by object identity. Only the
     * native graphics mode enabled on the score-list test gives real font metrics.
     */
    private static float width(Typeface typeface) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        return paint.measureText("Best 1234");
    }

    @Test
    public void helpPageHasToolbarWithUp() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("Help", help.getSupportActionBar().getTitle().toString());
        assertUp(help);
    }

    private static void assertUp(AppCompatActivity activity) {
        ActionBar bar = activity.getSupportActionBar();
        // The up arrow must be shown and must lead to the game menu.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(GameOptionSelectionActivity.class.getName(),
                activity.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
