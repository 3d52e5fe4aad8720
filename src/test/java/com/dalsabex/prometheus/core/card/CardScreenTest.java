/*
 * Drives the card screen with real touch events, clicks and dialogs after
 * TestApp.startBehindLicence, then checks views, the action bar, dialogs and the database. The
 * static helpers build gestures (touch, spread), find pin and card views, and read texts, tooltip
 * texts and drawable resource ids. idle advances the main looper by one second between steps, so
 * posted work and animations can finish. The tests rely on the sample data: cards 1, 2, 36 and 37,
 * card 36 in front by default, and fixed pin and title ordinals with their German texts.
 */
package com.dalsabex.prometheus.core.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalsabex.prometheus.core.FastSettingsActivity;
import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.TestApp;
import com.dalsabex.prometheus.core.controller.PinTitleSearchController;
import com.dalsabex.prometheus.core.controller.CardViewController;
import com.dalsabex.prometheus.core.controller.ExtraInfoFragment;
import com.dalsabex.prometheus.core.controller.PinDetailFragment;
import com.dalsabex.prometheus.core.controller.QuestionAnswerFragment;
import com.dalsabex.prometheus.core.controller.WebViewFragment;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.CardState;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinGroup;
import com.dalsabex.prometheus.core.model.PinTitle;
import com.dalsabex.prometheus.core.model.PinTypeFlag;
import com.dalsabex.prometheus.core.model.RegionListItem;
import com.dalsabex.prometheus.core.ui.PinHelper;
import com.dalsabex.prometheus.core.view.ItemListView;
import com.dalsabex.prometheus.core.view.PinView;
import com.dalsabex.prometheus.core.view.PinnedCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.thieme.prometheus.LernKarten.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The card screen as the running app shows it behind the licence: cards, zoom, pins, tooltips,
 * bookmarks, custom pins, pin details and the info panels.
 */
@RunWith(RobolectricTestRunner.class)
public class CardScreenTest {

    /**
     * One second of looper time runs every posted task and delayed callback due within that span,
     * such as long-press timers and animations.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The key is a string resource id that is resolved to the preference key. commit writes
     * synchronously, so a start or a long press right after reads the new value.
     */
    static void setPref(int key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(key), value).commit();
    }

    /** A finger put down on the view at (x, y), held for the given time and lifted. */
    static void touch(View view, float x, float y, long holdMillis) {
        // Both events share the down time, and the hold is looper time between them. A 1000 ms
        // hold lets the long-press timer fire, while 20 or 50 ms counts as a tap.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    static PinView pin(MainActivity activity, int ordinal) {
        // Only attached views count, so a PinView left from an earlier page or from a deleted pin
        // is skipped. With no match the result is null, which tests use to check a deletion.
        for (View view : TestApp.find(activity.findViewById(R.id.content), PinView.class)) {
            if (((PinView) view).getLKAPin().ordinal == ordinal && view.isAttachedToWindow()) {
                return (PinView) view;
            }
        }
        return null;
    }

    static PinnedCardView card(MainActivity activity, int ordinal) {
        // Needs a main fragment with a card pager adapter, so it works only while the card screen
        // is the main fragment.
        return activity.navigator.getMainFragment().getCardPagerAdapter().getCardView(ordinal);
    }

    /** Taps the pin and waits for its selection. */
    static PinView tapPin(MainActivity activity, int ordinal) {
        PinView pin = pin(activity, ordinal);
        // The point (5, 5) is in the pin view's own coordinates, just inside its top-left corner.
        touch(pin, 5, 5, 50);
        idle();
        return pin;
    }

    /** Taps the pin, then its tooltip, which opens the pin's details. */
    static void openDetails(MainActivity activity, int ordinal) {
        tapPin(activity, ordinal).getToolTipView().performClick();
        idle();
    }

    static List<String> tooltips(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        // Every TextView under the tooltip layout adds one entry, so the list size is the number
        // of tooltip texts shown.
        for (View view : TestApp.find(activity.findViewById(R.id.activity_main_tooltipRelativeLayout), TextView.class)) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A long press on card 36 with custom pins switched on, confirmed; returns the new pin. */
    static Pin placeCustomPin(MainActivity activity) {
        // A 1000 ms hold at (150, 150) on card 36 is a long press. Card 36 must be showing and
        // custom pins switched on, or no confirmation dialog appears.
        touch(card(activity, 36), 150, 150, 1000);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Returns the first CUSTOM pin the map of card 36 yields, or null if there is none. With
        // several custom pins, the order of the map decides which one comes back.
        for (Pin pin : activity.getApp().database.pins.getByCard(activity.getApp().database.cards.findByOrdinal(36)).values()) {
            if (pin.pinType == PinTypeFlag.CUSTOM) {
                return pin;
            }
        }
        return null;
    }

    @Test
    public void thePagerShowsOneCardPerPageAndTheNextStartOpensTheLastOpenedCard() throws Exception {
        ActivityController<MainActivity> controller = TestApp.startBehindLicence();
        MainActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.card_viewpager);
        TextView header = activity.findViewById(R.id.card_header);

        // Cards 1, 2, 36 and 37, the default card 36 in front.
        assertEquals(4, pager.getAdapter().getCount());
        // Index 2 is card 36, the third of cards 1, 2, 36 and 37.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Schultergelenk", header.getText().toString());
        assertEquals(Color.rgb(200, 60, 60), ((ColorDrawable) header.getBackground()).getColor());
        assertEquals("Schulter und Arm", activity.getActionBar().getTitle());
        // The subtitle shows the card number padded to three digits.
        assertEquals("036", activity.getActionBar().getSubtitle());

        // A swipe to the left brings the next card.
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 280, 150, 0));
        for (int step = 1; step <= 10; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * step, MotionEvent.ACTION_MOVE, 280 - 25 * step, 150, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 30, 150, 0));
        idle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Oberarm", header.getText().toString());
        assertEquals("037", activity.getActionBar().getSubtitle());
        // The new page's image drawable is set after the swipe settles.
        assertNotNull(card(activity, 37).getDrawable());

        controller.pause().stop().destroy();
        // A second activity on the same app goes through the licence step again. The payload from
        // the first start is still in place.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.continueAfterLicence(next);
        // The new start reopens card 37, the last one shown, instead of default card 36.
        assertEquals(3, ((ViewPager) next.findViewById(R.id.card_viewpager)).getCurrentItem());
        assertEquals("Oberarm", text(next.findViewById(R.id.content), R.id.card_header));
    }

    /** Two fingers put down on the pager at the inner x values and spread to the outer ones. */
    static void spread(View pager, float innerLeft, float innerRight, float outerLeft, float outerRight) {
        long down = SystemClock.uptimeMillis();
        // Pointer ids 0 and 1 stay fixed for the whole gesture, so the detector can track each
        // finger.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[0].id = 0;
        fingers[1].id = 1;
        MotionEvent.PointerCoords left = new MotionEvent.PointerCoords();
        MotionEvent.PointerCoords right = new MotionEvent.PointerCoords();
        left.y = right.y = 150;
        for (int step = 0; step <= 10; step++) {
            // Each finger moves in ten equal steps. For spread(130, 190, 10, 310) at step 5, left
            // is 130 + (10 - 130) * 5 / 10 = 70 and right is 190 + 120 * 5 / 10 = 250, so the gap
            // grows from 60 to 300 px.
            left.x = innerLeft + (outerLeft - innerLeft) * step / 10;
            right.x = innerRight + (outerRight - innerRight) * step / 10;
            if (step == 0) {
                // The first finger goes down alone with a pointer count of 1, before the second
                // joins.
                pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, fingers, new MotionEvent.PointerCoords[]{left}, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            // Step 0 adds the second finger, steps 1 to 9 move both, and step 10 lifts the second
            // finger.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN : step == 10 ? MotionEvent.ACTION_POINTER_UP : MotionEvent.ACTION_MOVE;
            // step % 10 == 0 holds only at steps 0 and 10. There, pointer index 1 is encoded into
            // the POINTER_DOWN or POINTER_UP action; move events carry no index bits.
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, action | (step % 10 == 0 ? 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : 0),
                    2, fingers, new MotionEvent.PointerCoords[]{left, right}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The last ACTION_UP lifts the remaining left finger at its outer x.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, outerLeft, 150, 0));
        idle();
    }

    @Test
    public void pinchDragAndDoubleTapZoomAndPanTheCardAndThePinsFollow() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        ViewPager pager = activity.findViewById(R.id.card_viewpager);
        PinnedCardView card = card(activity, 36);
        PinView pin = pin(activity, 4);
        // Matrix values index 0 as the x scale, 2 as the x translation and 5 as the y translation.
        // fitted holds the card as first laid out.
        float[] fitted = new float[9];
        float[] now = new float[9];
        card.getImageMatrix().getValues(fitted);
        // Subtracting the pin's offsets gives the point on the image that the pin marks,
        // independent of the pin graphic's size.
        float tipX = pin.getX() - pin.getWidthOffset();
        float tipY = pin.getY() - pin.getHeightOffset();

        // Spread fingers zoom in; the pin keeps its place on the image.
        spread(pager, 130, 190, 10, 310);
        card.getImageMatrix().getValues(now);
        // The zoom factor is the new x scale over the fitted one. It must rise above 1.5 without
        // the pager leaving card 36.
        float zoom = now[0] / fitted[0];
        assertEquals(2, pager.getCurrentItem());
        assertTrue(zoom > 1.5);
        // Seen from the image's left edge, the pin tip's distance grows by the zoom factor, within
        // 1.5 px, so the pin stays on the same image point.
        assertEquals(zoom * (tipX - fitted[2]), pin.getX() - pin.getWidthOffset() - now[2], 1.5);
        assertEquals(zoom * (tipY - fitted[5]), pin.getY() - pin.getHeightOffset() - now[5], 1.5);

        // A drag on the zoomed card moves image and pin alike and keeps the card.
        float imageX = now[2];
        float pinX = pin.getX();
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 120, 150, 0));
        // The drag runs from x 120 to 200 in 10 px moves. Because the card is zoomed, the card
        // pans and the pager keeps item 2.
        for (int x = 130; x <= 200; x += 10) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + x - 120, MotionEvent.ACTION_MOVE, x, 150, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 200, 150, 0));
        idle();
        card.getImageMatrix().getValues(now);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(now[2] > imageX);
        // The pin shifts by the same amount as the image translation, within 1 px.
        assertEquals(now[2] - imageX, pin.getX() - pinX, 1);

        // A double tap zooms in to three times, a second one goes back to the fitted card.
        touch(card, 100, 100, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        touch(card, 100, 100, 20);
        idle();
        card.getImageMatrix().getValues(now);
        // The first double tap sets the scale to exactly three times the fitted scale.
        assertEquals(3 * fitted[0], now[0], 0.01);
        touch(card, 100, 100, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        touch(card, 100, 100, 20);
        idle();
        card.getImageMatrix().getValues(now);
        // The second double tap restores the fitted scale, and the pin tip returns to its starting
        // x within 1 px.
        assertEquals(fitted[0], now[0], 0.001);
        assertEquals(tipX, pin.getX() - pin.getWidthOffset(), 1);
    }

    @Test
    public void pinsShowByTypeAndSettingHideAndShowFromTheSubmenuAndNextPinStepsThroughThem() throws Exception {
        // The expert pin setting is written before the start so the card is first drawn with it.
        // Without it, card 36 shows only three of its four pins.
        setPref(R.string.einstellungen_key_experten_pin, true);
        MainActivity activity = TestApp.startBehindLicence().get();
        Set<PinTypeFlag> types = new HashSet<>();
        for (int ordinal = 1; ordinal <= 4; ordinal++) {
            assertEquals(View.VISIBLE, pin(activity, ordinal).getVisibility());
            types.add(pin(activity, ordinal).getLKAPin().pinType);
        }
        // The four pins carry three distinct pin types.
        assertEquals(3, types.size());

        View toggle = activity.findViewById(R.id.quiz_button_toggle_pins);
        View nextPin = activity.findViewById(R.id.quiz_button_next_pin);
        toggle.performClick();
        idle();
        // Hiding the pins makes them INVISIBLE rather than GONE, and next-pin is disabled while
        // they are hidden.
        assertEquals(View.INVISIBLE, pin(activity, 1).getVisibility());
        assertEquals(View.INVISIBLE, pin(activity, 3).getVisibility());
        assertFalse(nextPin.isEnabled());
        toggle.performClick();
        idle();
        assertEquals(View.VISIBLE, pin(activity, 4).getVisibility());
        assertTrue(nextPin.isEnabled());

        // Four steps visit every pin of the card, the expert pin too, one tooltip at a time.
        Set<String> titles = new HashSet<>();
        for (int step = 0; step < 4; step++) {
            nextPin.performClick();
            idle();
            assertEquals(1, tooltips(activity).size());
            titles.addAll(tooltips(activity));
        }
        // Four steps yield only three distinct titles because two of the pins share a title. The
        // next test selects both of them with one tap.
        assertEquals(3, titles.size());
        assertTrue(titles.contains("Ligamentum coracoacromiale"));

        // Two steps before the next frame: the first tooltip goes without a trace.
        nextPin.performClick();
        nextPin.performClick();
        idle();
        assertEquals(1, tooltips(activity).size());
    }

    @Test
    public void tappingAPinMarksItsTitleAndTheTooltipOpensTheDetailsWhileATapOnTheCardClearsIt() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();

        tapPin(activity, 1);
        assertTrue(pin(activity, 1).isSelected());
        // Pin 2 shares pin 1's title and is selected with it, while pin 4, of another title, is
        // not. Only one tooltip appears for the shared title.
        assertTrue(pin(activity, 2).isSelected());
        assertFalse(pin(activity, 4).isSelected());
        assertEquals(List.of("Clavicula"), tooltips(activity));

        // A tap at (300, 280) on the card hits no pin, which clears the tooltip and the selection.
        touch(card(activity, 36), 300, 280, 20);
        idle();
        assertTrue(tooltips(activity).isEmpty());
        assertFalse(pin(activity, 1).isSelected());

        openDetails(activity, 4);
        assertTrue(content(activity) instanceof PinDetailFragment);
        // The details title reads the pin title, then the card number in "(Karte n) ", with a
        // trailing space.
        assertEquals("Musculus deltoideus (Karte 36) ", text(activity.findViewById(R.id.content), R.id.selectedPinTitle));
    }

    @Test
    public void bookmarkAndTrafficLightAreSavedAndTheCardListsFollow() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        ViewGroup marker = activity.findViewById(R.id.quiz_state_cardmarker);
        ImageView bookmark = (ImageView) marker.getChildAt(0);
        ImageView trafficLight = (ImageView) marker.getChildAt(1);
        // An unset bookmark shows loch, and quiz group 0 shows ampel_0.
        assertEquals(R.drawable.loch, resId(bookmark));
        assertEquals(R.drawable.ampel_0, resId(trafficLight));

        // The region's card list in the drawer counts the cards per state.
        ((ItemListView) activity.findViewById(R.id.list)).getChildAt(0).performClick();
        idle();
        // At the start, two of the region's cards are in the red count.
        assertEquals("2", text(activity.findViewById(R.id.left_drawer), R.id.tab_red_text));

        int[] lights = {R.drawable.ampel_1, R.drawable.ampel_2, R.drawable.ampel_0};
        String[] red = {"1", "1", "2"};
        String[] yellow = {"1", "0", "0"};
        // (step + 1) % 3 cycles card 36 through groups 1, 2 and 0. Group 1 moves it from red to
        // yellow, group 2 takes it out of both counts, and group 0 puts it back in red. So red
        // reads 1, 1, 2 and yellow reads 1, 0, 0.
        for (int step = 0; step < 3; step++) {
            trafficLight.performClick();
            idle();
            assertEquals((step + 1) % 3, (int) activity.getApp().database.cards.findByOrdinal(36).quizGroup);
            assertEquals(lights[step], resId(trafficLight));
            assertEquals(red[step], text(activity.findViewById(R.id.left_drawer), R.id.tab_red_text));
            assertEquals(yellow[step], text(activity.findViewById(R.id.left_drawer), R.id.tab_yellow_text));
        }

        bookmark.performClick();
        // The bookmark is stored at once, as the check runs before any idle.
        assertEquals(1, (int) activity.getApp().database.cards.findByOrdinal(36).bookmarked);
        assertEquals(R.drawable.ring, resId(bookmark));
        // The list of my card selection now holds the card.
        activity.onBackPressed();
        idle();
        ((ItemListView) activity.findViewById(R.id.card_list)).getChildAt(2).performClick();
        idle();
        ListView list = activity.findViewById(R.id.cardlist);
        List<Integer> listed = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            RegionListItem item = (RegionListItem) list.getAdapter().getItem(i);
            // Only rows of type CARD are collected; the other row types carry no card id.
            if (item.getType() == RegionListItem.RegionListItemType.CARD) {
                listed.add(item.getResourceId());
            }
        }
        assertEquals(List.of(36), listed);
    }

    @Test
    public void anUnknownQuizGroupTurnsRedAndAPinWhoseTitleIsGoneIsSelected() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        // A card stored with a value of no quiz group, as an older database may hold it.
        Card knee = activity.getApp().database.cards.findByOrdinal(1);
        // Quiz group 5 lies outside the 0 to 2 cycle that the traffic light steps through.
        knee.quizGroup = 5;
        activity.getApp().database.cards.update(knee);
        ((ViewPager) activity.findViewById(R.id.card_viewpager)).setCurrentItem(0);
        idle();
        ImageView trafficLight = (ImageView) ((ViewGroup) activity.findViewById(R.id.quiz_state_cardmarker)).getChildAt(1);
        trafficLight.performClick();
        idle();
        // From the stored 5, one click ends at group 0 with the ampel_0 light.
        assertEquals(0, (int) activity.getApp().database.cards.findByOrdinal(1).quizGroup);
        assertEquals(R.drawable.ampel_0, resId(trafficLight));

        // With title 5 deleted, tapping pin 7 still selects the pin.
        activity.getApp().database.pinTitles.delete(activity.getApp().database.pinTitles.getByOrdinal(5));
        assertTrue(tapPin(activity, 7).isSelected());
    }

    @Test
    public void aBookmarkIsCountedInTheHomeMenuAtOnce() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        ((ViewGroup) activity.findViewById(R.id.quiz_state_cardmarker)).getChildAt(0).performClick();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        idle();
        // After the bookmark click and the drawer opening, with no further navigation, the third
        // entry's count reads 1.
        assertEquals("1", text(((ItemListView) activity.findViewById(R.id.card_list)).getChildAt(2), R.id.value));
    }

    @Test
    public void aLongPressPlacesACustomPinThatIsKeptOrDroppedAndALiftedPinMovesWhereItIsLet() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        // With custom pins off the quick settings open with a warning.
        touch(card(activity, 36), 150, 150, 1000);
        idle();
        // The long press with custom pins off starts FastSettingsActivity and shows the warning
        // toast, with no dialog.
        assertEquals(FastSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(activity.getString(R.string.custom_pins_ausgeschaltet_warnhinweis), ShadowToast.getTextOfLatestToast());

        // The setting is changed after the start. The second long press still sees it, because the
        // setting is read at the time of the press.
        setPref(R.string.einstellungen_key_custom_pin, true);
        touch(card(activity, 36), 150, 150, 1000);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.pin_hinzufuegen), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling adds nothing. Three views against four stored pins of card 36 remain, because
        // the expert pin has no view while the expert setting is off.
        assertEquals(3, TestApp.find(activity.findViewById(R.id.content), PinView.class).stream()
                .filter(view -> ((PinView) view).getLKAPin().card == 36).count());
        assertEquals(4, activity.getApp().database.pins.getByCard(activity.getApp().database.cards.findByOrdinal(36)).size());

        Pin placed = placeCustomPin(activity);
        assertNotNull(placed);
        PinView custom = pin(activity, placed.ordinal);
        assertEquals(View.VISIBLE, custom.getVisibility());

        // Lifted by a long press, the pin follows a sideways drag while the pager keeps the card.
        ViewPager pager = activity.findViewById(R.id.card_viewpager);
        int[] pinAt = new int[2];
        int[] pagerAt = new int[2];
        custom.getLocationInWindow(pinAt);
        pager.getLocationInWindow(pagerAt);
        // The pin's window position minus the pager's, plus 5 px, gives a point inside the pin in
        // the pager's coordinates.
        float x = pinAt[0] - pagerAt[0] + 5;
        float y = pinAt[1] - pagerAt[1] + 5;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A full second of looper time between down and the first move makes the press a long
        // press, which lifts the pin.
        idle();
        for (int step = 1; step <= 10; step++) {
            // Ten moves of 8 px drag the pin 80 px to the right.
            pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + 8 * step, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + 80, y, 0));
        idle();
        // The pager keeps card 36, and the stored pin's x differs from where it was placed and
        // matches the view's pin.
        assertEquals(2, pager.getCurrentItem());
        Pin moved = activity.getApp().database.pins.getByOrdinal(placed.ordinal);
        assertNotEquals(placed.x, moved.x, 0.01);
        assertEquals(custom.getLKAPin().x, moved.x, 0.0001);
        assertEquals(custom.getLKAPin().y, moved.y, 0.0001);
    }

    @Test
    public void pinDetailsLinkToTheWebAndToTheCardsOfTheSameTitleAndShowMuscleInfo() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        openDetails(activity, 1);
        View details = activity.findViewById(R.id.content);
        assertEquals("Clavicula (Karte 36) ", text(details, R.id.selectedPinTitle));
        // A Clavicula pin has no muscle info, and a non-custom pin offers no custom actions.
        assertEquals(View.GONE, details.findViewById(R.id.muscle_info_list_layout).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.custom_pin_actions_list).getVisibility());

        details.findViewById(R.id.search_wikipedia).performClick();
        idle();
        assertTrue(content(activity) instanceof WebViewFragment);
        WebView web = activity.findViewById(R.id.activity_main_webview);
        // The loaded URL is the Wikipedia link string with the pin title appended.
        assertEquals(activity.getString(R.string.link_to_wikipedia) + "Clavicula", shadowOf(web).getLastLoadedUrl());
        activity.onBackPressed();
        idle();

        // Cards 36 and 37 carry the title; the second opens card 37 with its pin of that title.
        ItemListView cards = activity.findViewById(R.id.pincard_info_list);
        assertEquals(2, cards.getChildCount());
        cards.getChildAt(1).performClick();
        idle();
        assertTrue(content(activity) instanceof CardViewController);
        assertEquals("037", activity.getActionBar().getSubtitle());
        // Card 37 opens with its Clavicula pin, pin 5, selected and its single tooltip shown.
        assertTrue(pin(activity, 5).isSelected());
        assertEquals(List.of("Clavicula"), tooltips(activity));

        // The pager now holds the cards of the title only; the first is card 36.
        ViewPager pager = activity.findViewById(R.id.card_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(0);
        idle();
        openDetails(activity, 4);
        ItemListView muscle = activity.findViewById(R.id.muscle_info_list);
        // Pin 4's muscle info gives four rows: the origin comes first, and the fourth row's sub
        // label names the nerve.
        assertEquals(4, muscle.getChildCount());
        assertEquals(activity.getString(R.string.ursprung), text(muscle.getChildAt(0), R.id.top_label));
        assertEquals("Clavicula, Acromion, Spina scapulae", text(muscle.getChildAt(0), R.id.sub_label));
        assertEquals("N. axillaris", text(muscle.getChildAt(3), R.id.sub_label));
    }

    @Test
    public void aCustomPinIsRenamedGivenAnExistingTitleMovedToAnotherGroupAndDeletedAfterConfirmation() throws Exception {
        setPref(R.string.einstellungen_key_custom_pin, true);
        MainActivity activity = TestApp.startBehindLicence().get();
        PinGroup other = new PinGroup();
        // A second pin group is added under the next free ordinal, so the group dialog has a
        // target besides the pin's own group.
        other.ordinal = activity.getApp().database.pinGroups.nextOrdinal();
        other.name = "Prüfung";
        other.uuid = "pruefung";
        other.version = 1;
        activity.getApp().database.pinGroups.add(other);
        Pin custom = placeCustomPin(activity);
        openDetails(activity, custom.ordinal);
        View details = activity.findViewById(R.id.content);
        assertEquals(View.VISIBLE, details.findViewById(R.id.custom_pin_actions_list).getVisibility());

        EditText editor = details.findViewById(R.id.new_title_editor);
        editor.setText("Mein Pin");
        // IME_ACTION_DONE commits the typed title, as the keyboard's done key would.
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        custom = activity.getApp().database.pins.getByOrdinal(custom.ordinal);
        assertEquals("Mein Pin", activity.getApp().database.pinTitles.getByOrdinal(custom.pinTitle).title);
        assertEquals("Mein Pin (Karte 36) ", text(details, R.id.selectedPinTitle));

        details.findViewById(R.id.custom_pin_group_changePinGroup).performClick();
        AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
        int position = 0;
        // The dialog rows are scanned by text. If no row reads Prüfung, the search runs past the
        // end and the test fails.
        while (!"Prüfung".equals(groups.getListView().getAdapter().getItem(position).toString())) {
            position++;
        }
        shadowOf(groups).clickOnItem(position);
        idle();
        // The stored pin now points at the new group, and the group button shows its name.
        assertEquals(other.ordinal, activity.getApp().database.pins.getByOrdinal(custom.ordinal).pinGroup);
        assertEquals("Prüfung", text(details, R.id.custom_pin_group_changePinGroup));

        // The title picker gives the pin the title chosen there.
        details.findViewById(R.id.give_title).performClick();
        idle();
        assertTrue(content(activity) instanceof PinTitleSearchController);
        ListView titles = activity.findViewById(R.id.list);
        // populateItems creates the list's child views, so performItemClick can reach a row.
        shadowOf(titles).populateItems();
        for (int i = 0; i < titles.getAdapter().getCount(); i++) {
            if ("Humerus".equals(((PinTitle) titles.getAdapter().getItem(i)).title)) {
                shadowOf(titles).performItemClick(i);
            }
        }
        idle();
        // Picking Humerus sets the pin's title to ordinal 4 rather than creating a new title.
        assertEquals(4, (int) activity.getApp().database.pins.getByOrdinal(custom.ordinal).pinTitle);
        activity.onBackPressed();
        idle();

        openDetails(activity, custom.ordinal);
        activity.findViewById(R.id.delete_pin).performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.abbrechen), confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button is labelled abbrechen, and clicking it leaves the pin stored.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(activity.getApp().database.pins.getByOrdinal(custom.ordinal));
        activity.findViewById(R.id.delete_pin).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(activity.getApp().database.pins.getByOrdinal(custom.ordinal));
        // Back on the card, without the pin.
        assertTrue(content(activity) instanceof CardViewController);
        assertNull(pin(activity, custom.ordinal));
        // Back on the card, three attached pin views of card 36 remain, the same number as before
        // the custom pin was placed.
        assertEquals(3, TestApp.find(activity.findViewById(R.id.content), PinView.class).stream()
                .filter(view -> view.isAttachedToWindow() && ((PinView) view).getLKAPin().card == 36).count());
    }

    @Test
    public void aCustomPinRenamedToAnExistingTitleMarksItCustomUntilThePinIsDeleted() throws Exception {
        setPref(R.string.einstellungen_key_custom_pin, true);
        MainActivity activity = TestApp.startBehindLicence().get();
        // Humerus's title row is read before the rename, to compare its titleType after the pin is
        // deleted.
        PinTitle humerus = activity.getApp().database.pinTitles.getByName("Humerus");
        Pin custom = placeCustomPin(activity);
        openDetails(activity, custom.ordinal);
        EditText editor = activity.findViewById(R.id.new_title_editor);
        editor.setText("Humerus");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // Typing an existing title links the pin to that title's row instead of creating a second
        // one.
        assertEquals(humerus.ordinal, activity.getApp().database.pins.getByOrdinal(custom.ordinal).pinTitle);
        // While the custom pin uses the title, the title's type carries the CUSTOM flag.
        assertTrue(CardState.matches(activity.getApp().database.pinTitles.getByName("Humerus").titleType, CardState.CUSTOM));

        activity.findViewById(R.id.delete_pin).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting the pin brings the title's type back to the value read before the rename.
        assertEquals(humerus.titleType, activity.getApp().database.pinTitles.getByName("Humerus").titleType);
    }

    @Test
    public void theInfoButtonOpensTheHintTheQuestionWithItsAnswerOrTheComment() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        activity.findViewById(R.id.quiz_button_information).performClick();
        idle();
        assertTrue(content(activity) instanceof ExtraInfoFragment);
        // Card 36 has a hint, so the info button shows it with the klinischer_hinweis title in the
        // action bar's custom view.
        assertEquals("Das Gelenk ist ein Kugelgelenk.", text(activity.findViewById(R.id.content), R.id.description));
        assertEquals(activity.getString(R.string.klinischer_hinweis), text(activity.getActionBar().getCustomView(), R.id.title));
        activity.onBackPressed();
        idle();

        // Card 37 has a question and no hint, so it offers the question.
        ViewPager pager = activity.findViewById(R.id.card_viewpager);
        pager.setCurrentItem(3);
        idle();
        activity.findViewById(R.id.quiz_button_information).performClick();
        idle();
        assertTrue(content(activity) instanceof QuestionAnswerFragment);
        View panel = activity.findViewById(R.id.content);
        assertEquals("Welche Strukturen bilden das Schultergelenk?", text(panel, R.id.question));
        // The answer stays GONE until the toggle is clicked, and the title then changes to
        // antwort.
        assertEquals(View.GONE, panel.findViewById(R.id.answer).getVisibility());
        panel.findViewById(R.id.button_toggle).performClick();
        idle();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.answer).getVisibility());
        assertEquals("Caput humeri und Cavitas glenoidalis.", text(panel, R.id.answer));
        assertEquals(activity.getString(R.string.antwort), text(activity.getActionBar().getCustomView(), R.id.title));
        activity.onBackPressed();
        idle();

        // Card 1 has only a comment.
        pager.setCurrentItem(0);
        idle();
        activity.findViewById(R.id.quiz_button_information).performClick();
        idle();
        assertTrue(content(activity) instanceof ExtraInfoFragment);
        assertEquals("Die Kapsel ist weit.", text(activity.findViewById(R.id.content), R.id.description));
        assertEquals(activity.getString(R.string.kommentar), text(activity.getActionBar().getCustomView(), R.id.title));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onALargeScreenDetailsOpenInAPopupAtThePinAndBackStepsThroughIt() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        activity.findViewById(R.id.quiz_button_information).performClick();
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        View frame = popup.getWindow().getDecorView();
        assertEquals("Das Gelenk ist ein Kugelgelenk.", text(frame, R.id.description));
        assertEquals(activity.getString(R.string.klinischer_hinweis), text(frame, R.id.title));
        assertTrue(content(activity) instanceof CardViewController);

        // The details of a pin open on top, at the pin.
        PinView muscle = pin(activity, 4);
        openDetails(activity, 4);
        // The details reuse the open popup instead of creating a new dialog.
        assertSame(popup, ShadowDialog.getLatestDialog());
        assertEquals("Musculus deltoideus (Karte 36) ", text(frame, R.id.selectedPinTitle));
        assertEquals(4, ((ItemListView) frame.findViewById(R.id.muscle_info_list)).getChildCount());
        WindowManager.LayoutParams at = popup.getWindow().getAttributes();
        // The popup window is anchored top-left, and its y matches the pin's screen y within 1 px.
        assertEquals(Gravity.TOP | Gravity.LEFT, at.gravity);
        assertEquals(muscle.getScreenLocation().y, at.y, 1);

        // The first back returns the popup to the hint, and the second closes it.
        activity.onBackPressed();
        idle();
        assertTrue(popup.isShowing());
        assertEquals("Das Gelenk ist ein Kugelgelenk.", text(frame, R.id.description));
        activity.onBackPressed();
        idle();
        assertFalse(popup.isShowing());

        // Opened again, a link of the details leaves the popup for the content area.
        openDetails(activity, 1);
        popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // A search link closes the popup and opens the web page in the content area.
        popup.findViewById(R.id.search_google).performClick();
        idle();
        assertFalse(popup.isShowing());
        assertTrue(content(activity) instanceof WebViewFragment);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void aPopupClosedByATouchOutsideOpensAgainWithoutItsOldDetails() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        activity.findViewById(R.id.quiz_button_information).performClick();
        idle();
        openDetails(activity, 4);
        Dialog popup = ShadowDialog.getLatestDialog();
        // ACTION_OUTSIDE sent to the decor view counts as a touch outside and closes the popup.
        popup.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        idle();
        assertFalse(popup.isShowing());

        openDetails(activity, 1);
        popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // A single back now closes the reopened popup, so the earlier hint page is no longer
        // stacked inside it.
        activity.onBackPressed();
        idle();
        assertFalse(popup.isShowing());
    }

    @Test
    public void nextPinSelectsNothingWhereNoPinIsShown() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        // Card 1 keeps only a custom pin, which stays hidden while custom pins are off.
        Card knee = activity.getApp().database.cards.findByOrdinal(1);
        // After pin 7 is deleted, card 1's only pin is the new custom pin at the centre, 0.5 by
        // 0.5.
        activity.getApp().database.pins.delete(activity.getApp().database.pins.getByOrdinal(7));
        Pin custom = PinHelper.newCustomPin(activity.getApp(), knee);
        custom.x = 0.5;
        custom.y = 0.5;
        activity.getApp().database.pins.insert(custom);
        ViewPager pager = activity.findViewById(R.id.card_viewpager);
        pager.setCurrentItem(0);
        idle();
        View nextPin = activity.findViewById(R.id.quiz_button_next_pin);
        // With custom pins off, next-pin finds no shown pin and opens no tooltip.
        nextPin.performClick();
        idle();
        assertTrue(tooltips(activity).isEmpty());

        // Without any pin the card stays as it is too.
        activity.getApp().database.pins.delete(custom);
        // Going to card 37 and back shows card 1 again after its last pin was deleted.
        pager.setCurrentItem(3);
        idle();
        pager.setCurrentItem(0);
        idle();
        activity.findViewById(R.id.quiz_button_next_pin).performClick();
        idle();
        assertTrue(tooltips(activity).isEmpty());
        // The header still reads Kniegelenk, so next-pin did not leave card 1.
        assertEquals("Kniegelenk", text(activity.findViewById(R.id.content), R.id.card_header));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void deletingAPinInThePopupWhileAnotherCardIsShownLeavesThatCardAsItIs() throws Exception {
        setPref(R.string.einstellungen_key_custom_pin, true);
        MainActivity activity = TestApp.startBehindLicence().get();
        Pin custom = placeCustomPin(activity);
        openDetails(activity, custom.ordinal);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((ViewPager) activity.findViewById(R.id.card_viewpager)).setCurrentItem(3);
        idle();

        popup.findViewById(R.id.delete_pin).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(activity.getApp().database.pins.getByOrdinal(custom.ordinal));
        // Deleting the pin closes the popup, and card 37 stays in front with its pin 5 still in
        // place.
        assertFalse(popup.isShowing());
        assertEquals("Oberarm", text(activity.findViewById(R.id.content), R.id.card_header));
        assertNotNull(pin(activity, 5));
    }
}
