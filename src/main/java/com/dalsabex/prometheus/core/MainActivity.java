package com.dalsabex.prometheus.core;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dalsabex.prometheus.core.adapter.UpgradeFragment;
import com.dalsabex.prometheus.core.adapter.UpgradeUtils;
import com.dalsabex.prometheus.core.controller.CustomPinImportController;
import com.dalsabex.prometheus.core.controller.ExpansionFragment;
import com.dalsabex.prometheus.core.controller.MainNavigator;
import com.dalsabex.prometheus.core.controller.QuizController;
import com.dalsabex.prometheus.core.controller.RootController;
import com.dalsabex.prometheus.core.controller.StartScreenFragment;
import com.dalsabex.prometheus.core.events.PrometheusEventHandler;
import com.dalsabex.prometheus.core.navigation.DialogRequest;
import com.dalsabex.prometheus.core.navigation.Placement;
import com.dalsabex.prometheus.core.navigation.ScreenRequest;
import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.screens.arguments.DefaultSettingsWriter;
import com.dalsabex.prometheus.core.serialization.GroupSerializer;
import com.dalsabex.prometheus.core.ui.NavigationHelper;

import de.thieme.prometheus.LernKarten.R;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The app's single activity. Its screens are fragments that the navigator places in the content
 * area, the drawer and the quiz bar; events on the app's bus reach them through one handler.
 */
public class MainActivity extends FragmentActivity {

    private static final String EXPANSION_FRAGMENT_TAG = "expansion";

    public MainNavigator navigator;

    public QuizController quizController;

    /** Whether sliding the drawer half open counts as opening it. */
    public boolean drawerSlideEnabled = true;

    private PrometheusEventHandler eventHandler;

    private View contentRoot;

    public PrometheusApp getApp() {
        return (PrometheusApp) getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventHandler = new PrometheusEventHandler();
        getApp().getBus().register(eventHandler);

        navigator = new MainNavigator(this, savedInstanceState);
        quizController = new QuizController(this);
        navigator.setupActionBar(savedInstanceState);
        contentRoot = navigator.createView(getLayoutInflater(), null, savedInstanceState);
        setContentView(contentRoot);

        if (savedInstanceState == null) {
            NavigationHelper.hideNavigation(this);
            ExpansionFragment expansionFragment = new ExpansionFragment();
            expansionFragment.setOnFinishListener(new DefaultSettingsWriter());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, new StartScreenFragment())
                    .add(expansionFragment, EXPANSION_FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Once the setup has finished, a shared file opens at once; before, onSetupFinished opens it.
        if (navigator.getMainFragment() != null) {
            openSharedPinGroups();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        navigator.syncDrawerState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigator.refreshDrawer();
    }

    @Override
    protected void onPause() {
        navigator.dismissPopup();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        getApp().getBus().unregister(eventHandler);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BundleKey.FRAGMENT_STACK.getKey(), navigator.getFragmentStack());
        outState.putParcelable(BundleKey.CURRENT_CARD_ARGUMENTS.getKey(), navigator.getCurrentCardArguments());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        navigator.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        navigator.setOptionsMenu(menu);
        navigator.setupSearchView();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return navigator.onMenuItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // At the root the navigator shows the close hint instead of leaving.
        navigator.navigateBack();
    }

    /** The inflated root, which holds the tooltip layer over the card. */
    public View getContentRoot() {
        return contentRoot;
    }

    /** Called when the setup has finished: shows the card screen and the home menu. */
    public void onSetupFinished(boolean downloaded) {
        // The pins were imported after the quiz controller counted them.
        quizController.recountPins();
        NavigationHelper.showCardsFragment(this);
        getApp().getBus().post(new ScreenRequest(this, RootController.class, Placement.NAVIGATION, new Bundle()));
        NavigationHelper.showNavigation(this);
        // A shared file opens once the card screen has put up its quiz bar, which it replaces.
        contentRoot.post(this::openSharedPinGroups);
    }

    /** Opens the import screen for a pin-group file that was opened with or sent to the app. */
    private void openSharedPinGroups() {
        Intent intent = getIntent();
        Uri uri = Intent.ACTION_SEND.equals(intent.getAction())
                ? (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM) : intent.getData();
        if (uri == null) {
            return;
        }
        setIntent(new Intent(this, MainActivity.class));
        try {
            Bundle bundle = new Bundle();
            bundle.putSerializable(BundleKey.CUSTOM_PIN_IMPORT_FILE.getKey(),
                    new GroupSerializer().loadGroups(UpgradeUtils.readJsonArray(this, uri), getApp()));
            getApp().getBus().post(new ScreenRequest(this, CustomPinImportController.class, Placement.CONTENT, bundle));
        } catch (IOException | JSONException e) {
            getApp().getBus().post(new DialogRequest(this, getString(R.string.fehler), getString(R.string.fehler_intern), false));
        }
    }

    /** Imports the packages again behind the upgrade screen, which finishes the setup itself. */
    public void resumeImport() {
        UpgradeFragment upgradeFragment = new UpgradeFragment();
        upgradeFragment.setFinishListener(new DefaultSettingsWriter());
        getSupportFragmentManager().beginTransaction().replace(R.id.content, upgradeFragment).commit();
    }

    /** The upgrade screen runs without the drawer. */
    public void prepareUpgradeScreen() {
        NavigationHelper.hideNavigation(this);
    }

    /** Redraws the drawer and its title from the new data. */
    public void reloadContent() {
        navigator.refresh();
    }

    /** The skus of the offered products whose packages are recorded as imported. */
    public Collection<String> getSavedProductIds() {
        Set<String> imported = getApp().getImportedProducts();
        List<String> ids = new ArrayList<>();
        for (Product product : getApp().productStore.getEnabledProducts()) {
            if (imported.contains(product.getConfiguration().getKey())) {
                ids.add(product.getId());
            }
        }
        return ids;
    }

    /** Ends the activity's part of a running quiz. */
    public void clearQuizState() {
        navigator.setSubmenuState(false, null);
        quizController.resetTimer();
    }

    public void popBackStack() {
        navigator.navigateBack();
    }
}
