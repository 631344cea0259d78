/*
 * A circular dial that draws a grey track and a blue arc filled in proportion to the value, with
 * the value printed in the middle to one decimal. A touch sets the value from the touch angle
 * alone; the distance from the centre is ignored. The change listener hears every down, move and
 * up, while the second listener hears only the up. Callers can therefore preview while dragging
 * and commit on release. setTemp sets the range and value without calling either listener.
 */
package com.example.administrator.jarol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

// 旋钮：270° 圆弧从 135°（左下）顺时针到 45°（右下），角度按比例对应 min..max
public class TempControlView extends View {

    /**
     * Both callbacks use this type and receive the unrounded value, which can be fractional even
     * though setTemp takes ints.
     */
    public interface OnTempChangeListener {
        void change(float temp);
    }

    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    /**
     * The range is 0..100 until setTemp is called.
     */
    private int minTemp = 0, maxTemp = 100;
    /**
     * Stored as a float because a touch produces values between whole numbers.
     */
    private float temp;
    private float density;
    private Paint arcPaint, progressPaint, textPaint;
    private RectF oval = new RectF();
    private OnTempChangeListener changeListener, upListener;

    public TempControlView(Context context) {
        this(context, null);
    }

    public TempControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(12 * density);
        arcPaint.setColor(Color.parseColor("#DDDDDD"));
        // The copy keeps the stroke width, cap and style, so only the colour differs from the
        // track.
        progressPaint = new Paint(arcPaint);
        progressPaint.setColor(Color.parseColor("#1E88E5"));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(28 * density);
        textPaint.setColor(Color.parseColor("#333333"));
    }

    /**
     * Sets the range and value and redraws; neither listener is called.
     */
    public void setTemp(int minTemp, int maxTemp, int temp) {
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        this.temp = temp;
        invalidate();
    }

    public void setOnTempChangeListener(OnTempChangeListener listener) {
        changeListener = listener;
    }

    public void setOnTempupListener(OnTempChangeListener listener) {
        upListener = listener;
    }

    // 触点相对中心的角度（屏幕坐标，y 向下，0° 为 3 点钟方向，顺时针为正）减去 135° 得扫过角，
    // 落在底部缺口里时取较近的一端；值 = min + (max-min) * 扫过角 / 270
    private float valueAt(float x, float y) {
        float angle = (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // atan2 gives -180..180 and Java's % keeps the sign, so 720 is added first to keep the
        // result non-negative. A touch straight above the centre gives -90, and (-90 - 135 + 720)
        // % 360 = 135, which is halfway round, so 50 on a 0..100 range.
        float sweep = (angle - START_ANGLE + 720f) % 360f;
        if (sweep > SWEEP_ANGLE) {
            // The gap covers sweeps 270..360 and is split at 315. A sweep of 300 snaps to the
            // maximum and a sweep of 330 snaps to the minimum.
            sweep = sweep < (360f + SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0f;
        }
        return minTemp + (maxTemp - minTemp) * sweep / SWEEP_ANGLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The radius leaves a full stroke width of margin, so the thick round-capped arc stays
        // inside the view.
        float r = Math.min(cx, cy) - arcPaint.getStrokeWidth();
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        // A zero or reversed range draws no progress arc instead of dividing by zero.
        float fraction = maxTemp > minTemp ? (temp - minTemp) / (maxTemp - minTemp) : 0f;
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * fraction, false, progressPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The "0.0" pattern shows 23.456 as 23.5.
        canvas.drawText(new DecimalFormat("0.0").format(temp), cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // On cancel the value stays where the last move put it, and no up callback fires.
        if (action == MotionEvent.ACTION_CANCEL) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Stops parents from intercepting the rest of the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Every event, including the first touch, moves the value straight to the touch angle.
        temp = valueAt(event.getX(), event.getY());
        invalidate();
        if (changeListener != null) {
            changeListener.change(temp);
        }
        if (action == MotionEvent.ACTION_UP && upListener != null) {
            upListener.change(temp);
        }
        return true;
    }
}
