// Stand-in for the text-art library (com.km.textartlib): the typed text is drawn into a PNG file in the cache
// folder, whose path is returned as "textimgurl".
package com.km.textartlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TextArtLibActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText edit = new EditText(this);
        edit.setHint("Your text");
        Button done = new Button(this);
        done.setText("Done");
        done.setCompoundDrawablesWithIntrinsicBounds(getIntent().getIntExtra(TextArtExtras.EXTRA_DONE_BUTTON_ICON, 0), 0, 0, 0);
        done.setOnClickListener(v -> {
            File file = new File(getCacheDir(), "textart" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                render(edit.getText().toString()).compress(Bitmap.CompressFormat.PNG, 100, out);
                setResult(RESULT_OK, new Intent().putExtra("textimgurl", file.getAbsolutePath()));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(edit);
        layout.addView(done);
        setContentView(layout);
    }

    private static Bitmap render(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(96);
        paint.setStrokeWidth(6);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        Bitmap bitmap = Bitmap.createBitmap((int) paint.measureText(text) + 24, (int) (metrics.descent - metrics.ascent) + 24,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        canvas.drawText(text, 12, 12 - metrics.ascent, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, 12, 12 - metrics.ascent, paint);
        return bitmap;
    }
}
