/*
 * Keeps one shared, endlessly repeating spin animation that callers fetch and stop; fields are
 * static, so every caller shares it, and getAnimation returns null until initAnimation runs.
 */
package com.talletia.backup.common;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class AnimationRotateMgr {
	
	private static Animation animation_rotate = null;
	private static boolean initialized = false;
	private static AnimationRotateMgr animationRotateMgr = new AnimationRotateMgr();
	
	private AnimationRotateMgr(){}
	
	public static AnimationRotateMgr getInstance(){
		
		return animationRotateMgr;
	}
	
	public boolean getInitialized(){
		return initialized;
	}
	
	public void initAnimation(){
		
	    // Both pivots at 0.5 relative to self turn the view about its own centre.
	    animation_rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	 
	    animation_rotate.setRepeatCount(Animation.INFINITE);
	    // One full turn per second, repeating until cancelled.
	    animation_rotate.setDuration(1000);

	    initialized = true;
	}
	
	public Animation getAnimation(){
		return animation_rotate;
	}
	
	public void stopRunningAnimationRotate(){
		
	    // Guard allows stopping before initAnimation has ever run.
	    if(animation_rotate != null){
		    animation_rotate.cancel();     	
		    animation_rotate.reset();
	    }
	}
}
