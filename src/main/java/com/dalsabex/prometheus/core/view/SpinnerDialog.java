/*
 * Builds its whole content in the constructor: a single ImageView with the given drawable,
 * rotating about its own centre for as long as the dialog lives.
 */
package com.dalsabex.prometheus.core.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A small dialog without a title that shows the given drawable turning endlessly.
 */
public class SpinnerDialog extends Dialog {

    public SpinnerDialog(Context context, int drawableRes) {
        super(context);
        // The title feature has to be requested before setContentView, which comes last here;
        // requesting it after content is added makes the window throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView spinner = new ImageView(context);
        spinner.setImageResource(drawableRes);
        // Both pivots are at 0.5 of the view's own size, so the image turns about its centre. Each
        // 0 to 360 degree turn takes 1000 ms and repeats without end, at constant speed because of
        // the linear interpolator.
        RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        spinner.setAnimation(rotation);
        setContentView(spinner);
    }
}
