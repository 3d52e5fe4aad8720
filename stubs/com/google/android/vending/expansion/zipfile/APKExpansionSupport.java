/*
 * Stand-in for the expansion zip helper's APKExpansionSupport (not served by any registry): opens
 * the app's main expansion file, main.<version>.<package>.obb in the app's OBB folder.
 */
package com.google.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
        File main = new File(ctx.getObbDir(), "main." + mainVersion + "." + ctx.getPackageName() + ".obb");
        return new ZipResourceFile(main.getPath());
    }
}
