/*
 * Account authenticator for the cloud account type that acts only on adding an account. addAccount
 * answers AccountManager with a bundle holding an Intent for AddAccountActivity, which the system
 * starts so the user can sign in. The other operations log their name and return null, giving no
 * result bundle.
 */
package org.zx.authenticator4android;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.zx.AuthActivity.AddAccountActivity;

public class CloudAccountAuthenticator extends AbstractAccountAuthenticator {
	private final Context context;
	public CloudAccountAuthenticator(Context context) {
        super(context);
        this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response,
							String accountType,
							String authTokenType, 
							String[] requiredFeatures,
							Bundle options) {
        System.out.println("addAccount...");
           final Intent intent = new Intent(context, AddAccountActivity.class);
           // SinaAccountManager treats an intent whose "invoker" extra equals "setting", in any
           // case, as started from settings and then ends through finishWithAccount.
           intent.putExtra("invoker", "setting");
           // Carrying the response lets the started activity hand the new account back to
           // AccountManager when it finishes.
           intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
           final Bundle bundle = new Bundle();
           // Returning KEY_INTENT rather than account data tells AccountManager that user
           // interaction is needed to complete the add.
           bundle.putParcelable(AccountManager.KEY_INTENT, intent);
           return bundle;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response,
					Account account, Bundle options) {
		System.out.println("AcmeAccountAuthenticator confirmCredentials");
		return null;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response,
			String accountType) {
		System.out.println("AcmeAccountAuthenticator editProperties");
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response,
					Account account, String authTokenType, Bundle options) {
		System.out.println("AcmeAccountAuthenticator getAuthToken");
		return null;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		System.out.println("AcmeAccountAuthenticator getAuthTokenLabel");
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response,
							Account account, String[] features) {
		System.out.println("AcmeAccountAuthenticator hasFeatures");
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response,
									Account account, String authTokenType,
									Bundle options) {
		System.out.println("AcmeAccountAuthenticator updateCredentials");
		return null;
	}

}
