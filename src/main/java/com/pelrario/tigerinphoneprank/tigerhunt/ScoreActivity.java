/*
 * Lists every stored score below the best one. The scores are read from the database once, in
 * onCreate, and kept in a list that the inner adapter uses for its count, items and rows. Scores
 * saved later show only when the screen is opened again. The adapter also gives each row a font
 * loaded by loadTypeface.
 */
package com.pelrario.tigerinphoneprank.tigerhunt;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dexati.adclient.AdHelper;
import com.pelrario.tigerinphoneprank.R;
import com.pelrario.tigerinphoneprank.tigerhunt.scoredb.ScoreDatabase;
import com.pelrario.tigerinphoneprank.tigerhunt.scoredb.ScoreEntry;

import java.util.List;

public class ScoreActivity extends AppCompatActivity {

    TextView scoreText;
    List<ScoreEntry> scores;
    private LayoutInflater inflater;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.SCORES);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        scoreText = (TextView) findViewById(R.id.textViewScore);
        // Shows the top entry's value as plain text, apart from the list below.
        final long highScore = ScoreDatabase.getInstance(this).getHighScore().getScore();
        scoreText.setText(highScore + "");

        inflater = getLayoutInflater();
        scores = ScoreDatabase.getInstance(this).getAllScores();

        final ListView list = (ListView) findViewById(R.id.list_core);
        final ScoreAdapter baseAdapter = new ScoreAdapter();
        list.setAdapter(baseAdapter);

        if (AdHelper.isAdAvailable(getApplication())) {
            AdHelper.showAd();
        }
    }

    @Override
    public void onBackPressed() {
        if (AdHelper.isAdAvailable(getApplication())) {
            AdHelper.showAd();
        }
        super.onBackPressed();
    }


    /**
     * Tries name as a file path first and, if that throws, as a path inside the app assets. It
     * returns null when both fail, so callers must accept null.
     */
    public static Typeface loadTypeface(final Context context, final String name) {
        Typeface face = null;
        try {
            face = Typeface.createFromFile(name);
        } catch (Exception error) {
            try {
                face = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                return null;
            }
        }
        return face;
    }

    private class ScoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return scores.size();
        }

        @Override
        public Object getItem(int i) {
            return scores.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup viewGroup) {
            // Inflates only when no recycled row is passed in. Every field is set again below, so
            // a reused row never shows its old entry.
            if (view == null) {
                view = inflater.inflate(R.layout.item_grid_view, null);
            }
            final TextView textView_score = (TextView) view.findViewById(R.id.textview_score);
            final TextView textView_date_time = (TextView) view.findViewById(R.id.textview_date_time);
            // The font is loaded again for each row that is bound, once for each of the two text
            // views.
            textView_score.setTypeface(loadTypeface(ScoreActivity.this, "fonts/Chunkfive.otf"));
            textView_date_time.setTypeface(loadTypeface(ScoreActivity.this, "fonts/Chunkfive.otf"));

            textView_score.setText(scores.get(position).getScore() + "");
            // The timestamp is shown in its string form, with no formatting here.
            textView_date_time.setText(scores.get(position).getTimeDate() + "");

            return view;
        }
    }
}
