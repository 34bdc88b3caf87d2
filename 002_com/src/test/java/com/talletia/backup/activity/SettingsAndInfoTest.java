/*
 * Checks the drawer's settings screens, the lock switch, the help, about, history and agreement
 * screens, and Find > contact us. drawer, tapType and find are helpers that other tests reuse:
 * each taps through the launcher and returns the next intent started, and open asserts that
 * intent's target class before launching it. find swipes the Find pager and tapType searches view
 * trees for an adapter item whose type entry matches a code.
 */
package com.talletia.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;

import com.talletia.backup.Screens;
import com.talletia.backup.activity.lock.LockPreferences;
import com.talletia.backup.activity.lock.numericPassword.CheckNumbericPassword;
import com.talletia.backup.activity.lock.numericPassword.SetNumbericPasswordActivity;
import com.talletia.backup.activity.settings.AboutActivity;
import com.talletia.backup.activity.settings.AgreementActivity;
import com.talletia.backup.activity.settings.AutoBackupSettingsActivity;
import com.talletia.backup.activity.settings.BackupReminderActivity;
import com.talletia.backup.activity.settings.HelpActivity;
import com.talletia.backup.common.AgreementPrefs;
import com.talletia.backup.data.LogEntry;
import com.talletia.backup.data.LogFile;
import com.talletia.backup.mmi.R;
import com.talletia.backup.service.AutoBackupTest;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 7: the drawer's settings and information screens, and Find > contact us. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndInfoTest {

    /** Taps the drawer button with the given text. */
    static Intent drawer(LauncherActivity home, String text) throws Exception {
        // Every Button in menuLayout whose text matches is clicked, not just the first.
        ViewGroup menu = (ViewGroup) home.findViewById(R.id.menuLayout);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View v = menu.getChildAt(i);
            // contentEquals is used because getText returns a CharSequence, not a String.
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
                v.performClick();
            }
        }
        return Screens.nextStarted(home, 2000);
    }

    /** Taps the grid item of the given type code in any grid under root. */
    static boolean tapType(View root, int type) {
        // Depth first: an AdapterView with an adapter is searched first, and only the first item
        // whose type entry matches is clicked, returning performItemClick's result.
        if (root instanceof AdapterView && ((AdapterView<?>) root).getAdapter() != null) {
            AdapterView<?> grid = (AdapterView<?>) root;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // Integer.valueOf(type).equals keeps a missing or non-Integer type entry from
                // matching; every item is cast to Map.
                if (Integer.valueOf(type).equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("type"))) {
                    return grid.performItemClick(null, i, i);
                }
            }
        }
        // An AdapterView is also a ViewGroup, so its child views are searched when none of its
        // items match.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tapType(((ViewGroup) root).getChildAt(i), type)) {
                    return true;
                }
            }
        }
        // False lets the caller try the next page.
        return false;
    }

    /** Opens the Find page, swipes to the page that holds the item of the given type code and taps it. */
    static Intent find(LauncherActivity home, int type) throws Exception {
        home.findViewById(R.id.findLayout).performClick();
        ViewPager pager = (ViewPager) home.findViewById(R.id.guidePages);
        boolean tapped = false;
        // At most three pages are tried, and the loop stops at the first tap.
        for (int page = 0; page < 3 && !tapped; page++) {
            // The condition never holds, so this only lets 100 ms pass before the current page is
            // read.
            Screens.await(() -> false, 100);
            for (int i = 0; i < pager.getChildCount() && !tapped; i++) {
                // The child whose left edge equals the pager's scroll offset is the page on
                // screen, and only it is searched.
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    tapped = tapType(pager.getChildAt(i), type);
                }
            }
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        }
        // The Find button is tapped again before the started intent is read, in the same way as
        // tapGrid.
        home.findViewById(R.id.findLayout).performClick();
        return Screens.nextStarted(home, 2000);
    }

    private static <T extends Activity> T open(Intent intent, Class<T> cls) throws Exception {
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Screens.start(cls, intent);
    }

    @Test
    public void autoBackupAndReminderAreSwitchedOn() throws Exception {
        AutoBackupTest.rootService(false);
        LauncherActivity home = Screens.start(LauncherActivity.class, new Intent());
        AutoBackupSettingsActivity auto = open(drawer(home, "Auto backup"), AutoBackupSettingsActivity.class);
        // Turning the switch on must schedule an alarm.
        auto.findViewById(R.id.autoBackupSwitchBtn).performClick();
        AlarmManager alarms = (AlarmManager) auto.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        BackupReminderActivity reminder = open(drawer(home, "Backup reminder"), BackupReminderActivity.class);
        // The check compares against the value read before the click, so it holds whichever way
        // the preference started.
        boolean before = AgreementPrefs.getContactBackupRemind();
        CheckBox contacts = (CheckBox) reminder.findViewById(R.id.cb_contacts_check);
        contacts.performClick();
        assertEquals(!before, AgreementPrefs.getContactBackupRemind());
    }

    @Test
    public void lockSwitchTurnsTheNumericLockOnAndOff() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With the lock closed, the switch opens SetNumbericPasswordActivity with OpenLock set to
        // true.
        LockPreferences.setNumbericLockOpen(app, false);
        LauncherActivity home = Screens.start(LauncherActivity.class, new Intent());
        home.findViewById(R.id.lockSwitchButton).performClick();
        Intent set = Screens.nextStarted(home, 1000);
        assertEquals(SetNumbericPasswordActivity.class.getName(), set.getComponent().getClassName());
        assertTrue(set.getBooleanExtra("OpenLock", false));

        LockPreferences.setNumbericLockKey(app, "135790");
        LockPreferences.setNumbericLockOpen(app, true);
        // A new launcher is started so that it reads the changed lock preferences.
        home = Screens.start(LauncherActivity.class, new Intent());
        home.findViewById(R.id.lockSwitchButton).performClick();
        Intent check = Screens.nextStarted(home, 1000);
        assertEquals(CheckNumbericPassword.class.getName(), check.getComponent().getClassName());
        // With a key set and the lock open, the switch asks for the password before closing the
        // lock. The default of 0 would fail the check if checkMode were missing.
        assertEquals(CheckNumbericPassword.MODE_CHECK_PWD_BEFORE_CLOSE, check.getIntExtra("checkMode", 0));
    }

    @Test
    public void helpAboutHistoryAgreementAndContactUsShow() throws Exception {
        // The log is cleared so the history screen shows only the one entry added next.
        LogFile.getInstance().clearLogFileFromDB();
        LogFile.getInstance().setLogFile(new LogEntry(1, "", 1, "2026-01-02 03:04:05", "Call history OK"));
        LauncherActivity home = Screens.start(LauncherActivity.class, new Intent());
        HelpActivity help = open(drawer(home, "Help"), HelpActivity.class);
        // Without root the help explains what root is.
        assertTrue(Screens.texts(help.findViewById(R.id.z_help_root_explain)).contains("root"));

        home.findViewById(R.id.About).performClick();
        AboutActivity about = open(Screens.nextStarted(home, 2000), AboutActivity.class);
        about.findViewById(R.id.history).performClick();
        OperationRecordActivity history = open(Screens.nextStarted(about, 2000), OperationRecordActivity.class);
        // The history screen shows the detail of the log entry.
        assertTrue(Screens.texts(history.getWindow().getDecorView()).contains("Call history OK"));
        about.findViewById(R.id.agreementText).performClick();
        open(Screens.nextStarted(about, 2000), AgreementActivity.class);

        // Find item code 21 opens ContactUsActivity.
        ContactUsActivity contact = open(find(home, 21), ContactUsActivity.class);
        // The buttons are the children of the first child of the content view, and each one is
        // cast to Button.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) contact.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if ("QQ".contentEquals(((Button) buttons.getChildAt(i)).getText())) {
                buttons.getChildAt(i).performClick();
            }
        }
        ClipboardManager clipboard = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the QQ button puts this value on the clipboard.
        assertEquals("123456789", clipboard.getText().toString());
    }
}
