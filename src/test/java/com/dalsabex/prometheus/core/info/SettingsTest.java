/*
 * Robolectric tests for the settings screen and the quick settings screen that MainActivity
 * starts, and for how their switches change the card screen afterwards. open and close act out the
 * switch between activities by hand. open takes the intent the main screen started, stops the main
 * screen and builds the settings activity from that intent. close destroys the settings activity
 * and restarts the main screen, so the card screen can be checked again. tapRow clicks preference
 * rows by key. showsExpertPin and longPressCard read and touch the card shown in R.id.content.
 */
package com.dalsabex.prometheus.core.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalsabex.prometheus.core.FastSettingsActivity;
import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.SettingsActivity;
import com.dalsabex.prometheus.core.TestApp;
import com.dalsabex.prometheus.core.model.PinGroup;
import com.dalsabex.prometheus.core.model.PinTypeFlag;
import com.dalsabex.prometheus.core.view.PinView;
import com.dalsabex.prometheus.core.view.PinnedCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.thieme.prometheus.LernKarten.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The settings screen the main screen started, with the main screen stopped behind it. */
    private static ActivityController<? extends PreferenceActivity> open(ActivityController<MainActivity> main,
                                                                         Class<? extends PreferenceActivity> type) {
        // Fails at once if the main screen started a different activity than the one the test
        // expects.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // The main screen is paused and stopped before the settings screen is built, in the order
        // Android uses when one activity covers another.
        main.pause().stop();
        return Robolectric.buildActivity(type, started).setup();
    }

    /** Leaves the settings screen and returns to the main screen. */
    private static void close(ActivityController<? extends PreferenceActivity> settings, ActivityController<MainActivity> main) {
        settings.pause().stop().destroy();
        // Restarts the main screen through restart, start and resume, then idles so that work
        // posted during those steps runs before the caller asserts.
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapRow(PreferenceActivity settings, int keyId) {
        ListView rows = settings.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are matched by the key string resolved from keyId. Each adapter item is a
            // Preference.
            if (settings.getString(keyId).equals(((android.preference.Preference) rows.getAdapter().getItem(i)).getKey())) {
                shadowOf(rows).performItemClick(i);
                return;
            }
        }
        // Thrown if no row has the key, so a missing preference fails with its key name.
        throw new AssertionError("no row " + settings.getString(keyId));
    }

    private static boolean showsExpertPin(MainActivity activity) {
        for (View view : TestApp.find(activity.findViewById(R.id.content), PinView.class)) {
            // True as soon as any PinView in the content shows a pin of type EXPERT.
            if (((PinView) view).getLKAPin().pinType.equals(PinTypeFlag.EXPERT)) {
                return true;
            }
        }
        return false;
    }

    private static void longPressCard(MainActivity activity) {
        View card = null;
        for (View page : TestApp.find(activity.findViewById(R.id.content), PinnedCardView.class)) {
            // Keeps the last PinnedCardView showing card 36. If none shows it, card stays null and
            // the touch below throws NullPointerException.
            card = ((PinnedCardView) page).getLKACard().ordinal == 36 ? page : card;
        }
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN at 100/100 is sent, with no ACTION_UP, so the press is still held while
        // the looper moves two seconds ahead.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Long enough for the long press and for a new pin's appear animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void settingsFromTheMenuStoreTheSwitchesAndTheCardFollowsThem() throws Exception {
        ActivityController<MainActivity> main = TestApp.startBehindLicence();
        MainActivity activity = main.get();
        // Before the settings change, no expert pin is shown and the quiz state layer is
        // invisible.
        assertFalse(showsExpertPin(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.quiz_state_layer).getVisibility());
        InfoScreensTest.tapMenuRow(activity, R.id.action_settings);

        ActivityController<? extends PreferenceActivity> settings = open(main, SettingsActivity.class);
        // The full settings list has five rows. The quick settings screen has two.
        assertEquals(5, settings.get().getListView().getAdapter().getCount());
        // Each tap turns a switch from off to on, which the three getBoolean reads with default
        // false then confirm.
        tapRow(settings.get(), R.string.einstellungen_key_experten_pin);
        tapRow(settings.get(), R.string.einstellungen_key_quiz_progress);
        tapRow(settings.get(), R.string.einstellungen_key_automatic_quiz);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(prefs.getBoolean(activity.getString(R.string.einstellungen_key_experten_pin), false));
        assertTrue(prefs.getBoolean(activity.getString(R.string.einstellungen_key_quiz_progress), false));
        assertTrue(prefs.getBoolean(activity.getString(R.string.einstellungen_key_automatic_quiz), false));
        close(settings, main);

        // Once the main screen is back, the card shows expert pins and the quiz state layer is
        // visible.
        assertTrue(showsExpertPin(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quiz_state_layer).getVisibility());
    }

    @Test
    public void theDefaultGroupListShowsTheGroupInUseAndStoresTheChosenUuid() throws Exception {
        // Adds a second group with a random uuid and the next ordinal, so the group list has
        // exactly two entries.
        PrometheusApp app = TestApp.withBasePackage();
        PinGroup first = app.database.pinGroups.getFirst();
        PinGroup other = new PinGroup();
        other.name = "Prüfung";
        other.description = "";
        other.uuid = UUID.randomUUID().toString();
        other.ordinal = app.database.pinGroups.nextOrdinal();
        other.version = 1;
        app.database.pinGroups.add(other);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference groups = (ListPreference) settings.findPreference(settings.getString(R.string.einstellungen_key_default_custom_pin_group));
        assertEquals(2, groups.getEntries().length);
        // With no choice stored yet, the summary names the seeded first group as the one in use.
        assertEquals(first.name, groups.getSummary().toString());

        tapRow(settings, R.string.einstellungen_key_default_custom_pin_group);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The item to click is the index of the new group's uuid among the entry values, so the
        // order of entries does not matter.
        shadowOf(choice).clickOnItem(Arrays.asList(groups.getEntryValues()).indexOf(other.uuid));
        // The tap posts the dialog's dismissal to its window, which is not attached here.
        choice.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen uuid is stored under the default group key, and the summary switches to that
        // group's name.
        assertEquals(other.uuid, PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.einstellungen_key_default_custom_pin_group), null));
        assertEquals(other.name, groups.getSummary().toString());
    }

    @Test
    public void quickSettingsOpenFromTheCardAndFromTheCustomPinWarningAndSwitchThePins() throws Exception {
        ActivityController<MainActivity> main = TestApp.startBehindLicence();
        MainActivity activity = main.get();
        // The quick settings button on the card opens FastSettingsActivity, which has two rows.
        activity.findViewById(R.id.quiz_button_fast_prefrences).performClick();
        ActivityController<? extends PreferenceActivity> quick = open(main, FastSettingsActivity.class);
        assertEquals(2, quick.get().getListView().getAdapter().getCount());
        close(quick, main);

        // A long press on the card while custom pins are off warns and opens the quick settings.
        longPressCard(activity);
        // The long press first shows a toast saying custom pins are switched off, and then starts
        // the quick settings.
        assertEquals(activity.getString(R.string.custom_pins_ausgeschaltet_warnhinweis), ShadowToast.getTextOfLatestToast());
        quick = open(main, FastSettingsActivity.class);
        // Both custom pins and expert pins are switched on before the main screen comes back.
        tapRow(quick.get(), R.string.einstellungen_key_custom_pin);
        tapRow(quick.get(), R.string.einstellungen_key_experten_pin);
        close(quick, main);

        assertTrue(showsExpertPin(activity));
        // With custom pins on, a long press now opens the add-pin dialog instead of the warning.
        longPressCard(activity);
        assertEquals(activity.getString(R.string.pin_hinzufuegen),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
