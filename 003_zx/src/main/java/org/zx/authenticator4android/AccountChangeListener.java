/*
 * Watches the device's account list and turns changes to the single cloud account into a user
 * deletion and broadcasts. registerListener subscribes a new instance with AccountManager and
 * seeds the shared count and name from the cloud-type accounts. On each update, onAccountsUpdated
 * saves the previous state, recounts through updateAccountStatistics, and compares: one to none
 * deletes the user and broadcasts removal, none to one broadcasts an add, one to one under a new
 * name broadcasts a change. Count and name are static, so all instances share one last-seen state.
 */
package org.zx.authenticator4android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.util.Log;

import org.zx.sso.SsoManager;

public class AccountChangeListener implements OnAccountsUpdateListener {
	private static String TAG = "AccountMgrVisitor";
	private SsoManager callback = null;
	/**
	 * Last steady count of cloud accounts; updateAccountStatistics stores only 0 or 1 here.
	 */
	private static int accountCount = 0;
	private static String accountName = null;
	private AccountBroadcaster broadcaster = null;
	
	public AccountChangeListener(SsoManager scb) {
		this.callback = scb;
		this.broadcaster = new AccountBroadcaster(scb.getContext());
	}
	
    @Override
    public void onAccountsUpdated(Account[] accounts) {
        Log.e(TAG, "AccountMgrVisitor.onAccountsUpdated");
        // Snapshot taken before recounting, because updateAccountStatistics overwrites the shared
        // fields.
        int lastState = accountCount;
        String lastAccountName = accountName; 
        
        updateAccountStatistics(accounts);
        
        Log.e(TAG, "current accounts: " + accountCount + " previous: " + lastState);
        
        if(accountCount == 0 && lastState == 1) {
        	handleAccountDeletion();
        } else if(accountCount == 1 && lastState == 0) {
        	handleAccountAdd();
        } else if(accountCount == 1 && lastState == 1) {
        	// A null name on either side means no steady single account was recorded, so nothing
        	// is reported. Example: "a" then "b" broadcasts a change, while "a" then "a" only
        	// logs.
        	if(lastAccountName == null || accountName == null ||
        	   accountName.equals(lastAccountName)) {
        		Log.w(TAG, "opps, no change happened or under unsteady state");
        	} else {
        		handleAccountChange();
        	}
        } else {
        	Log.w(TAG, "opps, no change happened or in unsteady state");
        }

    }
    
    private void updateAccountStatistics(Account[] accounts) {
        int curAccountCount = 0;
        String curAccountName = null;

        for(int i = 0; i < accounts.length; i++) {
	        	Account account = accounts[i];
	        	if ("org.zx.authenticator.ztecloud".
	        			  equalsIgnoreCase(account.type)) {
	        		curAccountCount++;
	        		// With several matches the last one's name is kept, but it is stored only when
	        		// the count ends at 1.
	        		curAccountName = account.name;
	        		Log.w(TAG, "updateAccountStastic cur accounts:" + 
	        				  curAccountCount + " " + curAccountName);
        		}
        }
        
        // Two or more accounts keep the previous count and name, so after 1, then 2, then 1
        // account the last update is compared with the state before the pair appeared.
        if(curAccountCount == 0 || curAccountCount == 1) {
        	accountCount = curAccountCount;
        	accountName = curAccountName;
        } else {
        	Log.w(TAG, "unsteady state, ignore");
        }
    }
    
    private void handleAccountDeletion() {
    		Log.w(TAG, "handleAccountDeletion");
        // The user is deleted before the removal broadcast; an exception from deleteUser is
        // printed and does not stop the broadcast.
        notifyCallback();
        this.broadcaster.sendAccountRemoved();
    }
    
    private void handleAccountAdd() {
    		Log.w(TAG, "handleAccountAdd");
    		this.broadcaster.sendAccountAdded();
    }
    
    private void handleAccountChange() {
    		Log.w(TAG, "hendleAccountChange");
    		this.broadcaster.sendAccountChanged();
    }
    
    private void notifyCallback() {
        try {
     		callback.deleteUser();
     	} catch (Exception e) {
     		e.printStackTrace();
     	}

    }
  
    
    private static void loadCloudAccounts(AccountManager mgr) {
        Account[] accounts = mgr.getAccountsByType("org.zx.authenticator.ztecloud");  
       
        if(accounts != null && accounts.length > 0) {
        		// Unlike updateAccountStatistics, this stores the full length even above 1 and
        		// takes the first account's name.
        		accountCount = accounts.length;
        		accountName = accounts[0].name;
        		Log.w(TAG, "AccountMgrVisitor acme clould account num:" + 
        					accountCount + " name:" + accountName);
        	} else {
             System.out.println("AccountMgrVisitor has no acme clould account yet");
        	}
    }
    
 
    public static void registerListener(Context context, SsoManager callback) {
    		Log.w(TAG, "AccountMgrVisitor.registerAccountMgrListener");
    		AccountManager mgr = AccountManager.get(context);
    		// A null handler makes AccountManager deliver updates on the main thread; true asks
    		// for an immediate call with the current account list.
    		mgr.addOnAccountsUpdatedListener(new AccountChangeListener (callback), null, true);
        loadCloudAccounts(mgr);
    }

}
