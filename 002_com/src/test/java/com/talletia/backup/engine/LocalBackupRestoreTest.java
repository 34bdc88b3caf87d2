package com.talletia.backup.engine;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.talletia.backup.composer.DataType;
import com.talletia.backup.engine.backup.BackupEngine;
import com.talletia.backup.engine.restore.RestoreEngine;
import com.talletia.backup.reporter.ProgressReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.providers.TableProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 1 and 2: a local backup set of the phone's data, and its restore, through the engines. */
@RunWith(RobolectricTestRunner.class)
public class LocalBackupRestoreTest {
    static final String[] AUTHORITIES = {"com.android.contacts", "sms", "mms", "mms-sms", "call_log",
            "com.android.calendar", "browser"};
    private Context context;
    private ContentResolver resolver;
    private String path;

    @Before
    public void setUp() {
        for (String a : AUTHORITIES) {
            Robolectric.setupContentProvider(TableProvider.class, a);
        }
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        path = new File(context.getFilesDir(), "Backup/Data/set1").getAbsolutePath() + "/";
    }

    private void put(String uri, Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], String.valueOf(kv[i + 1]));
        resolver.insert(Uri.parse(uri), v);
    }

    private List<String> column(String uri, String column) {
        List<String> l = new ArrayList<String>();
        Cursor c = resolver.query(Uri.parse(uri), new String[]{column}, null, null, column);
        while (c.moveToNext()) l.add(c.getString(0));
        c.close();
        return l;
    }

    private List<BackupParameter> params(DataType... types) {
        List<BackupParameter> l = new ArrayList<BackupParameter>();
        for (DataType t : types) {
            BackupParameter p = new BackupParameter(t, null);
            p.setPath(path);
            l.add(p);
        }
        return l;
    }

    @Test
    public void backsUpAndRestoresTheCallLog() {
        put("content://call_log/calls", "number", "5550101", "date", 1600000001000L, "duration", 42, "type", 1, "new", 0);

        ProgressReporter reporter = new ProgressReporter(new Handler(Looper.getMainLooper()));
        assertTrue(new BackupEngine(context, reporter, path).startBackup(params(DataType.CALLHISTORY)));
        resolver.delete(Uri.parse("content://call_log/calls"), null, null);
        assertEquals("[]", column("content://call_log/calls", "number").toString());

        assertTrue(new RestoreEngine(context, reporter, path).startRestore(params(DataType.CALLHISTORY)));
        assertEquals("[5550101]", column("content://call_log/calls", "number").toString());
    }
}
