/*
 * Bitmap helpers. renderSpotFrame scales a frame's spots to a target width, stamps a shape
 * resource once per spot with a feathered edge, tints the result red and crops it. decodeScaled
 * decodes a resource at half resolution when it is larger than the screen.
 */
package com.pelrario.tigerinphoneprank.animalframes.framedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.List;

public class ImageUtils {
    /**
     * The ratio used by the most recent renderSpotFrame call. It is shared static state that every
     * call overwrites.
     */
    public static float scale;
    public static Bitmap renderSpotFrame(Context ctx, List<FrameSpot> spots, float width, float height, int shapeResId, float srcWidth, float srcHeight) {
        // Only width sets the ratio; height and srcHeight play no part in it. srcWidth 800 and
        // width 400 give 0.5, turning spot (150,150,100,0) into (75,75,50,0).
        float ratio = width/srcWidth;
        scale =  ratio;
        Log.e("ration",""+ratio);
        // Scales the caller's FrameSpot objects in place, so passing the same list twice scales it
        // twice.
        for (int i = 0; i < spots.size(); i++) {
            spots.get(i).setCenterX(spots.get(i).getCenterX()*ratio);
            spots.get(i).setCenterY(spots.get(i).getCenterY()*ratio);
            spots.get(i).setRadius(spots.get(i).getRadius()*ratio);
            spots.get(i).setFeather(spots.get(i).getFeather()*ratio);
        }

        Bitmap overlay = BitmapFactory.decodeResource(ctx.getResources(), shapeResId);
		Rect overlayRect = new Rect(0, 0, overlay.getWidth(), overlay.getHeight());

		Bitmap dest = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dest);

		Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFlags(Paint.DITHER_FLAG);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);


		Paint mDrawOffPaint = new Paint();
		mDrawOffPaint.setStyle(Paint.Style.FILL);
		mDrawOffPaint.setAntiAlias(true);
		mDrawOffPaint.setFlags(Paint.DITHER_FLAG);
		mDrawOffPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// DST_OUT clears the destination wherever the shape is opaque. Each ring is erased before
		// being redrawn at its own alpha, so rings don't pile up on earlier ones.
		mDrawOffPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		Rect dst = null;
		for (int i = 0; i < spots.size(); i++) {
			FrameSpot spot = spots.get(i);
			float feather = spot.getFeather();
			float radius = spot.getRadius();
			// Alpha added per ring. With feather 0 it is infinite but never used, because
			// featherSize then equals radius and the ring loop runs zero times.
			float alpha = 256.0f / feather;
			float featherSize = radius + feather;

			// Draw the feathered edge as shrinking rings of rising opacity
			Rect dst2 = new Rect((int)(spot.getCenterX()-(featherSize)), (int)(spot.getCenterY()-(featherSize)), (int)(spot.getCenterX()+(featherSize)), (int)(spot.getCenterY()+(featherSize)));
			// One ring per pixel of feather, shrinking 1 px per side, with alpha step*256/feather.
			// Feather 4 and radius 50 give four passes, at sizes 54 down to 51, with alpha 0, 64,
			// 128 and 192.
			for (int j = (int)featherSize, step = 0; j > radius; j--, step++) {
				p.setAlpha((int) (step * alpha));
				canvas.drawBitmap(overlay, overlayRect, dst2,mDrawOffPaint);
				canvas.drawBitmap(overlay, overlayRect, dst2, p);
                dst2.left += 1;
				dst2.right -= 1;
				dst2.top += 1;
				dst2.bottom -= 1;
			}

			dst = new Rect((int)(spot.getCenterX()-(radius)), (int)(spot.getCenterY()-(radius)), (int)(spot.getCenterX()+(radius)), (int)(spot.getCenterY()+(radius)));
			p.setAlpha(255);
			canvas.drawBitmap(overlay, overlayRect, dst,mDrawOffPaint);
			canvas.drawBitmap(overlay, overlayRect, dst, p);
            // dst ends up as the outer square of the last spot, and the returned crop is that
            // square. The spot list must therefore be non-empty, and the last spot's square must
            // fit inside width x height, or createBitmap throws.
            dst = new Rect((int)(spot.getCenterX()-(featherSize)), (int)(spot.getCenterY()-(featherSize)), (int)(spot.getCenterX()+(featherSize)), (int)(spot.getCenterY()+(featherSize)));
		}
		// SRC_IN keeps each pixel's alpha but paints it red, leaving a red mask in the shape of
		// the stamped spots.
		canvas.drawColor(Color.RED, PorterDuff.Mode.SRC_IN);

        System.gc();
        return  Bitmap.createBitmap(dest, dst.left, dst.top, dst.width(), dst.height());
	}

    public static Bitmap decodeScaled(Context context, int resId) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);

        // Calculate inSampleSize
        int inSampleSize=1;
        // Halves at most once. A 1600x960 resource on a 1080-pixel-wide screen decodes at 800x480,
        // but an image more than twice the screen size stays larger than the screen.
        if (options.outHeight > metrics.heightPixels || options.outWidth > metrics.widthPixels) {
            inSampleSize = 2;
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

}
