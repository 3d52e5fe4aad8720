/*
 * Robolectric tests run the real MainActivity from a licensed start and check the index drawer.
 * They cover which titles show under which pin settings, how search narrows them, the fast-scroll
 * sections, opening a card or a title's cards, and the pin-title picker for a custom pin. Each
 * test starts its own activity and reaches screens through clicks, menu items or ScreenRequest
 * posts on the app bus. After each step the main looper is idled so queued work is done before the
 * assertions, and preferences are committed before the screen that reads them opens.
 */
package com.dalsabex.prometheus.core.lists;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.TestApp;
import com.dalsabex.prometheus.core.controller.PinTitleSearchController;
import com.dalsabex.prometheus.core.controller.IndexController;
import com.dalsabex.prometheus.core.controller.PinTitleCardsFragment;
import com.dalsabex.prometheus.core.model.CardState;
import com.dalsabex.prometheus.core.model.IndexItem;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinTitle;
import com.dalsabex.prometheus.core.navigation.Placement;
import com.dalsabex.prometheus.core.navigation.ScreenRequest;
import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.ui.PinHelper;
import com.dalsabex.prometheus.core.view.ItemListView;
import com.dalsabex.prometheus.core.view.PinView;
import com.dalsabex.prometheus.core.view.adapter.IndexedListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.List;

/** The index with its search, the cards of a pin title, and the pin-title picker. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest {

    /**
     * Runs every task queued on the main looper, so the fragment changes and list updates a click
     * has posted are finished before the next assertion looks at the views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Turns on the boolean preference named by a string resource; commit writes it synchronously,
     * so the value is in place before the next step reads it.
     */
    private static void setting(MainActivity activity, int key) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(activity.getString(key), true).commit();
    }

    /** Opens the index from the home menu's index row. */
    private static ListView openIndex(MainActivity activity) {
        ((ItemListView) activity.findViewById(R.id.card_list)).getChildAt(1).performClick();
        // Without this idle the fragment transaction started by the click has not run yet, and the
        // left drawer would still hold the home menu.
        idle();
        // Fails fast if row 1 of the home list is not the index row, so later failures point here
        // rather than at a missing index_list.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer) instanceof IndexController);
        return activity.findViewById(R.id.index_list);
    }

    /**
     * Reads the adapter rather than the child views, so every row counts, including rows not laid
     * out, and the result follows the adapter's count as a search narrows it.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((IndexItem) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    /**
     * Submit is false, so only the query-change path runs, as while typing; the idle lets the
     * filtered results reach the list.
     */
    private static void search(MainActivity activity, String query) {
        ((SearchView) activity.navigator.getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        idle();
    }

    /**
     * Builds the row through the adapter and passes the position as both position and id, so the
     * list's listener gets what a real tap on that row would give it.
     */
    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static int visible(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void theIndexListsTitlesAndCardsFiltersBySearchAndOpensCardsAndTheCardsOfATitle() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        ListView index = openIndex(activity);

        // The expert title is left out while expert pins are off.
        assertEquals(List.of("Clavicula", "Humerus", "Kniegelenk", "Musculus deltoideus", "Oberarm", "Os temporale",
                "Patella", "Schultergelenk", "Schädel"), titles(index));
        // Row 4 is Oberarm, the first of the nine titles starting with O, so it carries the
        // headline "O"; row 5, Os temporale, shares the letter and hides its headline.
        View first = index.getAdapter().getView(4, null, index);
        assertEquals("O", ((TextView) first.findViewById(R.id.index_list_item_headline)).getText().toString());
        assertEquals(View.GONE, index.getAdapter().getView(5, null, index).findViewById(R.id.index_list_item_headline).getVisibility());

        // Of the nine titles only Oberarm contains "ober"; tapping it shows the card whose
        // subtitle reads 037.
        search(activity, "ober");
        assertEquals(List.of("Oberarm"), titles(index));
        tapRow(index, 0);
        assertEquals("037", activity.getActionBar().getSubtitle());

        // Uppercase "CLA" still finds Clavicula, so the filter ignores case. Unlike the Oberarm
        // row, this tap opens the title's cards in the drawer.
        search(activity, "CLA");
        assertEquals(List.of("Clavicula"), titles(index));
        tapRow(index, 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer) instanceof PinTitleCardsFragment);
        assertEquals("Clavicula", ((TextView) activity.findViewById(R.id.selectedPinTitle)).getText().toString());
        assertEquals(View.VISIBLE, visible(activity, R.id.regular_pin_detail_list));
        assertEquals(View.GONE, visible(activity, R.id.muscle_pin_detail_list));
        ItemListView cards = activity.findViewById(R.id.r_p_pincard_info_list);
        // Two card rows: one for each card that carries a Clavicula pin.
        assertEquals(2, cards.getChildCount());

        // The first card row opens Schultergelenk, and the card pager then holds two cards.
        cards.getChildAt(0).performClick();
        idle();
        assertEquals("Schultergelenk", ((TextView) activity.findViewById(R.id.card_header)).getText().toString());
        assertEquals(2, activity.navigator.getMainFragment().getCardPagerAdapter().getCount());
    }

    @Test
    public void theFastScrollSectionsAreTheUppercaseFirstLettersWhateverTheTitlesCase() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        // The title goes straight into the database before the index opens, so the adapter is
        // built with it already present.
        PinTitle lowercase = new PinTitle();
        lowercase.ordinal = 7;
        lowercase.title = "zygomaticum";
        lowercase.titleType = CardState.ORDINARY;
        activity.getApp().database.pinTitles.add(lowercase);

        ListView index = openIndex(activity);
        IndexedListAdapter adapter = (IndexedListAdapter) index.getAdapter();

        // The lowercase title adds "Z" rather than "z", giving eight sections, C through Z,
        // indexed 0 to 7.
        assertArrayEquals(new Object[]{"C", "H", "K", "M", "O", "P", "S", "Z"}, adapter.getSections());
        int last = adapter.getCount() - 1;
        assertEquals("zygomaticum", ((IndexItem) adapter.getItem(last)).title);
        // The last row, zygomaticum, is in section 7 ("Z"); the row before it, Schädel, is in
        // section 6 ("S").
        assertEquals(7, adapter.getSectionForPosition(last));
        assertEquals(6, adapter.getSectionForPosition(last - 1));
        assertEquals(last, adapter.getPositionForSection(7));
        // A section past the end scrolls to the last one.
        assertEquals(last, adapter.getPositionForSection(12));
    }

    @Test
    public void thePinSettingsDecideWhichTitlesAndSectionsShow() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        // Expert pins are switched on before the index opens, so the expert title is listed this
        // time.
        setting(activity, R.string.einstellungen_key_experten_pin);
        // This time the index opens from the action bar's search item.
        activity.onOptionsItemSelected(activity.navigator.getOptionsMenu().findItem(R.id.action_search));
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer) instanceof IndexController);
        ListView index = activity.findViewById(R.id.index_list);

        // "lig" leaves the expert title in row 0; opening it shows only the expert card list,
        // under the expert headline.
        search(activity, "lig");
        tapRow(index, 0);
        assertEquals(View.GONE, visible(activity, R.id.regular_pin_detail_list));
        assertEquals(View.VISIBLE, visible(activity, R.id.experten_pin_detail_list));
        assertEquals(activity.getString(R.string.pin_titel_karten_experten),
                ((TextView) activity.findViewById(R.id.e_p_pincard_info_headline)).getText().toString());

        // The muscle title, opened as the index opens a title: by its first pin.
        Bundle arguments = new Bundle();
        // Pin 4 is the muscle pin of the sample content; the title screen is found from the pin,
        // as when the index opens a title.
        arguments.putInt(BundleKey.SELECTED_PIN.getKey(), 4);
        activity.getApp().getBus().post(new ScreenRequest(activity, PinTitleCardsFragment.class, Placement.NAVIGATION, arguments));
        idle();
        assertEquals(View.VISIBLE, visible(activity, R.id.muscle_pin_detail_list));
        assertEquals(View.GONE, visible(activity, R.id.regular_pin_detail_list));
        assertEquals(View.GONE, visible(activity, R.id.experten_pin_detail_list));
    }

    @Test
    public void choosingATitleInThePickerGivesTheCustomPinThatTitleAndTheIndexAndCardFollow() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        // The custom-pin setting is on before the pin is made and the picker opens.
        setting(activity, R.string.einstellungen_key_custom_pin);
        // The custom pin as a long press on the card adds it.
        Pin pin = PinHelper.newCustomPin(activity.getApp(), activity.getApp().database.cards.findByOrdinal(36));
        activity.getApp().database.pins.insert(pin);
        // The index opens first, so the test can later check that its existing rows pick up the
        // new title type.
        ListView index = openIndex(activity);

        // Opened as the pin details screen opens it.
        Bundle arguments = new Bundle();
        arguments.putInt(BundleKey.SELECTED_PIN.getKey(), pin.ordinal);
        arguments.putInt(BundleKey.SELECTED_CARD.getKey(), 36);
        // The picker is opened in the content area with the custom pin and its card, as the pin
        // details screen opens it.
        activity.getApp().getBus().post(new ScreenRequest(activity, PinTitleSearchController.class, Placement.CONTENT, arguments));
        idle();
        ListView titles = activity.findViewById(R.id.list);
        EditText searchBox = activity.findViewById(R.id.search_box);
        searchBox.setText("HUM");
        // No idle follows setText, so the selection is the one made by the text change itself;
        // "HUM" selects Humerus whatever the case.
        int humerus = titles.getSelectedItemPosition();
        assertEquals("Humerus", ((PinTitle) titles.getAdapter().getItem(humerus)).title);
        // Text no title starts with leaves the list where it is.
        searchBox.setText("Os x");
        assertEquals(humerus, titles.getSelectedItemPosition());

        // Tapping Humerus gives the pin title 4 and ORs the CUSTOM bit into that title's type, and
        // the index row then shows the index_image_r__c drawable.
        tapRow(titles, humerus);

        assertEquals(Integer.valueOf(4), activity.getApp().database.pins.getByOrdinal(pin.ordinal).pinTitle);
        assertEquals(CardState.fromValue(CardState.ORDINARY.getValue() | CardState.CUSTOM.getValue()),
                activity.getApp().database.pinTitles.getByOrdinal(4).titleType);
        int row = titles(index).indexOf("Humerus");
        ImageView icon = index.getAdapter().getView(row, null, index).findViewById(R.id.index_item_thumbnail);
        assertEquals(R.drawable.index_image_r__c, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Back leaves the picker; the loop passes if any pin view on the shown card is the custom
        // pin carrying title 4.
        activity.onBackPressed();
        idle();
        boolean shown = false;
        for (View view : TestApp.find(activity.findViewById(R.id.content), PinView.class)) {
            Pin shownPin = ((PinView) view).getLKAPin();
            shown |= shownPin.ordinal.equals(pin.ordinal) && shownPin.pinTitle == 4;
        }
        assertTrue(shown);
    }
}
