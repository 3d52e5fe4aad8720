package com.dalsabex.prometheus.core;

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

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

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
}
