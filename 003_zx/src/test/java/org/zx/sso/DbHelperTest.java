/*
 * Checks under Robolectric that the DbHelper singleton, built on the test application's context,
 * stores a byte array under id 42, reads the same bytes back, and gives null once that row is
 * deleted.
 */
package org.zx.sso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
    @Test
    public void storesAndDropsCachedAvatarImages() {
        DbHelper.instance = null; // a test before may have left one on its own context
        DbHelper db = DbHelper.getInstance(RuntimeEnvironment.getApplication());
        byte[] png = {1, 2, 3};
        db.insertImage(42, png);
        assertArrayEquals(png, db.queryImage(42));
        db.deleteImage(42);
        // A deleted id must read back as null, not as an empty array.
        assertNull(db.queryImage(42));
    }
}
