/*
 * An Activity whose creation runs only the base Activity setup and sets no content view.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.os.Bundle;

public class ForDefaultSmsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
