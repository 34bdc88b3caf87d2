/*
 * Draws the speed dial. A light grey arc of 280 degrees starts at 126 degrees, then a red arc of
 * the current angle is drawn from the same start over it. Both sit inside the largest square
 * centred in the view. setAngle calls postInvalidate, which may be called from a non-UI thread.
 */
package zte.com.wilink.magicBox.netSpeedTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The speed dial behind the pointer: a grey track with the swept angle drawn over it.
 */
class CircleBackgroundView extends View {
	/**
	 * Canvas angles start at three o'clock and run clockwise, so 126 plus 280 ends at 46 degrees.
	 */
	private static final float START = 126;
	private static final float SWEEP = 280;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float angle;

	CircleBackgroundView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
	}

	void setAngle(float angle) {
		this.angle = angle;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a twelfth of the shorter side, and the oval is inset by half of it, so the
		// stroke's outer edge meets the square. For 240 by 300 the stroke is 20 and the oval runs
		// from (10,40) to (230,260).
		float stroke = Math.min(getWidth(), getHeight()) / 12f;
		float inset = stroke / 2;
		float size = Math.min(getWidth(), getHeight());
		RectF oval = new RectF((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
				(getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, START, SWEEP, false, paint);
		paint.setColor(Color.parseColor("#ff4c4c"));
		canvas.drawArc(oval, START, angle, false, paint);
	}
}
