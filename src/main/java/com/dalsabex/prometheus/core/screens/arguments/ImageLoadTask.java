/*
 * Loads a thumbnail for a given integer on a background thread through ImageLoader and sets it on
 * an ImageView back on the UI thread.
 */
package com.dalsabex.prometheus.core.screens.arguments;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.ui.ImageLoader;

import java.lang.ref.WeakReference;

public class ImageLoadTask extends AsyncTask<Integer, Void, Bitmap> {

    /**
     * Weak, so a pending task does not keep a view that has left the screen alive; if it is gone,
     * the result is dropped.
     */
    private final WeakReference<ImageView> imageView;

    private final PrometheusApp source;

    public ImageLoadTask(ImageView imageView, PrometheusApp source) {
        this.imageView = new WeakReference<>(imageView);
        this.source = source;
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(Integer... params) {
       // Only the first parameter is used.
       return ImageLoader.loadThumbnail(params[0], source);
    }

    // Once complete, see if ImageView is still around and set thumbnail.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (imageView != null && bitmap != null) {
            final ImageView imageView = this.imageView.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
