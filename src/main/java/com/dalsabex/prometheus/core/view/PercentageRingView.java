package com.dalsabex.prometheus.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import de.thieme.prometheus.LernKarten.R;

/**
 * Custom view to display the user's quiz result as a ring.
 */
public class PercentageRingView extends View {

    /**
     * bounds is the full area passed to setBounds. innerBounds is that area shrunk by inset on
     * every side, and the circles are drawn in it.
     */
    private final RectF bounds;
    private final RectF innerBounds;

    private final Paint paint = new Paint();

    private final float startAngle;
    private final int redColor;
    private final int greenColor;
    private final int blackColor;
    private int shadowOffset;
    private float inset;

    // In percentage from 0.0f to 100.0f
    private float percentage;
    // Current sweep angle in degree based on percentage
    private float sweepAngle;

    /**
     * Creates a new instance of this class.
     *
     * @param context The current 'Activity' context.
     */
    public PercentageRingView(Context context) {
        super(context);
        // Enable anti aliasing to get a smooth border without zigzags
        paint.setAntiAlias(true);
        // To be able to create shadows set software layer type
        setLayerType(LAYER_TYPE_SOFTWARE, paint);

        bounds = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        innerBounds = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        // The start angle that should be used for the green circle segment
        startAngle = 270.0f;
        // The sweep angle is calculated based on the percentage
        sweepAngle = 0.0f;
        // Load the colors from resources
        redColor = context.getResources().getColor(R.color.quiz_state_red);
        greenColor = context.getResources().getColor(R.color.quiz_state_green);
        blackColor = context.getResources().getColor(R.color.black);
        // The percentage of correct answers
        percentage = 0.0f;
        shadowOffset = 0;
        inset = 0.0f;
    }

    /**
     * Draws a ring using a green circle segment, a red full circle and the shadow of a black ring.
     *
     * @param canvas The graphics context that should be used for drawing.
     * @param innerBounds The bounds the circles are drawn in.
     * @param paint The object that should be used to hold the style information like color, size etc.
     */
    private void drawRing(Canvas canvas, RectF innerBounds, Paint paint) {
        // We draw a black ring for the shadow, a red full circle and a green circle segment on top
        paint.setStrokeWidth(4.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(blackColor);
        // The shadow should be drawn below the other views
        // TODO: WHY do we must mulitply with 0.25 to make the shadow smaller???
        paint.setShadowLayer(bounds.height() * (inset * 0.25f), shadowOffset, shadowOffset, Color.BLACK);
        // The radius uses only the height, so a non-square innerBounds still gives a circle that
        // matches its height.
        canvas.drawCircle(innerBounds.centerX(), innerBounds.centerY(), innerBounds.height()*0.5f, paint);

        paint.setStrokeWidth(2.0f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(redColor);
        // Remove the shadow for the remaining two circles
        paint.setShadowLayer(0.0f, 0.0f, 0.0f, Color.BLACK);
        // The red full circle is the base. The green wedge drawn over it starts at 270 degrees
        // (the top) and runs clockwise by sweepAngle, so the red left showing is the share of
        // wrong answers.
        canvas.drawCircle(innerBounds.centerX(), innerBounds.centerY(), innerBounds.height()*0.5f, paint);

        // Disable the shadow for the circle
        paint.setShadowLayer(0.0f, 0.0f, 0.0f, Color.BLACK);
        // The colour for the circle segment is set, we always use green colour
        paint.setColor(greenColor);
        // The last circle is only intended to be drawn until the segment is completely painted,
        // depending on the percentage
        canvas.drawArc(innerBounds, startAngle, sweepAngle, true, paint);
    }

    /**
     * Sets the bounds that should be used to draw the border around the view.
     *
     * @param left The left offset in pixels where the border should start.
     * @param top The top offset in pixels where the border should start.
     * @param width The horizontal extension in pixels.
     * @param height The vertical extension in pixels.
     */
    public void setBounds(float left, float top, float width, float height) {
        // inset is a fraction per side. Example: left 0, width 200 and inset 0.1 give inner left
        // 20 and right 180. inset must already be set, because it is only read here.
        bounds.set(left, top, left + width, top + height);
        final float leftOffset = left + inset * width;
        final float topOffset = top + inset * height;
        innerBounds.set(
                leftOffset,
                topOffset,
                leftOffset + width * (1.0f - inset * 2),
                topOffset + height * (1.0f - inset * 2));
    }

    /**
     * The different values will be used to adjust the drawing of the circle elements.
     *
     * @param inset The amount of insets used to define the padding around the circle, in percent.
     * @param shadowOffset The size in pixels for the shadow offset around the circle.
     */
    public void setInsetAndShadowOffset(float inset, int shadowOffset) {
        // innerBounds is not recomputed here, so call this before setBounds. Values of 0.5 or more
        // leave no inner area.
        this.inset = inset;
        this.shadowOffset = shadowOffset;
    }

    /**
     * Gets the percentage of correct answers.
     * @see #setCorrectAnswersInPercentage(float)
     *
     * @return The percentage as it has been set previously.
     */
    public float getPercentage() {
        return percentage;
    }

    /**
     * {@inheritDoc}
     **/
    @Override
    protected void onDraw(Canvas canvas) {
        drawRing(canvas, innerBounds, paint);
        // Request the next redraw right away
        invalidate();
    }

    /**
     * This method is used to set the percentage of correct answers from the user.
     *
     * @param percentage Percentage of correct answers, from 0.0f to 100.0f.
     */
    public void setCorrectAnswersInPercentage(float percentage){
        // Example: 75 gives a 270 degree sweep. The value is not clamped. There is no invalidate
        // here; the continuous redraw in onDraw picks up the new angle.
        this.percentage = percentage;
        // Increase the angle for drawing the green circle segment for the specified percentage of correct answers
        this.sweepAngle = (percentage / 100.0f) * 360.0f;
    }
}
