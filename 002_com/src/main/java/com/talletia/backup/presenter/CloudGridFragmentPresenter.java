/*
 * Starts cloud backup flows from the grid screen: it either opens the network-status screen for a
 * given operation or runs a one-key backup of the data types switched on in settings. Both paths
 * first look for a stored account token and hand off to authentication setup when none exists.
 * setContext must come before any other call, since every step uses the context to read strings or
 * start activities.
 */
package com.talletia.backup.presenter;

import com.talletia.backup.composer.DataType;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talletia.backup.cloudbackup.CBZteAccountStatus;
import com.talletia.backup.cloudbackup.newmmi.CBNetStatusActivity;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.data.DataTypeList;
import com.talletia.backup.data.OneKeyBackupSettings;
import com.talletia.backup.view_blueBG.CBProcessView;
import com.talletia.backup.view_blueBG.OneKeyBackupSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class CloudGridFragmentPresenter {

    private Context context = null;

    public CloudGridFragmentPresenter() {

    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * With a token, the network-status screen opens with the current connectivity status and the
     * operation type; without one, only authentication is prepared.
     */
    public void handlerBackupToCloud(Class<? extends Activity> cloudBackupNetStatusViewCls,
        int optype) {
        if (CBZteAccountStatus.getInstance().getToken() != null) {
            gotoNetStatusView(CBNetStatusActivity.class,
                CommonFunctions.getNetworkConnectivityStatus(), optype);
        } else {
            CommonFunctions.prepareAuthEnvir(context, true);
        }
    }

    public void handlerBackupToCloud(int optype) {
        handlerBackupToCloud(CBNetStatusActivity.class, optype);
    }

    private void gotoNetStatusView(Class<? extends Activity> cloudBackupNetStatusViewCls,
        int netType, int optType) {
        Intent intent = new Intent();
        intent.setClass(context, cloudBackupNetStatusViewCls);
        Bundle bundle = new Bundle();
        bundle.putInt("NetType", netType);
        bundle.putInt("OptType", optType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * An empty selection opens the one-key settings screen with type 2 before any token check.
     * Only a non-empty selection with a token records the usage, sends it to the server and starts
     * the backup.
     */
    public void oneKeyBackup() {
        ArrayList<Integer> dataIntTypeList = createCloudOneKeyBackupDataList();
        if (null == dataIntTypeList || 0 == dataIntTypeList.size()) {
            gotoCloudOneKeyBackupSettingsView(OneKeyBackupSettingsActivity.class, 2);
            return;
        }
        if (CBZteAccountStatus.getInstance().getToken() != null) {
            InfoMgr.useFunc(InfoMgr.FUNC_TYPE.CLOUD_ONE_KEY_BACKUP);
            InfoMgr.send2Server();
            gotoProcessView(dataIntTypeList);
        } else {
            CommonFunctions.prepareAuthEnvir(context, true);
        }
    }

    /**
     * Deletes the backup subfolder under the default path before storing that path in PathInfo, so
     * the new run starts from an empty folder; it passes OptType 1, while the restore list screen
     * passes 2.
     */
    private void gotoProcessView(ArrayList<Integer> dataIntTypeList) {
        String path = FileHelper.getDefaultFilepath();
        CommonFunctions.deleteDirRecursion(path + "backup");
        // 将文件的路径添加进去
        PathInfo.setFILESPATH(path);
        Log.v("TAG", "backup or restore path is :" + path);
        Intent intent = new Intent();
        intent.setClass(context, CBProcessView.class);

        Bundle toProcBundle = new Bundle();
        toProcBundle.putIntegerArrayList("AppList", dataIntTypeList);
        toProcBundle.putInt("OptType", 1);
        intent.putExtras(toProcBundle);
        context.startActivity(intent);
    }

    /**
     * A type is included when its localized name is switched on in the one-key settings for mode
     * 2; ordinals keep the cloud list order.
     */
    private ArrayList<Integer> createCloudOneKeyBackupDataList() {
        ArrayList<Integer> dataIntTypeList = new ArrayList<Integer>();
        List<DataType> dataTypeList = DataTypeList.getCloudDataTypeList();
        for (int i = 0; i < dataTypeList.size(); i++) {
            String dataName = context.getString(CommonFunctions.getDataNameRes(dataTypeList.get(i)));
            boolean bSelect = OneKeyBackupSettings.isLocalOnekeyBackupOpen(context, dataName, 2);
            if (bSelect) {
                dataIntTypeList.add(dataTypeList.get(i).ordinal());
            }
        }
        return dataIntTypeList;
    }

    /**
     * Opens the one-key settings screen with parame sent as OneKeyBackupType.
     */
    private void gotoCloudOneKeyBackupSettingsView(
        Class<? extends Activity> oneKeyBackupSettingsViewCls, int parame) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("OneKeyBackupType", parame);
        intent.putExtras(bundle);
        intent.setClass(context, oneKeyBackupSettingsViewCls);
        context.startActivity(intent);
    }

}
