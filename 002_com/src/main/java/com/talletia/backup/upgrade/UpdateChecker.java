/*
 * Drives update checks through a separately installed update service that is reached by binding.
 * requestUpdateCheck opens the service's check screen at once when service is set. Otherwise it
 * stores a ShowUpdateRunnable as pendingTask and binds; UpdateServiceConnection later sets
 * service, registers the app and runs pendingTask on a background thread. The connection writes
 * service on connect and clears it on disconnect, so register, unregister, requestUpdateCheck and
 * ShowUpdateRunnable test it before use. queryUpdateStatus maps the service's numeric answer to an
 * UpdateResult.
 */
package com.talletia.backup.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.Logger;
import com.talletia.updateservice.IUpdateService;

public class UpdateChecker
{

    Context context = null;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static UpdateChecker instance = null;
    public IUpdateService service;
    private ServiceConnection connection;
    private Runnable pendingTask;

    /**
     * UpdateServiceConnection repeats appName and areaOperator as literals in its own
     * notifyProgress call; change both places together.
     */
    private final String appName = "CloudBackup";

    private final String areaOperator = "GENERIC_GENERIC_GENERIC";

    private UpdateChecker()
    {
        this.context = BackupApplication.getContext();
        this.connection = new UpdateServiceConnection(this);
    }

    public static UpdateChecker getInstance()
    {
        if (instance == null)
        {
            instance = new UpdateChecker();
        }
        return instance;
    }

    /**
     * pendingTask is stored before bindService so it is in place when onServiceConnected fires. It
     * is never cleared, so each later reconnection runs it again.
     */
    private void bindUpdateService(Runnable showUpdateRunnable)
    {
        this.pendingTask = showUpdateRunnable;
        Intent intent = new Intent("com.talletia.autoupdate.startService.SPEEDUPSERVICE");
        this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Runs pendingTask on a new thread and waits for it, ignoring an interrupt during the wait. It
     * is reached from the thread ConnectionRunnable starts, so the wait does not hold up the
     * binding callback.
     */
    void runPendingTask()
    {
        Thread t = new Thread(this.pendingTask);
        t.start();
        try
        {
            t.join();
        }
        catch (InterruptedException e)
        {
        }
    }

    /**
     * Version of this app itself, unlike MmiPackageInfo; returns 0 if the package lookup fails.
     */
    private int getVersionCode()
    {
        int versionCode = 0;
        try
        {
            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 64);
            versionCode = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Falls back to "0.0.0" when the package lookup fails.
     */
    private String getVersionName()
    {
        String versionName = "0.0.0";
        try
        {
            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 64);
            versionName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Passes the app's identity and version to the service's check screen through extras.
     * FLAG_ACTIVITY_NEW_TASK lets the stored Context, which need not be an Activity, start it.
     */
    void startUpdateActivity()
    {
        Bundle bundle = new Bundle();
        bundle.putString("area_operator_model", this.areaOperator);
        bundle.putString("versionName", getVersionName());
        bundle.putInt("versionCode", getVersionCode());
        bundle.putString("appUserName", this.appName);
        bundle.putString("packageName", this.context.getPackageName());

        Intent intent = new Intent("intent.action.startActivity.CHECK_SINGLE_UPDATE");
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    /**
     * Does nothing when the service is not bound; UpdateServiceConnection makes the same
     * notifyProgress call on every connect.
     */
    public void register()
    {
        try
        {
            if (this.service == null)
                return;
            this.service.notifyProgress(this.context.getPackageName(), this.appName, UpdateChecker.class.getName(), this.areaOperator);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reports to the service, unbinds and clears service. A RemoteException from setUpdateInfo
     * skips the unbind and leaves service set.
     */
    public void unregister()
    {
        try
        {
            if (this.service != null)
            {
                this.service.setUpdateInfo(this.context.getPackageName(), this.appName, getClass().getName());
                this.context.unbindService(this.connection);
                this.service = null;
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    public void requestUpdateCheck()
    {
        if (this.service != null)
        {
            startUpdateActivity();
        }
        else
        {
            bindUpdateService(new ShowUpdateRunnable(this));
        }
    }

    /**
     * Needs a bound service: unlike the other methods, it reads service without a null check.
     * Example: a reply of 1 gives update and -1 gives unregister. A code other than 1, 0, -1 or
     * -2, or a RemoteException, leaves the initial exception value.
     */
    public UpdateResult queryUpdateStatus()
    {
        UpdateResult status = UpdateResult.exception;
        try
        {
            int code = this.service.queryUpdate(this.context.getPackageName(), this.appName, getVersionCode(), this.areaOperator);
            switch (code)
            {
            case 1:
                status = UpdateResult.update;
                Logger.debug("has update");
                break;
            case 0:
                status = UpdateResult.noupdate;
                Logger.debug("hasn't update");
                break;
            case -1:
                Logger.debug("The application is not registered yet");
                status = UpdateResult.unregister;
                break;
            case -2:
                Logger.debug("Network error or json data process failed");
                status = UpdateResult.exception;
                break;
            }
        }
        catch (RemoteException e)
        {
            Logger.error(e.getMessage());
        }
        return status;
    }
    
}
