package com.dalsabex.prometheus.core;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dalsabex.prometheus.core.database.BodyRegionDao;
import com.dalsabex.prometheus.core.database.CardDao;
import com.dalsabex.prometheus.core.database.DatabaseHelper;
import com.dalsabex.prometheus.core.database.ImportBufferDao;
import com.dalsabex.prometheus.core.database.MuscleInfoDao;
import com.dalsabex.prometheus.core.database.PinDao;
import com.dalsabex.prometheus.core.database.PinGroupDao;
import com.dalsabex.prometheus.core.database.TitleDao;
import com.dalsabex.prometheus.core.importexport.DataImporter;
import com.dalsabex.prometheus.core.model.DataManagers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app of a test with a database of its own: the process-wide DAO singletons of the previous
 * test are dropped, so each test starts on an empty database of its own application.
 */
public final class TestApp {

    private TestApp() {
    }

    public static PrometheusApp fresh() {
        for (Class<?> singleton : new Class<?>[]{DatabaseHelper.class, BodyRegionDao.class, CardDao.class, ImportBufferDao.class,
                MuscleInfoDao.class, PinDao.class, PinGroupDao.class, TitleDao.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && (field.getType() == singleton || field.getType() == PrometheusApp.class)) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        try {
            // FileProvider keeps the roots of its first use, while each test has folders of its own.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        PrometheusApp app = (PrometheusApp) RuntimeEnvironment.getApplication();
        app.database = new DataManagers(app);
        return app;
    }

    /** A fresh app with the base package imported, as the first start leaves it. */
    public static PrometheusApp withBasePackage() throws Exception {
        PrometheusApp app = fresh();
        DataImporter.importPackage(app, app.productStore.getDefaultProduct().getConfiguration(), null);
        return app;
    }

    /**
     * Starts the app behind the licence check, as an allowed licence goes on: the sample
     * expansion file lies where the downloader puts it, and the granted storage permission resumes
     * the start. The cold start's licence refusal is left as it is.
     */
    public static ActivityController<MainActivity> startBehindLicence() throws Exception {
        ActivityController<MainActivity> controller = startWithStoragePermission();
        copyPayload(new File(android.os.Environment.getExternalStorageDirectory(),
                "Android/obb/" + controller.get().getPackageName() + "/main.1." + controller.get().getPackageName() + ".obb"));
        continueAfterLicence(controller.get());
        return controller;
    }

    /** A cold start on a fresh app, with the storage permission granted. */
    public static ActivityController<MainActivity> startWithStoragePermission() {
        PrometheusApp app = fresh();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Puts the sample payload of the download server at the given place. */
    public static void copyPayload(File target) throws Exception {
        target.getParentFile().mkdirs();
        Files.copy(new File("stubs/payload/expansion.zip").toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** What follows an allowed licence once the storage permission is granted. */
    public static void continueAfterLicence(MainActivity activity) {
        Fragment expansion = activity.getSupportFragmentManager().findFragmentByTag("expansion");
        expansion.onRequestPermissionsResult(111, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Lets the screens settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The views of the given type under root, depth first. */
    public static List<View> find(View root, Class<? extends View> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
