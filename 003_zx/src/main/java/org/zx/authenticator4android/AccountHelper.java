package org.zx.authenticator4android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Keeps the phone's one account of type org.zx.authenticator.ztecloud in step with the signed-in
 * user, through the Android AccountManager.
 */
public class AccountHelper {
	public static final String ACCOUNT_TYPE = "org.zx.authenticator.ztecloud";

	/**
	 * Adds the account under name, or updates it when it is there; accounts of this type under
	 * other names are removed afterwards, since one user is signed in at a time. Removing them
	 * last lets AccountChangeListener see a changed account rather than a deleted one, which
	 * would drop the signed-in user.
	 */
	public static void addAccount(String token, String name, Context context, String password) {
		AccountManager am = AccountManager.get(context);
		Account account = getAccountByName(am, name);
		if (account == null) {
			account = new Account(name, ACCOUNT_TYPE);
			am.addAccountExplicitly(account, password, null);
		} else if (password != null) {
			am.setPassword(account, password);
		}
		am.setAuthToken(account, ACCOUNT_TYPE, token);
		for (Account other : am.getAccountsByType(ACCOUNT_TYPE)) {
			if (!other.equals(account)) {
				am.removeAccountExplicitly(other);
			}
		}
	}

	public static void saveAccount(String token, String name, Context context, String password) {
		addAccount(token, name, context, password);
	}

	public static Account getAccountByName(AccountManager am, String name) {
		for (Account account : am.getAccountsByType(ACCOUNT_TYPE)) {
			if (account.name.equals(name)) {
				return account;
			}
		}
		return null;
	}

	public static void removeAccounts(AccountManager am) {
		for (Account account : am.getAccountsByType(ACCOUNT_TYPE)) {
			am.removeAccountExplicitly(account);
		}
	}

	public static void clearAccounts(AccountManager am) {
		removeAccounts(am);
	}
}
