/*
 * Custom view that draws a ring whose arc shrinks one step per second, with the remaining seconds
 * shown as centred text. A main-thread Runnable decrements remaining, redraws, and reposts itself
 * every 1000 ms. When the count reaches zero it stops reposting and notifies the listener.
 * Attributes are read from XML by name at construction. startCountDown resets the count and
 * schedules the first tick, and detaching the view cancels any pending tick.
 */
package com.belvotia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环倒计时：每秒走一格，中间显示剩余秒数，走完回调OnCountDownFinishListener
 */
public class CountDownView extends View {
    private int countdownTime = 5;
    /**
     * The count on screen, running from countdownTime down to 0; it drives both the arc and the
     * text.
     */
    private int remaining = 5;
    private int ringColor = Color.WHITE;
    private float ringWidth = 4f;
    private int progressTextColor = Color.WHITE;
    private float progressTextSize = 24f;
    private OnCountDownFinishListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Handler on the main looper, so every tick runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            invalidate();
            // At zero the Runnable is not reposted, so the listener fires once per start; with
            // countdownTime 5 it fires on the fifth tick.
            if (remaining <= 0) {
                if (listener != null) {
                    listener.countDownFinished();
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            countdownTime = (int) attr(context, attrs, "countdownTime", countdownTime);
            ringColor = (int) attr(context, attrs, "ringColor", ringColor);
            ringWidth = attr(context, attrs, "ringWidth", ringWidth);
            progressTextColor = (int) attr(context, attrs, "progressTextColor", progressTextColor);
            progressTextSize = attr(context, attrs, "progressTextSize", progressTextSize);
        }
        // Starts full, so the first frame shows countdownTime seconds and a whole ring.
        remaining = countdownTime;
    }

    /** 按名字读取自定义属性（整数、颜色或尺寸） */
    private static float attr(Context context, AttributeSet attrs, String name, float def) {
        // Looks the attribute up by name in the app's package; 0 means the app declares no such
        // attribute, so the default stays.
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (id == 0) {
            return def;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
        try {
            if (!a.hasValue(0)) {
                return def;
            }
            // Colours, the integer count and dimensions each need their own getter; dimensions
            // come back in pixels.
            if (name.endsWith("Color")) {
                return a.getColor(0, (int) def);
            }
            return name.equals("countdownTime") ? a.getInt(0, (int) def) : a.getDimension(0, def);
        } finally {
            a.recycle();
        }
    }

    /** 倒计时秒数 */
    public void setCountdownTime(int countdownTime) {
        this.countdownTime = countdownTime;
        // Resets remaining as well, but neither cancels nor starts a tick.
        this.remaining = countdownTime;
        invalidate();
    }

    public void setAddCountDownListener(OnCountDownFinishListener listener) {
        this.listener = listener;
    }

    public void startCountDown() {
        startCountDown(0);
    }

    /** 延迟delay毫秒后从头开始倒计时，正在进行的倒计时被重新开始 */
    public void startCountDown(int delay) {
        // Cancels any pending tick, so a restart begins from the full count.
        handler.removeCallbacks(tick);
        remaining = countdownTime;
        invalidate();
        // The first decrement comes one second after the delay. With delay 500 and countdownTime
        // 3, the text reads 3s, then 2s at 1.5 s, 1s at 2.5 s, and 0s with the callback at 3.5 s.
        handler.postDelayed(tick, delay + 1000L);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the chain, so a detached view neither redraws nor reports that it finished.
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringWidth / 2;
        // Inset by half the stroke so the outer edge of the ring stays inside the view.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(ringColor);
        // The guard avoids dividing by zero. With 3 of 5 seconds left the arc is 216 degrees,
        // drawn clockwise from the top (-90).
        float sweep = countdownTime <= 0 ? 0 : 360f * remaining / countdownTime;
        canvas.drawArc(rect, -90, sweep, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(progressTextColor);
        paint.setTextSize(progressTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // Baseline that centres the glyphs vertically. Ascent is negative, so with ascent -22 and
        // descent 6 the baseline sits 8 px below the middle.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(remaining + "s", getWidth() / 2f, y, paint);
    }

    public interface OnCountDownFinishListener {
        void countDownFinished();
    }
}
