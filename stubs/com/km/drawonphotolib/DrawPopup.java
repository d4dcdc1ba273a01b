// Stand-in for the draw-on-photo library (com.km.drawonphotolib): a panel built in code with a row of colour
// swatches and a row of brushes; a picked brush (with the current colour and size) goes to the BrushStyleListener.
package com.km.drawonphotolib;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.drawonphotolib.b.g;
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.settings.DrawSettings;

public class DrawPopup {
    public interface DrawPopupListener {
        void onColorSelected(DrawPopup popup, int color);

        void onPopupClosed(DrawPopup popup);
    }

    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA};
    private static final String[] BRUSHES = {"Pen", "Dash", "Marker", "Chalk", "Glow", "Rough", "Close"};
    private final LinearLayout view;
    private final DrawPopupListener listener;
    private int color;
    private boolean showing;

    public DrawPopup(final Activity activity, int color, boolean showBrushes, DrawPopupListener listener,
                     final BrushStyleListener brushListener, DrawSettings settings) {
        this.color = color;
        this.listener = listener;
        final float size = settings != null && settings.getBrushSize() > 0 ? settings.getBrushSize() : 12;
        int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(0xEE333333);
        view.setPadding(pad, pad, pad, pad);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout colors = new LinearLayout(activity);
        for (final int c : COLORS) {
            View swatch = new View(activity);
            swatch.setBackgroundColor(c);
            swatch.setOnClickListener(v -> {
                this.color = c;
                this.listener.onColorSelected(this, c);
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 5 * pad, 1f);
            lp.setMargins(pad / 2, 0, pad / 2, pad);
            colors.addView(swatch, lp);
        }
        view.addView(colors);
        if (!showBrushes)
            return;
        LinearLayout brushes = new LinearLayout(activity);
        for (int i = 0; i < BRUSHES.length; i++) {
            final int index = i;
            TextView button = new TextView(activity);
            button.setText(BRUSHES[i]);
            button.setTextColor(Color.WHITE);
            button.setTextSize(12);
            button.setPadding(0, pad, 0, pad);
            button.setGravity(android.view.Gravity.CENTER);
            button.setOnClickListener(v -> {
                g brush = newBrush(activity, index);
                if (brush != null) {
                    brush.a(this.color);
                    brush.a(size);
                    brushListener.onDrawingObjectSelected(brush);
                }
                dismiss();
            });
            brushes.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        view.addView(brushes);
    }

    private static g newBrush(Activity activity, int index) {
        switch (index) {
            case 0: return new com.km.drawonphotolib.b.a();
            case 1: return new com.km.drawonphotolib.b.c();
            case 2: return new com.km.drawonphotolib.b.h();
            case 3: return new com.km.drawonphotolib.b.o(activity);
            case 4: return new com.km.drawonphotolib.b.l();
            case 5: return new com.km.drawonphotolib.b.k();
            default: return null;
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public View getView() {
        return view;
    }

    public void show() {
        showing = true;
        view.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        showing = false;
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        listener.onPopupClosed(this);
    }
}
