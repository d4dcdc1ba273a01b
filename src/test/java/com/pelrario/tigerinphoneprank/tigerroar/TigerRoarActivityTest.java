/*
 * Robolectric tests drive TigerRoarActivity through its views and read the results from AppPrefs,
 * the shadow activity's started-service queue, its result code and the latest shown dialog. The
 * hissing switch stores its value on click, and Save starts RoarService, sets RESULT_OK and
 * finishes. The delay dialog maps five radio buttons to stored delays and labels. When RoarService
 * is listed as running, the stop action is sent both when the screen opens and on Save.
 */
package com.pelrario.tigerinphoneprank.tigerroar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelrario.tigerinphoneprank.R;
import com.pelrario.tigerinphoneprank.prefs.AppPrefs;
import com.pelrario.tigerinphoneprank.service.RoarService;
import com.pelrario.tigerinphoneprank.service.ServiceActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

/** Setting up the roar prank. */
@RunWith(RobolectricTestRunner.class)
public class TigerRoarActivityTest {

    /**
     * Robolectric gives each test a fresh Application with empty prefs. Values the activity stores
     * are read back here through this same Application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void clickSave(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the Save string, ignoring case,
        // and the first match in tree order is clicked. With no match, get(0) throws
        // IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.save), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static Dialog openDelayDialog(Activity activity) {
        activity.findViewById(R.id.lionRoarDelay).performClick();
        // Idling the looper runs the click's queued work, so the dialog is shown before it is
        // fetched. Each reopen returns the newest dialog, which replaces the caller's earlier
        // reference.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the dialog's Save, which a user can tap only when it is on screen. */
    private static void tapSave(Dialog dialog) {
        View save = dialog.findViewById(R.id.dialogue_save_button);
        // getGlobalVisibleRect is false when no part of the button is on screen, so the test fails
        // there rather than clicking a button a user could not reach.
        assertTrue(save.getGlobalVisibleRect(new Rect()));
        save.performClick();
    }

    private static RadioGroup choices(Dialog dialog) {
        return (RadioGroup) dialog.findViewById(R.id.radio_group);
    }

    @Test
    public void hissingIsStoredAtOnceAndSaveStartsTheRoar() {
        AppPrefs.setHissingEnabled(app, false);
        TigerRoarActivity activity = Robolectric.setupActivity(TigerRoarActivity.class);
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(activity.getString(R.string.tiger_roar_title), bar.getTitle());
        assertNotEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(activity.getString(R.string.in30seconds), ((TextView) activity.findViewById(R.id.lionRoarText)).getText());
        CompoundButton hissing = (CompoundButton) activity.findViewById(R.id.enableHissingSoundToggle);
        assertFalse(hissing.isChecked());
        // One click both checks the switch and stores true before Save is pressed, and it starts
        // no service.
        hissing.performClick();
        assertTrue(AppPrefs.isHissingEnabled(app));
        assertNull(shadowOf(activity).getNextStartedService());

        clickSave(activity);
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(RoarService.class.getName(), start.getComponent().getClassName());
        assertEquals(ServiceActions.startForegroundAction, start.getAction());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void delayDialogSaveStoresTheCheckedDelayCancelOrNoChoiceStoresNothing() {
        TigerRoarActivity activity = Robolectric.setupActivity(TigerRoarActivity.class);
        TextView label = (TextView) activity.findViewById(R.id.lionRoarText);
        int[] radios = {R.id.radiobutton1, R.id.radiobutton2, R.id.radiobutton3, R.id.radiobutton4, R.id.radiobutton5};
        // The three arrays line up by index. For i = 2, radiobutton3 stores 60000 ms and shows the
        // one-minute label.
        int[] delays = {0, 30000, 60000, 120000, 300000};
        int[] labels = {R.string.immediately, R.string.in30seconds, R.string.in_1_min, R.string.in_2_minute, R.string.in_5_minute};
        Dialog dialog = openDelayDialog(activity);
        assertEquals(5, choices(dialog).getChildCount());
        for (int i = 0; i < 5; i++) {
            choices(dialog).check(radios[i]);
            tapSave(dialog);
            assertFalse(dialog.isShowing());
            assertEquals(delays[i], AppPrefs.getRoarDelayTime(app));
            assertEquals(activity.getString(labels[i]), label.getText());
            dialog = openDelayDialog(activity);
            // The reopened dialog must check the radio matching the delay just saved. After the
            // loop, 300000 is stored.
            assertEquals(radios[i], choices(dialog).getCheckedRadioButtonId());
        }

        // Checking the zero-delay radio and then cancelling must leave 300000 stored.
        choices(dialog).check(R.id.radiobutton1);
        dialog.findViewById(R.id.cancelButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(300000, AppPrefs.getRoarDelayTime(app));

        dialog = openDelayDialog(activity);
        // With no radio checked, Save still closes the dialog but changes neither the stored delay
        // nor the label.
        choices(dialog).clearCheck();
        tapSave(dialog);
        assertFalse(dialog.isShowing());
        assertEquals(300000, AppPrefs.getRoarDelayTime(app));
        assertEquals(activity.getString(R.string.in_5_minute), label.getText());
    }

    @Test
    public void whileTheRoarRunsOpeningTheScreenAndSaveSendTheStopAction() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, RoarService.class);
        // This RoarService entry in the shadow ActivityManager's running list marks a roar as
        // already in progress.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        TigerRoarActivity activity = Robolectric.setupActivity(TigerRoarActivity.class);
        // getNextStartedService removes the intent it returns. This line reads the intent sent
        // when the screen opens, and the call after Save reads a second one, which must also be a
        // stop.
        assertEquals(ServiceActions.stopForegroundAction, shadowOf(activity).getNextStartedService().getAction());
        clickSave(activity);
        assertEquals(ServiceActions.stopForegroundAction, shadowOf(activity).getNextStartedService().getAction());
        assertTrue(activity.isFinishing());
    }
}
