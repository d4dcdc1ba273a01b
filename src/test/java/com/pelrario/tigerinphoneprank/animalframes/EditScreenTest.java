/*
 * Robolectric tests for the portrait frame editor, each starting from frame 2 that the frame
 * screen opens, and checked by drawing the DrawView into a bitmap and reading its pixels. The
 * editor's gallery, sticker and text-art trips go through returnFrom: it starts the library
 * activity from the intent the editor fired, lets a consumer choose in it, and hands the result
 * back. After each step the main looper is idled so posted work runs before the asserts. Test
 * pictures are plain-coloured JPEGs written to the public Pictures folder, which is also the save
 * folder while DCIM has no folders.
 */
package com.pelrario.tigerinphoneprank.animalframes;

import static com.pelrario.tigerinphoneprank.animalframes.FrameEditorTesting.galleryPictures;
import static com.pelrario.tigerinphoneprank.animalframes.FrameEditorTesting.onlyGalleryPicture;
import static com.pelrario.tigerinphoneprank.animalframes.FrameEditorTesting.pinchToDoubleAndQuarterTurn;
import static com.pelrario.tigerinphoneprank.animalframes.FrameEditorTesting.runOnItsOwnThread;
import static com.pelrario.tigerinphoneprank.animalframes.FrameEditorTesting.shot;
import static com.pelrario.tigerinphoneprank.animalframes.FrameEditorTesting.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.textartlib.TextArtLibActivity;
import com.pelrario.tigerinphoneprank.R;
import com.pelrario.tigerinphoneprank.animalframes.utils.BitmapSticker;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Consumer;

/**
 * Native graphics mode draws real pixels on a Canvas, which every pixel check through shot needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditScreenTest {
    /**
     * Public Pictures folder: test pictures are written here, and getSaveFolder returns it when
     * DCIM holds no folders.
     */
    private File pictures;
    private EditScreen screen;
    private DrawView view;

    @Before
    public void openPortraitFrameFromTheFrameScreen() {
        // Runs AsyncTask work inline on the calling thread, so a picked picture is loaded before
        // the looper is idled; one test swaps in a real thread instead.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        FrameSelectionScreen frames = Robolectric.setupActivity(FrameSelectionScreen.class);
        ViewPager pager = frames.findViewById(R.id.pager);
        // Page 2 opens the portrait EditScreen, while page 0 opens the landscape editor, as
        // FrameSelectionScreenTest checks.
        pager.setCurrentItem(2);
        pager.performClick();
        // The editor is built from the very intent the frame screen started, so it gets the same
        // extras, among them "frameindex".
        screen = Robolectric.buildActivity(EditScreen.class, shadowOf(frames).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        view = screen.findViewById(R.id.drawView);
        shot(view); // the frame is shown, which lays out its spot buttons
    }

    @Test
    public void spotButtonOpensTheGalleryWhosePictureFillsTheSpotMaskedByItsShape() throws Exception {
        // Frame 2 is 480x800 with its spot centred at (140, 470).
        Rect frame = view.clipRect;
        ButtonItem button = view.buttons.get(0);
        assertFalse(button.hidden);
        // One factor, clip width over 480, maps frame pixels to the view; with a clip rect 960
        // wide and left 0, the centre lands at 280.
        assertEquals(frame.left + 140f * frame.width() / 480, button.bounds.centerX(), 1);
        // The width ratio scales y too, so the check holds only while the frame keeps its own
        // 480:800 aspect.
        assertEquals(frame.top + 470f * frame.width() / 480, button.bounds.centerY(), 1);
        BitmapFactory.Options rgb565 = new BitmapFactory.Options();
        rgb565.inPreferredConfig = Bitmap.Config.RGB_565;
        int green = BitmapFactory.decodeResource(screen.getResources(), R.drawable.btn_add_normal, rgb565).getPixel(12, 12);
        // Samples an eighth of the way in from the button's top-left corner, which must match the
        // add button's colour at (12, 12).
        assertEquals(green, shot(view).getPixel((int) (button.bounds.left + button.bounds.width() / 8),
                (int) (button.bounds.top + button.bounds.height() / 8)));

        File broken = new File(pictures, "broken.jpg");
        // An empty file named .jpg cannot be decoded, which drives the error-toast path.
        new FileOutputStream(broken).close();
        File blue = picture("blue.jpg", Color.BLUE);
        pickInGallery(button, broken);
        assertEquals(screen.getString(R.string.image_cannot_loaded), ShadowToast.getTextOfLatestToast());
        assertTrue(view.getImages().isEmpty());
        // A failed pick places no image and keeps the button, so the spot can be tried again.
        assertFalse(button.hidden);

        pickInGallery(button, blue);
        assertTrue(view.getImages().get(0) instanceof EditableSticker);
        assertTrue(button.hidden);
        // The default circle mask: the photo shows in the spot's middle, the frame in its corner.
        RectF spot = view.getItemBounds(0);
        Bitmap shot = shot(view);
        assertTrue(isBlue(shot.getPixel((int) spot.centerX(), (int) spot.centerY())));
        // Three pixels in from the spot's corner lie outside the circle, so the frame shows there,
        // not the photo.
        assertFalse(isBlue(shot.getPixel((int) spot.left + 3, (int) spot.top + 3)));
    }

    @Test
    public void eachShapeCutsTheSpotOutOfTheFrameAgain() {
        ViewGroup shapes = screen.findViewById(R.id.layoutShapeselection);
        int[] drawables = {R.drawable.circle, R.drawable.heart, R.drawable.star, R.drawable.rectangle};
        // Circle, index 0, is the default mask, so it comes last, after three shapes that differ
        // from it.
        for (int i : new int[]{1, 2, 3, 0}) {
            screen.findViewById(R.id.txtView_shapeSelection).performClick();
            assertTrue(shapes.isShown());
            shapes.getChildAt(i).performClick();
            // Lets whatever the shape click posted run before the view is drawn.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(shapes.isShown());
            // Without its button, the empty spot is transparent exactly where the shape is opaque.
            BitmapFactory.Options raw = new BitmapFactory.Options();
            // Decodes the shape at its resource pixels with no density scaling; sampling by
            // fractions of its size makes its size irrelevant.
            raw.inScaled = false;
            Bitmap shape = BitmapFactory.decodeResource(screen.getResources(), drawables[i], raw);
            // Hidden buttons keep the add button from covering the spot; they are turned back on
            // so later steps see them.
            view.hideButtons = true;
            Bitmap shot = shot(view);
            view.hideButtons = false;
            RectF spot = view.getItemBounds(0);
            int wrong = 0;
            // Samples a 10x10 grid at the centres of tenths, 0.05 to 0.95 on each axis, so 100
            // points.
            for (float fy = 0.05f; fy < 1; fy += 0.1f) {
                for (float fx = 0.05f; fx < 1; fx += 0.1f) {
                    boolean cut = Color.alpha(shot.getPixel((int) (spot.left + fx * spot.width()), (int) (spot.top + fy * spot.height()))) < 128;
                    // A sample counts as wrong when the frame's cut (alpha below 128) disagrees
                    // with the shape being opaque (alpha above 127).
                    wrong += cut == Color.alpha(shape.getPixel((int) (fx * shape.getWidth()), (int) (fy * shape.getHeight()))) > 127 ? 0 : 1;
                }
            }
            assertTrue(wrong <= 4); // of 100 samples, those on the shape's soft edge may go either way
        }
    }

    @Test
    public void photoInTheSpotIsDraggedPinchedTurnedAndRemovedByATap() throws Exception {
        EditableSticker sticker = placePhoto();
        assertTrue(view.buttons.get(0).hidden);

        float x = sticker.getCenterX(), y = sticker.getCenterY(), scale = sticker.getScaleX();
        // A 20 by 10 drag moves the centre by exactly that and opens no options dialog.
        swipe(x, y, x + 20, y + 10);
        assertEquals(x + 20, sticker.getCenterX(), 0.01);
        assertEquals(y + 10, sticker.getCenterY(), 0.01);
        assertFalse(optionsShown());

        x += 20;
        y += 10;
        // Two fingers 20 px apart end 40 px apart and turned a quarter, so the scale doubles and
        // the rotation reads 0.25.
        pinchToDoubleAndQuarterTurn(view, x, y);
        assertEquals(2 * scale, sticker.getScaleX(), 0.01);
        assertEquals(0.25, sticker.getRotation(), 0.01);
        assertFalse(optionsShown());

        // A finger that wanders less than the slop still taps, and moves nothing.
        swipe(x, y, x + 6, y + 6);
        assertEquals(x, sticker.getCenterX(), 0.01);
        assertTrue(optionsShown());
        // Item 0 of the options dialog removes the photo and shows the spot's button again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(view.getImages().isEmpty());
        assertFalse(view.buttons.get(0).hidden);
    }

    @Test
    public void photoDraggedOffItsSpotIsRemovedToo() throws Exception {
        EditableSticker sticker = placePhoto();
        // After dragging the photo 150 px down, off its spot, a zero-length swipe at its new
        // centre still counts as a tap and opens the options.
        float x = sticker.getCenterX(), y = sticker.getCenterY() + 150;
        swipe(x, y - 150, x, y);
        swipe(x, y, x, y);
        assertTrue(optionsShown());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(view.getImages().isEmpty());
    }

    @Test
    public void stickerAndTextArtArePlacedOnThePicture() {
        // The sticker entry reacts to a touch (it is not clickable), so the touch goes through the window.
        View stickers = screen.findViewById(R.id.tv_addStickers);
        int[] at = new int[2];
        stickers.getLocationInWindow(at);
        View window = screen.getWindow().getDecorView();
        // Down and up go to the decor view at window coordinates 5 px inside the entry, so normal
        // dispatch finds the entry.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        // Clicking the first entry in the sticker library's layout returns a sticker, which
        // becomes image 0.
        returnFrom(StickerCategoryActivity.class, a -> ((ViewGroup) content(a)).getChildAt(0).performClick());
        BitmapSticker star = (BitmapSticker) view.getImages().get(0);
        // The star drawable's colour at (64, 64) must show at the sticker's centre on the picture.
        int gold = BitmapFactory.decodeResource(screen.getResources(), R.drawable.star).getPixel(64, 64);
        assertEquals(gold, shot(view).getPixel((int) star.getCenterX(), (int) star.getCenterY()));

        screen.findViewById(R.id.tv_addtext).performClick();
        returnFrom(TextArtLibActivity.class, a -> {
            ((EditText) ((ViewGroup) content(a)).getChildAt(0)).setText("HHH");
            ((ViewGroup) content(a)).getChildAt(1).performClick();
        });
        BitmapSticker text = (BitmapSticker) view.getImages().get(1);
        Bitmap shot = shot(view);
        int white = 0;
        // Counts white pixels in the 40x40 square round the text's centre; glyphs cover only part
        // of it, so more than 50 of 1600 suffices.
        for (int dx = -20; dx < 20; dx++)
            for (int dy = -20; dy < 20; dy++)
                white += shot.getPixel((int) text.getCenterX() + dx, (int) text.getCenterY() + dy) == Color.WHITE ? 1 : 0;
        assertTrue(white > 50);
    }

    @Test
    public void drawingRecordsStrokesUntilAnotherToolIsChosen() {
        // The draw tool fills colorRelative with a popup: row 0 holds swatches, with red at child
        // 2, and row 1 holds the pen at child 0.
        screen.findViewById(R.id.tv_drawonimage).performClick();
        ViewGroup holder = screen.findViewById(R.id.colorRelative);
        ViewGroup popup = (ViewGroup) holder.getChildAt(0);
        // The red swatch, then the pen.
        ((ViewGroup) popup.getChildAt(0)).getChildAt(2).performClick();
        ((ViewGroup) popup.getChildAt(1)).getChildAt(0).performClick();
        // Choosing the pen closes the popup, leaving the holder empty.
        assertEquals(0, holder.getChildCount());

        // A stroke along y 40 from x 60 to 200 must be recorded and be red at its midpoint, x 130.
        swipe(60, 40, 200, 40);
        assertEquals(1, view.strokes.size());
        assertEquals(Color.RED, shot(view).getPixel(130, 40));

        // Choosing the text tool ends drawing, so the next swipe adds no stroke and leaves its
        // line unpainted.
        screen.findViewById(R.id.tv_addtext).performClick();
        swipe(60, 100, 200, 100);
        assertEquals(1, view.strokes.size());
        assertNotEquals(Color.RED, shot(view).getPixel(130, 100));
    }

    @Test
    public void theOneSpotHasOneButtonAndTheDrawButtonHidesThePopupItShows() {
        assertEquals(1, view.buttons.size());
        ViewGroup holder = screen.findViewById(R.id.colorRelative);
        // The first two clicks open the popup and close it again; a third opens it once more.
        screen.findViewById(R.id.tv_drawonimage).performClick();
        screen.findViewById(R.id.tv_drawonimage).performClick();
        assertEquals(0, holder.getChildCount());
        screen.findViewById(R.id.tv_drawonimage).performClick();
        assertEquals(1, holder.getChildCount());
    }

    @Test
    public void galleryPictureIsPutInItsSpotOnTheUiThread() throws Exception {
        // The background part runs on a separate thread and is joined; the view still has no image
        // then, because placing it is left to the main looper that placePhoto idles.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            runOnItsOwnThread(task);
            assertTrue(view.getImages().isEmpty()); // the view is left to the UI thread
        });
        placePhoto();
        assertTrue(view.buttons.get(0).hidden);
    }

    @Test
    public void frameOpenedFromAPictureShowsThatPictureNotTheLastFrame() throws Exception {
        File blue = picture("frame.jpg", Color.BLUE);
        // Opened with a picture's path after the frame screen opened a built-in frame.
        DrawView frame = Robolectric.buildActivity(EditScreen.class, new Intent().putExtra("url", blue.getPath()))
                .setup().get().findViewById(R.id.drawView);
        shadowOf(Looper.getMainLooper()).idle();
        // 300 is the width picture() gives every test picture, so the view holds that picture at
        // its own size.
        assertEquals(300, frame.getBitmap().getWidth());
        assertTrue(isBlue(frame.getBitmap().getPixel(150, 100)));
    }

    @Test
    public void saveRefusesAnEmptyFrameAndWritesTheCroppedPictureToTheGallery() throws Exception {
        // Saving before a photo is placed only shows a toast and writes nothing to the media
        // store.
        screen.findViewById(R.id.tv_save).performClick();
        assertEquals(screen.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());
        assertTrue(galleryPictures(screen).isEmpty());

        placePhoto();
        screen.findViewById(R.id.tv_save).performClick();
        // Lets the save's posted work, and its toast, run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.text_wild_animal_successfully_saved_to_gallery), ShadowToast.getTextOfLatestToast());
        // The single saved picture must sit in Pictures/ and be named after the app plus digits
        // and .jpg.
        Bitmap jpeg = onlyGalleryPicture(screen, "Pictures/" + screen.getString(R.string.app_name) + "\\d+\\.jpg");
        // The saved picture is the clip rect's crop, so spot coordinates are shifted by the clip
        // rect's left and top.
        assertEquals(view.clipRect.width(), jpeg.getWidth());
        assertEquals(view.clipRect.height(), jpeg.getHeight());
        RectF spot = view.getItemBounds(0);
        assertTrue(isBlue(jpeg.getPixel((int) spot.centerX() - view.clipRect.left, (int) spot.centerY() - view.clipRect.top)));
    }

    @Test
    public void saveFolderIsTheCameraFolderElseTheFullestDcimFolderElsePictures() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // With no folders in DCIM, Pictures is used.
        assertEquals(pictures, screen.getSaveFolder());
        for (String folder : new String[]{".thumbnails", "Facebook", "Screenshots"}) {
            new File(dcim, folder).mkdirs();
            // Each folder gets files 0 to 2, except Screenshots, which starts at 1.
            for (int i = folder.equals("Screenshots") ? 1 : 0; i < 3; i++)
                new File(dcim, folder + "/" + i).createNewFile();
        }
        // A folder with no files.
        new File(dcim, "Empty").mkdirs();
        assertEquals(new File(dcim, "Screenshots"), screen.getSaveFolder());
        new File(dcim, "Camera").mkdirs();
        // Once a Camera folder exists, it is chosen even while empty.
        assertEquals(new File(dcim, "Camera"), screen.getSaveFolder());
    }


    private EditableSticker placePhoto() throws Exception {
        // Calls the spot button's handler directly, skipping the touch, and answers the started
        // activity with the photo's path under "path".
        screen.onButtonClick(0, 1);
        File photo = picture("photo.jpg", Color.BLUE);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("path", photo.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        // Deleted only after the looper is idled, because the photo is read while it is placed.
        photo.delete();
        return (EditableSticker) view.getImages().get(0);
    }

    private void pickInGallery(ButtonItem button, File picture) {
        // A down event alone at the button's centre starts the gallery; in the list, the entry
        // equal to the file's path is clicked.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, button.bounds.centerX(), button.bounds.centerY()));
        returnFrom(GalleryTabActivity.class, a -> {
            ListView list = (ListView) content(a);
            for (int i = 0; i < list.getCount(); i++)
                if (list.getItemAtPosition(i).equals(picture.getPath())) shadowOf(list).performItemClick(i);
        });
    }

    /**
     * Checks that the started intent targets the library, and builds the library from that intent
     * so it gets the intent's extras. The choice must finish the activity, and its result code and
     * intent are then delivered to the editor.
     */
    private void returnFrom(Class<? extends Activity> library, Consumer<Activity> choose) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(library.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(library, intent).setup().get();
        choose.accept(activity);
        assertTrue(activity.isFinishing());
        shadowOf(screen).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean optionsShown() {
        // Null until any dialog has been shown.
        return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
    }

    private static View content(Activity activity) {
        // The first child of the content frame is the root of the layout the activity set.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private File picture(String name, int color) throws Exception {
        File file = new File(pictures, name);
        // A solid 300x200 picture saved as JPEG at quality 90, whose colours come back only close,
        // hence isBlue's margins.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static boolean isBlue(int pixel) {
        // Margins let a pixel pass after JPEG loss or blending at edges.
        return Color.blue(pixel) > 200 && Color.red(pixel) < 60 && Color.green(pixel) < 60;
    }


    /**
     * Down, a single move to the end point, then up there, all with time 0.
     */
    private void swipe(float fromX, float fromY, float toX, float toY) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, fromX, fromY));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, toX, toY));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, toX, toY));
    }

}
