// Stand-in for the gallery-with-sticker library (com.km.gallerywithstickerlibrary): offers the app's placeholder
// stickers; the tapped one is returned as a "drawable://<id>" URI in the "StickerpathList" list.
package com.km.gallerywithstickerlibrary.sticker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrario.tigerinphoneprank.R;

import java.util.ArrayList;

public class StickerCategoryActivity extends Activity {
    private static final int[] STICKERS = {R.drawable.star, R.drawable.heart, R.drawable.circle, R.drawable.paw};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout row = new LinearLayout(this);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (final int id : STICKERS) {
            ImageView image = new ImageView(this);
            image.setImageResource(id);
            image.setAdjustViewBounds(true);
            image.setPadding(pad, pad, pad, pad);
            image.setOnClickListener(v -> {
                ArrayList<String> uris = new ArrayList<>();
                uris.add("drawable://" + id);
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList", uris));
                finish();
            });
            row.addView(image, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        setContentView(row);
    }
}
