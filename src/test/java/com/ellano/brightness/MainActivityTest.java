/*
 * Robolectric tests that drive MainActivity, a brightness panel, by seeding system settings, an
 * optional light sensor and a denied write-settings app op, then launching it and checking button
 * labels and colours, written settings, window brightness, dialogs and whether the activity
 * finishes. Each test must seed that state before launch(), since the activity reads it during
 * setup. launch() fills the shared controller and activity fields that every view helper reads.
 * setting() returns -1 for a value never written, so a -1 assertion means the activity wrote
 * nothing. The last test checks the BrightnessLevels percent-to-brightness mapping directly.
 */
package com.ellano.brightness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.brightness.BrightnessLevels;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application; its resolver backs Settings.System, so values put here before
     * launch are the ones the activity sees.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    /**
     * Set only by launch(), so button(), bar() and the controller steps need a launch first; a
     * second launch in the same test replaces both fields.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * setup() runs create, start and resume, which is when the activity reads settings, sensors
     * and stored labels, so any seeding must come before this call.
     */
    private void launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Adds a TYPE_LIGHT sensor to the shadow SensorManager; without it the tests expect no
     * auto_button view at all.
     */
    private void addLightSensor() {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(SensorBuilder.newBuilder().setType(Sensor.TYPE_LIGHT).build());
    }

    /**
     * Puts WRITE_SETTINGS into MODE_ERRORED for this uid and package; one test calls this after
     * launch, showing that the permission is checked at each write rather than once at start.
     */
    private void denyWriteSettings() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                context.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    private Button button(int id) {
        return (Button) activity.findViewById(id);
    }

    private SeekBar bar() {
        return (SeekBar) activity.findViewById(R.id.brightness_bar);
    }

    /**
     * The -1 default separates "never written" from any real brightness or mode value.
     */
    private int setting(String name) {
        return Settings.System.getInt(resolver, name, -1);
    }

    /**
     * Returns the most recently shown AlertDialog; ShadowAlertDialog.reset() clears it between
     * checks.
     */
    private AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Order matches the labels array in the first test, so index i pairs each button with
     * labels[i].
     */
    private static final int[] LEVEL_IDS = {R.id.level0Button, R.id.level10Button, R.id.level25Button,
            R.id.level50Button, R.id.level75Button, R.id.level100Button};

    @Test
    public void openShowsLabelsHighlightsCurrentLevelAndHidesEditRows() {
        // 128 is levelAt(50), so only the 50% button should be highlighted yellow.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 128);
        launch();
        String[] labels = {"0%", "10%", "25%", "50%", "75%", "100%"};
        for (int i = 0; i < LEVEL_IDS.length; i++) {
            assertEquals(labels[i], button(LEVEL_IDS[i]).getText().toString());
            int colour = LEVEL_IDS[i] == R.id.level50Button ? Color.YELLOW : Color.WHITE;
            assertEquals(colour, button(LEVEL_IDS[i]).getCurrentTextColor());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.first_row).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.second_row).getVisibility());
        assertNull(activity.findViewById(R.id.auto_button));
        // With no light sensor there is no auto button and the info button spans three columns.
        assertEquals(3, ((TableRow.LayoutParams) button(R.id.info_button).getLayoutParams()).span);
        assertNotNull(button(R.id.closeButton));
    }

    @Test
    public void withLightSensorAutoButtonSpansTwoAndShowsAutoMode() {
        addLightSensor();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 128);
        // Mode 1 is automatic; the tests expect the auto highlight to win, so the 50% button stays
        // white even though brightness is 128.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        launch();
        Button auto = button(R.id.auto_button);
        assertEquals(View.VISIBLE, auto.getVisibility());
        assertEquals(2, ((TableRow.LayoutParams) auto.getLayoutParams()).span);
        assertEquals(Color.YELLOW, auto.getCurrentTextColor());
        assertEquals(Color.WHITE, button(R.id.level50Button).getCurrentTextColor());
    }

    @Test
    public void tapAppliesLevelInManualModeAndCloses() {
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        launch();
        // A tap switches mode to manual (0), writes brightness 128 and sets the window's
        // screenBrightness to 128/255, about 0.502, before finishing.
        button(R.id.level50Button).performClick();
        assertEquals(0, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(128, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(128 / 255.0f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
        assertEquals(Color.YELLOW, button(R.id.level50Button).getCurrentTextColor());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressEditsThatButtonAndMovesToAnother() {
        launch();
        button(R.id.level25Button).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.first_row).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.second_row).getVisibility());
        assertEquals(100, bar().getMax());
        assertEquals(25, bar().getProgress());
        // Moving the bar updates the edited button's label and writes levelAt(37) at once, without
        // pressing Done.
        bar().setProgress(37);
        assertEquals("37%", button(R.id.level25Button).getText().toString());
        assertEquals(BrightnessLevels.levelAt(37), setting(Settings.System.SCREEN_BRIGHTNESS));

        // A long press on another button moves the bar to that button's value (75) while the
        // earlier edit, 37%, stays on its own button.
        button(R.id.level75Button).performLongClick();
        assertEquals(75, bar().getProgress());
        bar().setProgress(80);
        assertEquals("80%", button(R.id.level75Button).getText().toString());
        assertEquals("37%", button(R.id.level25Button).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void doneStoresLabelsForTheNextOpen() {
        launch();
        button(R.id.level10Button).performLongClick();
        bar().setProgress(37);
        // Done hides both edit rows and stores the labels, so after destroy and relaunch the 10%
        // button reads 37% and its tap writes levelAt(37), while untouched buttons keep their
        // defaults.
        button(R.id.done_button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.first_row).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.second_row).getVisibility());
        controller.pause().stop().destroy();

        launch();
        assertEquals("37%", button(R.id.level10Button).getText().toString());
        assertEquals("50%", button(R.id.level50Button).getText().toString());
        button(R.id.level10Button).performClick();
        assertEquals(BrightnessLevels.levelAt(37), setting(Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void autoButtonSetsAutomaticModeAndCloses() {
        addLightSensor();
        launch();
        button(R.id.auto_button).performClick();
        assertEquals(1, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoButtonShowsInfoDialogThatOkCloses() {
        launch();
        button(R.id.info_button).performClick();
        AlertDialog dialog = latestDialog();
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals(context.getString(R.string.info_title), shadow.getTitle().toString());
        assertEquals(context.getString(R.string.info_message), shadow.getMessage().toString());
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.ok), ok.getText().toString());
        ok.performClick();
        // Runs the pending main-looper work so the dismiss has taken effect before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeButtonClosesWithoutChangingSettings() {
        launch();
        button(R.id.closeButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(-1, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(-1, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void withoutPermissionTapShowsErrorWhoseOkOpensWriteSettingsScreen() {
        denyWriteSettings();
        launch();
        button(R.id.level50Button).performClick();
        assertErrorDialogAndNoWrite();

        // The error dialog's OK starts ACTION_MANAGE_WRITE_SETTINGS for this package with request
        // code 100.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.intent.getAction());
        assertEquals("package:com.ellano.brightness", started.intent.getDataString());
        assertEquals(100, started.requestCode);

        // While that request is outstanding, leaving does not finish the panel; once the result
        // arrives, leaving finishes it as usual.
        controller.userLeaving();
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(started.intent, 0, null);
        controller.userLeaving();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPermissionLongPressSeekAndAutoShowErrorAndWriteNothing() {
        addLightSensor();
        launch();
        button(R.id.level0Button).performLongClick();
        // Denied only after the first long press, so that press is still allowed and the next seek
        // is the first write that fails.
        denyWriteSettings();
        bar().setProgress(40);
        assertErrorDialogAndNoWrite();
        // Clears the recorded dialog so the next check can only pass on a dialog shown by the next
        // action.
        ShadowAlertDialog.reset();

        button(R.id.level75Button).performLongClick();
        assertErrorDialogAndNoWrite();
        // The denied long press did not switch the bar to the 75% button, so it still shows 40.
        assertEquals(40, bar().getProgress());
        ShadowAlertDialog.reset();

        button(R.id.auto_button).performClick();
        assertErrorDialogAndNoWrite();
        assertFalse(activity.isFinishing());
    }

    /**
     * Checks that the latest dialog carries the error title and message and that neither
     * brightness nor mode was written.
     */
    private void assertErrorDialogAndNoWrite() {
        ShadowAlertDialog shadow = shadowOf(latestDialog());
        assertEquals(context.getString(R.string.error_title), shadow.getTitle().toString());
        assertEquals(context.getString(R.string.error_message), shadow.getMessage().toString());
        assertEquals(-1, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(-1, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void leavingThePanelClosesIt() {
        launch();
        controller.userLeaving();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void levelsMapPercentToBrightnessAndBackWithTiesToTheLowerPercent() {
        // 0% maps to 1, not 0, and 1% to 3; nearestIndex inverts the mapping, and for 2, which
        // lies equally far from levelAt(0)=1 and levelAt(1)=3, it returns the lower percent, 0.
        assertEquals(1, BrightnessLevels.levelAt(0));
        assertEquals(3, BrightnessLevels.levelAt(1));
        assertEquals(128, BrightnessLevels.levelAt(50));
        assertEquals(255, BrightnessLevels.levelAt(100));
        assertEquals(50, BrightnessLevels.nearestIndex(128));
        assertEquals(100, BrightnessLevels.nearestIndex(255));
        assertEquals(0, BrightnessLevels.nearestIndex(2));
    }
}
