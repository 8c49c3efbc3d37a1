/*
 * Drives MainActivity under Robolectric and checks what lands in shared preferences, started
 * intents, toasts and the exit dialog. Starting, picking and clicking are each followed by idling
 * the main looper, so posted listeners have run before anything is asserted. The prefs field opens
 * the activity's own file: values written before start() shape the new screen, and reads
 * afterwards show what was saved.
 */
package com.brasatia.moneycome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);

    /**
     * Holds the last activity from start(), so a test can pause, stop and destroy it before
     * starting another.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Selecting the current position again fires no selection callback, so callers always move to
     * a different one; the idle lets the listener save before preferences are read.
     */
    private void pick(MainActivity activity, int position) {
        ((Spinner) activity.findViewById(R.id.setWallpaperFrequency)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithFourChoicesPoppinsLabelsAndTheSavedChoice() {
        // Position 2 is seeded before start, so the spinner must open on it; assertSame needs the
        // very Typeface instance the cached font lookup returns, not merely an equal font.
        prefs.edit().putInt("SelectedFrequencyId", 2).commit();
        MainActivity activity = start();

        assertSame(Utils.class, activity.getApplication().getClass());
        Spinner spinner = activity.findViewById(R.id.setWallpaperFrequency);
        assertEquals(4, spinner.getCount());
        assertEquals("1 hour", spinner.getItemAtPosition(0).toString());
        assertEquals("1 day", spinner.getItemAtPosition(3).toString());
        assertEquals(2, spinner.getSelectedItemPosition());
        Typeface poppins = ResourcesCompat.getFont(activity, R.font.poppinsregular);
        assertSame(poppins, ((TextView) activity.findViewById(R.id.aboutIconText)).getTypeface());
        assertSame(poppins, ((TextView) activity.findViewById(R.id.resetIconText)).getTypeface());
    }

    @Test
    public void pickingAFrequencySavesItAndItSurvivesARestart() {
        MainActivity activity = start();
        // Descending from 3 makes every pick differ from the previous selection, so each one
        // fires; clearing the flag first proves the pick itself sets it, e.g. position 2 stores id
        // 2 and 8 hours.
        long[] hours = {1, 4, 8, 24};
        for (int position = 3; position >= 0; position--) {
            prefs.edit().putBoolean("SetWallpaperFlag", false).commit();
            pick(activity, position);
            assertEquals(position, prefs.getInt("SelectedFrequencyId", -1));
            assertEquals(hours[position], prefs.getLong("Frequencyvalue", -1));
            assertTrue(prefs.getBoolean("SetWallpaperFlag", false));
        }
        pick(activity, 1);
        // After a full destroy the new activity must restore position 1 from storage alone.
        controller.pause().stop().destroy();
        assertEquals(1, ((Spinner) start().findViewById(R.id.setWallpaperFrequency)).getSelectedItemPosition());
    }

    @Test
    public void setOpensThePickerForTheServiceOfTheChosenInterval() {
        MainActivity activity = start();
        // By spinner position: 1 hour maps to MyWallpaperService4, then 4, 8 and 24 hours to
        // MyWallpaperService, MyWallpaperService2 and MyWallpaperService3.
        Class<?>[] services = {MyWallpaperService4.class, MyWallpaperService.class,
                MyWallpaperService2.class, MyWallpaperService3.class};
        for (int position = 3; position >= 0; position--) {
            pick(activity, position);
            click(activity, R.id.setWallpaper);
            // getNextStartedActivity removes what it returns, so each pass sees only its own
            // picker.
            Intent picker = shadowOf(activity).getNextStartedActivity();
            assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", picker.getAction());
            assertEquals(new ComponentName(activity, services[position]),
                    picker.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
        }
    }

    @Test
    public void setOnAFreshInstallUsesOneHour() {
        MainActivity activity = start();
        // Storage is emptied and the in-memory frequency zeroed after creation, yet set still
        // picks the one-hour service and leaves the frequency at INTERVAL_ONE_HOUR.
        prefs.edit().clear().commit();
        activity.utils.setWallpaperFrequency(0);
        click(activity, R.id.setWallpaper);
        assertEquals(new ComponentName(activity, MyWallpaperService4.class), shadowOf(activity)
                .getNextStartedActivity().getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
        assertEquals(Utils.INTERVAL_ONE_HOUR, activity.utils.getWallpaperFrequency());
    }

    @Test
    public void setWhileTheStoredFlagIsFalseOnlyAsksForAnotherFrequency() {
        MainActivity activity = start();
        // Written after creation, so the click must read the flag from storage; with it false only
        // a toast appears.
        prefs.edit().putBoolean("SetWallpaperFlag", false).commit();
        click(activity, R.id.setWallpaper);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please change wallpaper frequency to set wallpaper", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetClearsTheWallpaperAndFlipsTheFlags() {
        // Seeded before start: a reset is pending and setting is blocked; one reset swaps both
        // flags and drops the index to 0, so a second reset finds nothing.
        prefs.edit().putBoolean("ReSetWallpaperFlag", true).putBoolean("SetWallpaperFlag", false).commit();
        MainActivity activity = start();
        activity.utils.setWallpaperID(5);
        click(activity, R.id.resetWallpaper);
        assertEquals("Default wallpaper is set", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("ReSetWallpaperFlag", true));
        assertTrue(prefs.getBoolean("SetWallpaperFlag", false));
        assertEquals(0, activity.utils.getWallpaperID());

        click(activity, R.id.resetWallpaper);
        assertEquals("Nothing to Reset", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutOpensTheAboutPage() {
        MainActivity activity = start();
        click(activity, R.id.aboutPage);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, AboutActivity.class), about.getComponent());
        // Built from the exact intent MainActivity sent; the first child of its content must be a
        // TextView showing about_text.
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        assertEquals(page.getString(R.string.about_text), ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void theAdvertisementOpensItsLinkInABrowser() {
        MainActivity activity = start();
        click(activity, R.id.advt1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
        // The target is the string the advertisement view carries as its tag.
        assertEquals(Uri.parse((String) activity.findViewById(R.id.advt1).getTag()), view.getData());
    }

    @Test
    public void backAsksBeforeExitingAndSavesTheWallpaperId() {
        MainActivity activity = start();
        // The index is saved as soon as back is pressed, before any button; No keeps the activity,
        // and the second press builds a new dialog whose Yes finishes it.
        activity.utils.setWallpaperID(7);
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage().toString());
        assertEquals(7, prefs.getInt("wallpaperID", -1));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
