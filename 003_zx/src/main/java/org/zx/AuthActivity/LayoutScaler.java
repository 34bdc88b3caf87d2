/*
 * Keeps layout sizes as static fields, scaled from a 1280 by 720 reference, and applies them to
 * buttons, edit texts, a row layout and its icon. The private constructor sets that reference and
 * computes the sizes. getInstanceForSize stores the given height as designWidth and the width as
 * designHeight, and recomputes only when they differ. Because every size is static, the scale
 * methods use whatever the most recent computation produced, whichever caller triggered it.
 */
package org.zx.AuthActivity;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class LayoutScaler {
	static int designWidth=0;
	static int designHeight=0;
	static int buttonHeight;
	static int buttonMarginX;
	static int editMarginY;
	static int dialogWidth;
	
	private static LayoutScaler instance = null;
	static int editHeight;
	static int layoutHeight;
	static int smallMargin;
	static int iconSize;
	static int largeWidth;
	static int margin;
	private LayoutScaler() {
		designWidth = 1280;
		designHeight = 720;
		computeSizes();
	}
	public static LayoutScaler getInstance() {
		if(instance==null)
			instance = new LayoutScaler();
		return instance;
	}
	public static LayoutScaler getInstanceForSize(int width, int height) {
		if(instance==null)
			instance = new LayoutScaler();
		// The comparison is crosswise, so a call with (720, 1280) matches the defaults and
		// recomputes nothing.
		if (designWidth != height || designHeight != width) {
			designWidth = height;
			designHeight = width;
			computeSizes();
		}
		return instance;
	}
	public static int getDialogWidth(){
		return dialogWidth;
	}
	public static float getEditMarginRatio(){
		// At the default 720 this gives 27 / 720 = 0.0375.
		return (float)editMarginY/(float)designHeight;
	}
	// sizes are scaled from a 1280x720 design
	private static void computeSizes(){
		// A zero value falls back to the reference size, so no size is computed from zero.
		if( designWidth == 0 )
			designWidth = 1280;
		if( designHeight == 0 )
			designHeight = 720;
		System.out.println("PublicData.build:"+designHeight+",*"+designWidth);
		// Each size multiplies before dividing in integer math, so it is not truncated early;
		// designWidth 1920 gives 1920*96/1280 = 144.
		buttonHeight = designWidth*96/1280;
		editHeight = designWidth*100/1280;
		layoutHeight = designWidth*120/1280;
		
		iconSize = designWidth*96/1280;
		buttonMarginX = designHeight*82/720;
		editMarginY = designHeight*27/720;
		dialogWidth = designWidth*210/1280;
		
		smallMargin = designWidth*80/1280;
		largeWidth = designWidth*120/1280;
		margin = designWidth*20/1280;
		
	}
	public void scaleButton(Button bt){
        // The cast needs the button's layout params to be MarginLayoutParams; otherwise a
        // ClassCastException is thrown.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bt.getLayoutParams();
        lp.height = buttonHeight;
        // At designHeight 720 the width is 720 - 2*82 = 556.
        lp.width = designHeight-2*buttonMarginX;
        lp.setMargins(margin, margin, margin, margin);
        bt.setLayoutParams(lp);
    }
	
	public void scaleButtonHeight(Button bt){
        ViewGroup.LayoutParams lp = bt.getLayoutParams();
        lp.height = buttonHeight;
        bt.setLayoutParams(lp);
    }
	
	public void scaleEditText(EditText et){
		ViewGroup.LayoutParams lp = et.getLayoutParams();	
        lp.height = editHeight;
        // At designHeight 720 the width is 720 - 2*27 = 666.
        lp.width = designHeight-2*editMarginY;
        et.setLayoutParams(lp);
        et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
	}
	
	public void scaleLayoutAndIcon(LinearLayout layout, ImageView icon){
		ViewGroup.LayoutParams lp = layout.getLayoutParams();	
        lp.height = layoutHeight;
        layout.setLayoutParams(lp);
		
		lp = icon.getLayoutParams();
		lp.height = iconSize;
		lp.width = iconSize;
		icon.setLayoutParams(lp);
	}
}
