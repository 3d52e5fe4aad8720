/*
 * Shows one pin as an image and turns touches on it into actions. A tap informs the gesture
 * listener and posts a hit message on the navigation bus, once until the hit flag is cleared. A
 * long press on a custom pin lifts it with an animation. While it is lifted, move events go to the
 * listener, and a release plays a set-down animation before the listener's release call and the
 * return to the plain bitmap. The tooltip is placed in the activity's tooltip layout and can be
 * moved along with the pin later. Pins sort by their pin's y value.
 */
package com.dalsabex.prometheus.core.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinTitle;
import com.dalsabex.prometheus.core.model.PinTypeFlag;
import com.dalsabex.prometheus.core.navigation.ArgumentsHolder;
import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.ui.NavigationHelper;
import com.dalsabex.prometheus.core.ui.PinHelper;
import com.dalsabex.prometheus.core.ui.TouchMode;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import de.thieme.prometheus.LernKarten.R;

import java.io.Serializable;

public class PinView extends ImageView implements GestureDetector.OnGestureListener, Serializable, Comparable<PinView> {

    /**
     * Static, so every pin shares it; each constructor reloads it from the same integer resource.
     * It raises the lifted pin and is part of the height offset during a long press.
     */
    private static int liftUpOffset;
    private final GestureDetector gestureDetector;
    private final RelativeLayout.LayoutParams layoutParams;
    private boolean selected;
    /**
     * Guards notifyPinHit so that only one hit message goes out until reset() or resetHitSent()
     * clears it.
     */
    private boolean hitSent;
    private Pin pin;
    private PinTitle pinTitle;
    private ToolTip toolTip;
    private ToolTipView toolTipView;
    /**
     * Becomes ON_LONG_PRESS only when the lift animation ends, and NONE when the set-down
     * animation ends; onTouchEvent moves the pin only in between.
     */
    private TouchMode currentGesture = TouchMode.NONE;
    private PinGestureListener pinGestureListener;
    /**
     * Kept so that a release during the lift can end this animation early.
     */
    private Animator liftUpPinAnimator;
    private final MainActivity activity;

    public PinView(MainActivity activity, Pin pin, Bitmap bitmap) {
        super(activity.getApp());
        this.activity = activity;

        this.pin = pin;
        reset();

        setImageBitmap(bitmap);

        // Sized from the first bitmap, so the width and height offsets stay tied to it even after
        // the bitmap is swapped.
        layoutParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());

        gestureDetector = new GestureDetector(getContext(), this);

        pinTitle = activity.getApp().database.pinTitles.getByOrdinal(this.pin.pinTitle);

        liftUpOffset = activity.getApp().getResources().getInteger(R.integer.custom_pin_liftup_offset);
    }

    /**
     * Returns an unstarted 200 ms animation; the target y is always raised by liftUpOffset. With
     * an offset of 20 and y = 300, the pin goes to 280.
     */
    private Animator animateToPosition(float x, float y) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(this, "y", y - liftUpOffset);
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(this, "x", x),
                yAnimator
        );

        return animatorSet;
    }

    private TouchMode getCurrentGesture() {
        return currentGesture;
    }

    /**
     * Takes the position at the time of the call, first lifts the pin there by liftUpOffset and
     * then moves y back to the taken value, about 400 ms in total.
     */
    private AnimatorSet getLiftUpAndDownPinAnimator() {
        //Gleiten BEenden:
        AnimatorSet lifeUpAnimation = new AnimatorSet();

        Animator releaseAnimation = ObjectAnimator.ofFloat(this, "y", getY());
        releaseAnimation.setDuration(200);
        releaseAnimation.setInterpolator(new DecelerateInterpolator());

        Animator moveDownAnime = animateToPosition(getX(), getY());
        lifeUpAnimation.play(moveDownAnime);
        lifeUpAnimation.play(releaseAnimation).after(moveDownAnime);
        return lifeUpAnimation;
    }


    private void setCurrentGesture(TouchMode mode) {
        if (currentGesture != mode) {
            Log.d("Currentgesture", mode.name());
            currentGesture = mode;
        }
    }

    private void setToolTipView(ToolTipView toolTipView) {
        this.toolTipView = toolTipView;
    }

    @Override
    public int compareTo(PinView obj) {
        return pin.y.compareTo(obj.pin.y);
    }

    /**
     * Does nothing if the tooltip layout is not in the content root. The created tooltip and its
     * view are kept so that moveTooltip can place them again.
     */
    public void showTooltip(boolean animate) {
        ToolTipRelativeLayout tooltipLayout =
                (ToolTipRelativeLayout) activity.getContentRoot().findViewById(R.id.activity_main_tooltipRelativeLayout);

        if (tooltipLayout != null) {
            //Kreiere einen inflater
            LayoutInflater inflater = (LayoutInflater) activity.getApp().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View toolTipContent = inflater.inflate(R.layout.view_tooltip_item, null);

            TextView label = (TextView) toolTipContent.findViewById(R.id.label);
            label.setText(getLKAPinTitle().title);
            label.setTextColor(Color.WHITE);

            toolTip = new ToolTip();
            toolTip.withContentView(toolTipContent);
            toolTip.withColor(Color.BLACK);
            toolTip.withAnimationType(animate ? ToolTip.AnimationType.FROM_MASTER_VIEW : ToolTip.AnimationType.NONE);

            toolTipView = tooltipLayout.showToolTipForView(toolTip, this);
        }
    }

    public void select() {
        selected = true;
    }

    /**
     * The bundle carries the pin ordinal and whether the hit came automatically rather than from a
     * tap.
     */
    public void notifyPinHit(boolean automaticallyPinHit) {
        if (!hitSent) {
            Bundle bundle = new Bundle();
            bundle.putInt("pin", pin.ordinal);
            bundle.putBoolean(BundleKey.AUTOMATICALLY_PIN_HIT.getKey(), automaticallyPinHit);

            ArgumentsHolder arguments = new ArgumentsHolder(activity, bundle);
            NavigationHelper.getBus(activity.getApplication()).post(arguments);
            hitSent = true;
        }
    }

    /**
     * Negative layout height, lowered by liftUpOffset while the pin is lifted. With a height of 40
     * and an offset of 20, this gives -40 normally and -60 during a long press.
     */
    public float getHeightOffset() {
        final float heightOffset = -getLayoutParams().height;

        if (getCurrentGesture().equals(TouchMode.ON_LONG_PRESS)) {
            return heightOffset - liftUpOffset;
        }
        return heightOffset;
    }

    public Pin getLKAPin() {
        return this.pin;
    }

    public PinTitle getLKAPinTitle() {
        return this.pinTitle;
    }

    @Override
    public RelativeLayout.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public void getLocation() {
        int location[] = new int[]{(int) getX(), (int) getY()};
        int screenLocation[] = new int[]{(int) getX(), (int) getY()};
        getLocationOnScreen(location);
        getLocationOnScreen(screenLocation);
    }

    /**
     * getLocationOnScreen overwrites both entries, so the result is the view's top-left corner in
     * screen pixels.
     */
    public PointF getScreenLocation() {
        final int[] location = new int[]{Math.round(getX()), Math.round(getY())};
        getLocationOnScreen(location);
        return new PointF(location[0], location[1]);
    }

    public ToolTipView getToolTipView() {
        return toolTipView;
    }

    /**
     * Integer division happens before the negation, so a width of 41 gives -20.
     */
    public float getWidthOffset() {
        return -(getLayoutParams().width / 2);
    }

    public void reset() {
        this.selected = false;
        this.hitSent = false;
    }

    public void resetHitSent() {
        hitSent = false;
    }

    /**
     * Returns this class's own flag, set by select() and cleared only by reset().
     */
    @Override
    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Moves a shown tooltip along with the pin, without animation. A removed tooltip is left alone.
     */
    public void moveTooltip(boolean animate) {
        if (getToolTipView() != null && getToolTipView().getParent() != null) {
            getToolTipView().setToolTip(toolTip.withAnimationType(ToolTip.AnimationType.NONE), this);
        }
    }

    /**
     * The detector's return value is ignored, because onTouchEvent returns true in any case, so
     * tap and long press are still detected.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        //Only move Custom Pins
        if (getLKAPin().pinType.equals(PinTypeFlag.CUSTOM)) {
            // The lifted pin keeps the rest of the gesture, so the pager turns no page.
            getParent().requestDisallowInterceptTouchEvent(true);
            // These put the pin's horizontal centre, and its bottom minus the lift, under the
            // finger. With x = 100, width 40 and a touch at 25, the pin goes to x = 105.
            float deltaX = getX() + getWidthOffset();
            float deltaY = getY() + getHeightOffset();

            liftUpPinAnimator = animateToPosition(deltaX + motionEvent.getX(), deltaY + motionEvent.getY());
            liftUpPinAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The flying bitmap appears as soon as the lift starts. The gesture mode
                    // changes only at the end, so moves made before the lift is complete are not
                    // passed on.
                    Bitmap bitmap =
                            PinHelper.getFlyingPinBitmap(getContext(), PinTypeFlag.CUSTOM);
                    setImageBitmap(bitmap);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    setCurrentGesture(TouchMode.ON_LONG_PRESS);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            liftUpPinAnimator.start();
        }

    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    /**
     * The listener is called before the hit message, which is sent as not automatic.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        if (pinGestureListener != null) {
            pinGestureListener.onPinTap(this, motionEvent);
        }
        notifyPinHit(false);
        return true;
    }

    /**
     * Does not refresh the pin title; setLKAPinTitle does that separately.
     */
    public void setLKAPin(Pin pin) {
        this.pin = pin;
    }

    public void setLKAPinTitle(PinTitle pinTitle) {
        this.pinTitle = pinTitle;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        // Every event reaches the detector first, so tap and long-press callbacks run before the
        // handling below.
        gestureDetector.onTouchEvent(event);

        // A release during the lift ends the lift first, so the pin is set down again.
        if (event.getAction() == MotionEvent.ACTION_UP && liftUpPinAnimator != null && liftUpPinAnimator.isRunning()) {
            // Ending the lift runs its end callback, which sets ON_LONG_PRESS, so the same
            // ACTION_UP then starts the set-down animation below.
            liftUpPinAnimator.end();
        }

        //Move Touched View
        if (getCurrentGesture().equals(TouchMode.ON_LONG_PRESS) && getLKAPin().pinType.equals(PinTypeFlag.CUSTOM)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    Log.d("Pin touch", "MotionEvent.ACTION_MOVE");
                    if (pinGestureListener != null) {
                        // The view does not move itself here; repositioning is left to the
                        // listener.
                        pinGestureListener.onPinMove(this, event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    Log.d("Pin touch", "MotionEvent.ACTION_UP");
                    // While this animation runs, the gesture stays ON_LONG_PRESS, so
                    // getHeightOffset still includes the lift.
                    AnimatorSet liftUpAndDownPinAnimation = getLiftUpAndDownPinAnimator();
                    liftUpAndDownPinAnimation.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setCurrentGesture(TouchMode.NONE);
                            pinGestureListener.onPinRelease(PinView.this, event);

                            Bitmap bitmap =
                                    PinHelper.getUnselectedPinBitmap(getContext(), PinTypeFlag.CUSTOM);
                            setImageBitmap(bitmap);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    liftUpAndDownPinAnimation.start();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                default:
                    break;
            }
        }
        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }

    /**
     * Only one listener is kept; a new one replaces the old.
     */
    public void setPinGestureListener(PinGestureListener pinGestureListener) {
        this.pinGestureListener = pinGestureListener;
    }

    /**
     * For a dragged custom pin, calls come in this order: moves while lifted, then one release
     * after the set-down animation.
     */
    public interface PinGestureListener {
        public void onPinTap(PinView pinView, MotionEvent event);

        public void onPinMove(PinView pinView, MotionEvent event);

        public void onPinRelease(PinView pinView, MotionEvent event);
    }

}
