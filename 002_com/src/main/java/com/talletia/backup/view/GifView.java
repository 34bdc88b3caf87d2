/*
 * Shows an animated GIF resource inside an ImageView. The constructor takes the resource from
 * android:src, falling back to android:background, and setBackgroundResource reloads it. Decoding
 * yields a Movie: when one exists, onMeasure sizes the view to it and onDraw picks the frame from
 * elapsed time and keeps invalidating; otherwise plain ImageView behaviour is used.
 */
package com.talletia.backup.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends ImageView {
	
	private Movie movie;
	private long startTime = 0l;
	/**
	 * A value of -1 means the layer type from before any movie has not been saved yet.
	 */
	private int originalLayerType = -1;
	
	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int srcId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0); //$NON-NLS-1$
		if (srcId == 0)
		{
			srcId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", 0); //$NON-NLS-1$
		}
		
		if (srcId != 0)
		{
			loadGif(srcId);
		}
	}

	@SuppressLint("NewApi")
	private void loadGif(int srcId) {
		Movie decoded = null;
		try
		{
			InputStream is = getResources().openRawResource(srcId);
			try
			{
				decoded = Movie.decodeStream(is);
			}
			finally
			{
				is.close();
			}
		}
		catch (Resources.NotFoundException e)
		{
			// No raw resource behind this id, so there is no movie to play.
		}
		catch (IOException e)
		{
			// Closing the stream failed; the decoded movie is still kept.
		}
		movie = decoded;
		if (movie == null)
		{
			// The saved layer type is restored only if a movie had earlier switched it.
			if (originalLayerType != -1)
			{
				setLayerType(originalLayerType, null);
			}
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// The type is saved once, so reloading a movie does not overwrite it with the software
			// type.
			if (originalLayerType == -1)
			{
				originalLayerType = getLayerType();
			}
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null)
		{
			super.onDraw(canvas);
			return;
		}
		
		long now = SystemClock.uptimeMillis();

		// The start time is set on the first movie draw and is not reset when another GIF is
		// loaded.
		if (startTime == 0l)
		{
			startTime = now;
		}

		if (movie != null)
		{
			int duration = movie.duration();
			if (duration == 0)
			{
				// A zero duration becomes 1000 ms so the modulo below never divides by zero.
				duration = 1000;
			}

			// Example: with startTime 1000, now 3500 and duration 1000, relTime is 2500 % 1000 =
			// 500.
			int relTime = (int)((now - startTime) % duration);

			movie.setTime(relTime);

			// The frame is centred; a movie larger than the view gets negative offsets.
			movie.draw(canvas, (getWidth() - movie.width()) / 2, (getHeight() - movie.height()) / 2);

			// Each draw schedules the next one, which keeps the animation running.
			invalidate();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		else
		{
			setMeasuredDimension(movie.width(), movie.height());
		}
	}
	
	@Override
	public void setBackgroundResource(int resId) {
		super.setBackgroundResource(resId);
		loadGif(resId);
	}
}
