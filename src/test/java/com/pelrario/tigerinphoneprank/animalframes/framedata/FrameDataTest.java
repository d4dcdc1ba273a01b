/*
 * Checks the geometry FrameFactory gives frames and the mask ImageUtils renders, using the real
 * application context and native graphics so that pixel reads are real. Each spot is a center and
 * a radius. Its rect shares the center, reaching one radius to each side and one radius up and
 * down.
 */
package com.pelrario.tigerinphoneprank.animalframes.framedata;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.pelrario.tigerinphoneprank.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameDataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void framesGetASquareSpotPerLayer() {
        // The second argument sets the spots per frame, one in the first list and two in the
        // second.
        List<FrameItem> single = FrameFactory.buildFrames(context, 1), both = FrameFactory.buildFrames(context, 2);
        assertEquals(21, single.size());
        FrameItem frame = single.get(2);
        assertEquals("drawable://" + R.drawable.wild003, frame.getPath());
        assertEquals(480, frame.getWidth());
        assertEquals(800, frame.getHeight());
        assertEquals(1, frame.getSpots().size());
        assertEquals(140, frame.getSpots().get(0).getCenterX(), 0);
        assertEquals(470, frame.getSpots().get(0).getCenterY(), 0);
        assertEquals(100, frame.getSpots().get(0).getRadius(), 0);
        // A center of (140, 470) with radius 100 gives the square 40..240 by 370..570.
        assertEquals(Collections.singletonList(new Rect(40, 370, 240, 570)), frame.getRects());
        assertEquals(2, both.get(2).getSpots().size());
        // The second layer's square, 150..350 by 50..250, is a spot centered at (250, 150) with
        // radius 100.
        assertEquals(new Rect(150, 50, 350, 250), both.get(2).getRects().get(1));
    }

    @Test
    public void aSingleFrameGetsItsSpotsFromThePictureSize() {
        // An 800×480 picture with the flag true gets two rects that are not square. The first is
        // 372 by 186, so its spot center x is (10 + 382) / 2 = 196. The second has center y (180 +
        // 366) / 2 = 273 and radius 186 / 2 = 93.
        FrameItem wide = FrameFactory.buildSingleFrame(context, 800, 480, "/p.jpg", true);
        assertEquals("/p.jpg", wide.getPath());
        assertEquals(800, wide.getWidth());
        assertEquals(new Rect(10, 100, 382, 286), wide.getRects().get(0));
        assertEquals(new Rect(228, 180, 700, 366), wide.getRects().get(1));
        assertEquals(196, wide.getSpots().get(0).getCenterX(), 0);
        assertEquals(273, wide.getSpots().get(1).getCenterY(), 0);
        assertEquals(93, wide.getSpots().get(1).getRadius(), 0);
        // With a tall picture and the flag false there is a single rect at (100, 100), and a null
        // path is accepted.
        FrameItem tall = FrameFactory.buildSingleFrame(context, 480, 800, null, false);
        assertEquals(Collections.singletonList(new Rect(100, 100, 472, 286)), tall.getRects());
        assertEquals(1, tall.getSpots().size());
    }

    @Test
    public void spotFrameIsTheShapeInRedScaledToTheOutputWidth() {
        // The same checks run for both shapes; only the corner pixel differs.
        for (int shape : new int[]{R.drawable.circle, R.drawable.rectangle}) {
            FrameSpot spot = new FrameSpot();
            spot.setCenterX(100);
            spot.setCenterY(100);
            spot.setRadius(50);
            // The call changes the spot it is given. With scale set to 2, center 100 becomes 200
            // and radius 50 becomes 100, and the mask is that spot's 200-pixel square.
            Bitmap mask = ImageUtils.renderSpotFrame(context, Collections.singletonList(spot), 400, 300, shape, 200, 150);
            assertEquals(2, ImageUtils.scale, 0);
            assertEquals(200, spot.getCenterX(), 0);
            assertEquals(100, spot.getRadius(), 0);
            assertEquals(200, mask.getWidth());
            assertEquals(200, mask.getHeight());
            assertEquals(Color.RED, mask.getPixel(100, 100));
            // Pixel (4, 4) lies outside an inscribed circle but inside a rectangle that fills the
            // square.
            assertEquals(shape == R.drawable.circle ? Color.TRANSPARENT : Color.RED, mask.getPixel(4, 4));
        }
    }
}
