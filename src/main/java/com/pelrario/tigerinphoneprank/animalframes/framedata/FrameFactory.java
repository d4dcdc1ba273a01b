/*
 * Holds fixed per-frame tables and turns them into FrameItem objects. Each item carries the image
 * path, the circular spots where a photo shows through, their bounding rectangles and the frame's
 * design size. buildFrames reads the same row of every table for a frame, so a row index must mean
 * the same frame in all of them. buildSingleFrame instead derives one or two spots from a given
 * width and height, for an image outside the tables.
 */
package com.pelrario.tigerinphoneprank.animalframes.framedata;

import android.content.Context;
import android.graphics.Rect;

import com.pelrario.tigerinphoneprank.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Static per-frame tables. frameUris, primarySpots, secondarySpots and frameSizes are all read by
 * the same frame index, so they must stay the same length (21) and in the same order.
 */
public class FrameFactory {

	public static final int[] frameImages = new int[] { R.drawable.wild001, R.drawable.wild002, R.drawable.wild003, R.drawable.wild004,
			R.drawable.wild005, R.drawable.wild006 };
	public static String[] frameUris = { "drawable://2131231064", "drawable://2131231065",
			"drawable://2131231066", "drawable://2131231067", "drawable://2131231068",
			"drawable://2131231069", 
			"http://backgrounds.example/wildframes/wild007.jpg", "http://backgrounds.example/wildframes/wild008.jpg",
			"http://backgrounds.example/wildframes/wild009.jpg", "http://backgrounds.example/wildframes/wild010.jpg",
			"http://backgrounds.example/wildframes/wild011.jpg", "http://backgrounds.example/wildframes/wild012.jpg",
			"http://backgrounds.example/wildframes/wild013.jpg", "http://backgrounds.example/wildframes/wild014.jpg",
			"http://backgrounds.example/wildframes/wild015.jpg", "http://backgrounds.example/wildframes/wild016.jpg",
			"http://backgrounds.example/wildframes/wild017.jpg", "http://backgrounds.example/wildframes/wild018.jpg",
			"http://backgrounds.example/wildframes/wild019.jpg", "http://backgrounds.example/wildframes/wild020.jpg",
			"http://backgrounds.example/wildframes/wild021.jpg",

	};
	
	public static String[] collageUris = { "drawable://2131231064", "drawable://2131231065",
			"drawable://2131231067", "drawable://2131231069",
			"http://backgrounds.example/wildframes/wild009.jpg", "http://backgrounds.example/wildframes/wild010.jpg",
			"http://backgrounds.example/wildframes/wild011.jpg", "http://backgrounds.example/wildframes/wild012.jpg",
			"http://backgrounds.example/wildframes/wild013.jpg", "http://backgrounds.example/wildframes/wild014.jpg",
			"http://backgrounds.example/wildframes/wild015.jpg", "http://backgrounds.example/wildframes/wild016.jpg",
			"http://backgrounds.example/wildframes/wild017.jpg", "http://backgrounds.example/wildframes/wild018.jpg",
			"http://backgrounds.example/wildframes/wild020.jpg"
	};

    /**
     * Each row is {centerX, centerY, radius, feather} in the pixels of that frame's frameSizes
     * row. Row 0, {150,150,100,0}, is a radius-100 circle centred at (150,150) on an 800x480
     * frame.
     */
    public static final int[][] primarySpots = {
            {150, 150, 100, 0},
            {140, 140, 100, 0},
            {140, 470, 100, 0},
            {680, 120, 100, 0},
            {340, 100, 100, 0},
            {150, 140, 100, 0},
            {330, 100, 100, 0},
            {100, 100, 100, 0},
            {150, 130, 100, 0},
            {150, 130, 100, 0},
            {135, 130, 100, 0},
            {100, 130, 100, 0},
            {130, 130, 100, 0},
            {130, 130, 100, 0},
            {150, 125, 100, 0},
            {650, 130, 100, 0},
            {150, 125, 100, 0},
            {150, 130, 100, 0},
            {360, 350, 100, 0},
            {640, 130, 100, 0},
            {350, 130, 100, 0},

    };

    /**
     * Same layout as primarySpots. buildFrames reads it only when asked for two or more layers.
     */
    public static final int[][] secondarySpots = {
            {700, 150, 100, 0},
            {680, 140, 100, 0},
            {250, 150, 100, 0},
            {200, 120, 100, 0},
            {300, 600, 100, 0},
            {600, 300, 100, 0},
            {300, 600, 100, 0},
            {300, 500, 100, 0},
            {670, 200, 100, 0},
            {670, 200, 100, 0},
            {620, 200, 100, 0},
            {600, 200, 100, 0},
            {600, 200, 100, 0},
            {600, 200, 100, 0},
            {540, 140, 100, 0},
            {150, 230, 100, 0},
            {680, 200, 100, 0},
            {670, 200, 100, 0},
            {200, 600, 100, 0},
            {200, 130, 100, 0},
            {300, 500, 100, 0},

    };

    /**
     * Each row is {width, height}: 800x480 rows are landscape and 480x800 rows portrait. The
     * portrait rows (2, 4, 6, 7, 18, 20) are the ones FrameSelectionScreen opens in EditScreen.
     */
    public static final int[][] frameSizes = {
            {800, 480},
            {800, 480},
            {480, 800},
            {800, 480},
            {480, 800},
            {800, 480},
            {480, 800},
            {480, 800},
            {800, 480},
            {800, 480},
            {800, 480},
            {800, 480},
            {800, 480},
            {800, 480},
            {800, 480},
            {800, 480},
            {800, 480},
            {800, 480},
            {480, 800},
            {800, 480},
            {480, 800},
    };

    /**
     * Layer order: layer 0 is primarySpots and layer 1 is secondarySpots.
     */
    private static final int spotLayouts[][][] = {primarySpots, secondarySpots};

    /**
     * layers caps how many spot tables are read: 1 gives only the primary spot, 2 or more gives
     * both spots, and 0 or less gives none.
     */
    public static List<FrameItem> buildFrames(Context ctx, int layers) {
        List<FrameItem> items = new ArrayList<FrameItem>();
        FrameItem item = new FrameItem();

        for (int frame = 0; frame < frameUris.length; frame++) {
            item = new FrameItem();
            item.setPath(frameUris[frame]);

            List<Rect> rects = new ArrayList<Rect>();
            List<FrameSpot> spots = new ArrayList<FrameSpot>();
            for (int i = 0; i < spotLayouts.length && (i < layers); i++) {
                // A square with half-side radius+feather around the centre. Row {150,150,100,0}
                // gives Rect(50,50,250,250).
                Rect rect = new Rect(spotLayouts[i][frame][0] - (spotLayouts[i][frame][2] + spotLayouts[i][frame][3]),
                        spotLayouts[i][frame][1] - (spotLayouts[i][frame][2] + spotLayouts[i][frame][3]),
                        spotLayouts[i][frame][0] + (spotLayouts[i][frame][2] + spotLayouts[i][frame][3]),
                        spotLayouts[i][frame][1] + (spotLayouts[i][frame][2] + spotLayouts[i][frame][3]));

                FrameSpot frameSpot = new FrameSpot();
                frameSpot.setCenterX(spotLayouts[i][frame][0]);
                frameSpot.setCenterY(spotLayouts[i][frame][1]);
                frameSpot.setRadius(spotLayouts[i][frame][2]);
                frameSpot.setFeather(spotLayouts[i][frame][3]);

                // Spots are always kept, but a rect only when it has positive size. Spots and
                // rects therefore differ in length when radius+feather is 0 or less.
                spots.add(frameSpot);
                if (rect.width() > 0 && rect.height() > 0) {
                    rects.add(rect);
                }
            }
            item.setSpots(spots);
            item.setRects(rects);


            item.setWidth(frameSizes[frame][0]);
            item.setHeight(frameSizes[frame][1]);
            items.add(item);
        }

        return items;
    }

    /**
     * The size is based on the width when the image is landscape and on the height otherwise, with
     * ties counted as portrait. Integer division happens before the 0.7 factor: width 800 gives
     * 800/3 = 266, times 0.7 is 186.2, truncated to 186.
     */
    public static FrameItem buildSingleFrame(Context ctx, int width, int height, String imagePath, boolean secondary) {
        int size;
        Rect rect;
        if (width > height) {

            size = (int) ((width / 3) * 0.7f);
            // Landscape: 186 gives (10,100)-(382,286), so the spot is centred at (196,193) with
            // radius 93. The rect is twice as wide as it is tall, while the spot radius is size/2.
            rect = new Rect(10, 100, (size + (0)) * 2 + 10, size + (0) + 100);
        } else {
            size = (int) ((height / 3) * 0.7f);
            // Portrait moves the left edge to 100: size 186 gives (100,100)-(472,286).
            rect = new Rect(100, 100, (size + (0)) * 2 + 100, size + (0) + 100);
        }

        FrameItem item = new FrameItem();
        item = new FrameItem();
        item.setPath(imagePath);
        List<Rect> rects = new ArrayList<Rect>();
        List<FrameSpot> spots = new ArrayList<FrameSpot>();
        FrameSpot fs = new FrameSpot();
        fs.setCenterX(rect.centerX());
        fs.setCenterY(rect.centerY());
        fs.setRadius(size / 2);
        fs.setFeather(0);

        spots.add(fs);
        if (rect.width() > 0 && rect.height() > 0)
            rects.add(rect);

        if (secondary) {
            // Anchored from the bottom-right. For 800x480 and size 186 this is
            // (228,180)-(700,366), giving centre (464,273) and radius 93.
            Rect rect2 = new Rect(width - ((size + (0)) * 2 + 200), height - 300, width - 100, size + (0) + (height - 300));
            FrameSpot fs2 = new FrameSpot();
            fs2.setCenterX(rect2.centerX());
            fs2.setCenterY(rect2.centerY());
            fs2.setRadius(size / 2);
            fs2.setFeather(0);
            spots.add(fs2);

            if (rect2.width() > 0 && rect2.height() > 0)
                rects.add(rect2);

        }

        item.setSpots(spots);
        item.setRects(rects);
        item.setWidth(width);
        item.setHeight(height);

        return item;
    }

}
