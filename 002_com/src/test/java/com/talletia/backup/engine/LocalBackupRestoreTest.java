/*
 * Runs the local backup engine and restore engine over every data type against TableProvider
 * tables registered for each content authority, and compares what the tables hold before and
 * after. The main tests put rows in, back them up to a folder under the app's files dir, empty the
 * tables and restore, so contents() must return the same lists in the same order. Other tests
 * cover an encrypted set that opens only with its password, an older XML MMS set, a version 1
 * calendar rule, the MMS subject charset and empty note rows. A shadow reports the SMS role holder
 * as the default SMS app.
 */
package com.talletia.backup.engine;

import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.composer.notes.NoteBackupComposer;
import com.talletia.backup.engine.backup.BackupEngine;
import com.talletia.backup.engine.restore.RestoreEngine;
import com.talletia.backup.format.database.CloudNotepadBackup;
import com.talletia.backup.format.database.NotepadDbBackup;
import com.talletia.backup.format.mms2.MmsBackupHandler;
import com.talletia.backup.format.vxx.vmsg.MessageMmsInterface;
import com.talletia.backup.format.vxx.vcs.VCalendar;
import com.talletia.backup.reporter.ProgressReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowRoleManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.providers.TableProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Jobs 1 and 2: a local backup set of each type of the phone's data, plain and encrypted, and its restore. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalBackupRestoreTest.ShadowSmsApplication.class)
public class LocalBackupRestoreTest {
    /**
     * Every authority the backup reads or writes gets a TableProvider in setUp.
     */
    static final String[] AUTHORITIES = {"com.android.contacts", "sms", "mms", "mms-sms", "call_log",
            "com.android.calendar", "browser", "settings", "talletia.com.cn.alarmclock",
            "talletia.com.cn.provider.NotePad"};
    /** Each type, the table and column that its rows are read back by, then one row that is put in. */
    static final Object[][] DATA = {
            {DataType.PHONEBOOK, "content://com.android.contacts/data", "data1"},
            {DataType.SMS, "content://sms/inbox", "body", "address", "5550103", "body", "hello", "date", 1600000002000L},
            {DataType.MMS, "content://mms/part", "text"},
            {DataType.CALLHISTORY, "content://call_log/calls", "number", "number", "5550101", "date", 1600000001000L,
                    "duration", 42, "type", 1, "new", 0},
            {DataType.CALENDAR, "content://com.android.calendar/events", "title"},
            {DataType.BROWSER, "content://browser/bookmarks", "url", "title", "Example", "url", "http://example.com/",
                    "bookmark", 1, "created", 1600000003000L},
            {DataType.SETTINGS, "content://settings/system", "value", "name", "screen_off_timeout", "value", "60000"},
            {DataType.ALARM, "content://talletia.com.cn.alarmclock/alarm", "hour", "hour", 7, "minutes", 30,
                    "enabled", 1, "daysofweek", 31, "message", "wake"},
            {DataType.NOTES, "content://talletia.com.cn.provider.NotePad/notes", "note", "title", "list", "note", "milk",
                    "created", 1600000004000L, "modified", 1600000004000L},
    };
    private Context context;
    private ContentResolver resolver;
    private String path;
    private ProgressReporter reporter;

    @Before
    public void setUp() {
        for (String a : AUTHORITIES) {
            Robolectric.setupContentProvider(TableProvider.class, a);
        }
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // The set path ends with a slash: the engines take it that way, and the encrypted test
        // strips the slash.
        path = new File(context.getFilesDir(), "Backup/Data/set1").getAbsolutePath() + "/";
        // Progress reports are posted to the main looper.
        reporter = new ProgressReporter(new Handler(Looper.getMainLooper()));
        // the user makes the app the default SMS app, as the restore screen asks before SMS are written
        ShadowRoleManager.addRoleHolder(RoleManager.ROLE_SMS, context.getPackageName(), Process.myUserHandle());
    }

    /**
     * Turns alternating key and value arguments into ContentValues. String values go in as text
     * and any other Number as a long, so 42 goes in as 42L; an odd-length list fails on kv[i + 1].
     */
    private static ContentValues values(Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof String) v.put((String) kv[i], (String) kv[i + 1]);
            else v.put((String) kv[i], ((Number) kv[i + 1]).longValue());
        }
        return v;
    }

    /**
     * Inserts one row and returns the id parsed from the URI the provider gives back, which parent
     * rows use to link their children.
     */
    private long put(String uri, Object... kv) {
        return ContentUris.parseId(resolver.insert(Uri.parse(uri), values(kv)));
    }

    /** Puts one item of each type in; gives back what each type's table then holds. */
    private List<String> putData() {
        // Contacts, MMS and calendar events need parent rows first, so they are put in by hand.
        // The raw contact id links the name and phone rows, the MMS id goes into its addr and part
        // URIs, and the calendar id links the event.
        long raw = put("content://com.android.contacts/raw_contacts");
        put("content://com.android.contacts/data", "raw_contact_id", raw, "mimetype", "vnd.android.cursor.item/name",
                "data1", "Ann Lee", "data2", "Ann", "data3", "Lee");
        put("content://com.android.contacts/data", "raw_contact_id", raw, "mimetype",
                "vnd.android.cursor.item/phone_v2", "data1", "5550102", "data2", 2);
        long mms = put("content://mms/inbox", "date", 1600000005L, "read", 1, "m_type", 132, "v", 18,
                "ct_t", "application/vnd.wap.multipart.related", "sub", "photo");
        put("content://mms/" + mms + "/addr", "address", "5550104", "type", 137, "charset", 106);
        put("content://mms/" + mms + "/part", "seq", 0, "ct", "text/plain", "chset", 106, "text", "see this");
        long cal = put("content://com.android.calendar/calendars", "account_name", "me", "account_type", "LOCAL",
                "name", "me", "calendar_displayName", "me", "calendar_access_level", 700, "visible", 1);
        put("content://com.android.calendar/events", "calendar_id", cal, "title", "dentist",
                "dtstart", 1600000000000L, "dtend", 1600003600000L, "eventTimezone", "UTC");
        for (Object[] d : DATA) {
            if (d.length > 3) {
                Object[] kv = new Object[d.length - 3];
                System.arraycopy(d, 3, kv, 0, kv.length);
                put((String) d[1], kv);
            }
        }
        List<String> l = contents();
        // Every type must hold a row before backup, or the round-trip check could pass on empty
        // tables.
        for (String type : l) assertFalse(type, type.endsWith("=[]"));
        return l;
    }

    /**
     * Gives one string per DATA entry, in DATA order: the type, then the read-back column's values
     * sorted by that column, for example SMS=[hello]. Sorting keeps the comparison stable if the
     * restore writes rows in another order.
     */
    private List<String> contents() {
        List<String> l = new ArrayList<String>();
        for (Object[] d : DATA) {
            Cursor c = resolver.query(Uri.parse((String) d[1]), new String[]{(String) d[2]}, null, null, (String) d[2]);
            List<String> rows = new ArrayList<String>();
            while (c.moveToNext()) rows.add(c.getString(0));
            c.close();
            l.add(d[0] + "=" + rows);
        }
        return l;
    }

    private void deleteData() {
        // Deletes from each DATA table, the raw contacts and the whole MMS table, then checks that
        // every type reads back empty, so any value after the restore must come from the set.
        for (Object[] d : DATA) resolver.delete(Uri.parse((String) d[1]), null, null);
        resolver.delete(Uri.parse("content://com.android.contacts/raw_contacts"), null, null);
        resolver.delete(Uri.parse("content://mms"), null, null);
        for (String type : contents()) assertTrue(type, type.endsWith("=[]"));
    }

    /**
     * Every type shares one set folder, and the second constructor argument is left null.
     */
    private List<BackupParameter> params(String dir) {
        List<BackupParameter> l = new ArrayList<BackupParameter>();
        for (Object[] d : DATA) {
            BackupParameter p = new BackupParameter((DataType) d[0], null);
            p.setPath(dir);
            l.add(p);
        }
        return l;
    }

    @Test
    public void backsUpAndRestoresEachType() {
        List<String> before = putData();
        assertTrue(new BackupEngine(context, reporter, path).startBackup(params(path)));
        deleteData();

        assertTrue(new RestoreEngine(context, reporter, path).startRestore(params(path)));
        assertEquals(before, contents());
    }

    /** The backup screen packs the set with the numeric password; the password screen opens it. */
    @Test
    public void restoresAnEncryptedSetOnlyWithItsPassword() throws IOException {
        List<String> before = putData();
        assertTrue(new BackupEngine(context, reporter, path).startBackup(params(path)));
        // Strips the trailing slash, so ".../Backup/Data/set1/" becomes ".../Backup/Data/set1";
        // encodeData with password 2468 must then return that path plus ".zip.crypt".
        String set = path.substring(0, path.length() - 1);
        assertEquals(set + ".zip.crypt", CommonFunctionsFile.encodeData(context, set, "2468"));
        // The plain folder is deleted so the restore can only use the encrypted file.
        FileHelper.delDir(set);
        deleteData();

        // Decoded files go into DECOMPRESSPATH beside the set, and mkSdDir creates that folder
        // first.
        String out = new File(set).getParent() + "/" + CommDefine.DECOMPRESSPATH;
        CommonFunctionsFile.mkSdDir(out);
        try {
            // A wrong password must throw IOException and leave no backup.xml in the output
            // folder.
            CommonFunctionsFile.decodeData(set, "1357", out);
            fail("a wrong password opened the set");
        } catch (IOException refused) {
            assertFalse(new File(out, "backup.xml").exists());
        }
        CommonFunctionsFile.decodeData(set, "2468", out);
        // The restore reads from the decoded folder, given with a trailing slash like path.
        assertTrue(new RestoreEngine(context, reporter, out + "/").startRestore(params(out + "/")));
        assertEquals(before, contents());
    }

    /** A set of the older XML kind keeps each MMS as PDU, ADDR and PART items in mms/MMS.xml. */
    @Test
    public void restoresTheMmsOfAnXmlSet() throws IOException {
        // Writes mms/MMS.xml by hand: one MMS with a PDU item, one address item and one text part.
        new File(path, "mms").mkdirs();
        FileOutputStream out = new FileOutputStream(path + "mms/MMS.xml");
        out.write(("<TD><NewDataSet><MMS><PDU><PART_ITEM><date>1600000005</date><msg_box>1</msg_box><read>1</read>"
                + "</PART_ITEM></PDU><ADDR><ADDR_ITEM><address>5550104</address><type>137</type><charset>106</charset>"
                + "</ADDR_ITEM></ADDR><PART><PART_ITEM><seq>0</seq><ct>text/plain</ct><text>see this</text></PART_ITEM>"
                + "</PART></MMS></NewDataSet></TD>").getBytes("UTF-8"));
        out.close();
        BackupParameter p = new BackupParameter(DataType.MMS, null);
        p.setPath(path);
        List<BackupParameter> l = new ArrayList<BackupParameter>();
        l.add(p);

        assertTrue(new RestoreEngine(context, reporter, path).startRestore(l));
        // Index 2 of contents() is the MMS entry, because DATA lists PHONEBOOK, SMS and MMS first.
        assertEquals("MMS=[see this]", contents().get(2));
    }

    /** A vCalendar 1.0 event whose monthly rule is the bare "MP1" that GetRepeatRuleStr writes is restored as monthly. */
    @Test
    public void restoresABareMonthlyRuleOfAVersion1Calendar() {
        // A local calendar is added before the event is imported.
        put("content://com.android.calendar/calendars", "account_name", "me", "account_type", "LOCAL",
                "name", "me", "calendar_displayName", "me", "calendar_access_level", 700, "visible", 1);
        List<String> event = new ArrayList<String>(Arrays.asList("TZ:+00:00",
                "SUMMARY;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:rent", "DTSTART:20200915T120000Z",
                "DTEND:20200915T130000Z", "RRULE:MP1"));
        // The event lines go in as a list; import1Calendar must return 8193, and the stored rrule
        // must start with FREQ=MONTHLY.
        assertEquals(8193, VCalendar.import1Calendar(event));
        Cursor c = resolver.query(Uri.parse("content://com.android.calendar/events"), new String[]{"rrule"},
                null, null, null);
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(0), c.getString(0).startsWith("FREQ=MONTHLY"));
        c.close();
    }

    /** An MMS read from the phone and written back, by either message format, keeps the charset number of its subject. */
    @Test
    public void writesBackTheSubjectCharsetOfAnMmsAsItsNumber() {
        // The MMS carries sub_cs 106 and one address row.
        long id = put("content://mms/inbox", "date", 1600000005L, "read", 1, "m_type", 132, "v", 18, "sub", "photo",
                "sub_cs", 106);
        put("content://mms/" + id + "/addr", "address", "5550104", "type", 137, "charset", 106);
        MmsBackupHandler handler = new MmsBackupHandler();
        // MmsBackupHandler loads and backs up the message, then MessageMmsInterface reads and adds
        // it again; each step must return 8193.
        assertTrue(handler.loadMessageById("content://mms/inbox", (int) id));
        assertEquals(8193, handler.backup());
        MessageMmsInterface mms = new MessageMmsInterface();
        assertTrue(mms.getMmsItemByID("content://mms/inbox", (int) id));
        assertEquals(8193, mms.AddMmsItem());
        Cursor c = resolver.query(Uri.parse("content://mms"), new String[]{"sub_cs"}, null, null, null);
        // The original row plus one row written by each format makes 3, and every one of them must
        // keep sub_cs as 106.
        assertEquals(3, c.getCount());
        while (c.moveToNext()) assertEquals("106", c.getString(0));
        c.close();
    }

    /** A missing note row converts to an empty row in both notepad formats. */
    @Test
    public void convertsAMissingNoteRowToAnEmptyOne() {
        NoteBackupComposer notes = new NoteBackupComposer(context);
        // convertValues(null) must give a result of size 0 in both notepad formats.
        assertEquals(0, new CloudNotepadBackup(notes).convertValues(null).size());
        assertEquals(0, new NotepadDbBackup(notes).convertValues(null).size());
    }

    /** The host's default SMS app (Robolectric resolves none): the holder of the SMS role, as on a phone. */
    @Implements(className = "com.android.internal.telephony.SmsApplication", isInAndroidSdk = false)
    public static class ShadowSmsApplication {
        @Implementation
        protected static ComponentName getDefaultSmsApplication(Context context, boolean updateIfNeeded) {
            // Reads the SMS role holder from RoleManager and returns a ComponentName that uses
            // that package name as both package and class, or null when no app holds the role;
            // setUp makes the test app the holder.
            String holder = context.getSystemService(RoleManager.class).getDefaultApplication(RoleManager.ROLE_SMS);
            return holder == null ? null : new ComponentName(holder, holder);
        }
    }
}
