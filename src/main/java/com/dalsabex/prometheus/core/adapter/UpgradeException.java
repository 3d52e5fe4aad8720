/*
 * Checked exception whose message UpgradeFragment.showError shows to the user in a dialog.
 */
package com.dalsabex.prometheus.core.adapter;

/**
 * Error class for Upgrade process.
 */

public class UpgradeException extends Exception {
    public UpgradeException(String error) {
        super(error);
    }

    @Override
    public String getMessage(){
        return super.getMessage();
    }
}
