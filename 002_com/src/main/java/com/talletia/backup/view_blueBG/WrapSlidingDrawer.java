/*
 * SlidingDrawer that sizes itself from its handle and content rather than from the space offered.
 * The constructors read the orientation and topOffset attributes from the android namespace.
 * onMeasure then measures the handle, gives the content what remains along the sliding axis, and
 * sums handle, offset and content along that axis, while using the larger of the two across it.
 */
package com.talletia.backup.view_blueBG;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

public class WrapSlidingDrawer extends SlidingDrawer {

	/**
	 * True when the orientation attribute is vertical or absent.
	 */
	private boolean mVertical;
	/**
	 * Gap added next to the handle along the sliding axis, 0 when not set; in horizontal mode it
	 * is taken from the width.
	 */
	private int mTopOffset;

	public WrapSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);

		int orientation = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "orientation", ORIENTATION_VERTICAL);
		mTopOffset = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", 
				"topOffset", 0);
		mVertical = (orientation == SlidingDrawer.ORIENTATION_VERTICAL);
	}

	public WrapSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		int orientation = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", 
				"orientation", ORIENTATION_VERTICAL);
		mTopOffset = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", 
				"topOffset", 0);
        mVertical = (orientation == SlidingDrawer.ORIENTATION_VERTICAL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		
        View handle = getHandle();
        View content = getContent();

        // The handle is measured first because its size is subtracted from the content's space.
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);

        int height = 0;
        int width = 0;

        if (mVertical) {
            // The content keeps the parent's mode but loses the handle and offset: a spec of 800
            // with a handle of 60 and an offset of 40 leaves 700, and if the content then measures
            // 300, the height becomes 400.
            int contentHeightSpec = MeasureSpec.makeMeasureSpec(heightSpecSize -
            		handle.getMeasuredHeight() - mTopOffset, heightSpecMode);
            content.measure(widthMeasureSpec, contentHeightSpec);
            height = handle.getMeasuredHeight() + mTopOffset + content.getMeasuredHeight();
            width = content.getMeasuredWidth();
            if (handle.getMeasuredWidth() > width) {
                width = handle.getMeasuredWidth();
            }
        } else {
            int contentWidthSpec = MeasureSpec.makeMeasureSpec(widthSpecSize -
            		handle.getMeasuredWidth() - mTopOffset, widthSpecMode);
            getContent().measure(contentWidthSpec, heightMeasureSpec);
            width = handle.getMeasuredWidth() + mTopOffset + content.getMeasuredWidth();
            height = content.getMeasuredHeight();
            if (handle.getMeasuredHeight() > height) {
                height = handle.getMeasuredHeight();
            }
        }

        setMeasuredDimension(width, height);
	}
}
