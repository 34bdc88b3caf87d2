/*
 * Keeps one process-wide connection to IRestoreAppService. connectService starts the service and
 * binds to it by its action within the caller's package. The connection callback later stores the
 * binder interface in a static field, which getServiceStub returns; that field stays null until
 * onServiceConnected runs. destoryConnect unbinds and clears it.
 */
package com.talletia.backup.application;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.talletia.backup.common.Logging;
import com.talletia.restore.aidl.IRestoreAppService;

public class AppRestoreServiceStub
{
    private static AppRestoreServiceStub mStubInstance = null;
    
    /**
     * Static field that is set on connect and cleared by destoryConnect, but not by
     * onServiceDisconnected.
     */
    private static IRestoreAppService mAppRestoreService = null;  
    /**
     * Set true as soon as bindService is called, whatever bindService returns.
     */
    private boolean mIsBound = false;
    private ServiceConnection mServiceConnection = new ServiceConnection() {  
        
        @Override  
        public void onServiceConnected(ComponentName name, IBinder service)  
        {  
            Log.v("connect1", "onServiceConnected");  
            mAppRestoreService = IRestoreAppService.Stub.asInterface(service);  
            if (mAppRestoreService == null) 
            {
            	Logging.d("connect service failed");
            }
            else
            {
            	Logging.d("connect service ");
            }
            
        }  
        
        @Override  
        public void onServiceDisconnected(ComponentName name)  
        {  
        	// Only logs; the stored interface is kept.
        	Logging.d("Service Disconnected");
        }  
    };
    
    /**
     * Synchronized, so concurrent first calls create a single instance.
     */
    public synchronized static AppRestoreServiceStub getStubInstance()
    {
        if (mStubInstance == null)
        {
            mStubInstance = new AppRestoreServiceStub();
        }
        return mStubInstance;
    }
    
    private AppRestoreServiceStub()
    {
        
    }  
    
    public IRestoreAppService getServiceStub()
    {
        return mAppRestoreService;
    }

    public void connectService(Context con)
    {
        // Binding is skipped while an interface is held; calls made before onServiceConnected runs
        // still see null and bind again.
        if(mAppRestoreService == null)
        {
            // Starting the service before binding keeps it running after the binding ends, until
            // it is stopped.
            Intent service = new Intent("com.talletia.backup.service.RestoreAppService").setPackage(con.getPackageName());
            con.startService(service);
            
            con.bindService(service,
            		mServiceConnection ,Context.BIND_AUTO_CREATE);
            mIsBound = true;
        }
    }
    
    /**
     * Unbinds whenever a bind was requested; any exception is logged, not rethrown.
     */
    public void destoryConnect(Context con)
    {
    	try
    	{
    		
    	 if(mIsBound)
         {
         	mIsBound = false;
         	con.unbindService(mServiceConnection);
         	mAppRestoreService = null;
         }
    	}
    	catch(Exception ex)
    	{
    		Logging.e(ex.getMessage());
    	}
    }
}
