// Stand-in for the draw-on-photo library (com.km.drawonphotolib): the brush base; records one finger stroke
// and draws it with its colour a(int), size a(float), opacity b(float), blur b(int) and cap a(Cap).
package com.km.drawonphotolib.b;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import com.km.drawonphotolib.drawing.DrawingAttributes;

public class g implements DrawingAttributes {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int style;
    private int color = Color.BLACK;
    private float size = 12f;
    private float alpha = 1f;
    protected int density;
    protected float spacing;
    protected BlurMaskFilter.Blur blur;

    public g(int style) {
        this.style = style;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void a(int color) { this.color = color; }

    public void a(float size) { this.size = size; }

    public void b(float alpha) { this.alpha = alpha; }

    public void b(int density) { this.density = density; }

    public void a(Paint.Cap cap) { paint.setStrokeCap(cap); }

    public void a(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || path.isEmpty())
            path.moveTo(event.getX(), event.getY());
        else
            path.lineTo(event.getX(), event.getY());
    }

    public void a(Canvas canvas) {
        paint.setColor(color);
        paint.setAlpha((int) (Color.alpha(color) * alpha));
        paint.setStrokeWidth(size);
        if (blur != null && density > 0)
            paint.setMaskFilter(new BlurMaskFilter(density, blur));
        if (spacing > 0)
            paint.setPathEffect(new DashPathEffect(new float[]{spacing, spacing + size}, 0));
        canvas.drawPath(path, paint);
    }

    public int b() { return color; }

    public int a() { return (int) size; }

    public float d() { return alpha; }

    public int c() { return density; }

    public int f() { return style; }

    @Override
    public int getBrushSize() { return (int) size; }

    @Override
    public int getBrushOpacity() { return (int) (Color.alpha(color) * alpha); }

    @Override
    public float getBrushHardness() { return blur == null ? 1f : 1f / (1 + density); }

    @Override
    public int getBrushFlow() { return density; }

    @Override
    public int getBrushSpacing() { return (int) spacing; }
}
