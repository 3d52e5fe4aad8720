package com.dalsabex.prometheus.core.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalsabex.prometheus.core.FastSettingsActivity;
import com.dalsabex.prometheus.core.model.AccessPolicy;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinTypeFlag;
import com.dalsabex.prometheus.core.ui.BitmapPair;
import com.dalsabex.prometheus.core.ui.ImageLoader;
import com.dalsabex.prometheus.core.ui.PinHelper;
import com.dalsabex.prometheus.core.ui.PinPolicies;
import com.dalsabex.prometheus.core.ui.TouchMode;

import de.thieme.prometheus.LernKarten.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

import static com.dalsabex.prometheus.core.model.PinTypeFlag.CUSTOM;
import static com.dalsabex.prometheus.core.model.PinTypeFlag.EXPERT;
import static com.dalsabex.prometheus.core.model.PinTypeFlag.MUSCLE;
import static com.dalsabex.prometheus.core.model.PinTypeFlag.ORDINARY;
import static com.dalsabex.prometheus.core.screens.arguments.BundleKey.CARD_INTERNAL_SCALE;
import static com.dalsabex.prometheus.core.screens.arguments.BundleKey.CARD_LAST_POINT;
import static com.dalsabex.prometheus.core.screens.arguments.BundleKey.CARD_MATRIX;
import static com.dalsabex.prometheus.core.screens.arguments.BundleKey.CARD_ORIGIN_DIMENSIONS;

public class PinnedCardView extends ImageView {

    /**
     * The Lernkartei card that is represented by this view.
     */
    private Card lkaCard = null;

    /**
     * Used to scale the image. Not scaling by default. Range: 1 to 3.
     */
    private float internalScale = 1;

    private BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * The actual bitmap of the card that is currently loaded in memory.
     */
    private Bitmap bitmap;

    private final com.dalsabex.prometheus.core.MainActivity host;

    private final HashMap<PinTypeFlag, BitmapPair> pinBitmaps = new HashMap<>();

    /**
     * The main matrix that is applied as image matrix.
     */
    private Matrix imageMatrix;

    /**
     * This is a cached copy of the image matrix values, refreshed by getValues calls. normalizeX,
     * normalizeY and onSaveInstanceState read it directly.
     */
    private float[] matrixValues;

    // Used to determine the user gesture
    private GestureDetector gestureDetector;

    private ScaleGestureDetector scaleDetector;

    private TouchMode gestureType = TouchMode.NONE;

    /**
     * This holds the previous touch point or zoom focus point. applyScale pans by the difference
     * from it and then updates it.
     */
    private PointF lastPoint = new PointF();

    private final PointF downPoint = new PointF();

    private MatrixScaleAnimation scaleAnimation;

    private MatrixTranslateAnimation translateAnimation;

    private final PointF touchPoint = new PointF();

    private FlingListener flingListener;

    private Collection<PinView> ordinaryPins;

    private Collection<PinView> musclePins;

    private Collection<PinView> customPins;

    private Collection<PinView> expertPins;

    /**
     * Contains all pins of the card, specific collections like {@link #ordinaryPins} or {@link #musclePins} or {@link #customPins} are also part of this
     * collection.
     */
    private LinkedList<PinView> allPins;

    /**
     * The dimensions in which the card is being displayed on the screen.
     */
    private Rect viewDimensions;

    /**
     * Width of the image fitted into the view at scale 1.
     */
    private float imageWidth;

    /**
     * Height of the image fitted into the view at scale 1.
     */
    private float imageHeight;

    /**
     * Used to store the width where it was last time when onMeasure was called.
     */
    private int lastWidth;

    /**
     * Used to store the height where it was last time when onMeasure was called.
     */
    private int lastHeight;

    private Boolean customPinsEnabled;

    private Boolean expertPinsEnabled;

    private ViewState viewState = ViewState.DEFAULT;

    private CardClickedListener cardClickedListener;

    private PinPositionsListener pinPositionsListener;

    /**
     * Defines the boundaries for the drag-operation.
     */
    private float leftLimit;

    /**
     * Defines the boundaries for the drag-operation.
     */
    private float rightLimit;

    /**
     * Defines the boundaries for the drag-operation.
     */
    private float topLimit;

    /**
     * Defines the boundaries for the drag-operation.
     */
    private float bottomLimit;

    /**
     * Indicates if pins are shown at the moment.
     */
    private boolean showPins;

    /**
     * Gets notified of every new pin added. Set it by calling setPinAddedListener().
     */
    private PinAddedListener pinAddedListener;

    private int orientation;

    private int viewWidth;

    private int viewHeight;

    public PinnedCardView(final com.dalsabex.prometheus.core.MainActivity activity, final Card card, final Bundle savedInstanceState) {
        super(activity.getApp());
        host = activity;
        lkaCard = card;
        restoreState(activity.getApp(), savedInstanceState);
    }

    /**
     * Adds a pin created by the user to the card.
     *
     * @param x X-position of the pin (in view coordinates)
     * @param y Y-position of the pin (in view coordinates)
     */
    private void addCustomPin(final float x, final float y) {
        // The pin starts with the unselected custom bitmap.
        final Pin lkaPin = PinHelper.newCustomPin(host.getApp(), lkaCard);
        lkaPin.pinType = CUSTOM;
        final PinView pinView = new PinView(host, lkaPin, pinBitmaps.get(CUSTOM).getSecond());

        // Maps the touch point with the image matrix
        final float[] xy = new float[] { x, y };
        imageMatrix.mapPoints(xy);

        // Only the y position accounts for the pin's height offset.
        lkaPin.x = normalizeX(x, 0);
        lkaPin.y = normalizeY(y, pinView.getHeightOffset() / 2f);

        // A touch outside the image produces no pin view and no animation.
        if (lkaPin.x < 0 || lkaPin.x > 1 || lkaPin.y < 0 || lkaPin.y > 1) {
            return;
        }

        animatePinIn(pinView);

        pinView.setPinGestureListener(new PinDragListener());
    }

    private void addPinToLayout(final PinView pinView) {
        getParentLayout().addView(pinView);
    }

    /**
     * Animates a pins in after it has been created.
     */
    private void animatePinIn(final PinView pinView) {
        final AnimatorSet pinAppear = createAppearAnimation(pinView);
        pinAppear.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // The pin joins the collections only after the animation ends, so refreshPins does
                // not reposition it while it is flying in. An EXPERT pin falls to the default
                // branch and is not added to any typed collection.
                switch (pinView.getLKAPin().pinType) {
                case MUSCLE:
                    musclePins.add(pinView);
                    break;

                case ORDINARY:
                    ordinaryPins.add(pinView);
                    break;

                case CUSTOM:
                    customPins.add(pinView);
                    break;

                default:
                    Log.w("Pins", "Pin has no pinType: " + pinView.toString());
                }

                allPins.add(pinView);
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }

            @Override
            public void onAnimationStart(final Animator animation) {

                // The listener is notified before the view is added to the layout.
                if (pinAddedListener != null) {
                    pinAddedListener.onPinAdded(pinView);
                }
                addPinToLayout(pinView);
            }
        });
        pinAppear.start();
    }

    private void addPinsToLayout(final Collection<PinView> pins) {
        for (final PinView pin : pins) {
            addPinToLayout(pin);
        }
    }

    /**
     * To prevent the bitmap from being moved out the visible screen bounds, it is clamped back to the edge.
     */
    private void clampToBounds(final float x, final float y, final boolean animated) {
        // A touch that comes within 150 px of an edge moves the card by the overshoot. Example:
        // with a left limit of 150, a raw x of 100 moves the card 50 px right.
        float diffX = 0;
        float diffY = 0;

        if (x < leftLimit) {
            diffX = leftLimit - x;
        } else if (x > rightLimit) {
            diffX = rightLimit - x;
        }

        if (y < topLimit) {
            diffY = topLimit - y;
        } else if (y > bottomLimit) {
            diffY = bottomLimit - y;
        }

        if (diffX != 0 || diffY != 0) {
            translate(diffX, diffY, animated);
        }
    }

    /**
     * Creates and returns an appear animation, namely animating from an invisible state in the top position to the default visible state.
     */
    private AnimatorSet createAppearAnimation(final PinView pinView) {
        // The pin is positioned first so that targetY is its final place. It is then moved 500 px
        // up and made fully transparent, and the animation runs over 300 ms.
        positionPin(pinView);
        final float targetY = pinView.getY();
        final AnimatorSet pinAppear = new AnimatorSet();
        pinAppear.setDuration(300);
        pinAppear.setInterpolator(new DecelerateInterpolator());
        pinView.setAlpha(0);
        pinView.setY(pinView.getY() - 500);
        final ObjectAnimator pinAnimationY = ObjectAnimator.ofFloat(pinView, "y", targetY);
        final ObjectAnimator pinAnimationOpacity = ObjectAnimator.ofFloat(pinView, "alpha", 1);
        pinAppear.play(pinAnimationY);
        pinAppear.play(pinAnimationOpacity).with(pinAnimationY);
        return pinAppear;
    }

    /**
     * Returns the difference between two coordinates, that is distance in x and y. Also respects negative values for x and y.
     */
    private PointF signedDistance(final PointF center, final PointF point2) {
        // hypot with one zero argument is the absolute difference, so the result is point2 minus
        // center on each axis. Example: center (500, 400) and point (300, 450) give (-200, 50).
        final double diffX = Math.hypot(point2.x - center.x, 0);
        final double diffY = Math.hypot(0, point2.y - center.y);
        final double signedDiffX = point2.x < center.x ? -diffX : diffX;
        final double signedDiffY = point2.y < center.y ? -diffY : diffY;

        return new PointF((float) signedDiffX, (float) signedDiffY);
    }

    /**
     * Creates and returns a disappear animation, namely animating from the default state to an invisible state in the top position.
     */
    private AnimatorSet createDisappearAnimation(final PinView pinView) {
        final AnimatorSet pinDisappear = new AnimatorSet();
        pinDisappear.setDuration(600);
        pinDisappear.setInterpolator(new DecelerateInterpolator());

        // The pin rises 500 px from its current y and fades out over 600 ms.
        final ObjectAnimator pinAnimationY = ObjectAnimator.ofFloat(pinView, "y", pinView.getY() - 500);
        final ObjectAnimator pinAnimationOpacity = ObjectAnimator.ofFloat(pinView, "alpha", 0);
        pinDisappear.play(pinAnimationY);
        pinDisappear.play(pinAnimationOpacity).with(pinAnimationY);
        return pinDisappear;
    }

    /**
     * Initialises several base components, loads the pins and decodes the bitmap of the card.
     */
    private void restoreState(final com.dalsabex.prometheus.core.PrometheusApp app, final Bundle savedInstanceState) {
        imageMatrix = new Matrix();
        matrixValues = new float[9];
        setScaleType(ScaleType.MATRIX);

        // In each pair, the first bitmap is the selected one and the second is the unselected one.
        // selectPinsOfTitle and reloadPinBitmaps rely on this order.
        pinBitmaps.put(MUSCLE, new BitmapPair(PinHelper.getSelectedPinBitmap(getContext(), MUSCLE), PinHelper.getUnselectedPinBitmap(getContext(), MUSCLE)));
        pinBitmaps.put(EXPERT, new BitmapPair(PinHelper.getSelectedPinBitmap(getContext(), EXPERT), PinHelper.getUnselectedPinBitmap(getContext(), EXPERT)));
        pinBitmaps.put(CUSTOM, new BitmapPair(PinHelper.getSelectedPinBitmap(getContext(), CUSTOM), PinHelper.getUnselectedPinBitmap(getContext(), CUSTOM)));
        pinBitmaps.put(ORDINARY, new BitmapPair(PinHelper.getSelectedPinBitmap(getContext(), ORDINARY), PinHelper.getUnselectedPinBitmap(getContext(), ORDINARY)));

        showPins = true;

        // This must be set before refreshPins runs, because the Boolean is unboxed there.
        customPinsEnabled = PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.einstellungen_key_custom_pin), true);

        expertPinsEnabled = PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.einstellungen_key_experten_pin), true);

        loadPins();
        if (lkaCard != null) {
            try {

                setImageMatrix(imageMatrix);
                try (InputStream cardStream = ImageLoader.openCardStream(lkaCard.ordinal, app)) {
                    decodeBitmap(cardStream);
                }
                setImageBitmap(bitmap);

                if (savedInstanceState != null) {

                    // The saved array is read by index: 0 image width, 1 image height, 2 view
                    // width, 3 view height. This must match the order written in
                    // onSaveInstanceState.
                    if (savedInstanceState.containsKey(CARD_ORIGIN_DIMENSIONS.getKey())) {
                        // restore Orientation specific view dimensions
                        imageWidth = savedInstanceState.getFloatArray(CARD_ORIGIN_DIMENSIONS.getKey())[0];
                        imageHeight = savedInstanceState.getFloatArray(CARD_ORIGIN_DIMENSIONS.getKey())[1];
                        viewWidth = (int) savedInstanceState.getFloatArray(CARD_ORIGIN_DIMENSIONS.getKey())[2];
                        viewHeight = (int) savedInstanceState.getFloatArray(CARD_ORIGIN_DIMENSIONS.getKey())[3];

                        final Drawable d = this.getDrawable();

                        if (d == null || d.getIntrinsicWidth() == 0 || d.getIntrinsicHeight() == 0) {
                            return;
                        }
                        final int bmWidth = d.getIntrinsicWidth();
                        final int bmHeight = d.getIntrinsicHeight();

                        Log.d("imageDimensions", "bmWidth: " + bmWidth + " bmHeight : " + bmHeight);

                        final float scaleX = viewWidth / (float) bmWidth;
                        final float scaleY = viewHeight / (float) bmHeight;
                        final float scale = Math.min(scaleX, scaleY);
                        imageMatrix.setScale(scale, scale);

                        // Center the image
                        final float redundantYSpace = (float) viewHeight - (scale * (float) bmHeight);
                        final float redundantXSpace = (float) viewWidth - (scale * (float) bmWidth);
                        imageMatrix.postTranslate(redundantXSpace / 2, redundantYSpace / 2);
                    }

                    // The saved matrix replaces the fit computed above, so a zoomed or panned
                    // position survives recreation.
                    if (savedInstanceState.containsKey(CARD_MATRIX.getKey())) {
                        // restore image matrix
                        imageMatrix.setValues(savedInstanceState.getFloatArray(CARD_MATRIX.getKey()));
                        imageMatrix.getValues(matrixValues);
                        setImageMatrix(imageMatrix);
                    }

                    if (savedInstanceState.containsKey(CARD_INTERNAL_SCALE.getKey())) {
                        setInternalScale(savedInstanceState.getFloat(CARD_INTERNAL_SCALE.getKey()));
                    }

                    if (savedInstanceState.containsKey(CARD_LAST_POINT.getKey())) {
                        lastPoint = new PointF(savedInstanceState.getFloatArray(CARD_LAST_POINT.getKey())[0],
                                savedInstanceState.getFloatArray(CARD_LAST_POINT.getKey())[1]);
                    }

                    // re-center the image
                    zoomTo(getInternalScale(), lastPoint.x, lastPoint.y, false);

                }
            } catch (final Exception e) {
                // Any failure while opening, decoding or restoring ends restoration here. Whatever
                // state was already reached is kept.
                return;
            }
        }

    }

    /**
     * Loads the pins that are assigned to the card and filters them by the access policy.
     */
    private void loadPins() {

        // All collections are recreated, so this replaces any pins loaded before.
        ordinaryPins = new ArrayList<>();
        expertPins = new ArrayList<>();
        musclePins = new ArrayList<>();
        customPins = new ArrayList<>();
        allPins = new LinkedList<>();

        final AccessPolicy policy = PinPolicies.readFlags(host.getApp());

        //Get All pins for this card
        for (final Pin pin : host.getApp().database.pins.getByCardAndType(lkaCard, policy).values()) {

            PinView pinView = null;

            switch (pin.pinType) {
            case MUSCLE:

                pinView = new PinView(host, pin, pinBitmaps.get(MUSCLE).getSecond());
                musclePins.add(pinView);
                break;

            case ORDINARY:

                pinView = new PinView(host, pin, pinBitmaps.get(ORDINARY).getSecond());
                ordinaryPins.add(pinView);

                break;

            case CUSTOM:

                pinView = new PinView(host, pin, pinBitmaps.get(CUSTOM).getSecond());
                customPins.add(pinView);
                break;
            case EXPERT:

                pinView = new PinView(host, pin, pinBitmaps.get(EXPERT).getSecond());
                expertPins.add(pinView);
                break;

            default:
                Log.w("Pins", "Pin has no pinType: " + pin.toString());

            }

            // A pin with an unknown type gets no view and is left out of every collection.
            if (pinView != null) {
                pinView.setPinGestureListener(new PinDragListener());
            }

        }

        allPins.addAll(customPins);
        allPins.addAll(expertPins);
        allPins.addAll(musclePins);
        allPins.addAll(ordinaryPins);
        // allPins ends up in the order defined by PinView's natural ordering, not grouped by type.
        Collections.sort(allPins);
    }

    /**
     * Translates the current matrix by dx, dy and translates back if the card overflows the screen.
     */
    private void translateMatrix(float dx, float dy) {
        // On an axis where the scaled image fits the view, the movement is dropped.
        dx = offsetIfOverflow(dx, viewWidth, imageWidth * getInternalScale());
        dy = offsetIfOverflow(dy, viewHeight, imageHeight * getInternalScale());
        imageMatrix.postTranslate(dx, dy);
        clampTranslation();
        setImageMatrix(imageMatrix);
        refreshPins();
        invalidate();
    }

    /**
     * Applies both the scale matrix and the translation matrix.
     *
     * @param x     X-position with which the image is scaled.
     * @param y     Y-position with which the image is scaled.
     * @param scale 1 == no scale
     */
    private void applyScale(final Number x, final Number y, final float scale) {
        float nextScale = scale;
        // Every zoom path ends here, so internalScale always stays within 1 to 3.
        final float minScale = 1;
        final float maxScale = 3;

        if (nextScale > maxScale) {
            nextScale = maxScale;
        } else if (nextScale < minScale) {
            nextScale = minScale;
        }

        float xPoint = x.floatValue();
        float yPoint = y.floatValue();
        // This must be computed before setInternalScale, because postScale needs the ratio to the
        // old scale. Going from 2 to 3 gives a ratio of 1.5.
        final float changeScale = nextScale / getInternalScale();

        // set the internal scale factor
        setInternalScale(nextScale);

        // When the scaled image fits the view on an axis, the zoom is anchored at the view's
        // center on that axis, which keeps the image centered there.
        if (imageWidth * getInternalScale() <= viewWidth) {
            xPoint = viewWidth / 2;
        }

        if (imageHeight * getInternalScale() <= viewHeight) {
            yPoint = viewHeight / 2;
        }

        imageMatrix.postScale(changeScale, changeScale, xPoint, yPoint);

        // calculate translation matrix
        final float diffX = (lastPoint.x - xPoint);
        final float diffY = (lastPoint.y - yPoint);
        // The pan follows the move from lastPoint to the focus point. offsetIfOverflow makes it 0
        // on any axis where the scaled image fits.
        float dx = offsetIfOverflow(diffX, viewWidth, imageWidth * getInternalScale());
        float dy = offsetIfOverflow(diffY, viewHeight, imageHeight * getInternalScale());
        imageMatrix.postTranslate(dx, dy);
        // update last point position
        lastPoint.set(xPoint, yPoint);

        clampTranslation();
        setImageMatrix(imageMatrix);
        refreshPins();
        invalidate();
    }

    /**
     * Decodes the card stream into {@link #bitmap}.
     */
    private void decodeBitmap(final InputStream cardStream) {
        bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = BITMAP_CONFIG;
        bitmapOptions.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeStream(cardStream, null, bitmapOptions);
    }

    /**
     * Normalizes the current X position of an object on the screen to be relative to the image position. 0 means on the very left and
     * 1 means on the very right (same for y). The normalized values
     * are used to position Pins on the card.
     *
     * @return A value between 0 and 1 if it's on the board, a pin that has x=1 will be on the right edge.
     */
    private double normalizeX(final float x, final float w) {
        // Maps a screen x to 0..1 across the image. It uses the cached matrixValues, which are
        // current only as of the last getValues call. Example: offset 100, imageWidth 800, scale
        // 2, x 900 gives (900 - 100) / 1600 = 0.5.
        return (double) (x + w - matrixValues[Matrix.MTRANS_X]) / (imageWidth * getInternalScale());
    }

    /**
     * See {@link #normalizeX}.
     *
     * @return A value between 0 and 1 if it's on the board, a pin that has y=1 will be on the bottom edge.
     */
    private double normalizeY(final float y, final float h) {
        return (double) (y + h - matrixValues[Matrix.MTRANS_Y]) / (imageHeight * getInternalScale());
    }

    /**
     * Is used to update the PointF parameter-object every time the fingers are slightly moved so it is possible to detect a middle-point.
     */
    private void updateMidpoint(final PointF target, final MotionEvent event) {
        if (event.getPointerCount() == 2) {
            target.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
        }
    }

    private void translate(float x, float y, final boolean animate) {
        if (animate) {
            // A running pan animation is stopped and detached before the new one starts, so only
            // one pan animation drives the matrix at a time.
            if (getMatrixTranslateAnimation() != null) {
                try {
                    getMatrixTranslateAnimation().cancel();
                    getMatrixTranslateAnimation().setAnimationListener(null);
                    clearAnimation();
                    setMatrixTranslateAnimation(null);

                } catch (final Exception e) {
                    Log.e("error", "Animation was already cancelled: " + e.getMessage());
                }
            }

            // The pan animation runs for 2000 ms.
            setMatrixTranslateAnimation(new MatrixTranslateAnimation(x, y));

            getMatrixTranslateAnimation().setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(final Animation animation) {
                    getMatrixTranslateAnimation().setAnimationListener(null);
                    setMatrixTranslateAnimation(null);
                    clearAnimation();
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }

                @Override
                public void onAnimationStart(final Animation animation) {
                }
            });

            try {
                startAnimation(getMatrixTranslateAnimation());
            } catch (final Exception e) {
                Log.e("error", "Animation could not be started because it is null: " + e.getMessage());
            }

        } else {
            translateMatrix(x, y);
        }
    }

    /**
     * Positions a pin according to the normalized coordinates of the LKA-Pin.
     */
    private void positionPin(final PinView pinView) {
        // The matrix is read again here so the pin follows the current image position rather than
        // the cached values.
        imageMatrix.getValues(matrixValues);
        final float xOffset = matrixValues[Matrix.MTRANS_X];
        final float yOffset = matrixValues[Matrix.MTRANS_Y];
        // This is the inverse of normalizeX and normalizeY plus the view's own offsets. Example:
        // pin x 0.5, imageWidth 800, scale 2, offset 100 and width offset -20 give 780.
        final int x = (int) Math.round((pinView.getLKAPin().x * imageWidth * getInternalScale()) + xOffset + pinView.getWidthOffset());
        final int y = (int) Math.round((pinView.getLKAPin().y * imageHeight * getInternalScale()) + yOffset + pinView.getHeightOffset());
        pinView.setX(x);
        pinView.setY(y);
        pinView.moveTooltip(false);
    }

    /**
     * Removes the PinView from the parent layout and detaches its gesture listener.
     */
    private void removePinView(final PinView pinView) {
        getParentLayout().removeView(pinView);
        pinView.setPinGestureListener(null);
    }

    /**
     * @return The dimensions of this view on the screen.
     */
    private Rect getAbsoluteViewDimensions() {
        return viewDimensions;
    }

    /**
     * @return The current gesture. Can be set using {@link #setCurrentGesture}.
     */
    private TouchMode getCurrentGesture() {
        return gestureType;
    }

    /**
     * @return The internal scale which indicates the current zoom on the image.
     */
    private float getInternalScale() {
        return internalScale;
    }

    /**
     * @return The object that is currently used to animate the matrix scale.
     */
    private MatrixScaleAnimation getMatrixScaleAnimation() {
        return scaleAnimation;
    }

    /**
     * @return The main relative layout it is currently on.
     */
    private RelativeLayout getParentLayout() {
        // This requires the parent to be a RelativeLayout. Pin views can be added only after the
        // card is attached.
        return (RelativeLayout) getParent();
    }

    private void resetGestureState() {
    }

    /**
     * Starts an animation that applies applyScale.
     */
    private void animateScale(final float scale, final Number x, final Number y) {

        //check if animation is currently running, if so, cancel it and start a new animation
        if (getMatrixScaleAnimation() != null)
        {
            getMatrixScaleAnimation().setAnimationListener(null);
            setMatrixScaleAnimation(null);
            clearAnimation();
        }

        setMatrixScaleAnimation(new MatrixScaleAnimation(scale, x, y));

        getMatrixScaleAnimation().setAnimationListener(new Animation.AnimationListener() {

            /*Sets null values for animation listener and animation itself. Then clears the animation*/
            @Override
            public void onAnimationEnd(final Animation animation) {
                getMatrixScaleAnimation().setAnimationListener(null);
                setMatrixScaleAnimation(null);
                clearAnimation();

            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationStart(final Animation animation) {
            }
        });

        //Starts animation
        startAnimation(getMatrixScaleAnimation());

    }

    void clampTranslation() {
        // snap image to the borders of the wrapper

        imageMatrix.getValues(matrixValues);

        final float xOffset = matrixValues[Matrix.MTRANS_X];
        final float yOffset = matrixValues[Matrix.MTRANS_Y];
        // The matrix is read first so the correction is based on the latest offsets.
        float dx = clampAxisOffset(xOffset, viewWidth, imageWidth * getInternalScale());
        float dy = clampAxisOffset(yOffset, viewHeight, imageHeight * getInternalScale());

        if (dx != 0 || dy != 0) {
            imageMatrix.postTranslate(dx, dy);
        }

    }

    /**
     * Updates the position and the visibility of all pins.
     */
    private void refreshPins() {
        // Every pin is repositioned on each call. MUSCLE and ORDINARY pins follow only showPins;
        // EXPERT and CUSTOM pins also need their preference to be on.
        for (final PinView p : allPins) {
            positionPin(p);
            int visibility = View.INVISIBLE;

            switch (p.getLKAPin().pinType) {
            case MUSCLE:
                if (showPins) {
                    visibility = View.VISIBLE;
                }
                p.setVisibility(visibility);
                break;
            case ORDINARY:
                if (showPins) {
                    visibility = View.VISIBLE;
                }
                p.setVisibility(visibility);
                break;
            case EXPERT:
                if (showPins && expertPinsEnabled) {
                    visibility = View.VISIBLE;
                }
                p.setVisibility(visibility);
                break;
            case CUSTOM:
                if (showPins && customPinsEnabled) {
                    visibility = View.VISIBLE;
                }
                p.setVisibility(visibility);
                break;
            default:
            }

        }
        // The listener is called once, after all pins have been updated.
        if (getPinPositionsUpdatedListener() != null) {
            getPinPositionsUpdatedListener().onPinPositionsUpdated();
        }
    }

    private void setAbsoluteViewDimensions(final Rect dimensions) {
        viewDimensions = dimensions;
    }

    private void setCurrentGesture(final TouchMode currentGesture) {
        gestureType = currentGesture;
    }

    private void setInternalScale(final float scale) {
        // Setting the same value again does not invalidate the view.
        if (internalScale == scale) {
            return;
        }

        internalScale = scale;
        invalidate();
    }

    private void setMatrixScaleAnimation(final MatrixScaleAnimation scaleAnimation) {
        this.scaleAnimation = scaleAnimation;
    }

    public boolean areCustomPinsOn() {
        return customPinsEnabled;
    }

    public void removePin(final Pin pin) {

        PinView pinView = null;
        // Pins are matched by ordinal, and only the first match is used.
        for (final PinView p : allPins) {
            if (p.getLKAPin().ordinal.equals(pin.ordinal)) {
                pinView = p;
                break;
            }
        }

        if (pinView == null) {
            return;
        }

        // Among the typed collections, only customPins is updated.
        customPins.remove(pinView);
        allPins.remove(pinView);
        removePinView(pinView);

        invalidate();
    }

    public void cancelAnimation() {
        clearAnimation();
    }

    /**
     * A zoomed image takes horizontal drags until its edge is in view; only then does the pager
     * turn the page.
     */
    @Override
    public boolean canScrollHorizontally(final int direction) {
        imageMatrix.getValues(matrixValues);
        return direction > 0 ? matrixValues[Matrix.MTRANS_X] + imageWidth * getInternalScale() > viewWidth + 0.5f : matrixValues[Matrix.MTRANS_X] < -0.5f;
    }

    float offsetIfOverflow(final float translation, final float view, final float scaledImage) {
        return (scaledImage <= view) ? 0 : translation;
    }

    /**
     * Returns the shift that brings the offset back into range, or 0 when it is already in range.
     * Example: with dimension 1000 and content 1500, the range is -500 to 0, so an offset of 100
     * returns -100 and an offset of -600 returns 100. With content 800, the range is 0 to 200, so
     * an offset of 250 returns -50.
     */
    float clampAxisOffset(final float currentOffset, final float dimension, final float scaledContent) {
        float minTranslation = dimension - scaledContent;
        float maxTranslation;

        // Content that fits the view may sit anywhere inside it. Content that is larger must
        // always cover the whole view.
        if (scaledContent <= dimension) {
            // content smaller than the viewport: keep it inside the viewport
            maxTranslation = minTranslation;
            minTranslation = 0;
        } else {
            // content larger than the viewport: keep the viewport covered
            maxTranslation = 0;
        }

        if (currentOffset < minTranslation) {
            // overflow on the left
            return -currentOffset + minTranslation;
        } else if (currentOffset > maxTranslation) {
            // overflow on the right
            return -currentOffset + maxTranslation;
        }

        return 0;
    }

    /**
     * @param ordinalToZoomTo The ordinal of the first located pin you want to be focused. If there are more pins on it, you need to zoom to them yourself.
     * @param animate         Whether to animate the focus or not.
     */
    public void focusPin(final Integer ordinalToZoomTo, final boolean animate) {
        PointF pos;
        for (final PinView pinView : allPins) {
            if (!pinView.getLKAPin().ordinal.equals(ordinalToZoomTo)) {
                continue;
            }

            pinView.notifyPinHit(true);

            // At scale 1 the pin is only marked as hit and the card is not panned.
            if (getInternalScale() == 1) {
                break;
            }

            if (animate) {
                pos = pinView.getScreenLocation();

                // The pan brings the pin's screen location, corrected by its width and height
                // offsets, to the view's center.
                PointF windowCenter = new PointF(getWidth() / 2, getHeight() / 2);

                PointF signedDistance = signedDistance(windowCenter, new PointF(pos.x, pos.y));
                signedDistance.set(signedDistance.x - pinView.getWidthOffset(),
                        signedDistance.y + pinView.getHeightOffset());

                translate(-signedDistance.x, -signedDistance.y, true);

                break;

            }

            // A call without animation only marks the hit. The loop always stops at the first pin
            // with a matching ordinal.
            break;
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        final Bundle b = new Bundle();
        /*
         * Store the current matrix to recreate the state.
         */
        b.putFloatArray(CARD_MATRIX.getKey(), matrixValues);
        b.putFloat(CARD_INTERNAL_SCALE.getKey(), getInternalScale());
        b.putFloatArray(CARD_LAST_POINT.getKey(), new float[] { lastPoint.x, lastPoint.y });
        // The order here must stay in step with the indices read in restoreState.
        b.putFloatArray(CARD_ORIGIN_DIMENSIONS.getKey(), new float[] { imageWidth, imageHeight, viewWidth, viewHeight });
        return b;
    }

    public CardClickedListener getCardClickedListener() {
        return cardClickedListener;
    }

    public ViewState getCurrentViewState() {
        return viewState;
    }

    public Card getLKACard() {
        return lkaCard;
    }

    public MatrixTranslateAnimation getMatrixTranslateAnimation() {
        return translateAnimation;
    }

    public int getOrientation() {
        return orientation;
    }

    public PinPositionsListener getPinPositionsUpdatedListener() {
        return pinPositionsListener;
    }

    public void removePinWithAnimation(final PinView pinView) {
        // Positioning the pin first makes the disappear animation start from where the pin
        // currently belongs.
        pinView.setAlpha(1.0f);
        positionPin(pinView);
        final AnimatorSet pinDisappear = createDisappearAnimation(pinView);
        pinDisappear.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // EXPERT pins are not removed from expertPins here, only from allPins and the
                // layout.
                switch (pinView.getLKAPin().pinType) {
                case MUSCLE:
                    musclePins.remove(pinView);
                    break;

                case ORDINARY:
                    ordinaryPins.remove(pinView);
                    break;

                case CUSTOM:
                    customPins.remove(pinView);
                    break;

                default:
                    Log.w("Pins", "Pin has no pinType: " + pinView.toString());
                }

                removePinView(pinView);
                allPins.remove(pinView);
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }

            @Override
            public void onAnimationStart(final Animator animation) {
            }
        });
        pinDisappear.start();
    }

    /**
     * Searches for other pins with the same pin-number as the current view-state pin, loads their bitmap (selected) and reloads own bitmap. Also saves reference to currentPin.
     *
     * @return PinView by reference - the current pin view.
     */
    public PinView selectPinsOfTitle(final Pin currentPin) {
        // Every pin with the same title as currentPin is shown as selected, and all others are
        // reset. The result is the pin with the same ordinal, or null if there is none.
        final Integer i = currentPin.pinTitle;
        PinView currentPinView = null;
        for (final PinView p : allPins) {
            final Pin pin = p.getLKAPin();
            if (pin.pinTitle != null && pin.pinTitle.equals(i)) {
                p.setImageBitmap(pinBitmaps.get(pin.pinType).getFirst());
                p.select();

                if (currentPin.ordinal.equals(pin.ordinal)) {
                    currentPinView = p;
                }

            } else {
                p.setImageBitmap(pinBitmaps.get(pin.pinType).getSecond());
                p.reset();
            }
        }
        return currentPinView;
    }

    /**
     * Resets the "found" images from all pins to the unselected pin bitmap. The found pins are those which show the same text (pin-number is same).
     */
    public void reloadPinBitmaps() {
        for (final PinView p : allPins) {
            final Pin pin = p.getLKAPin();
            p.setImageBitmap(pinBitmaps.get(pin.pinType).getSecond());

            p.reset();
        }
    }

    /**
     * Reloads the data of the custom pins from the database. Can be called to reflect changes made to the custom pins.
     */
    public void refreshCustomPins() {
        // Only pins already in customPins are reloaded. The lookup is by ordinal.
        for (final PinView pinView : customPins) {
            pinView.setLKAPin(host.getApp().database.pins.getByOrdinal(pinView.getLKAPin().ordinal));
        }

    }

    /**
     * Scales the current image matrix using the parameters, animated by calling {@link #animateScale(float, Number, Number)}.
     */
    public void zoomTo(final float targetScale, final Number focusPointX, final Number focusPointY, final boolean animated) {
        if (animated) {
            // A new animated zoom is ignored while another one is still running.
            if (getMatrixScaleAnimation() == null || getMatrixScaleAnimation().hasEnded()) {
                animateScale(targetScale, focusPointX, focusPointY);
            }
        } else {
            applyScale(focusPointX, focusPointY, targetScale);
        }
    }

    public void zoomIn(final float x, final float y, final boolean animated) {
        zoomTo(3, x, y, animated);

    }

    /**
     * Does a zoom-reset, it interpolates the current scale to the default scale of 1 when animated.
     */
    public void resetZoom(final boolean animated) {
        zoomTo(1, lastPoint.x, lastPoint.y, animated);
    }

    public void setCardClickedListener(final CardClickedListener cardClickedListener) {
        this.cardClickedListener = cardClickedListener;
    }

    public void setCurrentViewState(final ViewState viewState) {
        this.viewState = viewState;

    }

    /**
     * Turns custom pins on/off.
     *
     * @param visible True if visible, false if not visible.
     */
    public void setCustomPinsOnOff(final boolean visible) {

        // This only invalidates the view. Pin view visibility changes at the next refreshPins.
        if (showPins && customPinsEnabled != visible) {
            invalidate();
        }

        customPinsEnabled = visible;

    }

    /**
     * Adds a GestureListener as a field so that the listener is notified when a "Left" and "Right" fling on the screen occurs.
     */
    public void setFlingGestureListener(final FlingListener gestureListener) {
        flingListener = gestureListener;
    }

    public void setMatrixTranslateAnimation(final MatrixTranslateAnimation translateAnimation) {
        this.translateAnimation = translateAnimation;
    }

    public void setOrientation(final int newOrientation) {
        orientation = newOrientation;
    }

    public void setPinAddedListener(final PinAddedListener pinAddedListener) {
        this.pinAddedListener = pinAddedListener;
    }

    /**
     * Use this to be notified when there was a change concerning the position of the pins.
     */
    public void setPinPositionsUpdatedListener(final PinPositionsListener pinPositionsListener) {
        this.pinPositionsListener = pinPositionsListener;
    }

    /**
     * @param shown Whether the pins are shown or not
     */
    public void setShowPins(final boolean shown) {
        // Pins are refreshed only when the value actually changes.
        if (showPins != shown) {
            showPins = shown;
            refreshPins();
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The detectors and touch listener are created on attach, so touches are handled only once
        // the view is in a window.
        touchListener = new CardTouchListener();
        gestureDetector = new GestureDetector(getContext(), new CardGestureListener());
        scaleDetector = new ScaleGestureDetector(getContext(), new CardScaleListener());
        // add the pin views which were created before this view was attached
        addPinsToLayout(allPins);
        // The listener is set after the pins are added, so the first touch finds them in the
        // layout.
        setOnTouchListener(touchListener);
    }

    private CardTouchListener touchListener;

    @Override
    public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // changed indicates if the position has changed in relation to its parent
        if (changed) {
            final int[] coordinates = { 0, 0 };
            getLocationOnScreen(coordinates);
            setAbsoluteViewDimensions(new Rect(coordinates[0], coordinates[1], coordinates[0] + getWidth(), coordinates[1] + getHeight()));
            // The limits sit 150 px inside the view's on-screen rectangle. clampToBounds compares
            // raw screen coordinates against them.
            leftLimit = getAbsoluteViewDimensions().left + 150;
            rightLimit = getAbsoluteViewDimensions().right - 150;
            topLimit = getAbsoluteViewDimensions().top + 150;
            bottomLimit = getAbsoluteViewDimensions().bottom - 150;
            refreshPins();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final Configuration config = getResources().getConfiguration();
        setOrientation(config.orientation);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (lastWidth != viewWidth || lastHeight != viewHeight) {

            // A zero size returns before lastWidth and lastHeight are stored, so the next measure
            // tries again.
            if (viewWidth == 0 || viewHeight == 0) {
                return;
            }

            // The new size is stored before the zoom check. A size change while zoomed is
            // therefore remembered but never triggers a refit.
            lastHeight = viewHeight;
            lastWidth = viewWidth;

            // only fit the image while it is not zoomed
            if (getInternalScale() != 1) {
                return;
            }

            final Drawable d = this.getDrawable();

            if (d == null || d.getIntrinsicWidth() == 0 || d.getIntrinsicHeight() == 0) {
                // no drawable set or values cannot be read from the drawable
                // wait for a layout call that contains the drawable
                return;
            }
            final int bmWidth = d.getIntrinsicWidth();
            final int bmHeight = d.getIntrinsicHeight();
            Log.d("bmSize", "bmWidth: " + bmWidth + " bmHeight : " + bmHeight);

            // This fits the whole bitmap into the view. Example: a 2000x1000 bitmap in a 1000x800
            // view gives scales 0.5 and 0.8, so 0.5 is used. The image is then 1000x500 and is
            // shifted by (0, 150) to center it.
            final float scaleX = viewWidth / (float) bmWidth;
            final float scaleY = viewHeight / (float) bmHeight;
            final float scale = Math.min(scaleX, scaleY);
            imageMatrix.setScale(scale, scale);

            // center the image
            final float redundantYSpace = (float) viewHeight - (scale * (float) bmHeight);
            final float redundantXSpace = (float) viewWidth - (scale * (float) bmWidth);
            imageMatrix.postTranslate(redundantXSpace / 2, redundantYSpace / 2);

            // imageWidth and imageHeight are the fitted size at scale 1. Every normalized pin
            // coordinate and every overflow check multiplies them by internalScale.
            imageWidth = viewWidth - redundantXSpace;
            imageHeight = viewHeight - redundantYSpace;

            clampTranslation();
            setImageMatrix(imageMatrix);
            refreshPins();
        }
    }

    /**
     * Public transfer object for card clicks.
     */
    public interface CardClickedListener {
        void onCardClicked();
    }

    public interface FlingListener {

        void onFlingLeft(MotionEvent e1, MotionEvent e2);

        void onFlingRight(MotionEvent e1, MotionEvent e2);
    }

    public interface PinAddedListener {
        void onPinAdded(PinView pinView);
    }

    public interface PinPositionsListener {
        void onPinPositionsUpdated();
    }

    /**
     * PinView drag listener for handling all my custom pins.
     */
    class PinDragListener implements PinView.PinGestureListener {
        /*Keeps the touched pin in view, repositions it and resets the hit state of the other pins*/
        @Override
        public void onPinTap(final PinView v, final MotionEvent e) {
            // Tapping near the screen edge pans the card with animation, and every other pin's hit
            // state is reset.
            clampToBounds(e.getRawX(), e.getRawY(), true);
            positionPin(v);

            for (final PinView p : allPins) {
                if (!p.getLKAPin().ordinal.equals(v.getLKAPin().ordinal)) {
                    p.resetHitSent();
                }
            }

        }

        /*Moves Pin, sets calculated X & Y values, and sets current view state*/
        @Override
        public void onPinMove(final PinView v, final MotionEvent e) {
            // v.getX() and v.getY() are the pin view's position, and the event coordinates are
            // relative to the pin and scaled by 1.2. The result is stored without clamping while
            // dragging.
            final double clickX = normalizeX(v.getX(), e.getX() * 1.2f);
            final double clickY = normalizeY(v.getY(), e.getY() * 1.2f);

            v.getLKAPin().x = clickX;
            v.getLKAPin().y = clickY;
            positionPin(v);
            // While a pin is dragged the view state blocks long presses, so no new custom pin can
            // be created.
            setCurrentViewState(ViewState.CUSTOM_PIN_MOVE);
            clampToBounds(e.getRawX(), e.getRawY(), false);
        }

        /*Modifies y value for model, clamps coords, repositions pin, sets view & update models coords*/
        @Override
        public void onPinRelease(final PinView v, final MotionEvent e) {
            // On release, both coordinates are clamped to 0..1 before saving, so a stored pin is
            // always on the card.
            final double y = normalizeY(v.getY(), -v.getHeightOffset());
            v.getLKAPin().y = y;

            v.getLKAPin().x = Math.min(1, v.getLKAPin().x);
            v.getLKAPin().x = Math.max(v.getLKAPin().x, 0);

            v.getLKAPin().y = Math.min(1, v.getLKAPin().y);
            v.getLKAPin().y = Math.max(v.getLKAPin().y, 0);

            positionPin(v);
            invalidate();

            // The pin is written to the database on every release.
            host.getApp().database.pins.update(v.getLKAPin());
            setCurrentViewState(ViewState.DEFAULT);
        }
    }

    private class MatrixScaleAnimation extends Animation {

        float startScale;

        float targetScale;

        float focusPointX;

        float focusPointY;

        public MatrixScaleAnimation(final float targetScale, final Number x, final Number y) {

            this.targetScale = targetScale;
            startScale = getInternalScale();

            focusPointX = x != null ? x.floatValue() : 0;
            focusPointY = y != null ? y.floatValue() : 0;

            setDuration(300);
            setFillAfter(true);
            setInterpolator(new DecelerateInterpolator());
        }

        @Override
        protected void applyTransformation(final float interpolatedTime, final Transformation t) {

            final Interpolator i = getInterpolator();
            final float newInterpolatedTime = i.getInterpolation(interpolatedTime); // map intervalTime to the set interpolator
            // This interpolates linearly from the scale at construction time to the target scale.
            float scaleTo = startScale + (targetScale - startScale) * newInterpolatedTime;
            // Frames at fraction 0 are skipped; at that fraction scaleTo equals startScale.
            if (newInterpolatedTime != 0) {
                applyScale(focusPointX, focusPointY, scaleTo);

            }

        }
    }

    /**
     * Handles taps, long presses, scrolls and flings.
     */
    class CardGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Double tab event on the screen
         */
        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            // Below this scale a double tap zooms to 3 at the tapped point; at or above it, the
            // zoom resets to 1.
            if (getInternalScale() <= 2.4000000000000004) {
                zoomIn(e.getX(), e.getY(), true);
            } else {
                resetZoom(true);
            }
            return true;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            if (flingListener != null) {
                // Card flings are reported only when the card is not zoomed and the horizontal
                // speed exceeds 3000 px/s. A negative velocity counts as a left fling.
                if (getInternalScale() == 1) {
                    if (Math.abs(velocityX) > 3000) {
                        /*Notifies listener*/
                        if (velocityX < 0) {
                            flingListener.onFlingLeft(e1, e2);
                        } else {
                            flingListener.onFlingRight(e1, e2);
                        }
                    }
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(final MotionEvent e) {
            // A long press is ignored during a pinch and while a pin is being dragged.
            if (!getCurrentGesture().equals(TouchMode.NONE) || !getCurrentViewState().equals(ViewState.DEFAULT)) {
                return;
            }
            // When the custom pin preference is off, the user is sent to the settings screen
            // instead of getting a pin.
            if (PreferenceManager.getDefaultSharedPreferences(host.getApp())
                    .getBoolean(host.getString(R.string.einstellungen_key_custom_pin), false)) {
                if (showPins) {
                    addCustomPin(e.getX(), e.getY());
                }
            } else {
                final Intent intent = new Intent(host.getApp(), FastSettingsActivity.class);
                host.startActivity(intent);
                Toast.makeText(host, R.string.custom_pins_ausgeschaltet_warnhinweis, Toast.LENGTH_LONG).show();
            }

        }

        /**
         * Translates the bitmap according to the distance scrolled (X&Y)
         */
        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            // The scroll distances point from the new position to the old one, so they are
            // negated. The pan is also amplified 1.5 times.
            translate(-distanceX * 1.5f, -distanceY * 1.5f, false);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            /*Notifies listener*/
            if (getCardClickedListener() != null) {
                getCardClickedListener().onCardClicked();
            }
            // Returning false leaves the tap unconsumed after the listener has been notified.
            return false;
        }
    }

    /**
     * ScaleDetector Gesture listener : Overrides onScale, onScaleBegin and onScaleEnd to detect a scale event.
     */
    private class CardScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(final ScaleGestureDetector detector) {
            final float scaleFactor = detector.getScaleFactor();
            // The pinch factor is turned into an additive step rather than multiplied in: for a
            // scale of 1.5 and a factor of 1.1, the new scale is 1.5 - 2 * (1 - 1.1) = 1.7.
            // applyScale later clamps the result to the range 1 to 3.
            final float scale = 1 * getInternalScale() - 2 * (1 - (scaleFactor));
            zoomTo(scale, touchPoint.x, touchPoint.y, false);
            return true;
        }

        /**
         * Marks the current gesture as a scale gesture.
         */
        @Override
        public boolean onScaleBegin(final ScaleGestureDetector detector) {
            setCurrentGesture(TouchMode.SCALE);
            return super.onScaleBegin(detector);
        }

        /**
         * Ends the scale gesture.
         */
        @Override
        public void onScaleEnd(final ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            setCurrentGesture(TouchMode.NONE);
        }
    }

    private class CardTouchListener implements OnTouchListener {

        /**
         * handles one-finger-drags and two-finger-pinches
         */
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Touches from any other view are consumed without handling.
            if (!v.equals(PinnedCardView.this)) {
                return true;
            }

            resetGestureState();

            // The touch point is the single pointer position. With exactly two pointers it becomes
            // their midpoint, which is the focus point used by onScale.
            touchPoint.set(new PointF(event.getX(), event.getY()));
            updateMidpoint(touchPoint, event);

            // On a new touch, lastPoint is set to the touch point so that the first scale step
            // produces no pan.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downPoint.set(touchPoint);
                lastPoint.set(touchPoint);
            }
            // A second finger starts a pinch, which the pager must not take for a page turn.
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            // The gesture detector only sees events while no pinch is in progress, so a pinch
            // never also triggers scrolls, flings or taps.
            scaleDetector.onTouchEvent(event);
            if (!scaleDetector.isInProgress()) {
                gestureDetector.onTouchEvent(event);

            }

            // This runs after both detectors, so during onScale lastPoint still holds the previous
            // event's point. applyScale depends on that to compute the pan.
            lastPoint.set(touchPoint);
            setImageMatrix(imageMatrix);
            invalidate();

            return true;
        }

    }

    private enum ViewState {
        /**
         * DEFAULT is the only state in which long presses create pins.
         */
        DEFAULT,
        /*a custom pin is being dragged*/
        CUSTOM_PIN_MOVE

    }

    /**
     * Extension of the Animation-class to animate a Translation on a Matrix
     */
    private class MatrixTranslateAnimation extends Animation {
        float startX;

        float deltaX;

        float startY;

        float deltaY;

        float currentX;

        float currentY;

        /**
         * The start offsets are captured once, so the animation aims at the position at
         * construction time plus the delta.
         */
        public MatrixTranslateAnimation(final float dX, final float dY) {

            //takes the current values of the matrix into matrixValues
            imageMatrix.getValues(matrixValues);

            // offset
            deltaX = dX;
            deltaY = dY;

            //origins
            startX = matrixValues[Matrix.MTRANS_X];
            startY = matrixValues[Matrix.MTRANS_Y];

            setDuration(2000);
            setFillAfter(true);
            setInterpolator(new DecelerateInterpolator(0.8f));
        }

        @Override
        protected void applyTransformation(final float interpolatedTime, final Transformation t) {

            final float newInterpolatedTime = getInterpolator().getInterpolation(interpolatedTime); // map intervalTime to the set interpolator

            if (newInterpolatedTime != 0) {
                imageMatrix.getValues(matrixValues);
                currentX = matrixValues[Matrix.MTRANS_X];
                currentY = matrixValues[Matrix.MTRANS_Y];

                // Each frame moves by the part of the path that remains, times the interpolated
                // fraction, measured from the offset actually reached. Example: start 0, delta
                // 100: at fraction 0.5 it moves 50; at fraction 0.8 it moves (100 - 50) * 0.8 =
                // 40, reaching 90. Clamping in translateMatrix can stop the image short of the
                // target.
                final float dx = (startX + deltaX - currentX) * newInterpolatedTime;
                final float dy = (startY + deltaY - currentY) * newInterpolatedTime;

                translateMatrix(dx, dy);
            }

        }
    }

}
