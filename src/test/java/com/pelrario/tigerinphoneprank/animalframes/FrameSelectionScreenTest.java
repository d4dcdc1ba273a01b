/*
 * Opens the frame picker from the home screen and checks that its 21-page pager wraps at both
 * ends. A tap on the pager starts an editor with the current page as "frameindex": the landscape
 * one for page 0 and the portrait one for page 2.
 */
package com.pelrario.tigerinphoneprank.animalframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.pelrario.tigerinphoneprank.HomeActivity;
import com.pelrario.tigerinphoneprank.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameSelectionScreenTest {

    @Test
    public void pagerWrapsAndATapOpensTheEditorForTheFramesShape() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.button_frames).performClick();
        FrameSelectionScreen screen = Robolectric.buildActivity(FrameSelectionScreen.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pager = screen.findViewById(R.id.pager);
        assertEquals(21, pager.getAdapter().getCount());
        assertTrue(pager.getHeight() > 0);

        // Previous from page 0 wraps to the last page, 20, and next from 20 wraps back to 0.
        screen.findViewById(R.id.imgView_prevImage).performClick();
        assertEquals(20, pager.getCurrentItem());
        screen.findViewById(R.id.imgView_nextImage).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertOpens(screen, pager, 0, EditLandScapeScreen.class);
        pager.setCurrentItem(2);
        assertOpens(screen, pager, 2, EditScreen.class);
    }

    private static void assertOpens(FrameSelectionScreen screen, ViewPager pager, int index, Class<?> editor) {
        pager.performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        // A missing extra reads as -1, which no page index matches.
        assertEquals(index, intent.getIntExtra("frameindex", -1));
    }
}
