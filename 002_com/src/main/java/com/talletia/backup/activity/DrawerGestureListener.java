/*
 * Opens or closes the side menu on horizontal flings and ignores all other gestures.
 */
package com.talletia.backup.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DrawerGestureListener implements GestureDetector.OnGestureListener {

    final LauncherActivity activity;

    DrawerGestureListener(LauncherActivity launcherActivity) {
        activity = launcherActivity;
    }

    public boolean onDown(MotionEvent e) {

        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        // Opening needs a start within 50 px of the left edge and a rightward move of over 80 px,
        // e.g. 30 to 150. Closing needs a leftward move of over 80 px from anywhere, e.g. 300 to
        // 200.
        if ((e1.getX() < 50)
                && ((e2.getX() - e1.getX()) > 80)) {
            if (!activity.menuOpen) {
                new DrawerSlideTask(activity).execute(50);
                // menuOpen flips as soon as the animation starts, so a second fling in the same
                // direction is ignored.
                activity.menuOpen = true;
            }
        } else if ((e1.getX() - e2.getX()) > 80) {
            if (activity.menuOpen) {
                new DrawerSlideTask(activity).execute(-50);
                activity.menuOpen = false;
            }
        }

        return false;
    }

    public void onLongPress(MotionEvent e) {

    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {

        return false;
    }

    public void onShowPress(MotionEvent e) {

    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

}
