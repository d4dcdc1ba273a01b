/*
 * Robolectric tests of the landscape frame editor, run with native graphics so rendered pixels can
 * be read back. Each test opens the editor through the frame selection screen, then drives gallery
 * picks, shape changes, drags, pinches, stickers, text art, the brush and saving, and checks the
 * view's items, buttons and pixels. Library pickers are built as real activities from the editor's
 * outgoing intents, and their results are fed back with receiveResult. AsyncTask work runs inline,
 * so results land before the assertions, except in one test that moves it to another thread.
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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land") // the manifest holds this screen in landscape
public class EditLandScapeScreenTest {
    /**
     * Gallery pictures are written here; it is also the expected save folder while DCIM has no
     * subfolders.
     */
    private final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    /**
     * The save-folder test fills DCIM to steer which folder is chosen.
     */
    private final File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    private EditLandScapeScreen screen;
    private DrawViewLandScape view;


    @Before
    public void openFrameZeroFromTheFrameScreen() {
        // Running AsyncTask work inline lets loads and saves finish inside the click that started
        // them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FrameSelectionScreen frames = Robolectric.setupActivity(FrameSelectionScreen.class);
        ((ViewPager) frames.findViewById(R.id.pager)).performClick();
        // Clicking the pager starts the editor, and the intent it sent is used to build the editor
        // activity.
        screen = Robolectric.buildActivity(EditLandScapeScreen.class, shadowOf(frames).getNextStartedActivity()).setup().get();
        // Idling the main looper runs posted work, such as the frame load, before the view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        view = screen.findViewById(R.id.drawView);
        shot(view); // the first draw puts the add buttons on the spots
    }

    @Test
    public void galleryPictureFillsTheSpotMaskedByItsShapeAndAnUndecodableOneIsRefused() throws Exception {
        // Taken before both picks, so the same button object is checked after the failed pick and
        // after the good one.
        ButtonItem button = view.buttons.get(0);
        // A file holding text cannot be decoded, so the pick must show a toast and leave the spot
        // empty.
        write(new File(pictures, "broken.jpg"), null);
        pickFromGallery("broken.jpg");
        assertEquals(screen.getString(R.string.image_cannot_loaded), ShadowToast.getTextOfLatestToast());
        assertTrue(view.getImages().isEmpty());
        assertFalse(button.hidden);

        pickFromGallery("photo.png");
        assertTrue(view.getImages().get(0) instanceof EditableSticker);
        assertTrue(button.hidden);
        // Once the spot is filled, the shape button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.txtView_shapeSelection).getVisibility());
        RectF spot = view.getItemBounds(0);
        Bitmap shot = shot(view);
        // The photo is plain blue, so the spot centre shows that colour through the frame's
        // cut-out.
        assertEquals(Color.BLUE, shot.getPixel((int) spot.centerX(), (int) spot.centerY()));
        // The photo covers the whole spot square, but outside the circle the frame hides it.
        assertNotEquals(Color.BLUE, shot.getPixel((int) spot.left + 5, (int) spot.top + 15));
    }

    @Test
    public void eachShapeRendersTheSpotMaskAgain() {
        ViewGroup shapes = screen.findViewById(R.id.layoutShapeselection);
        // holes[0] is the starting shape, and holes[1] to holes[4] follow four clicks.
        int[] holes = new int[5];
        holes[0] = holeArea();
        for (int i = 1; i <= 4; i++) {
            screen.findViewById(R.id.txtView_shapeSelection).performClick();
            assertEquals(View.VISIBLE, shapes.getVisibility());
            // i % 4 clicks children 1, 2, 3 and then 0, so the last click goes back to the first
            // shape.
            shapes.getChildAt(i % 4).performClick();
            // The mask is redrawn by posted work, so the looper is idled before measuring.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, shapes.getVisibility());
            holes[i] = holeArea();
        }
        // circle, heart, star, rectangle, circle again: the rectangle opens the whole square.
        assertEquals(holes[0], holes[4]);
        // The rectangle opens the most, then the circle, heart and star in that order, and each
        // leaves some opening.
        assertTrue(holes[3] > holes[0] && holes[0] > holes[1] && holes[1] > holes[2] && holes[2] > 0);
        RectF spot = view.getItemBounds(0);
        // The tolerance is the perimeter, about one pixel of edge loss along every side; for
        // example, a 200 by 200 spot gives 40000 with a tolerance of 800.
        assertEquals(spot.width() * spot.height(), holes[3], 2 * (spot.width() + spot.height()));
    }

    @Test
    public void photoIsDraggedPinchedTurnedAndItsRemovalGivesTheSpotItsButtonBack() throws Exception {
        pickFromGallery("photo.png");
        EditableSticker photo = (EditableSticker) view.getImages().get(0);
        float x = photo.getCenterX(), y = photo.getCenterY(), scale = photo.getScaleX();
        // The move is past the tap slop (hypot of 20 and 10 is about 22), so the photo is dragged
        // by exactly the finger's travel.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 20, y + 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 20, y + 10));
        assertEquals(x + 20, photo.getCenterX(), 0.01);
        assertEquals(y + 10, photo.getCenterY(), 0.01);

        // The expected centre follows the drag, so the pinch starts on the photo.
        x += 20;
        y += 10;
        pinchToDoubleAndQuarterTurn(view, x, y);
        // A pinch that doubles the finger span doubles the scale, and a quarter turn of the
        // fingers gives a rotation of 0.25.
        assertEquals(2 * scale, photo.getScaleX(), 0.01);
        assertEquals(0.25, photo.getRotation(), 0.01);

        // A down and up at the same place is a tap, which opens a dialog whose first item removes
        // the photo.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(view.getImages().isEmpty());
        // Removing the photo shows the spot's add button again.
        assertFalse(view.buttons.get(0).hidden);

        // The spot takes a photo again; tapped where it lies under the frame, it is removed too.
        pickFromGallery("photo.png");
        RectF spot = view.getItemBounds(0);
        // The point lies ten pixels outside the spot square, so the hit has to come from the
        // photo's own bounds rather than from the spot's.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, spot.left - 10, spot.centerY()));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, spot.left - 10, spot.centerY()));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(view.getImages().isEmpty());
    }

    @Test
    public void stickerAndTextArePlacedAboveThePictureAndRemovedByATap() {
        // A down event is dispatched on the sticker button instead of a click.
        screen.findViewById(R.id.tv_addStickers).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The picker is built from the intent the editor sent; clicking its first entry sets the
        // result that is passed back below.
        StickerCategoryActivity stickers = Robolectric.buildActivity(StickerCategoryActivity.class, pick).setup().get();
        ((ViewGroup) ((ViewGroup) stickers.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        // receiveResult delivers the picker's result to the editor as the answer to the original
        // request.
        shadowOf(screen).receiveResult(pick, shadowOf(stickers).getResultCode(), shadowOf(stickers).getResultIntent());

        screen.findViewById(R.id.tv_addtext).performClick();
        pick = shadowOf(screen).getNextStartedActivity();
        TextArtLibActivity textArt = Robolectric.buildActivity(TextArtLibActivity.class, pick).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) textArt.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Roar");
        // After the text is typed, pressing the form's second child sets the text-art result.
        form.getChildAt(1).performClick();
        shadowOf(screen).receiveResult(pick, shadowOf(textArt).getResultCode(), shadowOf(textArt).getResultIntent());

        // The sticker comes first and the text second, in the order they were added.
        assertEquals(2, view.getImages().size());
        BitmapSticker star = (BitmapSticker) view.getImages().get(0), text = (BitmapSticker) view.getImages().get(1);
        // New stickers and text are centred horizontally on the view.
        assertEquals(view.getWidth() / 2f, star.getCenterX(), 1);
        assertEquals(view.getWidth() / 2f, text.getCenterX(), 1);
        Bitmap shot = shot(view);
        // White pixels are counted along the row through the text's centre; more than ten shows
        // the text was drawn.
        int white = 0;
        for (int x = 0; x < view.getWidth(); x++)
            if (shot.getPixel(x, (int) text.getCenterY()) == Color.WHITE) white++;
        assertTrue(white > 10);

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, text.getCenterX(), text.getCenterY()));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, text.getCenterX(), text.getCenterY()));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, view.getImages().size());
        // Removing the text leaves the same star object, so only the tapped item was removed.
        assertSame(star, view.getImages().get(0));
        // The star's centre on screen must match the drawable's pixel at (64, 64), showing that
        // the star is still drawn on top.
        int starColor = BitmapFactory.decodeResource(screen.getResources(), R.drawable.star).getPixel(64, 64);
        assertEquals(starColor, shot(view).getPixel((int) star.getCenterX(), (int) star.getCenterY()));
    }

    @Test
    public void drawPopupBrushDrawsStrokesUntilAnotherToolIsChosen() {
        ViewGroup container = screen.findViewById(R.id.colorRelative);
        // The draw button adds a popup into colorRelative.
        screen.findViewById(R.id.tv_drawonimage).performClick();
        ViewGroup popup = (ViewGroup) container.getChildAt(0);
        ((ViewGroup) popup.getChildAt(0)).getChildAt(2).performClick();
        ((ViewGroup) popup.getChildAt(1)).getChildAt(0).performClick();
        // Choosing a colour and a brush closes the popup, leaving the container empty.
        assertEquals(0, container.getChildCount());

        // A stroke from x 250 to 400 at y 200 must paint red at x 325.
        drag(200);
        assertEquals(Color.RED, shot(view).getPixel(325, 200));
        // Picking another tool ends drawing, so the second stroke at y 240 leaves no red.
        screen.findViewById(R.id.txtView_shapeSelection).performClick();
        drag(240);
        Bitmap shot = shot(view);
        assertEquals(Color.RED, shot.getPixel(325, 200));
        assertNotEquals(Color.RED, shot.getPixel(325, 240));
    }

    /**
     * A horizontal drag from x 250 to 400 at the given height.
     */
    private void drag(float y) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 250, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 400, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 400, y));
    }

    @Test
    public void saveWritesTheCroppedPictureWithoutButtonsAndOnlyWithAPhoto() throws Exception {
        // Saving with no photo only shows a toast and writes nothing.
        screen.findViewById(R.id.tv_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());
        assertTrue(galleryPictures(screen).isEmpty());

        pickFromGallery("photo.png");
        ButtonItem button = view.buttons.get(0);
        button.hidden = false; // as a second spot's button would still show
        screen.findViewById(R.id.tv_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.text_wild_animal_successfully_saved_to_gallery), ShadowToast.getTextOfLatestToast());
        // Exactly one picture, named waterfalls plus digits, is expected in Pictures.
        Bitmap picture = onlyGalleryPicture(screen, "Pictures/waterfalls\\d+\\.jpg");
        // Cropped to the part of the view the frame covers.
        Rect frame = view.clipRect;
        // The frame rect can reach past the view, so the expected crop is clamped to the view on
        // every side.
        int left = Math.max(0, frame.left), top = Math.max(0, frame.top);
        assertEquals(Math.min(view.getWidth(), frame.right) - left, picture.getWidth());
        assertEquals(Math.min(view.getHeight(), frame.bottom) - top, picture.getHeight());
        // The shown button's centre is read in picture coordinates; the blue photo appears there,
        // so buttons are left out of the saved image.
        int under = picture.getPixel((int) button.bounds.centerX() - left, (int) button.bounds.centerY() - top);
        // The loose bounds allow for JPEG compression shifting the exact blue.
        assertTrue(Color.blue(under) > 240 && Color.red(under) < 15);
        // hideButtons is restored after saving, so the buttons show on screen again.
        assertFalse(view.hideButtons);
    }

    @Test
    public void theOneSpotHasOneButtonWhosePictureIsPutInOnTheUiThread() throws Exception {
        // The frame has one spot, so it has one button.
        assertEquals(1, view.buttons.size());
        // Here the task runs on another thread, and the images list is checked once the task has
        // finished.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            runOnItsOwnThread(task);
            assertTrue(view.getImages().isEmpty()); // the view is left to the UI thread
        });
        pickFromGallery("photo.png");
        // By the time the pick helper idles the looper, the posted step has hidden the button.
        assertTrue(view.buttons.get(0).hidden);
    }

    @Test
    public void frameOpenedFromAPictureShowsThatPictureNotTheLastFrame() throws Exception {
        File blue = new File(pictures, "frame.png");
        // A 300 by 200 blue picture is written to be opened as the frame.
        write(blue, Color.BLUE);
        // Opened with a picture's path after the frame screen opened a built-in frame.
        DrawViewLandScape frame = Robolectric.buildActivity(EditLandScapeScreen.class, new Intent().putExtra("url", blue.getPath()))
                .setup().get().findViewById(R.id.drawView);
        // The looper is idled so the posted frame load completes.
        shadowOf(Looper.getMainLooper()).idle();
        // The loaded bitmap keeps the picture's width and colour, showing that it was used instead
        // of a built-in frame.
        assertEquals(300, frame.getBitmap().getWidth());
        assertEquals(Color.BLUE, frame.getBitmap().getPixel(150, 100));
    }

    @Test
    public void saveFolderIsCameraElseTheFullestDcimFolderElsePictures() throws Exception {
        // With no DCIM subfolders, the save folder is Pictures.
        assertEquals(pictures, screen.getSaveFolder());
        // Two files go into .thumbnails and two into Facebook, and one into Shots; the expected
        // choice is Shots, and the Empty folder is passed over.
        for (String name : new String[]{".thumbnails/a", ".thumbnails/b", "Facebook/a", "Facebook/b", "Shots/a"})
            write(new File(dcim, name + ".png"), Color.RED);
        new File(dcim, "Empty").mkdirs();
        assertEquals(new File(dcim, "Shots"), screen.getSaveFolder());
        // Once a Camera folder exists, it is chosen even though it is empty.
        new File(dcim, "Camera").mkdirs();
        assertEquals(new File(dcim, "Camera"), screen.getSaveFolder());
    }

    @Test
    public void cropKeepsJustTheDrawnArea() throws Exception {
        // cropToContent is private, so it is reached by reflection.
        Method crop = EditLandScapeScreen.class.getDeclaredMethod("cropToContent", Bitmap.class);
        crop.setAccessible(true);
        Bitmap empty = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A bitmap with nothing drawn comes back as the same object.
        assertSame(empty, crop.invoke(screen, empty));
        Bitmap drawn = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        // Clipped to x 12 to 22 and y 7 to 12, the red fill covers a 10 by 5 block, which is the
        // size the crop must return; (9, 4) is that block's bottom-right pixel.
        canvas.clipRect(12, 7, 22, 12);
        canvas.drawColor(Color.RED);
        Bitmap cropped = (Bitmap) crop.invoke(screen, drawn);
        assertEquals(10, cropped.getWidth());
        assertEquals(5, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(9, 4));
    }

    /** Pixels of the spot square the frame leaves open, drawn without the add button. */
    private int holeArea() {
        // Buttons are hidden for this shot so the add button does not cover the hole, and the flag
        // is reset afterwards.
        view.hideButtons = true;
        Bitmap shot = shot(view);
        view.hideButtons = false;
        RectF spot = view.getItemBounds(0);
        // With no photo in the spot, open pixels are fully transparent in the shot.
        int open = 0;
        for (int x = (int) spot.left; x < spot.right; x++)
            for (int y = (int) spot.top; y < spot.bottom; y++)
                if (shot.getPixel(x, y) == Color.TRANSPARENT) open++;
        return open;
    }

    private void pickFromGallery(String name) throws Exception {
        File photo = new File(pictures, name);
        // The picture is written only once as plain blue, so a file written earlier, such as the
        // broken one, keeps its content.
        if (!photo.exists()) write(photo, Color.BLUE);
        ButtonItem button = view.buttons.get(0);
        // Touching the spot's add button starts the gallery picker.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, button.bounds.centerX(), button.bounds.centerY()));
        Intent pick = shadowOf(screen).getNextStartedActivity();
        GalleryTabActivity gallery = Robolectric.buildActivity(GalleryTabActivity.class, pick).setup().get();
        ListView list = (ListView) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        // The entry equal to the file's path is clicked, which sets the picker's result.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).equals(photo.getPath())) shadowOf(list).performItemClick(i);
        shadowOf(screen).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // Idling lets the posted load put the photo into the view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void write(File file, Integer color) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A null colour writes plain text that BitmapFactory cannot decode; otherwise the file
            // is a 300 by 200 PNG of one colour.
            if (color == null) {
                out.write("not a picture".getBytes());
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }


}
