package com.pelrario.tigerinphoneprank.animalframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** What both frame editors' tests use: touches, a drawn view and the media store's pictures. */
final class FrameEditorTesting {

    /** The pictures that the host's media store lists, by folder and name, read through their rows. */
    static Map<String, Bitmap> galleryPictures(Context context) throws IOException {
        Map<String, Bitmap> pictures = new HashMap<>();
        ContentResolver resolver = context.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor rows = resolver.query(images, new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
            while (rows.moveToNext())
                try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(images, rows.getLong(0)))) {
                    pictures.put(rows.getString(1) + rows.getString(2), BitmapFactory.decodeStream(in));
                }
        }
        return pictures;
    }

    /** The one picture that the media store lists, whose folder and name match the pattern. */
    static Bitmap onlyGalleryPicture(Context context, String folderAndName) throws IOException {
        Map<String, Bitmap> gallery = galleryPictures(context);
        assertEquals(1, gallery.size());
        String saved = gallery.keySet().iterator().next();
        assertTrue(saved, saved.matches(folderAndName));
        return gallery.get(saved);
    }

    /** Runs an AsyncTask's background part on a thread of its own, as a device does, and waits for it. */
    static void runOnItsOwnThread(Runnable task) {
        Thread thread = new Thread(task);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static Bitmap shot(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    /** Two fingers 20 px apart around (x, y) end 40 px apart and turned a quarter. */
    static void pinchToDoubleAndQuarterTurn(View view, float x, float y) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 10, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 10, y, x + 10, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y - 20, x, y + 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y - 20, x, y + 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y - 20));
    }

    /** A touch event with one pointer for each (x, y) pair. */
    static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xy[2 * i];
            points[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
