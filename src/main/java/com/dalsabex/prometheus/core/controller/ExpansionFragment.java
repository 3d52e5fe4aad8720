/*
 * Makes sure the expansion content is present and imported before the app goes on. onStart either
 * rechecks an expansion file the app already holds or runs a license check, whose allow callback
 * checks the storage permission and then rechecks the local file or starts the downloader service.
 * The downloader callbacks drive a progress dialog and, on completion, rerun that check once so
 * the new file is read. The recheck opens the zip and compares the version code with the version
 * stored in the activity preferences to choose a full import, a resumed partial import or
 * finishing at once. Failures are posted on the event bus as error dialogs.
 */
package com.dalsabex.prometheus.core.controller;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.os.storage.OnObbStateChangeListener;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.importexport.DataImporter;
import com.dalsabex.prometheus.core.licensing.LicenseCallbackAdapter;
import com.dalsabex.prometheus.core.navigation.AlertDialogEvent;
import com.dalsabex.prometheus.core.navigation.DialogRequest;
import com.dalsabex.prometheus.core.screens.arguments.SettingsWriter;
import com.dalsabex.prometheus.core.play.downloader.ObbDownloaderService;
import com.dalsabex.prometheus.core.ui.ExpansionFiles;
import com.dalsabex.prometheus.core.ui.ExpansionType;
import com.dalsabex.prometheus.core.ui.NavigationHelper;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.zipfile.APKExpansionSupport;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import de.thieme.prometheus.LernKarten.R;

import java.io.IOException;
import java.io.Serializable;

/**
 * This fragment checks or loads the expansion file, either from the zip or as mounted obb. It shows a progressbar with the download progress.
 */
public class ExpansionFragment extends Fragment implements IDownloaderClient {

    /**
     * Request code for the storage permission request; onRequestPermissionsResult ignores results
     * that carry any other code.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 111;

    /**
     * Bundle keys under which onSaveInstanceState keeps the download flag and the finish listener,
     * and from which onCreate reads them back.
     */
    private static final String KEY_DOWNLOADING = "mDownloading";
    private static final String KEY_ON_FINISH_LISTENER = "mOnFinishListener";

    /**
     * The expansion policy used by the license check
     */
    private APKExpansionPolicy licenseChecker = null;
    /**
     * Built in initLicenseCheck from the policy and the public key; checkAccess on it starts the
     * check whose answer reaches licenseResultCallback.
     */
    private LicenseChecker licenseHelper;
    /**
     * Receives the result of the license check
     */
    private LicenseCheckerCallback licenseResultCallback;

    /**
     * Client stub created only when startExpansionDownload finds that a download is needed; its
     * messenger is handed to the service in onServiceConnected, and onStop disconnects it.
     */
    private IStub downloaderClient;
    /**
     * Proxy to the download service, null until onServiceConnected runs, which is why onPause and
     * onStop test it before use.
     */
    private IDownloaderService downloaderStub;
    /**
     * Replaced by a new dialog on every showProgressDialog call; callers check isShowing first so
     * that a visible dialog is reused rather than stacked.
     */
    private ProgressDialog progressDialog;
    /**
     * Lets ensureStarted run the permission and download check at most once per fragment instance;
     * onCreate sets it back to false.
     */
    private boolean initialized;
    /**
     * Informed by {@link #finishDownload(boolean)} when the setup has finished.
     */
    private SettingsWriter onFinishListener;
    /**
     * The version code of the app, used as version of the expansion file
     */
    private int currentVersion = 0;
    /**
     * The installed version. This information is stored in the preferences of the activity
     */
    private int installedVersion;
    /**
     * Whether a network connection was available when the fragment started
     */
    private boolean networkAvailable;
    /**
     * Whether the download of the expansion file was started
     */
    private boolean downloading;
    /**
     * Chooses in startExpansionCheck between reading the zip and mounting the obb; being final and
     * set here, the choice cannot change at run time.
     */
    private final ExpansionType storageType = ExpansionType.ZIP;

    /**
     * Runs after the license is allowed and again after the permission is granted. Without
     * READ_EXTERNAL_STORAGE it asks for storage access, through an explaining dialog when Android
     * wants a rationale for both permissions. With it, a present expansion file is rechecked, a
     * missing one is downloaded when a network is available, and otherwise a network error dialog
     * is posted.
     */
    private void checkPermissionAndDownload() {
        final boolean expansionFileExists = this.expansionFileExists();
        // This local reading shadows the field set in onStart, so the decision below uses the
        // connection state at this moment.
        final boolean networkAvailable = NavigationHelper.isNetworkAvailable(getActivity().getApplication());
        // storagePermissionState looks only at READ_EXTERNAL_STORAGE, so WRITE is requested
        // alongside it but is not required to pass this test.
        if (storagePermissionState() != PackageManager.PERMISSION_GRANTED) {
            // Explain the request first if the user should see a rationale
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // OK requests both permissions; the answer comes back in
                // onRequestPermissionsResult with PERMISSION_REQUEST_STORAGE.
                final DialogInterface.OnClickListener okListener = (dialog, id) -> {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,}, PERMISSION_REQUEST_STORAGE);
                    dialog.dismiss();
                };

                // The negative button finishes the activity, so declining the explanation closes
                // the screen instead of continuing without storage access.
                AlertDialogEvent requestDialog = new AlertDialogEvent((MainActivity) getActivity(), getResources().getString(R.string.storage_permission_title), getResources().getString(R.string.storage_permission_msg), okListener,
                        (dialog, which) -> this.getActivity().finish(), R.string.ok, R.string.abbrechen, false);
                NavigationHelper.getBus(getActivity().getApplication()).post(requestDialog);
            } else {
                // No rationale is needed, so the system permission prompt appears directly.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,}, PERMISSION_REQUEST_STORAGE);
            }
            // The app has permission to read the phone's external storage
        } else {
            // Check whether the expansionfile is present
            if (!expansionFileExists) {
                if (networkAvailable) {
                    // showProgressDialog reads licenseChecker, so this branch needs
                    // initLicenseCheck to have run first. A dialog still showing from an earlier
                    // start of the download is kept.
                    if (null == progressDialog || !progressDialog.isShowing()) {
                        showProgressDialog();
                    }
                    downloading = true;
                    // Set before the service starts so that it is saved with the instance state,
                    // makes onStart go through the license check again, and is later passed by
                    // finishDownload to setBooleanFlag.
                    startExpansionDownload();
                } else {
                    Log.e(NavigationHelper.getLogTag(getActivity().getApplication()), "Expansion-Error: network Error");
                    NavigationHelper.getBus(getActivity().getApplication()).post(
                            new DialogRequest((MainActivity) getActivity(), getResources().getString(R.string.fehler), getResources().getString(R.string.state_paused_network_unavailable), true));
                }
            } else {
                // The expansion files are there, so check them
                getActivity().runOnUiThread(ExpansionFragment.this::recheckExpansion);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_STORAGE) {
            // Only the first result is tested, which belongs to READ_EXTERNAL_STORAGE, the first
            // permission in each request here; an empty array, as on an interrupted request,
            // counts as denied.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Log.i(NavigationHelper.getLogTag(getActivity().getApplication()), String.format("Permission Info: %s", "Permission to read from and to write to ExternalStorage is granted"));
                // With the permission now granted, the call takes the granted branch and goes on
                // to check or download the file.
                this.checkPermissionAndDownload();
                return;
            } else {
                Log.e(NavigationHelper.getLogTag(getActivity().getApplication()), String.format("Permission Error: %s", "Permission to read from and to write to ExternalStorage is not granted"));
                NavigationHelper.getBus(getActivity().getApplication()).post(
                        new DialogRequest((MainActivity) getActivity(), getResources().getString(R.string.fehler), getResources().getString(R.string.fehler_storage_permission), true));
            }
        }
    }

    /**
     * Maps only the READ permission to GRANTED or DENIED, the one value checkPermissionAndDownload
     * compares against.
     */
    private int storagePermissionState() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            return PackageManager.PERMISSION_GRANTED;
        }
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new instance starts unstarted, so ensureStarted may run its check once more after
        // recreation.
        initialized = false;
        if (savedInstanceState != null) {
            downloading = savedInstanceState.getBoolean(KEY_DOWNLOADING, false);
            if (savedInstanceState.containsKey(KEY_ON_FINISH_LISTENER)) {
                // A listener set before recreation survives it only this way; without the key the
                // field stays null and finishDownload informs no one.
                onFinishListener = (SettingsWriter) savedInstanceState.getSerializable(KEY_ON_FINISH_LISTENER);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_DOWNLOADING, downloading);
        if (onFinishListener != null) {
            // The listener must be Serializable; any other SettingsWriter makes this cast throw
            // ClassCastException.
            outState.putSerializable(KEY_ON_FINISH_LISTENER, (Serializable) onFinishListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        networkAvailable = NavigationHelper.isNetworkAvailable(getActivity().getApplication());
        // A known expansion file with no download under way goes straight to the recheck;
        // otherwise, including a recreated fragment whose saved flag says a download was running,
        // the license check comes first and leads back into checkPermissionAndDownload.
        if (NavigationHelper.asPrometheusApp(getActivity().getApplication()).getExpansionFile() != null && !downloading) {
            getActivity().runOnUiThread(ExpansionFragment.this::recheckExpansion);
        } else {
            // Check the license before the expansion file is loaded
            initLicenseCheck();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses the download while the fragment is stopped; the next onStart can reach
        // startExpansionDownload again through the license check, which creates and connects a new
        // client stub.
        if (null != downloaderStub) {
            downloaderStub.requestPauseDownload();
        }
        if (null != downloaderClient) {
            downloaderClient.disconnect(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != downloaderStub) {
            // Asks the service to report its current status, which arrives through
            // onDownloadStateChanged.
            downloaderStub.requestDownloadStatus();
        }
    }

    /**
     * Starts the downloader service when the library finds the expansion files missing or
     * outdated, then binds this fragment as its client; if the library reports nothing to download
     * although no file exists, an error dialog about fetching the URL is posted.
     */
    protected void startExpansionDownload() {
        try {
            // The download service returns to the launcher activity through this PendingIntent
            Intent launchIntent = new Intent(getActivity(), MainActivity.class);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_IMMUTABLE is required for PendingIntents created by apps targeting Android 12
            // or later.
            PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(getActivity(), pendingIntent, ObbDownloaderService.class);

            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                // The download was started, connect to the download service
                downloaderClient = DownloaderClientMarshaller.CreateStub(this, ObbDownloaderService.class);
                downloaderClient.connect(getActivity());
                return;
            } else if (!expansionFileExists()) {
                Log.e(NavigationHelper.getLogTag(getActivity().getApplication()), String.format("Obb-Error: The expansionfile does not exist and startResult= no_download_required. Check the publishing state"));
                NavigationHelper.getBus(getActivity().getApplication()).post(
                        new DialogRequest((MainActivity) getActivity(), getResources().getString(R.string.fehler), getResources().getString(R.string.state_failed_fetching_url), true));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The name lookup for the app's own package failed inside the library, reported as an
            // internal error.
            Log.e(NavigationHelper.getLogTag(getActivity().getApplication()), String.format("License-Error: Application Error: %s", e));
            NavigationHelper.getBus(getActivity().getApplication()).post(
                    new DialogRequest((MainActivity) getActivity(), getResources().getString(R.string.fehler), getResources().getString(R.string.fehler_intern), true));
        }
    }

    private void recheckExpansion() {
        // Reread the expansions and compare the expansion's version with the installed version in checkInstalledVersion()
        startExpansionCheck();
    }

    /**
     * Returns false without an attached activity, since ExpansionFiles needs a context.
     */
    private boolean expansionFileExists() {
        if (getActivity() == null) {
            return false;
        }

        // Check expansion files
        boolean expansionFilesDelivered = ExpansionFiles.isDelivered(getActivity().getApplicationContext());

        return expansionFilesDelivered;
    }

    /**
     * Decides what to do with the expansion file just read. Example: stored 3, current 5, no
     * purchases gives needImport, a full import and return; stored 5, current 5 with 3 of 4
     * packages imported gives isImportAgain, so the import is resumed and finishDownload(true)
     * leaves the listener untouched; with all 4 imported, finishDownload(false) informs the
     * listener. An IOException from the import becomes an internal error dialog.
     */
    private void checkInstalledVersion() {
        /*
         * Compare the current version with the version stored in the preferences. If it is newer, import the data files
         */
        try {
            // A missing preference reads as 0, so on a first run any positive version code counts
            // as newer.
            installedVersion = getActivity().getPreferences(Activity.MODE_PRIVATE).getInt("installedVersion", 0);
            boolean storedPurchases = hasStoredPurchases();
            // Stored purchases block the full import even when the version is newer.
            boolean needImport = installedVersion < currentVersion && !storedPurchases;
            // isImportAgain: The last import was partial, so the packages are imported again
            int importedPackages = NavigationHelper.asPrometheusApp(getActivity().getApplication()).getImportedPackageCount();
            int packageCount = NavigationHelper.asPrometheusApp(getActivity().getApplication()).getPackageCount();
            boolean isImportAgain = !needImport && importedPackages < packageCount;

            if (needImport) {
                // needImport being true forces isImportAgain to false, so importPackages always
                // receives false here.
                importPackages(isImportAgain);
                // After a full import the listener is informed only through PurchaseHandler,
                // RestoreTask and FinishDownloadRunnable, and only if purchases were restored.
                return;
            } else if (isImportAgain) {
                finishLoading();
            }
            finishDownload(isImportAgain);
        } catch (IOException e) {
            Log.e(NavigationHelper.getLogTag(getActivity().getApplication()), "Could not load content into the database - json files not found!");
            NavigationHelper.getBus(getActivity().getApplication()).post(
                    new DialogRequest((MainActivity) getActivity(), getResources().getString(R.string.fehler), getResources().getString(R.string.fehler_intern), true));
        }
    }

    private void finishLoading() {
        ((MainActivity) getActivity()).resumeImport();
    }

    /**
     * Package-private so FinishDownloadRunnable can call it. The listener is cleared after use, so later
     * calls do nothing. The version is written only when it differs from the stored one.
     */
    final void finishDownload(boolean isImportAgain) {
        /*
         * Informs the listener once, unless the import is repeated
         */
        if (!isImportAgain && onFinishListener != null) {
            if (currentVersion != installedVersion) {
                onFinishListener.saveInstalledVersion((MainActivity) getActivity(), currentVersion);
            }
            onFinishListener.setBooleanFlag((MainActivity) getActivity(), downloading);
            onFinishListener = null;
        }
    }

    private boolean hasStoredPurchases() {
        // True when the product store holds at least one purchase.
        return NavigationHelper.asPrometheusApp(getActivity().getApplication()).productStore.purchases.count() > 0;
    }

    /**
     * Imports the default product's packages synchronously, logging each package, then passes a
     * PurchaseHandler to consumePurchase; when that handler is called back it runs RestoreTask for
     * verified purchases or otherwise calls finishDownload itself on the UI thread. An IOException
     * reaches checkInstalledVersion.
     */
    private void importPackages(final boolean isImportAgain) throws IOException {
        DataImporter.importPackage(NavigationHelper.asPrometheusApp(getActivity().getApplication()), NavigationHelper.asPrometheusApp(getActivity().getApplication()).productStore.getDefaultProduct().getConfiguration(),
                (index, total) -> Log.i(NavigationHelper.getLogTag(getActivity().getApplication()), "Packge: " + index + " is imported. Totally there are " + total + " packages for import."));
        NavigationHelper.asPrometheusApp(getActivity().getApplication()).productStore.consumePurchase(new PurchaseHandler(this, isImportAgain));
    }

    private void checkObbMount() {
        // Reached only when storageType is MOUNT; onFound leads into the same version check as the
        // zip path.
        ExpansionFiles.mount(getActivity().getApplicationContext(), null, new ExpansionFiles.MountListener() {
            @Override
            public void onFound() {
                // The package and expansion file(s) exist - check the version
                checkInstalledVersion();
            }

            @Override
            public void onNotFound() {
                Log.e(NavigationHelper.getLogTag(getActivity().getApplication()), "Expansionfiles not found");
                NavigationHelper.getBus(getActivity().getApplication()).post(
                        new DialogRequest((MainActivity) getActivity(), getResources().getString(R.string.fehler), getResources().getString(R.string.fehler_intern), true));
            }

            @Override
            public void onObbStateChange(String path, int state) {
                // Any state other than MOUNTED is reported as an internal error.
                if (state != OnObbStateChangeListener.MOUNTED) {
                    NavigationHelper.getBus(getActivity().getApplication()).post(
                            new DialogRequest((MainActivity) getActivity(), getResources().getString(R.string.fehler), getResources().getString(R.string.fehler_intern), true));
                }
            }
        });
    }

    /**
     * When reading succeeds, both branches end in checkInstalledVersion.
     */
    private void startExpansionCheck() {
        switch (storageType) {
            case ZIP:
                // The expansion file is read as a zip package
                downloadZipExpansion();
                break;
            case MOUNT:
                // Mount the obb expansion files and check the version
                checkObbMount();
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the licensing policy and starts an asynchronous check; only an allowed answer
     * continues to checkPermissionAndDownload, the others post error dialogs. The
     * APKExpansionPolicy also receives the expansion file details from the license response, which
     * showProgressDialog later reads, so this must run before any download dialog is shown.
     */
    private void initLicenseCheck() {
        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        String publicKey = getResources().getString(R.string.BASE64_PUBLIC_KEY);
        byte[] SALT = getResources().getString(R.string.SALT).getBytes();
        // Set up the expansion policy
        licenseChecker = new APKExpansionPolicy(getActivity().getApplicationContext(), new AESObfuscator(SALT, getActivity().getPackageName(), deviceId));
        if (networkAvailable) {
            // With a connection, cached policy data is cleared so the check asks the server
            // afresh; offline, the cached response can still decide.
            licenseChecker.resetPolicy();
        }
        licenseHelper = new LicenseChecker(getActivity(), licenseChecker, publicKey);

        licenseResultCallback = new LicenseCallbackAdapter(new LicenseCallbackAdapter.LicenseListener() {
            @Override
            public void onAllow(int reason) {
                // Continues to the permission check, which then loads or downloads the expansion
                // file.
                checkPermissionAndDownload();
            }

            @Override
            public void onDisallow(int reason) {
                Log.e(NavigationHelper.getLogTag(getActivity().getApplication()), String.format("License-Error: Application Error: (%s)", reason));
                NavigationHelper.getBus(getActivity().getApplication()).post(
                        new DialogRequest((MainActivity) getActivity(), getResources().getString(R.string.fehler_lizenz),
                                getResources().getString(R.string.fehler_intern) + String.format(" (%s)", reason), true));
            }

            @Override
            public void onError(int reason) {
                Log.e(NavigationHelper.getLogTag(getActivity().getApplication()), String.format("License-Error: not Allowed (%s)", reason));
                String title = getResources().getString(R.string.fehler_lizenz);
                String message = getResources().getString(R.string.fehler_lizenz_nicht_erlaubt) + String.format(" (%s)", reason);

                // Without a network connection, point to the missing internet connection
                if (reason == 291 && !NavigationHelper.isNetworkAvailable(getActivity().getApplication())) {
                    message = getResources().getString(R.string.fehler_lizenz_fehlende_internet_verbindung) + String.format(" (%s)", reason);
                }

                NavigationHelper.getBus(getActivity().getApplication()).post(
                        new DialogRequest((MainActivity) getActivity(), title, message, true));
            }
        });
        // Start the license check
        licenseHelper.checkAccess(licenseResultCallback);
    }

    /**
     * Opens the expansion as a zip for the app's version code and stores it on the application
     * object, which onStart checks to skip the license check next time; any exception, not only an
     * I/O one, ends in the internal error dialog.
     */
    private void downloadZipExpansion() {
        try {
            // currentVersion is set here, before checkInstalledVersion compares it with the stored
            // version.
            currentVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
            // The main version is the app's version code and the patch version is 0, so only a
            // main file of exactly this version is opened.
            NavigationHelper.asPrometheusApp(this.getActivity().getApplication()).setExpansionFile(APKExpansionSupport.getAPKExpansionZipFile(getActivity(), currentVersion, 0));
            checkInstalledVersion();
        } catch (Exception e) {
            Log.e(NavigationHelper.getLogTag(getActivity().getApplication()), String.format("ZIP-Error: %s", e));
            NavigationHelper.getBus(getActivity().getApplication()).post(
                    new DialogRequest((MainActivity) getActivity(), getResources().getString(R.string.fehler), getResources().getString(R.string.fehler_intern), true));
        }
    }

    /**
     * Sets the listener that is informed when the setup has finished.
     */
    public void setOnFinishListener(SettingsWriter listener) {
        onFinishListener = listener;
    }

    /**
     * Creates the dialog only when none is showing, and only that new dialog gets the state text
     * and indeterminate style, so a dialog already open keeps its old message; completion closes
     * it.
     */
    private void updateDownloadState(int newState, boolean inactive, boolean indeterminate) {
        if (newState == STATE_COMPLETED) {
            // Dismiss progress dialog
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else {
            // Show progress dialog if not already showing
            String statusText = getResources().getString(Helpers.getDownloaderStringResourceIDFromState(newState));
            if (null == progressDialog || !progressDialog.isShowing()) {
                showProgressDialog();
                progressDialog.setIndeterminate(indeterminate);
                progressDialog.setMessage(statusText);
            }
        }
    }

    /**
     * Builds a new horizontal progress dialog, sized to the main expansion file in whole
     * megabytes, that the user cannot dismiss. It reads licenseChecker, which is null until
     * initLicenseCheck has run.
     */
    private void showProgressDialog() {
        long size = licenseChecker.getExpansionFileSize(0);
        // Show the download dialog
        int mMax = Math.round(size / (1024 * 1024));
        String status = getResources().getString(R.string.state_unknown);

        String dlgTitle = getResources().getString(R.string.bitte_warten);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(status);
        progressDialog.setTitle(dlgTitle);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(mMax);
        // Shows progress and max as megabytes, for example 40 MB/150 MB.
        progressDialog.setProgressNumberFormat("%1d MB/%2d MB");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Converts the service's byte counts to whole megabytes, for example 52,428,800 of 157,286,400
     * bytes shows 50 of 150. A progress above the total raises the max to the progress so the bar
     * does not run past its end.
     */
    private void updateProgress(DownloadProgressInfo p) {
        int mOverallSize = Math.round(p.mOverallTotal / (1024 * 1024));
        int mOverallProgress = Math.round(p.mOverallProgress / (1024 * 1024));

        if (mOverallProgress > mOverallSize) {
            // update the max, progressDialog doesnt support anything else
            progressDialog.setMax(mOverallProgress);
        } else if (progressDialog.getMax() != mOverallSize) {
            progressDialog.setMax(mOverallSize);
        }
        progressDialog.setProgress(mOverallProgress);
    }

    /**
     * Receives the download progress to update the progressbar
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo progressInfo) {
        if (progressDialog != null && progressDialog.isShowing()) {
            updateProgress(progressInfo);
        } else {
            // A report that arrives while no dialog is showing only creates the dialog; its
            // numbers are applied from the next report on.
            showProgressDialog();
        }
    }

    /**
     * Connects to the download service
     */
    @Override
    public void onServiceConnected(Messenger m) {
        downloaderStub = DownloaderServiceMarshaller.CreateProxy(m);
        // Gives the service this client's messenger so progress and state changes flow back to the
        // callbacks here; downloaderClient is set before connect, so it is not null at this point.
        downloaderStub.onClientUpdated(downloaderClient.getMessenger());
    }

    /**
     * Updates the download state
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        // Sorts each downloader state into display flags. STATE_DOWNLOADING opens the dialog if
        // needed; STATE_COMPLETED closes it and reruns the permission and download check, which
        // now finds the file; the failed group logs the state's text and posts an internal error
        // dialog; other states only update the dialog.
        boolean inactive;
        boolean isIndeterminate;
        boolean restartDownload = false;
        boolean isFailed = false;
        switch (newState) {
            case 1:
            case 2:
            case 3:
                inactive = false;
                isIndeterminate = true;
                break;
            case STATE_DOWNLOADING:
                if (null == progressDialog || !progressDialog.isShowing()) {
                    showProgressDialog();
                }
                inactive = false;
                isIndeterminate = false;
                break;
            case STATE_COMPLETED:
                inactive = true;
                isIndeterminate = true;
                restartDownload = true;
                break;
            case STATE_PAUSED_BY_REQUEST:
            case 8:
            case 9:
            case 12:
            case 14:
                inactive = true;
                isIndeterminate = false;
                break;
            case 15:
            case STATE_FAILED_FETCHING_URL:
            case 18:
            case STATE_FAILED:
                inactive = true;
                isIndeterminate = false;
                isFailed = true;
                break;
            default:
                inactive = true;
                isIndeterminate = true;
                break;
        }
        updateDownloadState(newState, inactive, isIndeterminate);
        if (restartDownload) {
            // ensureStarted makes the recheck happen once even if completion is reported more than
            // once.
            ensureStarted();
        } else if (isFailed) {
            String statusText = getResources().getString(Helpers.getDownloaderStringResourceIDFromState(newState));
            Log.e(NavigationHelper.getLogTag(getActivity().getApplication()), String.format("Download-Error: %s", statusText));
            NavigationHelper.getBus(getActivity().getApplication()).post(
                    new DialogRequest((MainActivity) getActivity(), getResources().getString(R.string.fehler), getResources().getString(R.string.fehler_intern), true));
        }
    }

    /**
     * Reached only on STATE_COMPLETED; the flag is set after checkPermissionAndDownload returns.
     */
    private void ensureStarted() {
        // Runs the permission and download check only once
        if (!initialized) {
            checkPermissionAndDownload();
            initialized = true;
        }
    }
}
