package com.dalsabex.prometheus.core.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import java.io.File;

/**
 * The app's main expansion file: main.<versionCode>.<package>.obb in the app's OBB folder
 * (Android/obb/<package> on the shared storage), where the download puts it and the expansion zip
 * is opened from.
 */
public class ExpansionFiles {

    /**
     * Told how mounting the expansion file went.
     */
    public interface MountListener {
        void onFound();

        void onNotFound();

        void onObbStateChange(String path, int state);
    }

    public static boolean isDelivered(Context context) {
        return getMainFile(context).isFile();
    }

    /**
     * A missing file gives onNotFound. Otherwise every state the mount reports is passed on, and a
     * mounted file is followed by onFound.
     */
    public static void mount(Context context, String key, final MountListener listener) {
        File mainFile = getMainFile(context);
        if (!mainFile.isFile()) {
            listener.onNotFound();
            return;
        }
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        storageManager.mountObb(mainFile.getPath(), key, new OnObbStateChangeListener() {
            @Override
            public void onObbStateChange(String path, int state) {
                listener.onObbStateChange(path, state);
                if (state == MOUNTED) {
                    listener.onFound();
                }
            }
        });
    }

    private static File getMainFile(Context context) {
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
            return new File(obbDir, "main." + versionCode + "." + context.getPackageName() + ".obb");
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}
