/*
 * Sets a pattern lock through LockSetupActivity by sending synthetic touch gestures to its
 * LockPatternView. Then a splash start replaces that pattern with the numeric lock notice. draw
 * works out each dot's centre from the view's size and padding and sends DOWN, MOVE and UP events.
 * The test covers a pattern that is too short, a confirmation that does not match and a stroke
 * that passes over a dot. It checks the stored key, then the NewLockAttentionActivity path that
 * clears it.
 */
package com.talletia.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.talletia.backup.Screens;
import com.talletia.backup.activity.lock.LockPatternView;
import com.talletia.backup.activity.lock.LockPreferences;
import com.talletia.backup.activity.lock.LockSetupActivity;
import com.talletia.backup.activity.lock.numericPassword.NewLockAttentionActivity;
import com.talletia.backup.mmi.R;
import com.talletia.backup.view_blueBG.StartSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

    /** Drags a finger across the given dots (row * 3 + column) of the pattern view. */
    private static void draw(LockPatternView view, int... dots) {
        // The cell side is the smaller of the inner width and height divided by 3, so the grid
        // stays square. An inner area of 900 by 1200 gives cells of 300.
        float size = Math.min(view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(),
                view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        // The square grid is centred in the longer direction: for 900 by 1200, top gets padding
        // plus (1200 - 900) / 2 = 150 and left gets padding only.
        float left = view.getPaddingLeft() + (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight() - size * 3) / 2;
        float top = view.getPaddingTop() + (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom() - size * 3) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Column is dot % 3 and row is dot / 3, and 0.5 moves to the centre of the cell. Dot 5
            // is column 2, row 1, so x = left + 2.5 * size.
            float x = left + size * (dots[i] % 3 + 0.5f);
            float y = top + size * (dots[i] / 3 + 0.5f);
            // The first dot starts the gesture and every later dot is a move, all stamped with the
            // same time.
            view.onTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == dots.length - 1) {
                // Lifting on the last dot ends the gesture; with a single dot the view sees DOWN
                // then UP.
                view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void patternIsSetTwiceAndTheNextStartReplacesIt() throws Exception {
        LockSetupActivity setup = Screens.start(LockSetupActivity.class, new Intent());
        LockPatternView pattern = (LockPatternView) setup.findViewById(R.id.lock_pattern);
        Button next = (Button) setup.findViewById(R.id.right_btn);

        draw(pattern, 0, 1); // too short: refused
        assertFalse(next.isEnabled());
        // The first valid pattern enables next; pressing it moves to the confirmation step.
        draw(pattern, 0, 1, 2, 5, 8);
        next.performClick();
        draw(pattern, 0, 1, 2, 5, 7); // a different one does not confirm
        assertFalse(next.isEnabled());
        draw(pattern, 0, 2, 5, 8); // 0 -> 2 passes over 1
        next.performClick();
        // The key lists the dot indices in order and includes the passed-over dot, so 0, 2, 5, 8
        // is stored as "01258".
        assertEquals("01258", LockPreferences.getLockKey(setup));

        // The numeric lock replaced the pattern lock: the next start says so and clears the pattern.
        StartSplashActivity splash = Screens.start(StartSplashActivity.class, new Intent());
        // A splash start with a pattern key stored goes to NewLockAttentionActivity first.
        Intent attention = Screens.nextStarted(splash, 5000);
        assertEquals(NewLockAttentionActivity.class.getName(), attention.getComponent().getClassName());
        NewLockAttentionActivity notice = Screens.start(NewLockAttentionActivity.class, attention);
        notice.onClickNext(new View(notice));
        // Pressing next on the notice clears the stored pattern key.
        assertNull(LockPreferences.getLockKey(RuntimeEnvironment.getApplication()));
    }
}
