/*
 * Tests the frame picker's remote frames under Robolectric with native graphics. FramesServer
 * serves stubs/frames-server, pager pages load through ImageLoader, and a tap on the pager opens
 * an editor activity whose DrawView receives the downloaded bitmap. Before each test the loader's
 * memory and disk caches are emptied and FrameSelectionScreen is started. This makes each load go
 * out to the server or fail. openEditor and waitFor follow the path from click to started intent
 * to built editor to loaded bitmap, idling the main looper while they poll because the loads
 * finish on other threads.
 */
package com.pelrario.tigerinphoneprank.animalframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.example.backgrounds.FramesServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrario.tigerinphoneprank.R;
import com.pelrario.tigerinphoneprank.animalframes.framedata.FrameFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteFramesTest {
    /**
     * Root the stub server serves from; the first test also decodes the same file from here as the
     * reference picture.
     */
    private static final File FRAMES = new File("stubs/frames-server");
    private FramesServer server;
    private FrameSelectionScreen screen;
    private ViewPager pager;

    /**
     * Both caches are emptied so that a frame cached by an earlier test cannot stand in for a
     * download.
     */
    @Before
    public void openFramesWithEmptyCaches() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        screen = Robolectric.setupActivity(FrameSelectionScreen.class);
        pager = screen.findViewById(R.id.pager);
    }

    @After
    public void stopServer() {
        // Only the first test starts a server, and it nulls the field after stopping it, so this
        // guard skips a null or already stopped server.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void remoteFrameShowsInThePagerAndOpensInItsEditorThroughTheServer() throws Exception {
        server = new FramesServer(80, FRAMES);
        server.start();
        // The jump is made without animation; the ViewPager keeps the current page and one
        // neighbour on each side, so three children are expected.
        pager.setCurrentItem(6, false);
        // Pages 5 to 7 (wild006, wild007, wild008) come through the image loader.
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (((ImageView) pager.getChildAt(i)).getDrawable() == null) return false;
            }
            // The count is checked as well as the drawables, so the wait cannot end while fewer
            // than three pages exist.
            return pager.getChildCount() == 3;
        });

        // The disk cache is cleared again, so the editor must download wild007 itself; the
        // exists() check below then shows the editor's load wrote it back.
        ImageLoader.getInstance().clearDiskCache();
        DrawView view = openEditor(EditScreen.class);
        // Page index 6 shows wild007, so the served file decoded here is what the editor should
        // show.
        Bitmap served = BitmapFactory.decodeFile(new File(FRAMES, "wildframes/wild007.jpg").getPath());
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        assertEquals(served.getWidth(), view.getBitmap().getWidth());
        // DrawView draws the picture inside clipRect, so pixel (5, 5) of the served image must
        // appear at that offset from clipRect's corner in the snapshot.
        assertEquals(served.getPixel(5, 5), shot.getPixel(view.clipRect.left + 5, view.clipRect.top + 5));
        assertFalse(view.buttons.get(0).hidden);
        assertTrue(ImageLoader.getInstance().getDiskCache().get(FrameFactory.frameUris[6]).exists());

        // Once cached, the frame opens with the server down.
        server.stop();
        // Nulled so stopServer does not stop it a second time.
        server = null;
        // The current page is still 6, and with the server gone only the disk cache can supply its
        // bitmap.
        assertNotNull(openEditor(EditScreen.class).getBitmap());
    }

    @Test
    public void failedDownloadClosesTheEditor() throws Exception {
        // Page 8 opens EditLandScapeScreen, and no server runs in this test, so its download
        // fails.
        pager.setCurrentItem(8, false);
        pager.performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditLandScapeScreen.class.getName(), intent.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(EditLandScapeScreen.class, intent).setup().get();
        // On a failed download the editor finishes itself; the wait lets the failure reach the
        // main thread.
        waitFor(editor::isFinishing);
        assertEquals(screen.getString(R.string.text_please_check_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the pager, checks which editor class the started intent names, builds that activity
     * from the intent, and waits for its DrawView to hold a bitmap.
     */
    private DrawView openEditor(Class<? extends Activity> editor) throws Exception {
        pager.performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        DrawView view = Robolectric.buildActivity(editor, intent).setup().get().findViewById(R.id.drawView);
        waitFor(() -> view.getBitmap() != null);
        return view;
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, idling the main looper each round so
     * results posted from loader threads run. The final assert fails the test if the condition
     * never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
