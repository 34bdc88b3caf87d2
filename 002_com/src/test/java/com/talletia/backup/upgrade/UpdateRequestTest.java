/*
 * Builds an UpdateRequest from an app description string plus a version name and code, and reads
 * back the fields it sets.
 */
package com.talletia.backup.upgrade;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateRequestTest {

    /** The update check sends the app description: known keys by name, the others as numbered pairs. */
    @Test
    public void appDescriptionFillsKnownFieldsAndNumbersTheOthers() throws Exception {
        UpdateRequest request = new UpdateRequest();
        // Going by the assertions, the description holds key|value pairs: appName and country land
        // in their own fields, the unknown channel pair becomes customName1 and customValue1, and
        // operator and device are expected as GENERIC.
        request.setAppInfo("ZTE_appName|OneKeyBackup_country|CN_channel|web_DEVICE|***", "V2.0.4", 204);

        assertEquals("OneKeyBackup", request.getString("appName"));
        assertEquals("CN", request.getString("country"));
        assertEquals("GENERIC", request.getString("operator"));
        assertEquals("channel", request.getString("customName1"));
        assertEquals("web", request.getString("customValue1"));
        assertEquals("GENERIC", request.getString("device"));
        assertEquals("V2.0.4", request.getString("versionName"));
        assertEquals(204, request.getInt("versionCode"));
    }
}
