/*
 * Connects the app to an external auto-update service over a bound AIDL interface, and opens that
 * service's single-app update check screen. startUpdate opens the screen at once if the service is
 * already bound. Otherwise it stores a task and binds; when the connection arrives, the app is
 * registered with the service and the stored task runs on a background thread. checkUpdate asks
 * the service directly and maps its integer reply to CheckResult. The shared state is
 * mUpdateService: the connection callbacks and unregister set and clear it, and the public methods
 * test it before use. Every request identifies the app by its package name, the fixed appUserName
 * and the fixed area_operator_model string.
 */
package com.talletia.backup.upgrade;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.talletia.autoupdate.service.IUpdateService;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.Logging;

public class Updater {

    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static Updater instance;

    private final String appUserName = "CloudBackup";
    private final String area_operator_model = "GENERIC_GENERIC_GENERIC";

    private Context context;
    private Runnable mRunnable;
    public IUpdateService mUpdateService;

    private Updater() {
        context = BackupApplication.getContext();
    }

    /**
     * Starts mRunnable on a new thread and waits for it to finish; an interruption ends the wait
     * with no rethrow. It is called from the thread started in onServiceConnected, so the wait
     * never blocks the connection callback.
     */
    private void runTask() {
        Thread thread = new Thread(mRunnable);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
        }
    }

    public static Updater getInstance() {
        if (instance == null) {
            instance = new Updater();
        }
        return instance;
    }

    /**
     * Does nothing until the service has been bound; the connection callback also registers on
     * each connect.
     */
    public void register() {
        try {
            if (mUpdateService != null) {
                mUpdateService.registerUpdate(context.getPackageName(),
                        appUserName, Updater.class.getName(), area_operator_model);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears mUpdateService before unbinding, so the next startUpdate binds again. Unbinding
     * happens only when a service was connected, and it is skipped if unRegisterUpdate throws.
     */
    public void unregister() {
        try {
            if (mUpdateService != null) {
                mUpdateService.unRegisterUpdate(context.getPackageName(),
                        appUserName, this.getClass().getName());
                mUpdateService = null;
                context.unbindService(mSpeedUpServiceConnection);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when this package cannot be found.
     */
    private int getApkVersionCode() {
        PackageManager manager = context.getPackageManager();
        int code = 0;

        try {
            code = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return code;
    }

    /**
     * The stored runnable runs only after onServiceConnected fires; if the bind never connects, it
     * never runs. A later call replaces any task still waiting.
     */
    private void setTask(Runnable runnable) throws RemoteException {

        mRunnable = runnable;

        Intent intentSpeedUpService = new Intent("com.talletia.autoupdate.startService.SPEEDUPSERVICE");

        context.bindService(intentSpeedUpService, mSpeedUpServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Falls back to "0.0.0" when this package cannot be found.
     */
    private String getApkVersionName() {
        PackageManager manager = context.getPackageManager();
        String versionName = "0.0.0";

        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);

            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public void startUpdate() {

        if (mUpdateService != null) {
            gotoUpdateActivity();
        } else {
            try {
                // bind the update service first; the task runs once it is connected
                setTask(new Runnable() {

                    @Override
                    public void run() {
                        // Checked again because onServiceDisconnected may have cleared the service
                        // between connecting and this task running.
                        if (mUpdateService != null) {
                            gotoUpdateActivity();
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static enum CheckResult {
        update, noupdate, unregister, exception
    }

    /**
     * The extras carry this app's identity and current version, so the service's check screen
     * knows what to compare. FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity
     * context.
     */
    private void gotoUpdateActivity() {

        Bundle bundle = new Bundle();
        String action = "intent.action.startActivity.CHECK_SINGLE_UPDATE";

        bundle.putString("area_operator_model", area_operator_model);
        bundle.putString("versionName", getApkVersionName());
        bundle.putInt("versionCode", getApkVersionCode());
        bundle.putString("appUserName", appUserName);
        bundle.putString("packageName", context.getPackageName());


        Intent intent = new Intent(action);

        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * Expects the service to be already bound, since mUpdateService is used without a null check.
     * Reply 0 maps to noupdate, 1 to update, -1 to unregister and -2 to exception.
     */
    public CheckResult checkUpdate() {

        try {
            int result = mUpdateService.checkUpdate(context.getPackageName(), appUserName, getApkVersionCode(), area_operator_model);

            switch (result) {
                case 0: {
                    Logging.d("hasn't update");
                    return CheckResult.noupdate;
                }

                case 1: {
                    Logging.d("has update");
                    return CheckResult.update;
                }

                case -1: {
                    Logging.d("The application is not registered yet");

                    return CheckResult.unregister;
                }

                case -2: {
                    Logging.d("Network error or json data process failed");
                    return CheckResult.exception;
                }
                // Any other reply code, and any RemoteException, also end as exception.
                default:
                    break;
            }
        } catch (RemoteException e) {
            Logging.e(e.getMessage());
        }

        return CheckResult.exception;
    }

    /**
     * On connect, it turns the binder into the update interface, registers the app, then hands the
     * pending task to a new thread that runs runTask.
     */
    private ServiceConnection mSpeedUpServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mUpdateService = IUpdateService.Stub.asInterface(service);

            try {
                mUpdateService.registerUpdate(context.getPackageName(),
                        appUserName, Updater.class.getName(), area_operator_model);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            new Thread(new Runnable() {

                @Override
                public void run() {
                    runTask();
                }
            }).start();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mUpdateService = null;
        }
    };
}
