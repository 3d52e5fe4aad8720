/*
 * Routes events posted on an Otto event bus to the code that acts on them; Otto calls each
 * @Subscribe method whose parameter type matches the posted object. Most handlers read the target
 * activity and the event's fields, build one action object from them and call execute() on it at
 * once, so the handler itself does no UI work. A few handlers call the activity's navigator
 * directly. The card-detail handler first decides from the arguments whether to leave quiz mode
 * and pop the back stack. The class holds no fields, so every handler works only from its event
 * argument.
 */
package com.dalsabex.prometheus.core.events;

import android.os.Bundle;

import com.squareup.otto.Subscribe;

import com.dalsabex.prometheus.core.actions.DispatchQuizAction;
import com.dalsabex.prometheus.core.actions.FinishActivityAction;
import com.dalsabex.prometheus.core.actions.HandleQuizEventAction;
import com.dalsabex.prometheus.core.actions.RefreshCardQuizStateAction;
import com.dalsabex.prometheus.core.actions.RefreshQuizTabsAction;
import com.dalsabex.prometheus.core.actions.OpenContentAtPointAction;
import com.dalsabex.prometheus.core.actions.OpenContentFragmentAction;
import com.dalsabex.prometheus.core.actions.OpenFragmentAction;
import com.dalsabex.prometheus.core.actions.OpenSubmenuAction;
import com.dalsabex.prometheus.core.actions.RestoreQuizProgressAction;
import com.dalsabex.prometheus.core.actions.SetIconAction;
import com.dalsabex.prometheus.core.actions.RemovePinAction;
import com.dalsabex.prometheus.core.actions.SetTitleAction;
import com.dalsabex.prometheus.core.actions.ShowCardAction;
import com.dalsabex.prometheus.core.actions.ShowDetailsAction;
import com.dalsabex.prometheus.core.actions.ShowDialogAction;
import com.dalsabex.prometheus.core.actions.ShowNavigationFragmentAction;
import com.dalsabex.prometheus.core.actions.ResetQuizAction;
import com.dalsabex.prometheus.core.actions.StartQuizAction;
import com.dalsabex.prometheus.core.actions.UpdatePageProgressAction;
import com.dalsabex.prometheus.core.controller.BaseFragment;
import com.dalsabex.prometheus.core.controller.CardViewController;
import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.navigation.ActivityHolder;
import com.dalsabex.prometheus.core.navigation.ArgumentsHolder;
import com.dalsabex.prometheus.core.navigation.AlertDialogEvent;
import com.dalsabex.prometheus.core.navigation.RefreshCardQuizStateEvent;
import com.dalsabex.prometheus.core.navigation.RefreshQuizTabsEvent;
import com.dalsabex.prometheus.core.navigation.FilterCardListEvent;
import com.dalsabex.prometheus.core.navigation.SwitchCardEvent;
import com.dalsabex.prometheus.core.navigation.Dismissible;
import com.dalsabex.prometheus.core.navigation.DialogRequest;
import com.dalsabex.prometheus.core.navigation.StartQuizEvent;
import com.dalsabex.prometheus.core.navigation.ResetQuizEvent;
import com.dalsabex.prometheus.core.navigation.MenuEntry;
import com.dalsabex.prometheus.core.navigation.Notice;
import com.dalsabex.prometheus.core.navigation.ScreenBundle;
import com.dalsabex.prometheus.core.navigation.ScreenLink;
import com.dalsabex.prometheus.core.navigation.ScreenPosition;
import com.dalsabex.prometheus.core.navigation.SetQuizLabelEvent;
import com.dalsabex.prometheus.core.navigation.ScreenRequest;
import com.dalsabex.prometheus.core.navigation.DeletePinEvent;
import com.dalsabex.prometheus.core.navigation.ScreenSpec;
import com.dalsabex.prometheus.core.navigation.ScreenState;
import com.dalsabex.prometheus.core.navigation.ScreenTarget;
import com.dalsabex.prometheus.core.navigation.SelectCardEvent;

public class PrometheusEventHandler {

    /**
     * Copies every dialog setting from the event into one ShowDialogAction and runs it at once:
     * title, message, both button labels with their listeners, and the cancelable flag.
     */
    @Subscribe
    public void onAlertDialogEvent(AlertDialogEvent event) {
        new ShowDialogAction(event.getActivity(),
                event.getTitle(),
                event.getMessage(),
                event.getPositiveListener(),
                event.getPositiveButton(),
                event.getNegativeListener(),
                event.getNegativeButton(),
                event.isCancelable()).execute();
    }

    @Subscribe
    public void onChangeFragmentEvent(ScreenRequest event) {
        // The placement picks the action. CONTENT opens the screen in the content area and is the
        // only branch that passes the back-stack flag. NAVIGATION and SUBMENU pass only class,
        // arguments and the active flag. A placement outside these three cases matches no branch,
        // and nothing happens.
        switch (event.getPlacement()) {
            case CONTENT:
                new OpenContentFragmentAction(event.getActivity(),
                        event.getScreenClass(),
                        event.getArguments(),
                        event.isActive(),
                        event.isBackStack()).execute();
                break;
            case NAVIGATION:
                new ShowNavigationFragmentAction(event.getActivity(),
                        event.getScreenClass(),
                        event.getArguments(),
                        event.isActive()).execute();
                break;
            case SUBMENU:
                new OpenSubmenuAction(event.getActivity(),
                        event.getScreenClass(),
                        event.getArguments(),
                        event.isActive()).execute();
                break;
        }
    }

    @Subscribe
    public void onChangeTitleEvent(MenuEntry event) {
        // A visible entry goes to SetIconAction, which receives no label; a hidden one goes to
        // SetTitleAction together with the label. Both get the same key, icon resource and click
        // listener.
        if (event.isVisible()) {
            new SetIconAction(event.getActivity(),
                    event.getKey(),
                    event.getIconResId(),
                    event.getClickListener()).execute();
        } else {
            new SetTitleAction(event.getActivity(),
                    event.getKey(),
                    event.getLabel(),
                    event.getIconResId(),
                    event.getClickListener()).execute();
        }
    }

    @Subscribe
    public void onDeletePinEvent(DeletePinEvent event) {
        new RemovePinAction(event.getActivity(),
                event.getScreenClass(),
                event.getTransition()).execute();
    }

    /**
     * A ScreenState event carries a loader along with the screen class and arguments, and all four
     * are handed to DispatchQuizAction.
     */
    @Subscribe
    public void onDoQuizMenuActionEvent(ScreenState event) {
        new DispatchQuizAction(event.getActivity(),
                event.getScreenClass(),
                event.getArguments(),
                event.getLoader()).execute();
    }

    /**
     * Exception, information and pin-hit events skip the action classes and call the controller of
     * the event's activity directly.
     */
    @Subscribe
    public void onExceptionAlertEvent(DialogRequest event) {
        event.getActivity().navigator.showAlertDialog(event);
    }

    @Subscribe
    public void onFilterCardListEvent(FilterCardListEvent event) {
        event.getActivity();
        // Wirft immer eine NullPointerException
        throw null;
    }

    @Subscribe
    public void onFinishEvent(ActivityHolder event) {
        // Unlike the other actions, FinishActivityAction receives the whole event instead of
        // fields read from it.
        new FinishActivityAction(event).execute();
    }

    @Subscribe
    public void onInformationEvent(Notice event) {
        event.getActivity().navigator.showQuitDialog(event);
    }

    @Subscribe
    public void onOpenFragmentPopupEvent(ScreenPosition event) {
        new OpenContentAtPointAction(event.getActivity(),
                event.getScreenClass(),
                event.getAnchor(),
                event.getGravity(),
                event.getArguments()).execute();
    }

    @Subscribe
    public void onPinHitEvent(ArgumentsHolder event) {
        event.getActivity().navigator.handlePinSelected(event);
    }

    @Subscribe
    public void onProgressDialogEvent(Dismissible event) {
        event.getActivity();
        // Wirft immer eine NullPointerException
        throw null;
    }

    @Subscribe
    public void onRefreshCardQuizStateEvent(RefreshCardQuizStateEvent event) {
        // Both refresh actions need only the activity; nothing else is read from these events.
        new RefreshCardQuizStateAction(event.getActivity()).execute();
    }

    @Subscribe
    public void onRefreshQuizTabsEvent(RefreshQuizTabsEvent event) {
        new RefreshQuizTabsAction(event.getActivity()).execute();
    }

    @Subscribe
    public void onReplaceFragmentEvent(ScreenTarget event) {
        // Only CardViewController targets are acted on; an event for any other screen class is
        // ignored completely.
        if (event.getScreenClass().equals(CardViewController.class)) {
            Bundle bundle = event.getArguments();
            // With no arguments, the quiz check is skipped and the details are shown directly,
            // without popping the back stack.
            if (bundle != null) {
                // A missing QUIZ_MODE key counts the same as false. Example: arguments with
                // QUIZ_MODE=false, or without the key, clear the current fragment's flag and pop
                // one entry. QUIZ_MODE=true leaves the stack as it is.
                if (bundle.containsKey(BundleKey.QUIZ_MODE.getKey())
                        && bundle.getBoolean(BundleKey.QUIZ_MODE.getKey())) {
                    // Im Quizmodus bleibt das aktuelle Fragment bestehen
                } else {
                    // Quizmodus des aktuellen Fragments zuruecksetzen und zuruecknavigieren
                    BaseFragment fragment = event.getActivity().navigator.getCurrentFragment();
                    // With no current fragment, the flag reset is skipped, but the back stack is
                    // still popped.
                    if (fragment != null ) {
                        // Changes the stored initial arguments of the current fragment, not the
                        // event's bundle.
                        fragment.getInitialArgs().putBoolean(BundleKey.QUIZ_MODE.getKey(), false);
                    }
                    event.getActivity().popBackStack();
                }
            }
            // Runs in every branch for a card view target, after any pop done above.
            new ShowDetailsAction(event.getActivity(), event.getArguments()).execute();
        }
    }

    @Subscribe
    public void onResetQuizEvent(ResetQuizEvent event) {
        new ResetQuizAction(event.getActivity(),
                event.getLoader(),
                event.getCard()).execute();
    }

    @Subscribe
    public void onSetInitialQuizProgressEvent(ScreenBundle event) {
        new RestoreQuizProgressAction(event.getActivity(),
                event.getHost(), event.getArguments()).execute();
    }

    @Subscribe
    public void onSetQuizLabelEvent(SetQuizLabelEvent event) {
        new HandleQuizEventAction(event.getActivity(),
                event.getArguments(),
                event.getPromptEvent()).execute();
    }

    @Subscribe
    public void onStartQuizEvent(StartQuizEvent event) {
        new StartQuizAction(event.getActivity(),
                event.getArguments(),
                event.getLoader()).execute();
    }

    @Subscribe
    public void onSwitchCardEvent(SwitchCardEvent event) {
        event.getActivity();
        // Wirft immer eine NullPointerException
        throw null;
    }

    @Subscribe
    public void onUpdateControllerEvent(ScreenLink event) {
        // Only the screen class is passed; OpenFragmentAction gets no arguments from this event.
        new OpenFragmentAction(event.getActivity(), event.getScreenClass()).execute();
    }

    @Subscribe
    public void onSelectCardEvent(SelectCardEvent event) {
        new ShowCardAction(event.getActivity(), event.getCard()).execute();
    }

    @Subscribe
    public void onUpdateQuizStateProgressEvent(ScreenSpec event) {
        // Card progress and overall progress go to the action as two separate values, along with
        // the screen class.
        new UpdatePageProgressAction(event.getActivity(),
                event.getScreenClass(),
                event.getCardProgress(),
                event.getOverallProgress()).execute();
    }
}
