/*
 * Inflates every layout resource under the app's TitleTheme and fails once at the end, listing
 * each layout that could not be inflated with the root cause of its failure.
 */
package com.talletia.backup.mmi;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout of the backup app inflates under the app's theme; one that does not breaks its screen. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        // Theme attributes used by the layouts resolve only through a themed context, so the
        // application is wrapped in TitleTheme.
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.TitleTheme);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        List<String> failed = new ArrayList<String>();
        for (Field f : R.layout.class.getFields()) {
            try {
                inflater.inflate(f.getInt(null), null);
            } catch (Exception e) {
                // Inflation errors arrive wrapped, so the cause chain is followed to its last
                // link, which names the real problem.
                Throwable c = e;
                while (c.getCause() != null) c = c.getCause();
                failed.add(f.getName() + ": " + c);
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
