/*
 * Draws a two-digit value as a split-flap card. Two child views, upper and lower, each hold a left
 * and a right digit image, and a Camera rotation folds halves of them past each other. setValue
 * either swaps all four images at once or loads the new digits into the lower view only and runs a
 * one-second animator. Each frame stores the progress and rebuilds two rotation matrices, which
 * dispatchDraw uses to paint the four half-cards. The last frame copies the new digits into the
 * upper view and returns to plain drawing.
 */
package com.elmevik.alarmclock.framework.views.plugin;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elmevik.alarmclock.R;

/**
 * Displays a two-digit value with flip animations
 */
public class DigitalView extends FrameLayout implements ValueAnimator.AnimatorUpdateListener {

    private static final String TAG = "DigitalView";

    private View upperView;
    private View lowerView;

    private ImageView upperLeftImage;
    private ImageView upperRightImage;
    private ImageView lowerLeftImage;
    private ImageView lowerRightImage;

    private ValueAnimator flipAnimator;

    private Camera camera;

    private Matrix upperMatrix;
    private Matrix lowerMatrix;

    private Rect upperClip;
    private Rect lowerClip;

    /**
     * Flip position from 0 to 1; 0 means no flip is running and the children are drawn normally.
     */
    private float flipProgress = 0.0f;

    /**
     * Last requested digits, used to skip repeated setValue calls and to choose the images when a
     * flip ends.
     */
    private int leftDigit = 0;
    private int rightDigit = 0;

    public DigitalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The views, matrices and clip rects are created only here, so this view has to come from
        // layout inflation before it is sized or drawn.
        initViews();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Extend the clip bounds horizontally by half the width on each side
        int contentWidth = w;
        int extraWidth = w / 2;
        // Each clip covers half of the height. For example, w 100 and h 80 give an upper clip from
        // -50,0 to 150,40 and a lower clip from -50,40 to 150,80.
        upperClip.set(-extraWidth, 0, contentWidth + extraWidth, h / 2);
        lowerClip.set(-extraWidth, h / 2, contentWidth + extraWidth, h);
    }

    private void initViews() {
        upperView = findViewById(R.id.number_up);
        upperLeftImage = (ImageView) upperView.findViewById(R.id.num_left);
        upperRightImage = (ImageView) upperView.findViewById(R.id.num_right);

        lowerView = findViewById(R.id.number_down);
        lowerLeftImage = (ImageView) lowerView.findViewById(R.id.num_left);
        lowerRightImage = (ImageView) lowerView.findViewById(R.id.num_right);

        upperMatrix = new Matrix();
        lowerMatrix = new Matrix();

        camera = new Camera();

        upperClip = new Rect();
        lowerClip = new Rect();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (flipProgress == 0) {
            super.dispatchDraw(canvas);
            // There is no need to do additional transformation here.
            return;
        }

        // Half the size gives the center, which is the pivot for the scales below.
        int w = getWidth() / 2;
        int h = getHeight() / 2;

        canvas.save();
        canvas.clipRect(upperClip);
        // Behind the old top half, which folds down, the top half shows the lower view, which
        // already holds the new digits.
        lowerView.draw(canvas);
        if (flipProgress <= 0.5) {
            // Upper half still folding down (rotation up to 90 degrees).
            canvas.scale(1f, 2f, w, h);
            canvas.concat(upperMatrix);
            canvas.scale(1f, 0.5f, w, h);
            upperView.draw(canvas);
        }
        canvas.restore();

        canvas.save();
        canvas.clipRect(lowerClip);
        // The bottom half keeps the old digits from the upper view until, in the second half of
        // the flip, the new bottom half lands on top of it.
        upperView.draw(canvas);

        if (flipProgress > 0.5) {
            // Lower half after the flip passed 90 degrees.
            // Scale to 200%, apply the rotation, then scale by 50% at the same center
            canvas.scale(1f, 2f, w, h);
            canvas.concat(lowerMatrix);
            canvas.scale(1f, 0.5f, w, h);
            lowerView.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * leftDigit drives the left images and rightDigit drives the right images.
     */
    public void setValue(int leftDigit, int rightDigit, boolean shouldAnimate) {
        // Check if we need to do anything
        if (this.leftDigit == leftDigit && this.rightDigit == rightDigit) {
            return;
        }

        this.leftDigit = leftDigit;
        this.rightDigit = rightDigit;

        // No need to animate. Just set images.
        if (!shouldAnimate) {
            upperLeftImage.setImageResource(getDrawableRes(this.leftDigit));
            upperRightImage.setImageResource(getDrawableRes(this.rightDigit));
            lowerLeftImage.setImageResource(getDrawableRes(this.leftDigit));
            lowerRightImage.setImageResource(getDrawableRes(this.rightDigit));
        } else {
            // The animator is built once and reused, and this view listens to its updates.
            if (flipAnimator == null) {
                flipAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                flipAnimator.setDuration(1000);

                flipAnimator.addUpdateListener(this);
            }

            // Only the lower view gets the new digits now; the upper view keeps the old ones until
            // the last animation frame.
            lowerLeftImage.setImageResource(getDrawableRes(this.leftDigit));
            lowerRightImage.setImageResource(getDrawableRes(this.rightDigit));

            flipAnimator.start();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        flipProgress = (float) animation.getAnimatedValue();

        int w = getWidth() / 2;
        int h = getHeight() / 2;

        // Build matrix for upper half
        camera.save();
        // At progress 0.25 the upper half is turned -45 degrees, and at 0.5 it stands edge-on at
        // -90. The lower half starts at 180 and reaches 0 at progress 1, e.g. 45 degrees at 0.75.
        camera.rotateX(-180 * flipProgress);
        camera.getMatrix(upperMatrix);
        camera.restore();

        // Build matrix for lower half
        camera.save();
        camera.rotateX(180 - 180 * flipProgress);
        camera.getMatrix(lowerMatrix);
        camera.restore();

        // Camera rotates about the origin; translating by the center before the rotation and back
        // after it moves the pivot to the middle of the view.
        upperMatrix.preTranslate(-w, -h);
        upperMatrix.postTranslate(w, h);

        lowerMatrix.preTranslate(-w, -h);
        lowerMatrix.postTranslate(w, h);

        if (flipProgress == 1.0f) {
            // Resetting to 0 sends dispatchDraw down the plain path, with both views now showing
            // the same digits.
            flipProgress = 0;
            // Running into the end of the flip
            // Switch the images for different upper/lower view
            upperLeftImage.setImageResource(getDrawableRes(this.leftDigit));
            upperRightImage.setImageResource(getDrawableRes(this.rightDigit));
        }

        // Invalidate the view which needs redraw.
        invalidate();
    }

    public void setColorFilter(int color) {
        if (upperLeftImage != null) upperLeftImage.setColorFilter(color);
        if (upperRightImage != null) upperRightImage.setColorFilter(color);
        if (lowerLeftImage != null) lowerLeftImage.setColorFilter(color);
        if (lowerRightImage != null) lowerRightImage.setColorFilter(color);
    }

    /**
     * Any number other than 1 to 9, including negatives and values above 9, falls back to the 0
     * image.
     */
    private int getDrawableRes(int number) {
        int res = R.drawable.normal_ic_bedside_num_0;

        switch (number) {
            case 1:
                res = R.drawable.normal_ic_bedside_num_1;
                break;
            case 2:
                res = R.drawable.normal_ic_bedside_num_2;
                break;
            case 3:
                res = R.drawable.normal_ic_bedside_num_3;
                break;
            case 4:
                res = R.drawable.normal_ic_bedside_num_4;
                break;
            case 5:
                res = R.drawable.normal_ic_bedside_num_5;
                break;
            case 6:
                res = R.drawable.normal_ic_bedside_num_6;
                break;
            case 7:
                res = R.drawable.normal_ic_bedside_num_7;
                break;
            case 8:
                res = R.drawable.normal_ic_bedside_num_8;
                break;
            case 9:
                res = R.drawable.normal_ic_bedside_num_9;
                break;
        }

        return res;
    }
}
