/*
 * Stand-in for the expansion zip helper's APKExpansionSupport (not served by any registry): opens
 * the app's main expansion file, main.<version>.<package>.obb in the app's OBB folder
 * (Android/obb/<package> on the shared storage).
 */
package com.google.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + ctx.getPackageName());
        File main = new File(obbDir, "main." + mainVersion + "." + ctx.getPackageName() + ".obb");
        return new ZipResourceFile(main.getPath());
    }
}
