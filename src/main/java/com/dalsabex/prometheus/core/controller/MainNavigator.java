/*
 * Coordinates the main activity's screens: it swaps fragments into the content pane, the left
 * drawer and the quiz box. It records MAIN and NAVIGATION entries in a NavigationStack, and back
 * navigation reads that stack to choose which fragment to restore. It keeps references to the card
 * fragment and the pin detail fragment, with their arguments, so they can be reattached or
 * recreated later. It also drives the drawer toggle, action bar titles, a shared popup fragment,
 * dialogs and the quiz-pending state. setupActionBar must run before createView, which inflates
 * the layout and then builds the drawer toggle. setOptionsMenu must run before the drawer first
 * closes or the search view is set up.
 */
package com.dalsabex.prometheus.core.controller;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.SettingsActivity;
import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.screens.arguments.BundleReader;
import com.dalsabex.prometheus.core.screens.arguments.DialogHelper;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.navigation.ActivityHolder;
import com.dalsabex.prometheus.core.navigation.ArgumentsHolder;
import com.dalsabex.prometheus.core.navigation.DialogRequest;
import com.dalsabex.prometheus.core.navigation.Notice;
import com.dalsabex.prometheus.core.navigation.Placement;
import com.dalsabex.prometheus.core.navigation.ScreenRequest;
import com.dalsabex.prometheus.core.navigation.ScreenState;
import com.dalsabex.prometheus.core.quiz.QuizAction;
import com.dalsabex.prometheus.core.ui.FontSize;
import com.dalsabex.prometheus.core.ui.NavigationHelper;
import com.dalsabex.prometheus.core.ui.NavigationStack;
import com.dalsabex.prometheus.core.ui.NavigationStack.EntryKind;
import com.dalsabex.prometheus.core.ui.NavigationStack.Scope;
import com.dalsabex.prometheus.core.view.PrometheusDrawerLayout;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class MainNavigator {

    /**
     * Host activity; it supplies the fragment manager, the action bar, the app object and the
     * event bus.
     */
    private final MainActivity activity;
    /**
     * Taken from the saved state when it holds a stack under FRAGMENT_STACK; otherwise the stack
     * starts empty.
     */
    private final NavigationStack fragmentStack;
    /**
     * Last PinDetailFragment that showFragment tracked; navigateBack puts this same instance back
     * into the content pane.
     */
    private PinDetailFragment pinDetailFragment;
    /**
     * Card fragment, set by showFragment or recovered from the fragment manager in the
     * constructor; navigateBack and showMainFragment reattach it.
     */
    private CardViewController mainFragment;
    /**
     * Arguments of the last tracked card fragment; navigateBack uses them to recreate the card
     * when mainFragment is null.
     */
    private Bundle currentCardArguments;
    /**
     * Arguments of the last tracked pin detail fragment, used the same way as
     * currentCardArguments.
     */
    private Bundle pinDetailArguments;
    /**
     * Fragment most recently instantiated by showFragment, whatever its placement, including
     * SUBMENU.
     */
    public BaseFragment currentFragment;
    /**
     * Null until setOptionsMenu runs; the drawer-close callback and setupSearchView read it.
     */
    private Menu optionsMenu;
    private ActionBarDrawerToggle drawerToggle;
    public PrometheusDrawerLayout drawerLayout;
    /**
     * Tracks whether the drawer has slid past its halfway point.
     */
    private boolean drawerHalfOpen = false;
    /**
     * Set from the app in inflateView. The drawer callbacks, setupDrawerToggle and refreshDrawer
     * read it instead of asking the app again.
     */
    private boolean landscape = false;
    /**
     * Close-hint toast, created on the first back press that finds nothing to pop and reused
     * afterwards.
     */
    private Toast toast;
    private ActionBar actionBar;
    /**
     * While true, back ends the quiz and manual pin selections are checked as answers.
     */
    private boolean quizPending = false;
    /**
     * Arguments stored together with quizPending by setSubmenuState.
     */
    private Bundle submenuArguments;
    /**
     * Created on the first showPopupFragment call and reused for every later popup.
     */
    private PopupFragment popupFragment;

    /**
     * Runs before any view exists. It only restores the stack and recovers the card fragment;
     * views and the drawer are built later by createView.
     */
    public MainNavigator(final MainActivity activity, Bundle savedInstanceState) {
        this.activity = activity;

        // The stack starts empty both on a fresh start and when the saved state has no stack under
        // FRAGMENT_STACK.
        if (savedInstanceState == null
                || !savedInstanceState.containsKey(BundleKey.FRAGMENT_STACK.getKey())) {
            fragmentStack = new NavigationStack();
        } else {
            fragmentStack =  BundleReader.
                    getFragmentStack(savedInstanceState, activity);
        }

        // After recreation the fragment manager already holds the restored fragments, so the card
        // fragment is found there rather than created again.
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            for (Fragment f : fragmentManager.getFragments()) {
                // Only a fragment of exactly CardViewController (not a subclass) that passes the
                // isAdded() check is taken. If several match, the last one wins.
                if (f != null && f.isAdded()
                        && f.getClass().equals(CardViewController.class)) {
                    mainFragment = (CardViewController) f;
                }
            }

            // If no card fragment survived, its saved arguments are kept so navigateBack can
            // rebuild it through showFragment.
            if (mainFragment == null
                    && savedInstanceState.containsKey(BundleKey.CURRENT_CARD_ARGUMENTS.getKey())) {
                currentCardArguments =
                        savedInstanceState.getParcelable(BundleKey.CURRENT_CARD_ARGUMENTS.getKey());
            }
        }
    }

    public void setOptionsMenu(Menu optionsMenu) {
        this.optionsMenu = optionsMenu;
    }

    /**
     * Requires showPopupFragment to have run at least once, because popupFragment is created
     * there.
     */
    public void setPopupTitle(String title, int icon, View.OnClickListener onClickListener) {
        popupFragment.setTitleWithIcon(title, icon, onClickListener);
    }

    /**
     * quizPending decides whether back ends the quiz and whether pin selections count as hits. The
     * arguments are those the quiz started with; back ends it on the card shown by then.
     */
    public void setSubmenuState(boolean pending, Bundle arguments) {
        this.quizPending = pending;
        this.submenuArguments = arguments;
    }

    /**
     * Replaces the action bar title with an inflated custom view centred in the bar.
     */
    public void setCustomTitle(String title, int icon, View.OnClickListener onClickListener) {
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.view_popup_custom_title, null);
        TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setText(title);
        // The icon is drawn to the right of the text, 20 pixels away from it.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        textView.setCompoundDrawablePadding(20);

        // Without a listener the text is made non-clickable, so taps on the title do nothing.
        if (onClickListener != null) {
            textView.setClickable(true);
            textView.setOnClickListener(onClickListener);
        } else {
            textView.setClickable(false);
        }

        // The plain title and subtitle are cleared so that only the custom view shows.
        actionBar.setCustomView(view, params);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setTitle("");
        actionBar.setSubtitle("");
    }

    /**
     * Turns off the custom view that setCustomTitle enabled, so the plain title and subtitle show
     * again.
     */
    public void setTitleAndSubtitle(String title, String subTitle) {
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setTitle(title);
        actionBar.setSubtitle(subTitle);
    }

    /**
     * Needs drawerLayout and landscape from inflateView and actionBar from setupActionBar;
     * createView calls it right after inflateView.
     */
    public void setupDrawerToggle() {
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout,
                R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View view) {
                // In portrait an opening drawer gives the drawer fragment updateTitle and rebuilds
                // the options menu. The pin popup is hidden in both orientations.
                if (!landscape) {
                    // The drawer fragment is looked up and cast to BaseFragment only when
                    // NAVIGATION holds an entry.
                    if (fragmentStack.peekEntry(NavigationStack.Scope.NAVIGATION) != null) {

                        BaseFragment rootController = (BaseFragment) activity.getSupportFragmentManager()
                                .findFragmentById(R.id.left_drawer);

                        rootController.updateTitle();
                    }

                    activity.invalidateOptionsMenu();
                }

                if (getMainFragment() != null) {
                    getMainFragment().hidePinPopup();
                }

            }

            // Slide offsets run from 0 when the drawer is closed to 1 when it is open.
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // Half-open flag with hysteresis at 0.5. For example, an offset of 0.6 with
                // sliding enabled sets the flag, and a later offset of 0.4 clears it. The flag is
                // never set while activity.drawerSlideEnabled is false.
                if (drawerHalfOpen && (slideOffset <= .5)) {
                    drawerHalfOpen = false;
                } else if (!drawerHalfOpen && (slideOffset >= .5) && activity.drawerSlideEnabled) {
                    drawerHalfOpen = true;
                }
            }

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View drawerView) {
                // In portrait a closing drawer hands the title back to the content fragment, but
                // only when that fragment is added and is a BaseFragment.
                if (!landscape) {
                    if (fragmentStack.peekEntry(NavigationStack.Scope.MAIN) != null) {

                        Fragment fragment = activity.getSupportFragmentManager()
                                .findFragmentById(R.id.content);

                        if (fragment.isAdded()
                                && fragment instanceof BaseFragment) {
                            ((BaseFragment) fragment)
                                    .updateTitle();
                        }
                    }

                    activity.invalidateOptionsMenu();
                }

                // Requires optionsMenu to have been set before the drawer first closes. An expanded
                // search view is collapsed.
                if (optionsMenu.findItem(R.id.action_search) != null
                        && optionsMenu.findItem(R.id.action_search).isActionViewExpanded()) {
                    optionsMenu.findItem(R.id.action_search).collapseActionView();
                }

                if (getMainFragment() != null) {
                    getMainFragment().isAdded();
                }

            }

        };

        // In landscape the drawer is locked open, so the home button is not turned into a drawer
        // toggle.
        if (!landscape) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // The toggle becomes the drawer's listener, which is what makes the callbacks above fire.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Inflates the orientation-specific layout and stores drawerLayout and landscape for the rest
     * of the class; the view is attached by the caller, not here.
     */
    public View inflateView(LayoutInflater inflater, ViewGroup container) {

        View rootView;
        landscape = activity.getApp().isLandscape();

        if (!landscape) {
            rootView = inflater.inflate(R.layout.activity_main_portrait, container, false);

            // In portrait, on every screen size except X_LARGE, the drawer is widened to the full
            // screen width.
            if (activity.getApp().screenSize.getValue() != FontSize.X_LARGE.getValue()) {
                RelativeLayout drawer = (RelativeLayout) rootView.findViewById(R.id.left_drawer);
                DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) drawer.getLayoutParams();
                drawerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                drawer.setLayoutParams(drawerParams);
            }
        } else {
            rootView = inflater.inflate(R.layout.activity_main_landscape, container, false);
        }


        LinearLayout content = (LinearLayout) rootView.findViewById(R.id.content);

        drawerLayout = (PrometheusDrawerLayout) rootView.findViewById(R.id.drawer_layout);
        drawerLayout.setFocusableInTouchMode(false);

        // In landscape the drawer stays open beside the content. The scrim is made transparent so
        // the content is not dimmed.
        if (landscape) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.START);
            drawerLayout.setScrimColor(Color.TRANSPARENT);
        }

        return rootView;
    }

    /**
     * Requires the options menu, including an action_search item, to be set. It binds the
     * SearchView to the activity's searchable configuration.
     */
    public void setupSearchView() {
        SearchView searchView = (SearchView) optionsMenu.findItem(R.id.action_search).getActionView();
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
    }

    /**
     * Builds a platform AlertDialog with one positive button; unlike the dialog helpers below, it
     * does not go through DialogHelper.
     */
    public void showDialog(String title, String message,
                           OnClickListener onClickListener, int buttonTitleId,
                           boolean cancelable) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setCancelable(cancelable);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(buttonTitleId, onClickListener);
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Creates a fresh instance of the target with the given bundle and places it according to
     * placement. It records the instance in the NavigationStack and the fragment back stack as the
     * placement requires. requestsBackStack is not read; back-stack use depends only on placement
     * and target.
     */
    @SuppressWarnings("unchecked")
    public void showFragment(Class<? extends BaseFragment> requestedTarget, Bundle bundle, Placement placement,
                             boolean requestsBackStack) {
        // The wildcard class is cast to a concrete Class so it can be pushed onto the stack and
        // compared.
        Class<BaseFragment> target = (Class<BaseFragment>) (Class) requestedTarget;
        try {
            // By default a screen is tracked in the NavigationStack but not added to the fragment
            // back stack.
            boolean trackInStack = true;
            boolean addToBackStack = false;

            // A visible popup is dismissed first so it does not cover the new screen.
            if (popupFragment != null && popupFragment.isVisible()) {
                popupFragment.dismiss();
            }

            // The target needs a public no-argument constructor. Any exception in this method is
            // printed and swallowed, and whatever state was changed before the failing step stays
            // changed.
            currentFragment = target.newInstance();
            currentFragment.setArguments(bundle);

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            NavigationStack.Scope scope = Scope.MAIN;

            int containerId;

            switch (placement) {
                // Content screens slide in from the right, and in portrait the drawer closes so
                // the new screen is visible.
                case CONTENT:
                    containerId = R.id.content;
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                    if (!activity.getApp().isLandscape()) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    }
                    break;
                // Drawer screens are tracked under NAVIGATION scope and also go onto the fragment
                // back stack, which navigateBack pops by tag.
                case NAVIGATION:
                    containerId = R.id.left_drawer;
                    scope = Scope.NAVIGATION;
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                    // Opening an open drawer again would leave it saved as closed.
                    if (!activity.getApp().isLandscape() && !drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                    addToBackStack = true;
                    break;
                // Quiz submenu fragments fill the quiz box and are tracked in neither stack.
                case SUBMENU:
                    trackInStack = false;
                    containerId = R.id.quiz_box;
                    break;
                default:
                    containerId = 0;
                    addToBackStack = true;
                    break;
            }

            transaction.replace(containerId, currentFragment);

            // Card and pin detail fragments are remembered together with their arguments, so
            // navigateBack can reattach or rebuild them without the fragment back stack.
            if (trackInStack) {
                fragmentStack.pushEntry(scope, target);

                if (target.equals(CardViewController.class)) {
                    mainFragment = (CardViewController) currentFragment;
                    currentCardArguments = bundle;
                }

                if (target.equals(PinDetailFragment.class)) {
                    pinDetailFragment = (PinDetailFragment) currentFragment;
                    pinDetailArguments = bundle;
                }
            }

            // The back-stack tag is the entry kind's name, or the class's simple name when the
            // kind is UNSPECIFIED. For example, an UNSPECIFIED IndexController is tagged
            // "IndexController". navigateBack derives the same tag so it can pop back to this
            // transaction. The card fragment never enters the back stack.
            if (addToBackStack && !target.equals(CardViewController.class)) {
                String tag = target.getSimpleName();
                EntryKind kind =
                        fragmentStack.getNavigationKind(target);

                if (!kind.equals(EntryKind.UNSPECIFIED)) {
                    tag = kind.name();
                }

                transaction.addToBackStack(tag);
            }

            transaction.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Every popup screen is pushed onto the one shared PopupFragment, which shows its top screen
     * at the given point and gravity.
     */
    public <E extends BaseFragment> void showPopupFragment(Class<E> target, Bundle bundle, Point point, int gravity) {
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            BaseFragment rootController = target.newInstance();
            // The host and the bundle are passed directly because the pushed fragment is not added
            // through the activity's fragment manager.
            rootController.setHost(activity);
            rootController.setArguments(bundle);
            // A popup fragment is never attached, so its onCreate does not read the bundle.
            rootController.restoreState(bundle);

            if (popupFragment == null) {
                popupFragment = PopupFragment.newInstance(activity);
            }

            popupFragment.pushFragment(rootController);
            popupFragment.showTopFragment(fragmentManager);
            popupFragment.setPosition(point.x, point.y, gravity);

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through DialogHelper's show2 with separate positive and negative buttons, rather than a
     * platform AlertDialog.
     */
    public void showTwoButtonDialog(String title, String message,
                                    OnClickListener yesListener, int titleYes,
                                    OnClickListener noListener, int titleNo,
                                    boolean cancelable) {
        DialogHelper dlgHelper = new DialogHelper(activity, activity.getApp());

        dlgHelper.setCancelable(cancelable);
        dlgHelper.setTitle(title);
        dlgHelper.setMessage(message);
        dlgHelper.setPositiveButton(titleYes, yesListener);
        dlgHelper.setNegativeButton(titleNo, noListener);

        dlgHelper.show2();
    }

    /**
     * Same as showTwoButtonDialog but with a single positive button.
     */
    public void showOneButtonDialog(String title, String message,
                                    OnClickListener onClickListener, int buttonTitleId,
                                    boolean cancelable) {
        DialogHelper dlgHelper = new DialogHelper(activity, activity.getApp());

        dlgHelper.setCancelable(cancelable);
        dlgHelper.setTitle(title);
        dlgHelper.setMessage(message);
        dlgHelper.setPositiveButton(buttonTitleId, onClickListener);

        dlgHelper.show2();
    }

    /**
     * For the card target it refreshes the card pager. For any other target, added fragments of
     * exactly that class resume their content and every added card controller re-applies its quiz
     * state.
     */
    @SuppressWarnings("unchecked")
    public <E extends BaseFragment> void refreshFragments(Class<E> target) {
        FragmentManager fragmentManager;

        if (target.equals(CardViewController.class)) {
            CardViewController mainFragment = getMainFragment();

            if (mainFragment != null) {
                // The pager adapter is notified even when the card fragment is detached;
                // onQuizToggled runs only when the fragment is added.
                mainFragment.getCardPagerAdapter().notifyDataSetChanged();
            }

            if (mainFragment != null && mainFragment.isAdded()) {
                mainFragment.onQuizToggled();
            }
        } else {
            fragmentManager = activity.getSupportFragmentManager();

            for (Fragment f : fragmentManager.getFragments()) {
                if (f != null && f.isAdded()) {
                    if (f instanceof CardViewController) {
                        ((CardViewController) f).onQuizToggled();
                    } else if (f instanceof BaseFragment
                            && f.getClass().equals(target)) {
                        ((BaseFragment) f).resumeContent();
                    }
                }
            }

            // Refreshing IndexController while the drawer's top entry is a pin detail screen
            // requires NAVIGATION to hold an entry. If an added PinDetailFragment exists, its
            // entry is dropped and a fresh IndexController replaces it in the drawer.
            if (target.equals(IndexController.class)
                    && fragmentStack.peekEntry(Scope.NAVIGATION).targetType.equals(PinDetailFragment.class)) {

                for (Fragment f : fragmentManager.getFragments()) {
                    if (f != null && f.isAdded()
                            && f.getClass().equals(PinDetailFragment.class)) {

                        fragmentStack.popEntryOf(Scope.NAVIGATION);
                        showFragment((Class<BaseFragment>) (Class) IndexController.class, new Bundle(),
                                Placement.NAVIGATION, false);
                        // The first match ends the method, so the index is shown only once.
                        return;
                    }
                }
            }
        }
    }

    /**
     * @param bundle Restores given bundle to mainFragment and sets
     *               it to currentCardArguments.
     */
    public void showMainFragment(Bundle bundle) {
        // Requires mainFragment to be set. The card restores the bundle in place rather than being
        // recreated.
        if (!activity.getApp().isLandscape()) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }

        mainFragment.onRestoreCard(bundle, true);
        currentCardArguments = bundle;

        // With a popup showing, only the popup is dismissed, since the restored card already lies
        // beneath it. Otherwise the card is swapped back into content if MAIN's top entry is some
        // other screen.
        if (popupFragment != null && popupFragment.isVisible()) {
            popupFragment.dismiss();

        } else {
            if (!fragmentStack.peekEntry(Scope.MAIN).targetType.equals(CardViewController.class)) {

                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction transaction;

                transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                transaction.replace(R.id.content, mainFragment);
                transaction.commit();
            }
        }

        // The stack is normalized on both branches.
        fragmentStack.normalizeStack();
    }

    public CardViewController getMainFragment() {
        return mainFragment;
    }

    public Bundle getCurrentCardArguments() {
        return currentCardArguments;
    }

    public NavigationStack getFragmentStack() {
        return fragmentStack;
    }

    public Menu getOptionsMenu() {
        return optionsMenu;
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Rebuilds the drawer fragment's lists and re-publishes the title of the visible pane (the
     * drawer's when it is open or locked open, the content's otherwise). The lock mode is left as
     * it is.
     */
    public void refresh() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment drawerFragment = fragmentManager.findFragmentById(R.id.left_drawer);

        if (drawerFragment instanceof BaseFragment) {
            ((BaseFragment) drawerFragment).resumeContent();
        }

        Fragment shown = landscape || drawerLayout.isDrawerOpen(Gravity.START)
                ? drawerFragment : fragmentManager.findFragmentById(R.id.content);

        if (shown instanceof BaseFragment) {
            ((BaseFragment) shown).updateTitle();
        }
    }

    /**
     * The drawer is locked open in landscape and locked closed while the navigation is hidden.
     */
    public boolean isLocked() {
        return drawerLayout.getDrawerLockMode(Gravity.START) != DrawerLayout.LOCK_MODE_UNLOCKED;
    }

    /**
     * Returns whatever fragment occupies the quiz box, filled by SUBMENU placements, or null when
     * the box is empty.
     */
    public <E extends BaseFragment> BaseFragment getQuizBoxFragment() {
        return (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.quiz_box);
    }

    /**
     * The drawer toggle gets the item first, so a home-button tap opens or closes the drawer and
     * is reported as handled.
     */
    public boolean onMenuItemSelected(MenuItem item) {
        // Read user selected menu item
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        int itemId = item.getItemId();

        // Help, imprint and about screens are requested for CONTENT. Tell-a-friend, the shop,
        // search and pin groups are requested for NAVIGATION. Each request is posted on the bus
        // instead of calling showFragment directly.
        if (itemId == R.id.action_help) {
            ScreenRequest screenRequest = new ScreenRequest(activity,
                    HelpController.class, Placement.CONTENT, new Bundle());
            NavigationHelper
                    .getBus(activity.getApplication())
                    .post(screenRequest);
            return true;
        }
        if (itemId == R.id.action_impressum) {
            ScreenRequest screenRequest = new ScreenRequest(activity,
                    ImprintController.class, Placement.CONTENT, new Bundle());
            NavigationHelper
                    .getBus(activity.getApplication())
                    .post(screenRequest);
            return true;
        }
        if (itemId == R.id.action_prometheus) {
            ScreenRequest screenRequest = new ScreenRequest(activity,
                    AboutFragment.class, Placement.CONTENT, new Bundle());
            NavigationHelper
                    .getBus(activity.getApplication())
                    .post(screenRequest);
            return true;
        }
        if (itemId == R.id.action_tell) {
            ScreenRequest screenRequest = new ScreenRequest(activity,
                    TellAFriendController.class, Placement.NAVIGATION, new Bundle());
            NavigationHelper
                    .getBus(activity.getApplication())
                    .post(screenRequest);
            return true;
        }
        if (itemId == R.id.action_buy) {
            ScreenRequest screenRequest = new ScreenRequest(activity,
                    PinShopScreen.class, Placement.NAVIGATION, new Bundle());
            NavigationHelper
                    .getBus(activity.getApplication())
                    .post(screenRequest);
            return true;
        }
        if (itemId == R.id.action_search) {
            ScreenRequest screenRequest = new ScreenRequest(activity,
                    IndexController.class, Placement.NAVIGATION, new Bundle());
            NavigationHelper
                    .getBus(activity.getApplication())
                    .post(screenRequest);
            return true;
        }
        if (itemId == R.id.action_settings) {
            // Settings opens as its own activity and never enters the NavigationStack.
            activity.startActivity(new Intent(activity.getApp(), SettingsActivity.class));
            return true;
        }
        if (itemId == R.id.action_custom_pin_group) {
            Bundle arguments = new Bundle();

            // The management screen receives the ids of all stored pin groups as an integer list.
            arguments.putIntegerArrayList(BundleKey.CUSTOM_PIN_GROUPS.getKey(),
                    new ArrayList<Integer>(activity.getApp().database.pinGroups.getAll().keySet()));

            ScreenRequest screenRequest = new ScreenRequest(activity,
                    CustomPinGroupManagementController.class, Placement.NAVIGATION, arguments);
            NavigationHelper
                    .getBus(activity.getApplication())
                    .post(screenRequest);

            return true;
        }
        // Unhandled items return false so that the caller can continue its own handling.
        return false;
    }

    /**
     * Handles back in order of priority: a visible popup, then a running quiz, then the web view's
     * own history, then the NavigationStack. When nothing can be popped, a close hint is shown.
     */
    @SuppressWarnings("unchecked")
    public void navigateBack() {
        if (popupFragment != null && popupFragment.isVisible()) {
            popupFragment.dismiss();
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        NavigationStack.Entry currentEntry = fragmentStack.getCurrentEntry();
        NavigationStack.Entry mainEntry = fragmentStack.peekEntry(Scope.MAIN);
        NavigationStack.Entry navigationEntry = fragmentStack.peekEntry(Scope.NAVIGATION);

        // With no current entry and no MAIN entry there is nothing to go back to.
        if (currentEntry == null && mainEntry == null) {
            return;
        }

        // While a quiz is running on the card, going back ends the quiz.
        if (quizPending && mainEntry != null && mainEntry.targetType.equals(CardViewController.class)) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            }

            // An inactive SUBMENU request for the quiz card shuts down the quiz box.
            ScreenRequest quizSubmenuShutdown = new ScreenRequest(activity,
                    QuizCardFragment.class, Placement.SUBMENU, getMainFragment().getInitialArgs());
            quizSubmenuShutdown.setActive(false);

            NavigationHelper
                    .getBus(activity.getApplication())
                    .post(quizSubmenuShutdown);

            // The END_QUIZ state is posted to the card controller. The quiz state is then cleared,
            // so the next back press navigates normally.
            ScreenState stateRequest = new ScreenState(activity, CardViewController.class,
                    null, QuizAction.END_QUIZ);

            NavigationHelper
                    .getBus(activity.getApplication())
                    .post(stateRequest);

            setSubmenuState(false, null);

            return;
        }

        NavigationStack.Entry next = null;

        // Nothing is popped in three cases: the home state, with the card in MAIN and
        // RootController in the drawer, and the import and report screens. next stays null there,
        // so the close hint shows.
        if (mainEntry != null && ((mainEntry.targetType != null
                && mainEntry.targetType.equals(CardViewController.class)
                && navigationEntry != null
                && navigationEntry.targetType != null
                && navigationEntry.targetType
                .equals(RootController.class))
                ||  mainEntry.targetType.equals(CustomPinImportController.class)
                || mainEntry.targetType.equals(CustomPinReportController.class))) {
            // nothing to pop here
        } else if (mainEntry != null && mainEntry.targetType.equals(WebViewFragment.class)
                && mainEntry.equals(currentEntry)
                && ((WebViewFragment)
                fragmentManager.findFragmentById(R.id.content)).goBack()) {
            // back navigation inside the web view is handled by the web view itself, once no
            // drawer screen was opened over it
            return;
        } else {
            // The current entry is removed first. If any of the three peeked entries was missing,
            // that removed entry is the one shown again.
            NavigationStack.Entry firstEntry = fragmentStack.popEntry();

            if (currentEntry == null
                    || mainEntry == null
                    || navigationEntry == null) {
                next = firstEntry;
            } else if (currentEntry.equals(mainEntry)) {
                // Back from a content screen pops MAIN entries until a card entry comes back. When
                // mainEntry is a WebViewFragment, the loop condition is false from the start, so
                // exactly one popEntryOf call runs.
                if (!mainEntry.targetType.equals(CardViewController.class)) {

                    next = fragmentStack.popEntryOf(Scope.MAIN);
                    while (!next.targetType.equals(CardViewController.class)
                            && !mainEntry.targetType.equals(WebViewFragment.class)) {

                        next = fragmentStack.popEntryOf(Scope.MAIN);
                    }
                } else if (!navigationEntry.targetType.equals(RootController.class)) {
                    next = fragmentStack.popEntryOf(Scope.NAVIGATION);
                }
            } else if (!navigationEntry.targetType.equals(RootController.class)) {
                next = fragmentStack.popEntryOf(Scope.NAVIGATION);
            }
        }

        // A null next means there is nowhere to go back to, so the close-application hint is
        // shown.
        if (next == null) {
            if (toast == null) {
                toast = Toast.makeText(activity, R.string.close_application_hint,
                        Toast.LENGTH_LONG);
            }

            toast.show();
        } else {
            FragmentTransaction transaction;
            // The tag follows the same rule as in showFragment, so popBackStack finds the matching
            // transaction.
            String tag = next.targetType.getSimpleName();

            EntryKind kind =
                    fragmentStack.getNavigationKind(next.targetType);

            if (!kind.equals(EntryKind.UNSPECIFIED)) {
                tag = kind.name();
            }

            Fragment fragment;

            // The card is restored outside the fragment back stack. In portrait the drawer closes
            // first, then the saved instance is reattached, or it is rebuilt from its arguments.
            // If neither exists, nothing is shown.
            if (next.targetType.equals(CardViewController.class)) {
                if (drawerLayout.isDrawerOpen(Gravity.START)
                        && !activity.getApp().isLandscape()) {
                    drawerLayout.closeDrawer(Gravity.START);
                }

                if (mainFragment == null) {
                    if (currentCardArguments != null) {
                        // showFragment with CONTENT placement also pushes a new card entry onto
                        // the stack.
                        showFragment((Class<BaseFragment>) (Class) CardViewController.class,
                                currentCardArguments, Placement.CONTENT, false);
                    }
                } else {
                    transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.content, mainFragment);
                    transaction.commit();
                }
            } else if (!next.targetType.equals(PinDetailFragment.class)) {
                // Drawer screens come back through the fragment back stack. Flag 0 pops down to
                // the tagged transaction but keeps it.
                fragmentManager.popBackStack(tag, 0);
            } else {

                // Pin detail screens are restored the same way as the card: the saved instance is
                // reattached, or rebuilt from pinDetailArguments.
                if (drawerLayout.isDrawerOpen(Gravity.START)
                        && !activity.getApp().isLandscape()) {
                    drawerLayout.closeDrawer(Gravity.START);
                }

                if (pinDetailFragment == null) {
                    if (pinDetailArguments != null) {
                        showFragment((Class<BaseFragment>) (Class) PinDetailFragment.class,
                                pinDetailArguments, Placement.CONTENT, false);
                    }
                } else {
                    transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.content, pinDetailFragment);
                    transaction.commit();
                }
            }

            // Picks which fragment gets updateTitle: the drawer's when next belongs to NAVIGATION
            // scope or when the drawer on the left edge is open, the content's otherwise. A null
            // result is skipped.
            if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {

                if (!next.scope.equals(Scope.NAVIGATION)) {
                    fragment = fragmentManager
                            .findFragmentById(R.id.content);
                } else {
                    // A NAVIGATION entry opens a closed drawer so the restored drawer screen is
                    // visible.
                    drawerLayout.openDrawer(Gravity.LEFT);

                    fragment = fragmentManager
                            .findFragmentById(R.id.left_drawer);
                }
            } else {
                fragment = fragmentManager
                        .findFragmentById(R.id.left_drawer);
            }

            if (fragment != null) {
                ((BaseFragment) fragment)
                        .updateTitle();
            }

        }
    }

    /**
     * The toggle must see configuration changes to keep its drawer indicator in step.
     */
    public void onConfigurationChanged(final Configuration newConfig) {
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Must run before createView and before any title setter, because setupDrawerToggle,
     * setCustomTitle and setTitleAndSubtitle use actionBar.
     */
    public void setupActionBar(Bundle savedInstanceState) {
        actionBar = activity.getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * The order matters: inflateView sets drawerLayout and landscape, which setupDrawerToggle
     * needs.
     */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateView(inflater, container);
        setupDrawerToggle();
        return view;
    }

    /**
     * Modal requests cannot be cancelled, and their button posts an ActivityHolder on the bus. The
     * button of a non-modal request only dismisses the dialog.
     */
    public void showAlertDialog(DialogRequest dialogRequest){

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialogRequest.isModal()) {
                    NavigationHelper
                            .getBus(activity.getApplication())
                            .post(new ActivityHolder(activity));
                } else {
                    dialog.dismiss();
                }
            }
        };

        boolean cancelable = !dialogRequest.isModal();

        showDialog(dialogRequest.getTitle(),
                dialogRequest.getMessage(), onClickListener,
                R.string.schliessen, cancelable);
    }

    /**
     * The quit dialog cannot be cancelled, and notice.getCode() is used as the button's string
     * resource id.
     */
    public void showQuitDialog(Notice notice) {
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When a quiz controller exists, confirming opens the quiz end and resets its
                // timer before the dialog closes.
                if (activity.quizController != null) {
                    activity.quizController.openEndQuiz();
                    activity.quizController.resetTimer();
                }

                dialog.dismiss();
            }
        };

        showDialog(notice.getTitle(), notice.getMessage(),
                onClickListener, notice.getCode(), false);
    }

    /**
     * Has no effect unless a popup has been created and is visible.
     */
    public void dismissPopup() {
        if (popupFragment != null && popupFragment.isVisible()) {
            popupFragment.dismiss();
            return;
        }
    }

    /**
     * Work is moved to the UI thread because it touches the quiz controller and the card fragment.
     * Requires mainFragment to be set.
     */
    public void handlePinSelected(final ArgumentsHolder argHolder) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The pin is looked up by the ordinal stored under the "pin" key.
                Pin pin = activity.getApp().database.pins.getByOrdinal(
                        argHolder.getArguments().getInt("pin"));

                // During a pending quiz, a selection counts as an answer unless it is flagged as
                // an automatic hit. The answer is checked before the card shows the selection.
                if (quizPending && !argHolder.getArguments().getBoolean(
                        BundleKey.AUTOMATICALLY_PIN_HIT.getKey(), false)) {

                    activity.quizController.checkAnswer(pin);
                }

                getMainFragment().selectPin(pin, argHolder.getArguments());
            }
        });
    }

    /**
     * Aligns the toggle's indicator with the drawer's actual open or closed state.
     */
    public void syncDrawerState(Bundle savedInstanceState) {
        drawerToggle.syncState();
    }

    /**
     * Landscape relocks the drawer and refreshes only the drawer fragment, and only when
     * NAVIGATION has an entry. Portrait keeps the drawer's lock, which showNavigation frees, and
     * refreshes the drawer or content fragment, and only when MAIN has an entry. Fragments that
     * are null or not a BaseFragment are skipped.
     */
    public void refreshDrawer() {
        Fragment fragment;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        if (landscape) {
            // The lock is set again on every call, so the landscape drawer stays open even if
            // something else changed its lock mode.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.START);

            if (fragmentStack.peekEntry(Scope.NAVIGATION) == null) {
                return;
            }

            fragment = fragmentManager.findFragmentById(R.id.left_drawer);

            if (fragment == null
                    || !(fragment instanceof BaseFragment)) {
                return;
            }
        }
        else {
            if (fragmentStack.peekEntry(Scope.MAIN) == null) {
                return;
            }

            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                fragment = fragmentManager.findFragmentById(R.id.left_drawer);
            } else {
                fragment = fragmentManager.findFragmentById(R.id.content);
            }

            if (fragment == null
                    || !(fragment instanceof BaseFragment)) {
                return;
            }
        }

        BaseFragment baseFragment =
                (BaseFragment) fragment;

        baseFragment.updateTitle();
    }

    /**
     * Returns true when at least one added card controller refreshed its card state, and false
     * otherwise.
     */
    public boolean refreshCardFragments() {
        boolean used = false;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded()
                    && f instanceof CardViewController) {
                ((CardViewController) f).refreshCardState();
                used = true;
            }
        }

        return used;
    }

    /**
     * Returns whether any quiz card list was refreshed; a shown home menu is refreshed too.
     */
    public boolean notifyFragmentsChanged() {
        boolean used = false;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded()
                    && f instanceof QuizCardListController) {
                ((QuizCardListController) f).refreshAll();
                used = true;
            } else if (f instanceof RootController && f.isAdded()) {
                // The home menu counts the cards of my selection.
                ((RootController) f).resumeContent();
            }
        }
        return used;
    }
}
