/*
 * Loads card and thumbnail images by ordinal. It reads them from the app's expansion file when one
 * is present, and otherwise from ContentStorage. Paths are built as folder/bucket/name plus
 * extension: the folder comes from the image kind and the bucket groups ordinals by hundreds.
 * Thumbnails are decoded to Bitmaps here, using the smaller set on low and medium density screens.
 * Cards are handed back as raw streams. Open failures are printed and become null rather than
 * being thrown.
 */
package com.dalsabex.prometheus.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.dalsabex.prometheus.core.PrometheusApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {
    private enum ImageKind {
        CARDS("cards"),
        THUMBNAILS("thumbnails"),
        /**
         * Used for every screen density other than low and medium.
         */
        THUMBNAILS_XHDPI("thumbnails-big");

        private final String folder;

        ImageKind(String folder) {
            this.folder = folder;
        }

        public String getFolder() {
            return folder;
        }
    }

    /**
     * Always opens a .png from the density-chosen thumbnail folder. The only IOException reaching
     * this catch comes from closing the stream, and it makes the method return null.
     */
    public static Bitmap loadThumbnail(int ordinal, PrometheusApp app) {
        ImageKind kind = chooseThumbnailKind(app);
        try (InputStream inputStream = openImageStream(ordinal, ".png", kind, app)) {
            return decodeImage(inputStream, ".png");
        } catch (IOException exc) {
            System.out.println(exc);
            return null;
        }
    }

    private static Bitmap decodeImage(InputStream inputStream, String extension) {
        BitmapFactory.Options opt = new BitmapFactory.Options();

        if(extension.equals(".jpg")){
            // reduce the memory needed for the large card images
            opt.inDither = false;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            opt.inTempStorage = new byte[32 * 1024];

            opt.inJustDecodeBounds = false;

        }

        return BitmapFactory.decodeStream(inputStream, null, opt);
    }

    /**
     * Returns null instead of throwing when the expansion entry or file cannot be opened. The
     * caller owns a returned stream and must close it.
     */
    private static InputStream openImageStream(int ordinal, String extension, ImageKind kind, PrometheusApp app) {
        String imagePath = buildImagePath(ordinal, extension, kind, app);
        File imageFile;
        InputStream inputStream;

        try {
            // A present expansion file takes priority, so ContentStorage is used only when
            // getExpansionFile returns null.
            if(app.getExpansionFile() != null) {
                inputStream = app.getExpansionFile().getInputStream(imagePath);

            } else {
                imageFile = ContentStorage.getInstance().getFile(imagePath);
                inputStream = new FileInputStream(imageFile);
            }

        } catch (Exception exc) {
            System.out.println(exc);
            return null;
        }

        return inputStream;
    }

    /**
     * Example: thumbnail ordinal 7 gives "0007", trimmed to "007", then "t007", and the path
     * "thumbnails/99/t007.png". Ordinal 150 in the big set gives "thumbnails-big/199/t150.png".
     * Ordinals above 499 get no bucket, which leaves an empty segment such as
     * "thumbnails//t500.png".
     */
    private static String buildImagePath(int ordinal, String extension, ImageKind kind, PrometheusApp app) {
        String fileName;
        if (kind.equals(ImageKind.CARDS)) {
            fileName = app.getCardFileName(ordinal, extension);
        } else {
            String number = "000" + ordinal;
            fileName = String.format(".png".equals(extension) ? "t%s" : "c%s", number.substring(number.length() - 3));
        }

        // images are grouped in folders of one hundred ordinals
        StringBuilder imagePathBuilder = new StringBuilder(kind.getFolder() + "/");
        // Bucket names are the upper bound of each hundred: 0 to 99 goes to "99", 100 to 199 to
        // "199", and so on up to 499.
        if (ordinal <= 99) imagePathBuilder.append("99");
        if (ordinal > 99 && ordinal <= 199) imagePathBuilder.append("199");
        if (ordinal > 199 && ordinal <= 299) imagePathBuilder.append("299");
        if (ordinal > 299 && ordinal <= 399) imagePathBuilder.append("399");
        if (ordinal > 399 && ordinal <= 499) imagePathBuilder.append("499");

        return String.format("%s/%s%s", imagePathBuilder, fileName, extension);
    }

    /**
     * Only exact low or medium density picks the small thumbnails. Any other value, including
     * hdpi, gets THUMBNAILS_XHDPI.
     */
    private static ImageKind chooseThumbnailKind(Context context) {
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;

        if (densityDpi == DisplayMetrics.DENSITY_LOW || densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            return ImageKind.THUMBNAILS;
        } else {
            return ImageKind.THUMBNAILS_XHDPI;
        }
    }

    /**
     * Does not decode the image. The caller receives the raw .jpg stream, or null, and must close
     * it.
     */
    public static InputStream openCardStream(int ordinal, PrometheusApp app) {
        return openImageStream(ordinal, ".jpg", ImageKind.CARDS, app);
    }
}
