/*
 * Sends the user to the next screen when the account manager reports a checked-in session, and
 * otherwise starts the cloud SDK's login activity by class name and waits for its result. The
 * operation type read from the launching intent decides the next screen. A successful login is
 * passed to the account manager before moving on. A cancelled or failed login shows a toast and
 * closes this screen.
 */
package com.talletia.backup.clouddisk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.talletia.backup.clouddisk.login.BaiduAccountMgr;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;
import com.talletia.backup.view_blueBG.AppsListRestoreActivity;
import com.talletia.clouddisksdk.ZteCloudAccountClient;

public class LoginCloudDiskActivity extends Activity {
    private int optType;
    private ZteCloudAccountClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title theme must be set before super.onCreate so the window is built with it.
        if (!CommonFunctions.getIsZTETheme()) {
            setTheme(R.style.TitleTheme);
        }
        super.onCreate(savedInstanceState);
        
        getIntentData();
        
        if (isLogin()) {
            goNext();
        } else {
            loginBaiduAccount();
        }
    }

    /**
     * The launching intent must carry extras. getInt gives 0 when "OptType" is absent, and 0 leads
     * nowhere in goNext.
     */
    private void getIntentData() {
        Bundle extras = getIntent().getExtras();
        optType = extras.getInt("OptType");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // client is only set when the login flow ran, so an already checked-in start has nothing
        // to release.
        if (client != null) {
            client.destory();
        }
    }

    private void loginBaiduAccount() {
        // The client is obtained before the login activity starts and stays held until onDestroy.
        client = ZteCloudAccountClient.getInstance(this);
        
        Intent intent = new Intent();
        intent.setClassName(this, "com.talletia.clouddisksdk.ZteCloudAccountLoginActivity");
        startActivityForResult(intent, 0);
    }

    private boolean isLogin() {
        return BaiduAccountMgr.getInstance().isCheckin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Any non-OK result, whatever the request code, ends this screen with the "not logged in"
        // message.
        if (resultCode != Activity.RESULT_OK) {
            Toast.makeText(this, getString(R.string.AccountNoLogin), Toast.LENGTH_LONG).show();
            finish();
        } else if (requestCode == 0) {
            BaiduAccountMgr.getInstance().handleLoginResult(data);
            goNext();
        }
    }

    private void goNext() {
        Logging.d("has login" + optType);
        // operation type 7 continues to the app restore list
        if (optType == 7) {
            startNextActivity(AppsListRestoreActivity.class);
        }
    }

    private void startNextActivity(Class<? extends Activity> cls) {
        // Reusing the incoming intent carries its other extras over to the next screen. The bundle
        // below re-adds "OptType".
        Intent intent = getIntent();
        intent.setClass(this, cls);
        // CLEAR_TOP plus finish() keeps this login step off the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        Bundle bundle = new Bundle();
        bundle.putInt("OptType", optType);
        intent.putExtras(bundle);

        startActivity(intent);
        finish();
    }
}
