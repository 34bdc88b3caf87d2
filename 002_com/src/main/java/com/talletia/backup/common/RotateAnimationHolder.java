/*
 * Singleton holding one shared rotate animation whose state is kept in static fields.
 * startAnimation builds a full turn about the view centre, repeating forever at one second per
 * turn, and sets the running flag; it does not attach the animation to any view. getAnimation
 * returns null before the first start.
 */
package com.talletia.backup.common;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class RotateAnimationHolder {
  private static Animation rotateAnimation = null;
  private static boolean animationRunning = false;
  private static RotateAnimationHolder INSTANCE = new RotateAnimationHolder();

  private RotateAnimationHolder() {
    
  }

  public static RotateAnimationHolder getInstance() {
    return INSTANCE;
  }

  public boolean isRunning() {
    return animationRunning;
  }

  public void startAnimation() {
    rotateAnimation = new RotateAnimation(0, 360,
            Animation.RELATIVE_TO_SELF, 0.5f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    rotateAnimation.setRepeatCount(Animation.INFINITE);
    rotateAnimation.setDuration(1000L);
    animationRunning = true;
  }

  public Animation getAnimation() {
    return rotateAnimation;
  }

  /**
   * Cancels and resets the current animation, then clears the flag even when none was ever
   * created.
   */
  public void stopAnimation() {
    if (null != rotateAnimation) {
      rotateAnimation.cancel();
      rotateAnimation.reset();
    }
    animationRunning = false;
  }
}
