package com.pelrario.tigerinphoneprank.animalframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;

import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.pelrario.tigerinphoneprank.R;
import com.pelrario.tigerinphoneprank.animalframes.utils.ButtonItem;
import com.pelrario.tigerinphoneprank.animalframes.utils.EditableSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditScreenTest {
    private EditScreen screen;
    private DrawView view;
    private Bitmap shot;

    @Before
    public void openBundledPortraitFrame() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        screen = Robolectric.buildActivity(EditScreen.class, new Intent().putExtra("frameindex", 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        view = screen.findViewById(R.id.drawView);
        shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
    }

    @Test
    public void frameShowsAnAddButtonOnItsSpotThatOpensTheGallery() {
        // Frame 2 is 480x800 with its spot centred at (140, 470).
        Rect frame = view.clipRect;
        ButtonItem button = view.hotspots.get(0);
        assertFalse(button.hidden);
        assertEquals(frame.left + 140f * frame.width() / 480, button.bounds.centerX(), 1);
        assertEquals(frame.top + 470f * frame.width() / 480, button.bounds.centerY(), 1);
        BitmapFactory.Options rgb565 = new BitmapFactory.Options();
        rgb565.inPreferredConfig = Bitmap.Config.RGB_565;
        int green = BitmapFactory.decodeResource(screen.getResources(), R.drawable.btn_add_normal, rgb565).getPixel(12, 12);
        assertEquals(green, shot.getPixel((int) (button.bounds.left + button.bounds.width() / 8),
                (int) (button.bounds.top + button.bounds.height() / 8)));

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, button.bounds.centerX(), button.bounds.centerY()));
        assertEquals(GalleryTabActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoInTheSpotIsDraggedPinchedTurnedAndRemovedByATap() throws Exception {
        File photo = new File(screen.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.onButtonClick(0, 1);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("path", photo.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        EditableSticker sticker = (EditableSticker) view.getImages().get(0);
        assertTrue(view.hotspots.get(0).hidden);

        float x = sticker.getCenterX(), y = sticker.getCenterY(), scale = sticker.getScaleX();
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 20, y + 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 20, y + 10));
        assertEquals(x + 20, sticker.getCenterX(), 0.01);
        assertEquals(y + 10, sticker.getCenterY(), 0.01);

        x += 20;
        y += 10;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 10, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 10, y, x + 10, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y - 20, x, y + 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y - 20, x, y + 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y - 20));
        assertEquals(2 * scale, sticker.getScaleX(), 0.01);
        assertEquals(0.25, sticker.getRotation(), 0.01);

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(view.getImages().isEmpty());
        assertFalse(view.hotspots.get(0).hidden);
    }

    private static MotionEvent touch(int action, float... xy) {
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
