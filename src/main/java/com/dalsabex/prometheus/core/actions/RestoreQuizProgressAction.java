package com.dalsabex.prometheus.core.actions;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.CardViewController;

import de.thieme.prometheus.LernKarten.R;

/**
 * <p>
 * This utility class restores the controller according to the previous available parameters.
 * </p>
 */
public class RestoreQuizProgressAction {

    private final MainActivity host;
    private final Bundle arguments;
    private final CardViewController quizFragment;

    public RestoreQuizProgressAction(MainActivity host, CardViewController quizFragment, Bundle arguments) {
        this.host = host;
        this.arguments = arguments;
        this.quizFragment = quizFragment;
    }

    /**
     * Tries to restore the selected card and its progress.
     *
     * @return A status flag indicating if the restore has been performed.
     */
    public boolean execute() {
        if (host == null || host.quizController == null) {
            // Without the quiz controller neither the card nor its progress is restored.
            return false;
        }

        // The card is restored before the progress is read, so the values passed below come after
        // the restore.
        host.quizController.restoreSelectedCard(arguments);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(host.getApp());
        // The setting defaults to false, so progress is only pushed once it has been turned on.
        boolean showQuizProgress = sharedPrefs.getBoolean(host.getApp().getString(R.string.einstellungen_key_quiz_progress), false);

        if (showQuizProgress) {
            // quizFragment is used only here, so it is touched only while the setting is on.
            quizFragment.updateQuizProgress(host.quizController.getCardProgress(), host.quizController.getOverallProgress());
        }

        return true;
    }
}
