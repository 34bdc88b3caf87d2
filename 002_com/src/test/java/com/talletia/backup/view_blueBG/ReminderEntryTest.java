/*
 * Follows the reminder notification from its content intent through StartActivity and the guide to
 * the older home. On the way, the guide's agreement link opens the agreement screen, whose back
 * button must close it, and the start button stays disabled until the checkbox is ticked; pressing
 * it then records acceptance and opens the home with its backup tile.
 */
package com.talletia.backup.view_blueBG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;

import com.talletia.backup.Screens;
import com.talletia.backup.common.AgreementPrefs;
import com.talletia.backup.mmi.R;
import com.talletia.backup.service.AppUseTip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4 of the older screens: the reminder notification leads through the guide and the agreement to the older home. */
@RunWith(RobolectricTestRunner.class)
public class ReminderEntryTest {

    @Test
    public void theReminderOpensTheGuideThenTheOlderHome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppUseTip.getInstance().showNotification(context);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification; its content PendingIntent holds the intent that
        // opens the app.
        Notification tip = shadowOf(nm).getAllNotifications().get(0);
        Intent open = shadowOf(tip.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());

        Activity start = Screens.start(open);
        // StartActivity moves on by itself, so its launch is awaited for up to 5 seconds.
        Intent next = Screens.nextStarted(start, 5000);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        GuideActivity guide = (GuideActivity) Screens.start(next);
        ((ViewPager) guide.findViewById(R.id.guidePages)).setCurrentItem(2, false);
        guide.findViewById(R.id.agreementText).performClick();
        Activity agreement = Screens.start(shadowOf(guide).getNextStartedActivity());
        assertTrue(agreement instanceof AgreementActivity);
        agreement.findViewById(R.id.backButton).performClick();
        assertTrue(agreement.isFinishing());

        // Until the checkbox is ticked the start button is disabled.
        assertFalse(guide.findViewById(R.id.startButton).isEnabled());
        ((CheckBox) guide.findViewById(R.id.checkBox)).setChecked(true);
        guide.findViewById(R.id.startButton).performClick();
        // Pressing start stores the acceptance before the home is launched.
        assertTrue(AgreementPrefs.isAcceptAgreement(context));
        next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(Screens.start(next).findViewById(R.id.backupdata));
    }
}
