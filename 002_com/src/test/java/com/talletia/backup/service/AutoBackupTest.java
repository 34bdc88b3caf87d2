/*
 * Exercises the scheduled auto backup against Robolectric's alarm and notification shadows. setUp
 * mounts the card, clears the application's UI and auto-backup flags and resets the root check and
 * the singletons, then each test arms or fires a receiver and waits for its effect. Alarms are
 * picked out by the component of the intent their PendingIntent holds and fired with send().
 * Results are read from notification ticker texts, the backup folder and the log, and tearDown
 * returns the root check to its start value.
 */
package com.talletia.backup.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.talletia.backup.Screens;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.AutoBackupSettings;
import com.talletia.backup.data.LogFile;
import com.talletia.backup.mmi.R;
import com.talletia.backup.view_blueBG.Process;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;

import stubs.providers.TableProvider;

/** Job 5: the scheduled auto backup, armed at boot and fired by its alarm; the reminder and the background progress. */
@RunWith(RobolectricTestRunner.class)
public class AutoBackupTest {
    private Context context;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // The stub provider answers under the call_log authority, so rows inserted by
        // callHistoryOnly are what the backup reads.
        Robolectric.setupContentProvider(TableProvider.class, "call_log");
        context = RuntimeEnvironment.getApplication();
        // the card is mounted and has room for the backup (the receiver checks it first)
        com.talletia.backup.activity.LocalDataBackupRestoreTest.mountCard();
        // The tests wait for the auto-backup flag to fall back to false, so it must start false
        // here.
        BackupApplication.setUsingUIStatus(false);
        BackupApplication.setAutoBackupStatus(false);
        rootService(true);
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The phone's root service (a native library, left out here) answers as connected, or as at the
     * start; the auto backup and its settings start from this test's application, not from one an earlier test left.
     */
    public static void rootService(boolean connected) throws Exception {
        // The private static fields are set by reflection; rootCheckState gets 1 for connected and
        // 0 otherwise.
        java.lang.reflect.Field state = com.talletia.backup.common.BackupCommonUtils.class.getDeclaredField("rootCheckState");
        state.setAccessible(true);
        state.setInt(null, connected ? 1 : 0);
        // Nulling the AutoBackup singleton and swapping in a fresh AutoBackupSettings keeps one
        // test's state out of the next.
        java.lang.reflect.Field instance = AutoBackup.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field settings = AutoBackupSettings.class.getDeclaredField("INSTANCE");
        settings.setAccessible(true);
        settings.set(null, new AutoBackupSettings());
    }

    @After
    public void tearDown() throws Exception {
        rootService(false);
    }

    /** Waits for the alarm that starts the receiver. */
    private ShadowAlarmManager.ScheduledAlarm armed(final Class<?> receiver) throws Exception {
        // A one-element array holds the match because the lambda cannot assign a local; when
        // several alarms target the receiver, the last one listed is kept.
        final ShadowAlarmManager.ScheduledAlarm[] found = new ShadowAlarmManager.ScheduledAlarm[1];
        Screens.await(() -> {
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                    found[0] = a;
                }
            }
            return found[0] != null;
        }, 5000);
        // The receiver's name becomes the failure message when no matching alarm turns up within
        // 5000 ms.
        assertNotNull(receiver.getName(), found[0]);
        return found[0];
    }

    private String shown() {
        StringBuilder s = new StringBuilder();
        // Ticker texts are joined one per line so a check can look for a message with contains.
        for (Notification n : notifications.getAllNotifications()) s.append(n.tickerText).append('\n');
        return s.toString();
    }

    /** A call in the log, and the auto backup set to back up the call history alone. */
    private AutoBackupSettings callHistoryOnly() {
        ContentValues row = new ContentValues();
        row.put("number", "5550101");
        row.put("date", "1600000001000");
        row.put("type", "1");
        context.getContentResolver().insert(Uri.parse("content://call_log/calls"), row);
        AutoBackupSettings settings = new AutoBackupSettings();
        Map<String, Boolean> items = settings.getDefaultAutoBakcupItems();
        // Every default item is switched off first, so call history is the only type the backup
        // takes.
        for (String k : items.keySet()) items.put(k, false);
        items.put(DataType.CALLHISTORY.toString(), true);
        settings.setItems(items);
        return settings;
    }

    @Test
    public void bootArmsTheAlarmWhichBacksUpTheChosenTypesDropsOverdueSetsAndReminds() throws Exception {
        // the user opens the app from its launcher icon, where it finds the card, and sets the auto backup
        Screens.home();
        AutoBackupSettings settings = callHistoryOnly();
        settings.setDateMode(AutoBackupSettings.MODE_MONTHLY);
        settings.setDay(1);
        settings.setCycle(AutoBackupSettings.PRESERVE_ONE_MONTH);
        settings.setAutoBackupOpen(true);
        // A set folder dated far back and marked with AutoBackup.FILE_NAME counts as an earlier
        // auto backup that the one-month preserve cycle must delete; the run is later checked to
        // have removed it.
        File overdue = new File(PathInfo.getDataFullPath(), "20200101000000");
        overdue.mkdirs();
        new File(overdue, AutoBackup.FILE_NAME).createNewFile();

        // The receiver is invoked directly with a boot intent; armed() then waits for the alarm it
        // schedules.
        new BootOrTimeSetReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm backup = armed(AutoBackupReceiver.class);
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(backup.getTriggerAtMs());
        assertTrue(backup.getTriggerAtMs() > System.currentTimeMillis());
        // Monthly mode on day 1 is expected to fire on the first at 9:01; Calendar fields are not
        // zero-padded, so 9:01 reads "9:1".
        assertEquals("1 9:1", at.get(java.util.Calendar.DAY_OF_MONTH) + " " + at.get(java.util.Calendar.HOUR_OF_DAY)
                + ":" + at.get(java.util.Calendar.MINUTE));

        backup.operation.send();
        // The backup finishes off the test thread, so the test waits up to 20000 ms for the
        // running flag to clear and the completion ticker to appear.
        assertTrue(Screens.await(() -> !BackupApplication.getAutoBackupStatus()
                && shown().contains(context.getString(R.string.Background_backup_complete)), 20000));
        assertFalse(overdue.exists());
        File[] sets = new File(PathInfo.getDataFullPath()).listFiles();
        // Only the new set remains: it holds the marker file and the CallHistory folder, and its
        // folder name is the file name of the single log entry.
        assertEquals(1, sets.length);
        assertTrue(new File(sets[0], AutoBackup.FILE_NAME).exists());
        assertTrue(new File(sets[0], "CallHistory").exists());
        assertTrue(Screens.await(() -> LogFile.getInstance().getLogListFromDB().size() == 1, 5000));
        assertEquals(sets[0].getName(), LogFile.getInstance().getLogListFromDB().get(0).getFilename());

        // A month on, the reminder's alarm puts up the tip to open the app.
        context.getSharedPreferences("autocheckver", Context.MODE_PRIVATE).edit()
                .putLong("startalarmtime", System.currentTimeMillis() - 31L * 24 * 3600 * 1000).commit();
        armed(AppUseTipReceiver.class).operation.send();
        assertTrue(Screens.await(() -> shown().contains(context.getString(R.string.app_use_tip)), 5000));
    }

    @Test
    public void anAutoBackupThatFindsTheCardFullEndsSoTheAppOpensAgain() throws Exception {
        callHistoryOnly();
        // Registering 100000 blocks with 0 free and 0 available makes the card report no room for
        // the backup.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);

        // Firing the receiver straight away skips the alarm; the test passes only if the no-space
        // notice is shown and the auto-backup flag is cleared again.
        new AutoBackupReceiver().onReceive(context, new Intent());
        assertTrue(Screens.await(() -> shown().contains(context.getString(R.string.NoSpace))
                && !BackupApplication.getAutoBackupStatus(), 5000));
    }

    @Test
    public void monthStartModeArmsTheBackupForTheFirstOfNextMonth() throws Exception {
        AutoBackupSettings settings = new AutoBackupSettings();
        settings.setDateMode(AutoBackupSettings.MODE_MONTH_START);
        settings.setAutoBackupOpen(true);

        new BootOrTimeSetReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(armed(AutoBackupReceiver.class).getTriggerAtMs());
        // The expected date is today moved to day 1 and then one month on, so in December add
        // carries into January of the next year; both sides use the zero-based MONTH field, so
        // they compare alike.
        java.util.Calendar next = java.util.Calendar.getInstance();
        next.set(java.util.Calendar.DAY_OF_MONTH, 1);
        next.add(java.util.Calendar.MONTH, 1);
        assertEquals(next.get(java.util.Calendar.YEAR) + "-" + next.get(java.util.Calendar.MONTH) + "-1",
                at.get(java.util.Calendar.YEAR) + "-" + at.get(java.util.Calendar.MONTH) + "-"
                        + at.get(java.util.Calendar.DAY_OF_MONTH));
    }

    @Test
    public void aBackupSentToTheBackgroundShowsItsProgressInTheNotification() throws Exception {
        Intent backup = new Intent(context, Process.class);
        // The extras describe a backup of call history alone, passed as the ordinal of CALLHISTORY
        // in AppList.
        backup.putExtra("ProcessType", 1);
        backup.putExtra("NAME", "calls");
        backup.putIntegerArrayListExtra("AppList", new ArrayList<Integer>(Arrays.asList(DataType.CALLHISTORY.ordinal())));
        // The screen's progress messages wait in its queue, so the backup is still running on it.
        ActivityController<Process> screen = Robolectric.buildActivity(Process.class, backup).create().start()
                .postCreate(null).resume();
        // Clicking update while the screen runs, then pausing and stopping it, sends the backup to
        // the background, which starts the service with the show command.
        screen.get().findViewById(R.id.update).performClick();
        screen.pause().stop();

        Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundRunningService.KEY_COMMAND_SHOW, show.getStringExtra(BackgroundRunningService.COMMAND_KEY));
        // The service is built from that very intent and given one start command; its last
        // foreground notification must carry the background-backup ticker.
        BackgroundRunningService service = Robolectric.buildService(BackgroundRunningService.class, show).create()
                .startCommand(0, 1).get();
        assertEquals(context.getString(R.string.Background_backup), shadowOf(service).getLastForegroundNotification().tickerText);
    }
}
