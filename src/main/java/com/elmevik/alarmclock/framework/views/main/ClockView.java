/*
 * Draws a skinnable analog clock with optional digit time, weekday and am/pm images, spinning
 * overlays, a pie-shaped second sweep and a touch ripple, and keeps it ticking while resumed.
 * resume() posts a self-rescheduling runnable that calls updateTime() and invalidate() near each
 * whole second, and pause() removes it. onDraw wraps drawFrame in a flip rotation whose matrix
 * onAnimationUpdate builds, and drawFrame paints layers back to front from drawables that
 * applySkin loads and centers on the origin. MessageManager commands refresh the time, reload the
 * 24-hour setting, switch the time zone or reload the skin, and ripple updates trigger redraws.
 */
package com.elmevik.alarmclock.framework.views.main;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elmevik.alarmclock.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import unnamed.ActivityTracker;
import unnamed.ConfiguredItem;
import unnamed.DrawableProvider;
import unnamed.MessageManager;
import unnamed.RippleEffect;
import unnamed.ThemeConfig;
import unnamed.ThemeManager;
import unnamed.Ticker;
import unnamed.TimeUtils;

/**
 * A view that shows a clock face with moving hands.
 */
public class ClockView extends View implements ValueAnimator.AnimatorUpdateListener, RippleEffect.OnRippleListener,
        MessageManager.MessageReceiver {

    /**
     * Kept for the content description formatting and for re-reading the 24-hour setting when a
     * message arrives.
     */
    private final Context context;

    private Drawable hourHand;
    private Drawable minuteHand;
    private Drawable secondHand;
    /**
     * Bitmap revealed as a growing pie wedge each frame; while it is set, the plain second hand is
     * skipped unless the skin forces it.
     */
    private Drawable secondSweep;
    /**
     * Same centered rectangle as the sweep drawable's bounds, used as the layer and arc bounds;
     * replaced only when a skin supplies a sweep.
     */
    private RectF sweepBounds;
    private Drawable centerCap;
    private Drawable faceBackground;
    private Drawable foreground;
    /**
     * While null, drawFrame returns at once and nothing but the flip transform is applied.
     */
    private ThemeConfig.SkinConfig skinConfig;

    /**
     * Null until resume() or a time zone message creates it, and onDraw draws nothing before then.
     */
    private Calendar calendar;
    private boolean sizeChanged;
    private Paint circlePaint;
    private Paint fillPaint;
    private TextPaint textPaint;
    private TextPaint dateTextPaint;
    private Paint bitmapPaint;
    /**
     * Pixel sizes from resources; computeBounds combines them with the view size to fit the minute
     * and hour rectangles.
     */
    private int hourRadius;
    private int minuteRadius;
    private int circleWidth;
    private int dotDiameter;
    private RectF minuteBounds;
    private RectF hourBounds;
    private RippleEffect effect;

    /**
     * Eleven entries: indices 0 to 9 are the digit images and index 10 is drawn as the separator
     * between hours and minutes.
     */
    private Drawable[] digitDrawables;
    /**
     * Set to -1 by applySkin so the weekday image is reloaded on the first frame after a skin
     * change.
     */
    private int lastWeekday;
    private Drawable weekdayDrawable;
    private Drawable amDrawable;
    private Drawable pmDrawable;

    /**
     * Pivots are fractions of the view width and height; 0.5 puts the rotation point at the view
     * center.
     */
    private float hourPivotX = 0.5f;
    private float hourPivotY = 0.5f;
    private float minutePivotX = 0.5f;
    private float minutePivotY = 0.5f;
    private float secondPivotX = 0.5f;
    private float secondPivotY = 0.5f;

    /**
     * SRC_OUT keeps the bitmap only where the layer is still empty, so the black arc drawn first
     * masks out the part of the dial not yet reached.
     */
    private PorterDuffXfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    /**
     * Identity until the first flip animation frame, so onDraw's transform then leaves drawing
     * unchanged.
     */
    private Matrix rotationMatrix;
    private Camera camera;
    private RectF tempBounds;
    /**
     * Keyed by caller-supplied source key, so adding with an existing key replaces the earlier
     * listener.
     */
    private Map<Long, Ticker.Listener> listeners = new HashMap<Long, Ticker.Listener>();
    /**
     * Animator value in the range the flip uses; onAnimationUpdate multiplies it by -180 degrees.
     */
    private float flipAngle = 0f;
    /**
     * Millisecond part of the last update, used to schedule the next tick at the coming second
     * boundary.
     */
    private long millisecond;
    private float secondsFraction;
    private float minutesFraction;
    private float hoursFraction;
    private int textColor = Color.WHITE;
    private float fadeAmount = 0F;
    private boolean use24HourFormat = true;
    /**
     * Obtained from MessageManager and returned by getReceiverId so messages can address this
     * view.
     */
    private long sourceId;
    /**
     * Rebuilt on each skin change; each entry advances its own angle every drawn frame.
     */
    private List<SpinningOverlay> overlays;
    private float sweepAngle = -90;
    /**
     * Multipliers applied to each hand's angle; at 1 a hand makes one turn per 12 hours, 60
     * minutes or 60 seconds.
     */
    private HandScale hourScale = new HandScale();
    private HandScale minuteScale = new HandScale();
    private HandScale secondScale = new HandScale();
    /**
     * Copied from the skin; when true the second hand is drawn on top of the sweep as well.
     */
    private boolean forceSecondHand;

    /**
     * Starts true so the first resume() call actually starts the ticks.
     */
    private boolean paused = true;
    private boolean effectEnabled = true;

    /**
     * Each run updates, redraws and reposts itself; with millisecond 250 it waits 750 ms, landing
     * near the next whole second.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // If didn't pause, do update and reschedule.
            if (!paused) {
                updateTime();
                invalidate();
                postDelayed(tickRunnable, 1000 - millisecond);
            }
        }
    };


    public ClockView(Context context) {
        this(context, null);
    }

    public ClockView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Loads sizes and paints, registers for messages, builds the ripple effect and applies
     * whatever skin the theme manager currently holds.
     */
    public ClockView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnalogClock);
        final int color = a.getColor(R.styleable.AnalogClock_clockColor, Color.WHITE);
        if (color != 0) {
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setColor(color);
        }

        hourRadius = getResources().getDimensionPixelSize(R.dimen.main_clock_hour_radius);
        minuteRadius = getResources().getDimensionPixelSize(R.dimen.main_clock_minute_radius);
        circleWidth = getResources().getDimensionPixelSize(R.dimen.main_clock_circle_width);
        dotDiameter = getResources().getDimensionPixelSize(R.dimen.main_clock_dot_d);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(circleWidth);
        circlePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);

        dateTextPaint = new TextPaint();
        dateTextPaint.setAntiAlias(true);
        dateTextPaint.setColor(textColor);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        minuteBounds = new RectF();
        hourBounds = new RectF();
        // The view is not laid out yet, so width and height are zero here and computeBounds
        // returns early; real bounds come from onSizeChanged.
        computeBounds(ClockView.this.getWidth(), ClockView.this.getHeight());

        rotationMatrix = new Matrix();
        camera = new Camera();
        tempBounds = new RectF();
        sourceId = MessageManager.getInstance().nextId();
        MessageManager.getInstance().register(this);
        // Must run before setSkin, because applySkin calls getEffect().setConfig on the ripple.
        initEffect();
        ConfiguredItem item = ThemeManager.getInstance().getConfiguredItem();
        if (null != item) {
            setSkin(item.getConfig());
        }
    }

    /**
     * Creates the ripple and registers this view as its listener so ripple frames trigger redraws.
     */
    private void initEffect() {
        effect = new RippleEffect(getContext());
        effect.setListener(this);
    }

    public RippleEffect getEffect() {
        return effect;
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        // Pressed and focused states reach the ripple only while the effect is enabled.
        if (null != effect && effectEnabled) {
            effect.setState(getDrawableState());
        }
    }

    @Override
    public void onRippleUpdate(RippleEffect e) {
        // Each ripple frame asks for a full redraw, which draws the ripple last in drawFrame.
        invalidate();
    }

    /**
     * Pause the updating of the time.  Stop the ticks.
     */
    public void pause() {
        // Guarded so repeated calls do nothing and do not remove callbacks twice.
        if (!paused) {
            paused = true;
            removeCallbacks(tickRunnable);
        }
    }

    /**
     * Restart the ticking.  Immediately update the time and reschedule ticks.
     */
    public void resume() {
        if (paused) {
            paused = false;
            // Re-reads the 24-hour setting and creates a calendar in the default time zone,
            // replacing any zone set earlier by a time zone message.
            use24HourFormat = TimeUtils.is24HourFormat(getContext());
            calendar = Calendar.getInstance();
            updateTime();
            // Runs the tick soon on the UI thread; it updates again and then schedules itself to
            // the next second.
            post(tickRunnable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base result is returned unchanged; the ripple only follows down and move positions.
        boolean handled = super.onTouchEvent(event);
        int action = event.getAction();
        if ((MotionEvent.ACTION_DOWN == action || MotionEvent.ACTION_MOVE == action)
                && null != effect && effectEnabled) {
            effect.onTouch(event.getX(), event.getY());
        }
        return handled;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sizeChanged = true;
        computeBounds(w, h);

        if (effect != null) {
            effect.setBounds(0, 0, w, h);
            // The ripple covers the whole view with half the smaller side as radius, e.g. 300 by
            // 400 pixels gives 150.
            effect.setRadius(Math.min(w, h) / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing to draw before resume() or a time zone message has created the calendar.
        if (calendar == null) {
            return;
        }

        if (sizeChanged) {
            sizeChanged = false;
        }

        final int midX = ClockView.this.getWidth() / 2;
        final int midY = ClockView.this.getHeight() / 2;

        // The rotation sits between a vertical scale of 2 and of 0.5 about the center, so
        // coordinates are halved vertically before the camera matrix and doubled after it; with
        // the identity matrix the two scales cancel.
        canvas.save();
        // Apply the flip rotation around the center of the view
        canvas.scale(1f, 2f, midX, midY);
        canvas.concat(rotationMatrix);
        canvas.scale(1f, 0.5f, midX, midY);

        boolean animated = drawFrame(canvas);

        canvas.restore();

        // Overlays and the sweep change every frame, so while running the view keeps redrawing
        // continuously instead of once per tick.
        if (!paused && animated) {
            invalidate();
        }
    }

    @Override
    public boolean onMessage(Object data, int command, int subCommand, Object... objs) {
        // Returns false only for commands this view does not handle.
        boolean handled = true;
        switch (command) {
            // Refreshes the time and redraws only while ticking; when paused the next resume()
            // updates anyway.
            case 3000: {
                if (!paused) {
                    updateTime();
                    invalidate();
                }
                break;
            }
            case 3001: {
                // Reloads the 24-hour preference, which changes the hour field read by updateTime.
                use24HourFormat = TimeUtils.is24HourFormat(context);
                if (!paused) {
                    updateTime();
                    invalidate();
                }
                break;
            }
            case 3002: {
                // The first extra argument must be a time zone ID string; Java's TimeZone falls
                // back to GMT for IDs it does not know.
                String timezone = (String) objs[0];
                calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone));
                if (!paused) {
                    updateTime();
                    invalidate();
                }
                break;
            }
            case 3005:
                // Reloads the current theme's skin and redraws even when paused, so a skin change
                // shows at once.
                ConfiguredItem item = ThemeManager.getInstance().getConfiguredItem();
                if (null != item) {
                    setSkin(item.getConfig());
                }
                invalidate();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public long getReceiverId() {
        return sourceId;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values: 0 gives no tilt, 0.5 tilts the face -90 degrees
        // about the X axis and 1 gives -180.
        flipAngle = (Float) animation.getAnimatedValue();

        final int midX = getWidth() / 2;
        final int midY = getHeight() / 2;

        camera.save();
        camera.rotateX(flipAngle * -180);
        camera.getMatrix(rotationMatrix);
        camera.restore();

        // Shifting to the origin before the camera rotation and back afterwards makes the flip
        // pivot on the view center instead of the top-left corner.
        rotationMatrix.preTranslate(-midX, -midY);
        rotationMatrix.postTranslate(midX, midY);

        invalidate();
    }

    /**
     * Paints background, overlays, digits, weekday, foreground, hour and minute hands, sweep,
     * second hand, center cap and ripple in that order, and returns true when overlays or a sweep
     * need continuous redraws.
     */
    private boolean drawFrame(Canvas canvas) {
        boolean animated = false;
        if (null == skinConfig) {
            return animated;
        }
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();

        // These fields are read before the calendar is moved to the current time below, so this
        // frame shows the time stored by the previous update or frame.
        final int seconds = calendar.get(Calendar.SECOND);
        final int minutes = calendar.get(Calendar.MINUTE);
        final int hour = calendar.get(Calendar.HOUR);
        final int hour24 = calendar.get(Calendar.HOUR_OF_DAY);
        final int millis = calendar.get(Calendar.MILLISECOND);
        final int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        final boolean am = calendar.get(Calendar.AM_PM) == Calendar.AM;

        // Set clock time to now.
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Face drawables have bounds centered on the origin, so translating to the view center
        // centers them without changing their bounds.
        if (faceBackground != null) {
            int width = viewWidth / 2;
            int height = viewHeight / 2;
            canvas.translate(width, height);
            faceBackground.draw(canvas);
            canvas.translate(-width, -height);
        }

        if (overlays != null && !overlays.isEmpty()) {
            for (SpinningOverlay overlay : overlays) {
                overlay.update();
                int x = (int) (viewWidth * overlay.fractionX);
                int y = (int) (viewHeight * overlay.fractionY);
                // Mode 0 draws the rotated image, mode 1 reveals it as a pie wedge, and any other
                // mode draws nothing for that overlay.
                if (overlay.blendMode == 0) {
                    canvas.save();
                    canvas.translate(x, y);
                    canvas.rotate(overlay.getAngle());
                    overlay.drawable.draw(canvas);
                    canvas.restore();
                } else if (overlay.blendMode == 1) {
                    // Pie-shaped reveal of the overlay bitmap
                    Drawable image = overlay.drawable;
                    // The pie reveal needs the raw bitmap, so overlays without a bitmap drawable
                    // are skipped in this mode.
                    if (null == image || !(image instanceof BitmapDrawable)) {
                        continue;
                    }
                    Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
                    Rect bound = image.getBounds();
                    tempBounds.set(bound);
                    bitmapPaint.reset();
                    canvas.translate(x, y);
                    // The translate happens before the layer is saved, so the restore below pops
                    // only the layer and the translate must be undone by hand.
                    canvas.saveLayer(tempBounds, bitmapPaint, Canvas.ALL_SAVE_FLAG);
                    float angle = overlay.getAngle();
                    bitmapPaint.setColor(Color.BLACK);
                    // Canvas angles start at 3 o'clock and run clockwise, so 270 is 12 o'clock;
                    // with angle 90 the arc covers from 3 o'clock round to 12, leaving the bitmap
                    // visible only in the top-right quarter.
                    canvas.drawArc(tempBounds, 270 + angle, 360 - angle, true, bitmapPaint);
                    bitmapPaint.setXfermode(clearXfermode);
                    canvas.drawBitmap(bitmap, null, tempBounds, bitmapPaint);
                    bitmapPaint.setXfermode(null);
                    canvas.restore();
                    canvas.translate(-x, -y);
                }
            }
            // Any overlay makes the frame animated, even when every overlay draws nothing.
            animated = true;
        }

        // In 12-hour mode HOUR 0 shows as 12; in 24-hour mode 9 o'clock splits into digits 0 and
        // 9.
        final int displayHour = TimeUtils.is24HourFormat(this.getContext()) ? hour24 : (hour == 0 ? 12 : hour);
        // Draw digits
        if (null != digitDrawables && null != skinConfig.hourTensPlacement) {
            // Draw hour tens digit
            ThemeConfig.Placement hourTensPlacement = skinConfig.hourTensPlacement;
            // Only the hour tens slot needs a placement to enable the digits; later slots without
            // a placement are chained after the previous digit's returned right edge.
            float offsetX = hourTensPlacement.x * viewWidth;
            float offsetY = hourTensPlacement.y * viewHeight;
            float nextOffset = drawElement(canvas, digitDrawables[displayHour / 10], skinConfig.hourTensPlacement, offsetX, offsetY, viewWidth, viewHeight);

            // Draw hour ones digit
            nextOffset = drawElement(canvas, digitDrawables[displayHour % 10], skinConfig.hourOnesPlacement, nextOffset, offsetY, viewWidth, viewHeight);
            // Draw first separator
            nextOffset = drawElement(canvas, digitDrawables[10], skinConfig.separatorPlacement, nextOffset, offsetY, viewWidth, viewHeight);
            // Draw minute tens digit
            nextOffset = drawElement(canvas, digitDrawables[minutes / 10], skinConfig.minuteTensPlacement, nextOffset, offsetY, viewWidth, viewHeight);
            // Draw minute ones digit
            drawElement(canvas, digitDrawables[minutes % 10], skinConfig.minuteOnesPlacement, nextOffset, offsetY, viewWidth, viewHeight);
            // Draw am/pm indicator
            if (!TimeUtils.is24HourFormat(this.getContext())) {
                // Chosen from the AM_PM field read at the start of the frame.
                Drawable drawable = am ? amDrawable : pmDrawable;
                drawElement(canvas, drawable, skinConfig.amPmPlacement, 0, 0, viewWidth, viewHeight);
            }
        }

        if (skinConfig.weekdayPlacement != null) {
            // Reloaded only when the weekday changes or applySkin has reset lastWeekday to -1.
            if (null == weekdayDrawable || lastWeekday != weekday) {
                lastWeekday = weekday;
                weekdayDrawable = ActivityTracker.getWeekdayDrawable(weekday);
                if (weekdayDrawable != null) {
                    int weekdayW = weekdayDrawable.getIntrinsicWidth() / 2;
                    int weekdayH = weekdayDrawable.getIntrinsicHeight() / 2;
                    weekdayDrawable.setBounds(-weekdayW, -weekdayH, weekdayW, weekdayH);
                }
            }
            drawElement(canvas, weekdayDrawable, skinConfig.weekdayPlacement, 0, 0, viewWidth, viewHeight);
        } else {
            // Cleared so a later skin with a weekday placement loads a fresh image.
            weekdayDrawable = null;
        }

        if (foreground != null) {
            int width = viewWidth / 2;
            int height = viewHeight / 2;
            canvas.translate(width, height);
            foreground.draw(canvas);
            canvas.translate(-width, -height);
        }

        // Draw the hands, rotated to the current time.
        if (null != hourHand) {
            int x = (int) (viewWidth * hourPivotX);
            int y = (int) (viewHeight * hourPivotY);
            // At 3:30:00.000 the fraction is 3.5, giving 3.5 / 12 * 360 = 105 degrees at scale 1.
            this.hoursFraction = (hour * 3600000L + minutes * 60000L + seconds * 1000L + millis) / 3600000f;
            float angle = hoursFraction * hourScale.scale / 12 * 360;
            canvas.save();
            canvas.translate(x, y);
            canvas.rotate(angle);
            hourHand.draw(canvas);
            canvas.restore();
        }

        if (null != minuteHand) {
            // At 15:30 past the hour the fraction is about 15.5, giving about 93 degrees at scale
            // 1.
            this.minutesFraction = (minutes * 60000L + seconds * 1000L + millis) / 60000.01f;
            float angle = minutesFraction * minuteScale.scale / 60 * 360;
            int x = (int) (viewWidth * minutePivotX);
            int y = (int) (viewHeight * minutePivotY);
            canvas.save();
            canvas.translate(x, y);
            canvas.rotate(angle);
            minuteHand.draw(canvas);
            canvas.restore();
        }

        // The second hand is drawn only when there is no sweep, unless the skin forces it.
        boolean drawSecondHand;
        // The sweep is masked the same way as pie overlays, centered on the view and using
        // sweepBounds as both layer and arc rectangle.
        if (secondSweep != null) {
            int width = (int) (viewWidth * .5f);
            int height = (int) (viewHeight * .5f);

            bitmapPaint.reset();
            canvas.translate(width, height);
            canvas.saveLayer(sweepBounds, bitmapPaint, Canvas.ALL_SAVE_FLAG);
            // Includes milliseconds so the wedge grows smoothly, e.g. 15.5 seconds gives 93
            // degrees.
            secondsFraction = (seconds * 1000L + millis) / 1000.0f;
            float angle = secondsFraction * secondScale.scale / 60 * 360;
            bitmapPaint.setColor(Color.BLACK);
            canvas.drawArc(sweepBounds, 270 + angle, 360 - angle, true, bitmapPaint);
            bitmapPaint.setXfermode(clearXfermode);
            // The sweep drawable must be a BitmapDrawable for this cast.
            canvas.drawBitmap(((BitmapDrawable) secondSweep).getBitmap(), null, secondSweep.getBounds(), bitmapPaint);
            bitmapPaint.setXfermode(null);
            canvas.restore();
            canvas.translate(-width, -height);
            drawSecondHand = false;
            animated = true;
        } else {
            drawSecondHand = true;
        }

        if ((forceSecondHand || drawSecondHand) && secondHand != null) {
            // Whole seconds only, so the hand steps once per second, e.g. 15 seconds gives 90
            // degrees.
            secondsFraction = seconds;
            float angle = secondsFraction * secondScale.scale / 60 * 360;
            int x = (int) (viewWidth * secondPivotX);
            int y = (int) (viewHeight * secondPivotY);
            canvas.save();
            canvas.translate(x, y);
            canvas.rotate(angle);
            secondHand.draw(canvas);
            canvas.restore();
        }

        // Drawn after all hands so it covers their pivot point.
        if (centerCap != null) {
            int x = (int) (viewWidth * .5f);
            int y = (int) (viewHeight * .5f);
            canvas.translate(x, y);
            centerCap.draw(canvas);
            canvas.translate(-x, -y);
        }

        // Drawn last so the ripple appears above every clock layer.
        if (null != effect && effectEnabled) {
            effect.draw(canvas);
        }
        return animated;
    }

    /**
     * Draws a bitmap centered at a point and returns that point plus half its scaled width, which
     * is the next element's start.
     */
    private float drawElement(Canvas canvas, Drawable drawable, ThemeConfig.Placement placement, float offsetX, float offsetY, float viewWidth, float viewHeight) {
        if (null != drawable && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            float scale = 1;
            ColorFilter filter = null;
            float x = offsetX;
            float y = offsetY;
            // Without a placement the element is chained: with offset 120 and width 40 it is
            // centered at 140 and the call returns 160.
            if (null == placement) {
                x += drawable.getIntrinsicWidth() / 2;
            } else {
                x = placement.x * viewWidth;
                y = placement.y * viewHeight;
                scale = placement.scale;
                // A placement fixes an absolute position as fractions of the view, ignores the
                // offsets and supplies scale and tint.
                filter = placement.getColorFilter();
            }

            canvas.save();
            canvas.translate(x, y);
            bitmapPaint.setColorFilter(filter);
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, null, drawable.getBounds(), bitmapPaint);
            canvas.restore();
            return x + (drawable.getIntrinsicWidth() * scale) / 2;
        }
        // Null or non-bitmap drawables draw nothing and pass the offset through unchanged.
        return offsetX;
    }

    private void setSkinInternal(ThemeConfig item) {
        applySkin(item);
    }

    /**
     * Animates sweepAngle from -90 to 270, a full turn, over the given duration.
     */
    private void startSweepAnimation(long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(-90, 270);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (Float) animation.getAnimatedValue();
            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Update the hands for the current time.
     */
    private void updateTime() {
        // Moves the calendar to now and derives the hand fractions and the millisecond used for
        // tick alignment.
        long currTime = System.currentTimeMillis();
        calendar.setTimeInMillis(currTime);

        // The hour field follows the cached 24-hour setting, so hoursFraction runs 0 to 24 or 0 to
        // 12.
        int hour = calendar.get(use24HourFormat ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        millisecond = calendar.get(Calendar.MILLISECOND);
        secondsFraction = (second * 1000 + millisecond) / 1000.0f;
        minutesFraction = minute + second / 60.0f;
        hoursFraction = hour + minutesFraction / 60.0f;
        sizeChanged = true;

        // Set content description so Talkback, etc., can read the time.
        updateContentDescription(calendar);
        // Listeners receive the freshly set content description text on every update.
        notifyListeners();
        // At second 59 the animation runs for what remains of the minute, e.g. 59.300 gives 700
        // ms.
        if (second == 59) {
            startSweepAnimation(1000 - millisecond);
        }
    }

    private void updateContentDescription(Calendar time) {
        // Always formatted with the 24-hour flag, whatever the display setting.
        final int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR;
        String contentDescription = DateUtils.formatDateTime(context,
                time.getTimeInMillis(), flags);
        setContentDescription(contentDescription);
    }

    public void addListener(long sourceKey, Ticker.Listener listener) {
        listeners.put(sourceKey, listener);
    }

    private void notifyListeners() {
        for (Map.Entry<Long, Ticker.Listener> entry : listeners.entrySet()) {
            // The cast holds because updateContentDescription has just set a String.
            entry.getValue().onTimeChanged((String) getContentDescription());
        }
    }

    /**
     * Compute the bounds of the minute and hour rectangles.
     */
    private void computeBounds(int width, int height) {
        // Called from the constructor before layout, when both sizes are still zero.
        if (width == 0 || height == 0) {
            return;
        }

        int minDimen = width < height ? width : height;

        int halfW = width / 2;
        int halfH = height / 2;

        // The minute circle shrinks to fit: with minDimen 200, radius 100 and dot 10, 210 exceeds
        // 200, so the half size becomes (200 - 10) / 2 = 95.
        float minuteHalf = minuteRadius * 2 + dotDiameter > minDimen ? (minDimen - dotDiameter) / 2 : minuteRadius;
        minuteBounds.set(halfW - minuteHalf, halfH - minuteHalf, halfW + minuteHalf, halfH + minuteHalf);

        // The hour circle leaves room for two dot diameters instead of one.
        float hourHalf = hourRadius * 2 + dotDiameter * 2 > minDimen ? (minDimen - dotDiameter * 2) / 2 : hourRadius;

        hourBounds.set(halfW - hourHalf, halfH - hourHalf, halfW + hourHalf, halfH + hourHalf);
    }

    public void setFadeAmount(float fadeAmount) {
        // Alpha is 1 minus the fade, e.g. a fade of 0.25 gives alpha 0.75; equal values skip the
        // update.
        if (this.fadeAmount == fadeAmount) {
            return;
        }
        this.fadeAmount = fadeAmount;
        ViewCompat.setAlpha(this, 1f - fadeAmount);
    }

    public void setEffectEnabled(boolean enabled) {
        // Gates ripple touch tracking, state forwarding and drawing together.
        this.effectEnabled = enabled;
    }

    @Override
    public long getGroup() {
        return 2001L;
    }

    public void setSkin(ThemeConfig skin) {
        setSkinInternal(skin);
    }

    public void applySkin(ThemeConfig themeConfig) {
        // A null theme leaves the current skin untouched.
        if (themeConfig == null) {
            return;
        }
        // The ripple config and skinConfig are set before the null check, so a theme without a
        // skin config updates the ripple and stops all face drawing.
        getEffect().setConfig(themeConfig.effect);
        ThemeConfig.SkinConfig config = themeConfig.skinConfig;
        this.skinConfig = config;

        final String skinName = ThemeManager.getInstance().getSkinName();
        if (config == null) {
            return;
        }

        // Every drawable gets bounds centered on the origin, so drawing code can translate to a
        // pivot and rotate about the image center; a missing image leaves the field null and that
        // element is skipped.
        hourHand = DrawableProvider.getInstance().getDrawable(skinName, config.hourHand);
        if (hourHand != null) {
            int hourHandW = hourHand.getIntrinsicWidth() / 2;
            int hourHandH = hourHand.getIntrinsicHeight() / 2;
            hourHand.setBounds(-hourHandW, -hourHandH, hourHandW, hourHandH);
        }
        hourPivotX = config.hourPivotX;
        hourPivotY = config.hourPivotY;

        minuteHand = DrawableProvider.getInstance().getDrawable(skinName, config.minuteHand);
        if (minuteHand != null) {
            int minuteHandW = minuteHand.getIntrinsicWidth() / 2;
            int minuteHandH = minuteHand.getIntrinsicHeight() / 2;
            minuteHand.setBounds(-minuteHandW, -minuteHandH, minuteHandW, minuteHandH);
        }
        minutePivotX = config.minutePivotX;
        minutePivotY = config.minutePivotY;

        secondHand = DrawableProvider.getInstance().getDrawable(skinName, config.secondHand);
        if (secondHand != null) {
            int secondHandW = secondHand.getIntrinsicWidth() / 2;
            int secondHandH = secondHand.getIntrinsicHeight() / 2;
            secondHand.setBounds(-secondHandW, -secondHandH, secondHandW, secondHandH);
        }
        secondPivotX = config.secondPivotX;
        secondPivotY = config.secondPivotY;

        secondSweep = DrawableProvider.getInstance().getDrawable(skinName, config.secondSweep);
        if (secondSweep != null) {
            int halfW = secondSweep.getIntrinsicWidth() / 2;
            int halfH = secondSweep.getIntrinsicHeight() / 2;
            secondSweep.setBounds(-halfW, -halfH, halfW, halfH);
            sweepBounds = new RectF(-halfW, -halfH, halfW, halfH);
        }

        centerCap = DrawableProvider.getInstance().getDrawable(skinName, config.centerCap);
        if (centerCap != null) {
            int capW = centerCap.getIntrinsicWidth() / 2;
            int capH = centerCap.getIntrinsicHeight() / 2;
            centerCap.setBounds(-capW, -capH, capW, capH);
        }

        faceBackground = DrawableProvider.getInstance().getDrawable(skinName, config.faceBackground);
        if (faceBackground != null) {
            int faceW = faceBackground.getIntrinsicWidth() / 2;
            int faceH = faceBackground.getIntrinsicHeight() / 2;
            faceBackground.setBounds(-faceW, -faceH, faceW, faceH);
        }

        foreground = DrawableProvider.getInstance().getDrawable(skinName, config.foreground);
        if (foreground != null) {
            int faceW = foreground.getIntrinsicWidth() / 2;
            int faceH = foreground.getIntrinsicHeight() / 2;
            foreground.setBounds(-faceW, -faceH, faceW, faceH);
        }

        amDrawable = DrawableProvider.getInstance().getDrawable(skinName, config.amDrawable);
        if (amDrawable != null) {
            int amW = amDrawable.getIntrinsicWidth() / 2;
            int amH = amDrawable.getIntrinsicHeight() / 2;
            amDrawable.setBounds(-amW, -amH, amW, amH);
        }

        pmDrawable = DrawableProvider.getInstance().getDrawable(skinName, config.pmDrawable);
        if (pmDrawable != null) {
            int pmW = pmDrawable.getIntrinsicWidth() / 2;
            int pmH = pmDrawable.getIntrinsicHeight() / 2;
            pmDrawable.setBounds(-pmW, -pmH, pmW, pmH);
        }

        List<ThemeConfig.Overlay> specs = config.overlays;
        // A new list each call; specs whose drawable cannot be loaded are dropped.
        overlays = new ArrayList<SpinningOverlay>();
        if (specs != null && !specs.isEmpty()) {
            for (ThemeConfig.Overlay spec : specs) {
                Drawable drawable = DrawableProvider.getInstance().getDrawable(skinName, spec.resId);
                if (drawable != null) {
                    int faceW = drawable.getIntrinsicWidth() / 2;
                    int faceH = drawable.getIntrinsicHeight() / 2;
                    drawable.setBounds(-faceW, -faceH, faceW, faceH);
                    overlays.add(new SpinningOverlay(spec.x, spec.y, spec.speed, drawable, spec.blendMode));
                }
            }
        }

        // Allocated once and refilled on each skin change.
        if (null == digitDrawables) {
            digitDrawables = new Drawable[11];
        }

        for (int i = 0; i < 11; ++i) {
            digitDrawables[i] = ActivityTracker.getDigitDrawable(i);
            if (digitDrawables[i] != null) {
                int digitW = digitDrawables[i].getIntrinsicWidth() / 2;
                int digitH = digitDrawables[i].getIntrinsicHeight() / 2;
                digitDrawables[i].setBounds(-digitW, -digitH, digitW, digitH);
            }
        }

        // Forces drawFrame to reload the weekday image for the new skin.
        lastWeekday = -1;

        forceSecondHand = config.forceSecondHand;
    }

    /**
     * Holds one overlay's position as view fractions, its per-frame speed, image and blend mode,
     * plus its current angle.
     */
    class SpinningOverlay {

        float angle = 0;
        float startAngle = 0;
        int blendMode = 0;
        float fractionX;
        float fractionY;
        float speed;
        Drawable drawable;

        public SpinningOverlay(float fractionX, float fractionY, float speed, Drawable drawable, int blendMode) {
            this.fractionX = fractionX;
            this.fractionY = fractionY;
            this.speed = speed;
            this.drawable = drawable;
            this.blendMode = blendMode;
        }

        public void update() {
            // Wraps by jumping to the other end instead of keeping the remainder: with speed 2,
            // 359 goes to 361 and then resets to 0.
            angle += speed;
            if (angle < 0) {
                angle = 360;
            } else if (angle > 360) {
                angle = 0;
            }
        }

        public float getAngle() {
            return angle;
        }
    }

    /**
     * Per-hand angle multiplier, defaulting to 1.
     */
    class HandScale {
        float scale = 1;

        private HandScale() {}
    }
}
