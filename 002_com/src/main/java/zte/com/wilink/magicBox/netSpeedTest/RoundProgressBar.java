/*
 * Custom View that draws a circular ring, an optional centered label and a progress arc on top of
 * the ring. The constructor picks the text size, ring width and text offset from the screen
 * density. onDraw derives every position from half the view's width. setProgress clamps the value
 * and schedules a redraw. The other setters only store their value and take effect at the next
 * redraw.
 */
package zte.com.wilink.magicBox.netSpeedTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

public class RoundProgressBar extends View {
    // \u753b\u7b14
    private Paint paint = new Paint();

    // \u6ee1\u8f6e\u7684\u989c\u8272
    private int cricleColor = Color.parseColor("#808080");
    // \u8fdb\u5ea6\u5708\u7684\u989c\u8272
    private int cricleProgressColor = Color.parseColor("#ff4c4c");
    // \u5706\u4e2d\u95f4\u7684\u989c\u8272
    private int textColor = Color.parseColor("#ff4c4c");

    // \u5b57\u4f53\u5927\u5c0f
    private float textSize;
    // \u5706\u7684\u5bbd\u5ea6
    private float roundWidth;
    /**
     * Pixels the label is raised from a simple half-text-size vertical centering.
     */
    private int textOffset;
    // \u8fdb\u5ea6\uff0c\u9ed8\u8ba40
    private int progress;
    // \u6700\u5927\u8fdb\u5ea6\uff0c\u9ed8\u8ba4100
    private int max = 100;
    // \u662f\u5426\u663e\u793a\u4e2d\u95f4\u7684\u8fdb\u5ea6
    private boolean textIsDisplayable = true;

    public static final int STYLE_STROKE = 0;
    public static final int STYLE_FILL = 1;

    private int style = STYLE_STROKE;

    private String text = "";

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Values are in pixels. Screens above 320 dpi use twice the text size, ring width and
        // offset, for example 48, 6 and 8 at 480 dpi.
        int dip = getDisplayDensity(context.getApplicationContext());
        Log.d("diplog", "dip: " + dip);
        if (dip > 320) {
            this.textSize = 48;
            this.roundWidth = 6;
            this.textOffset = 8;
        } else {
            this.textSize = 24;
            this.roundWidth = 3;
            this.textOffset = 4;
        }
    }

    private int getDisplayDensity(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.densityDpi;
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public int getCricleColor() {
        return cricleColor;
    }

    public int getCricleProgressColor() {
        return cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public String getText() {
        return text;
    }

    public boolean isTextIsDisplayable() {
        return textIsDisplayable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /**
         * \u753b\u6700\u5916\u9762\u7684\u5706
         */
        int centre = getWidth() / 2; // \u83b7\u53d6\u5706\u5fc3\u7684x\u5750\u6807
        // The radius is pulled in by half the stroke width so the ring stays inside the view. For
        // example, a width of 200 with roundWidth 6 gives centre 100 and radius 97.
        int radius = (int) (centre - roundWidth / 2.0f); // \u5706\u73af\u7684\u534a\u5f84
        paint.setColor(cricleColor); // \u8bbe\u7f6e\u5706\u73af\u7684\u989c\u8272
        paint.setStyle(Paint.Style.STROKE); // \u8bbe\u7f6e\u7a7a\u5fc3
        paint.setStrokeWidth(roundWidth); // \u8bbe\u7f6e\u5706\u73af\u7684\u5bbd\u5ea6
        paint.setAntiAlias(true); // \u6d88\u9664\u950b\u9f7f
        canvas.drawCircle(centre, centre, radius, paint); // \u753b\u51fa\u5706\u73af
        Log.e("log", centre + "");
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        float textWidth = paint.measureText(text);

        if (textIsDisplayable && style == STYLE_STROKE) {
            // The label is drawn only in stroke style. For example, with centre 100, textSize 48
            // and offset 8, the baseline lands at 100 + 24 - 8 = 116.
            canvas.drawText(text, centre - textWidth / 2, centre + textSize / 2 - textOffset, paint);
        }

        paint.setStrokeWidth(roundWidth); // \u8bbe\u7f6e\u5706\u73af\u7684\u5bbd\u5ea6
        paint.setColor(cricleProgressColor); // \u8bbe\u7f6e\u8fdb\u5ea6\u7684\u989c\u8272
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius); // \u7528\u4e8e\u5b9a\u4e49\u7684\u5706\u5f27\u7684\u5f62\u72b6\u548c\u5927\u5c0f\u7684\u9650\u5b9a
        switch (style) {
        case STYLE_STROKE: {
            paint.setStyle(Paint.Style.STROKE);
            // The stroke arc starts at 180 degrees, on the left, and sweeps clockwise by
            // 360*progress/max in integer math. For example, progress 25 of 100 gives a 90-degree
            // arc.
            canvas.drawArc(oval, 180, 360 * progress / max, false, paint); // \u6839\u636e\u8fdb\u5ea6\u753b\u5706\u5f27
            break;
        }
        case STYLE_FILL: {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (progress != 0) {
                // The fill style draws a pie slice from 0 degrees and skips drawing entirely at
                // zero progress.
                canvas.drawArc(oval, 0, 360 * progress / max, true, paint); // \u6839\u636e\u8fdb\u5ea6\u753b\u5706\u5f27
            }
            break;
        }
        }

    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }

    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * Negative values throw, and values above max are clamped. For example, 150 with max 100
     * stores 100. postInvalidate schedules the redraw from any thread, which lets the progress be
     * set off the UI thread.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextIsDisplayable(boolean textIsDisplayable) {
        this.textIsDisplayable = textIsDisplayable;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
