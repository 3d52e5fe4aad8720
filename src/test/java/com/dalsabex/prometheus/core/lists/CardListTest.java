/*
 * Robolectric tests of the home menu's card categories (R.id.card_list) and body regions
 * (R.id.list), and of the card list screen they open in the left drawer, with its red, yellow and
 * green tabs, state change rows, card rows and purchase row. Expected labels and numbers come from
 * the base package the activity starts with: four cards in three body regions. rows finds adapter
 * rows by RegionListItemType rather than by position. counts joins the three tab numbers as
 * red/yellow/green, for example "2/0/0" for two cards in red.
 */
package com.dalsabex.prometheus.core.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.TestApp;
import com.dalsabex.prometheus.core.controller.CardViewController;
import com.dalsabex.prometheus.core.controller.PinShopScreen;
import com.dalsabex.prometheus.core.controller.QuizCardListController;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.RegionListItem;
import com.dalsabex.prometheus.core.model.RegionListItem.RegionListItemType;
import com.dalsabex.prometheus.core.view.ItemListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.List;

/** The home menu's card categories and body regions, and the card lists they open. */
@RunWith(RobolectricTestRunner.class)
public class CardListTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int iconOf(ImageView view) {
        // Returns 0 when the view has no drawable, and otherwise the resource id the shadow says
        // the drawable was built from.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Taps the home row at the given position of the given list. */
    private static void tapHome(MainActivity activity, int listId, int position) {
        ((ItemListView) activity.findViewById(listId)).getChildAt(position).performClick();
        // The position is a child index of the home list, so it counts rows as they are laid out.
        idle();
    }

    /** The positions of the list's rows of the given type. */
    private static List<Integer> rows(ListView list, RegionListItemType type) {
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((RegionListItem) list.getAdapter().getItem(i)).getType() == type) {
                found.add(i);
            }
        }
        return found;
    }

    private static void tapRow(ListView list, int position) {
        // Builds a fresh row view for the click and passes the position as the id too, then idles
        // so that any screen change has run.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The traffic light on the card screen: the image that shows one of the ampel icons. */
    private static int trafficLight(MainActivity activity) {
        // Returns the first image in the content showing one of the three ampel icons, or 0 if
        // none does.
        for (View view : TestApp.find(activity.findViewById(R.id.content), ImageView.class)) {
            int icon = iconOf((ImageView) view);
            if (icon == R.drawable.ampel_0 || icon == R.drawable.ampel_1 || icon == R.drawable.ampel_2) {
                return icon;
            }
        }
        return 0;
    }

    private static String counts(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tab_red_text)).getText() + "/"
                + ((TextView) activity.findViewById(R.id.tab_yellow_text)).getText() + "/"
                + ((TextView) activity.findViewById(R.id.tab_green_text)).getText();
    }

    @Test
    public void homeShowsTheCardCategoriesAndTheBodyRegionsWithTheirCounts() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();

        ItemListView categories = activity.findViewById(R.id.card_list);
        // Each home row is checked as label and value joined by a space. The Index row hides its
        // value view.
        assertEquals("Alle Lernkarten 4", text(categories.getChildAt(0), R.id.label) + " " + text(categories.getChildAt(0), R.id.value));
        assertEquals("Index", text(categories.getChildAt(1), R.id.label));
        assertEquals(View.GONE, categories.getChildAt(1).findViewById(R.id.value).getVisibility());
        assertEquals("Meine Kartenauswahl 0", text(categories.getChildAt(2), R.id.label) + " " + text(categories.getChildAt(2), R.id.value));
        assertEquals(R.drawable.auswahl, iconOf((ImageView) categories.getChildAt(2).findViewById(R.id.icon)));

        ItemListView regions = activity.findViewById(R.id.list);
        // The region counts 2, 1 and 1 add up to the 4 cards of "Alle Lernkarten", and each region
        // has its own icon.
        String[] expected = {"Schulter und Arm 2", "Bein 1", "Kopf 1"};
        int[] icons = {R.drawable.body_region_1, R.drawable.body_region_2, R.drawable.body_region_3};
        for (int i = 0; i < expected.length; i++) {
            View row = regions.getChildAt(i);
            assertEquals(expected[i], text(row, R.id.label) + " " + text(row, R.id.value));
            assertEquals(icons[i], iconOf((ImageView) row.findViewById(R.id.icon)));
        }
    }

    @Test
    public void aBodyRegionListsItsCardsInTabsAndACardRowOpensTheCardOverTheList() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        tapHome(activity, R.id.list, 0);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer) instanceof QuizCardListController);
        // All cards start in red, so the first region's list counts "2/0/0" and shows its two
        // cards at positions 0 and 1.
        assertEquals("2/0/0", counts(activity));
        ListView list = activity.findViewById(R.id.cardlist);
        assertEquals(List.of(0, 1), rows(list, RegionListItemType.CARD));
        assertEquals("Oberarm", ((RegionListItem) list.getAdapter().getItem(1)).getTitle());
        assertEquals(1, rows(list, RegionListItemType.QUIZ_START).size());
        assertEquals(1, rows(list, RegionListItemType.IN_APP_PURCHASE).size());

        // The yellow tab is empty: an adapter count of 0 means it has no start or purchase rows
        // either.
        activity.findViewById(R.id.tab_yellow_layout).performClick();
        assertTrue(activity.findViewById(R.id.tab_yellow_layout).isSelected());
        assertEquals(0, list.getAdapter().getCount());
        activity.findViewById(R.id.tab_red_layout).performClick();
        assertEquals(List.of(0, 1), rows(list, RegionListItemType.CARD));

        // Row 1 is "Oberarm", card 37. It opens in the content with subtitle "037", and the pager
        // holds the region's 2 cards.
        tapRow(list, 1);
        CardViewController card = activity.navigator.getMainFragment();
        assertEquals(card, activity.getSupportFragmentManager().findFragmentById(R.id.content));
        assertEquals("037", activity.getActionBar().getSubtitle());
        assertEquals(2, card.getCardPagerAdapter().getCount());
    }

    @Test
    public void aConfirmedStateChangeMovesTheListedCardsAndTheTrafficLightFollows() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        tapHome(activity, R.id.card_list, 0);
        ListView list = activity.findViewById(R.id.cardlist);
        assertEquals("4/0/0", counts(activity));
        assertEquals(R.drawable.ampel_0, trafficLight(activity));

        // Picks the state change row whose view tag is 2, the green state. green stays -1 if no
        // such row exists.
        int green = -1;
        for (int row : rows(list, RegionListItemType.QUIZ_TYPE_ACTION)) {
            green = Integer.valueOf(2).equals(list.getAdapter().getView(row, null, list).getTag()) ? row : green;
        }
        tapRow(list, green);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.karten_aendern), shadowOf(dialog).getTitle().toString());
        // The tap only opens a confirm dialog. Card 36 is still in group 0 until the positive
        // button is pressed.
        assertEquals(Integer.valueOf(0), activity.getApp().database.cards.findByOrdinal(36).quizGroup);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // After confirming, all four cards are in group 2, so the counts are "0/0/4" and the
        // traffic light shows ampel_2.
        for (Card card : activity.getApp().database.cards.loadAll().values()) {
            assertEquals(Integer.valueOf(2), card.quizGroup);
        }
        assertEquals("0/0/4", counts(activity));
        assertEquals(R.drawable.ampel_2, trafficLight(activity));

        // The other way round: the card's traffic light moves card 36 on, and the list follows.
        for (View view : TestApp.find(activity.findViewById(R.id.content), ImageView.class)) {
            if (iconOf((ImageView) view) == R.drawable.ampel_2) {
                view.performClick();
            }
        }
        idle();
        assertEquals("1/0/3", counts(activity));
    }

    @Test
    public void theBuyMoreCardsRowOpensTheShop() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        // Region 1 is "Bein", and its purchase row opens PinShopScreen in the drawer.
        tapHome(activity, R.id.list, 1);
        ListView list = activity.findViewById(R.id.cardlist);

        tapRow(list, rows(list, RegionListItemType.IN_APP_PURCHASE).get(0));

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer) instanceof PinShopScreen);
    }

    @Test
    public void myCardSelectionListsOnlyBookmarkedCardsAndATabOffersOnlyTheOtherStates() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        // Bookmarked as the card screen's lock icon stores it.
        Card card = activity.getApp().database.cards.findByOrdinal(37);
        // Only the database row is changed here, so home shows the new count only after it is
        // shown again.
        card.bookmarked = 1;
        activity.getApp().database.cards.update(card);
        // Home counts it again once it shows anew, here back from a list.
        tapHome(activity, R.id.list, 2);
        activity.onBackPressed();
        idle();
        ItemListView categories = activity.findViewById(R.id.card_list);
        assertEquals("1", text(categories.getChildAt(2), R.id.value));

        tapHome(activity, R.id.card_list, 2);
        ListView list = activity.findViewById(R.id.cardlist);
        // Only card 37 is bookmarked, so the selection counts "1/0/0" with one card row,
        // "Oberarm", and three state change rows.
        assertEquals("1/0/0", counts(activity));
        assertEquals(List.of(0), rows(list, RegionListItemType.CARD));
        assertEquals("Oberarm", ((RegionListItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals(3, rows(list, RegionListItemType.QUIZ_TYPE_ACTION).size());

        // On the red tab only two actions are offered, tagged 1 and 2, which leaves out the tab's
        // own state.
        activity.findViewById(R.id.tab_red_layout).performClick();
        List<Object> offered = new ArrayList<>();
        for (int row : rows(list, RegionListItemType.QUIZ_TYPE_ACTION)) {
            offered.add(list.getAdapter().getView(row, null, list).getTag());
        }
        assertEquals(2, offered.size());
        assertTrue(offered.contains(1) && offered.contains(2));
    }
}
