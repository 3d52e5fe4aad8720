/*
 * Robolectric tests that start MainActivity behind the licence screen through
 * TestApp.startBehindLicence, open one entry of the drawer's home menu with tapMenuRow, and then
 * check which fragment fills R.id.content or R.id.left_drawer. Shown texts are compared with raw
 * or string resources. Intents that buttons start are read from the activity's shadow, one per
 * click, in the order they were started. tapMenuRow is also used by SettingsTest and
 * WebViewFragmentTest.
 */
package com.dalsabex.prometheus.core.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.widget.TextView;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.TestApp;
import com.dalsabex.prometheus.core.controller.AboutFragment;
import com.dalsabex.prometheus.core.controller.HelpController;
import com.dalsabex.prometheus.core.controller.ImprintController;
import com.dalsabex.prometheus.core.controller.RootController;
import com.dalsabex.prometheus.core.controller.TellAFriendController;
import com.dalsabex.prometheus.core.view.ItemListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.thieme.prometheus.LernKarten.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /** Taps the row of the given menu item in the home menu of the drawer. */
    static void tapMenuRow(MainActivity activity, int itemId) {
        // Rows are matched by the MenuItem stored as each row's tag, not by position, so the
        // menu's order does not matter.
        ItemListView rows = activity.findViewById(R.id.menu_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((MenuItem) rows.getChildAt(i).getTag()).getItemId() == itemId) {
                rows.getChildAt(i).performClick();
                // Idling the main looper runs the fragment change the click posted, before the
                // caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only if no row carries the item, which gives a clear failure instead of a later
        // null fragment.
        fail("no menu row " + itemId);
    }

    private static String raw(MainActivity activity, int id) throws Exception {
        // Reads the whole raw resource as UTF-8, and try-with-resources closes the stream.
        try (InputStream in = activity.getResources().openRawResource(id)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsItsTextAndOpensItsLink() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        tapMenuRow(activity, R.id.action_prometheus);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof AboutFragment);
        // Both sides are trimmed, so leading or trailing whitespace in the resource or the view
        // does not fail the test.
        assertEquals(raw(activity, R.raw.prometheus).trim(), text(activity, R.id.about_us_main_text).trim());
        activity.findViewById(R.id.about_us_online_link).performClick();
        // getNextStartedActivity returns the intent the link's click started, and removes it from
        // the shadow's queue.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.link_to_thieme), browser.getDataString());
    }

    @Test
    public void imprintShowsItsTextAndTheVersionLine() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        tapMenuRow(activity, R.id.action_impressum);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ImprintController);
        String shown = text(activity, R.id.imprint_main_text);
        // The imprint view shows the raw imprint text followed by a version line at its end.
        assertTrue(shown.startsWith(raw(activity, R.raw.imprint).trim()));
        assertTrue(shown.endsWith("\nVersion: 7.1.2, Build: 165"));
    }

    @Test
    public void helpShowsTheHelpText() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        tapMenuRow(activity, R.id.action_help);

        // The help text is checked in the first TextView found under the help fragment's view.
        HelpController help = (HelpController) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertEquals(activity.getString(R.string.hilfe_text),
                ((TextView) TestApp.find(help.getView(), TextView.class).get(0)).getText().toString());
    }

    @Test
    public void tellAFriendStartsMailSocialAndStoreIntentsAndBackLeavesIt() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        tapMenuRow(activity, R.id.action_tell);
        // Tell-a-friend replaces the drawer's screen rather than the content, and it sets the
        // action bar subtitle.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer) instanceof TellAFriendController);
        assertEquals(activity.getString(R.string.tell_a_friend), activity.getActionBar().getSubtitle());
        // Both the mail body's link and the store button's intent must point at the app's own
        // store page, built from its package name.
        String store = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();

        activity.findViewById(R.id.email).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(activity.getString(R.string.share_email_subject), mail.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
        Spanned body = (Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
        // The mail text is a Spanned, and its first URLSpan must carry the store address.
        assertEquals(store, body.getSpans(0, body.length(), URLSpan.class)[0].getURL());

        activity.findViewById(R.id.facebook).performClick();
        assertEquals(activity.getString(R.string.share_to_facebook_link), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.playstore).performClick();
        Intent storeIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, storeIntent.getAction());
        assertEquals(store, storeIntent.getDataString());

        // Back must return the drawer to RootController once the main looper has run the change.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer) instanceof RootController);
    }
}
