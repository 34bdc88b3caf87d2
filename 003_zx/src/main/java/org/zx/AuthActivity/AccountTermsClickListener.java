/*
 * Handles the terms screen buttons: it records agree as 0 or disagree as 1, returns that value to
 * the caller under the extra user_choose_result and closes the screen.
 */
package org.zx.AuthActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.zx.AuthComp.R;

class AccountTermsClickListener implements View.OnClickListener {
	final AccountTerms terms;
	
	AccountTermsClickListener(AccountTerms accountTerms) {
		this.terms = accountTerms;
	}
	
	    @Override
	    public void onClick(View view) {
	        switch (view.getId()) {
	            case R.id.terms_disagree: {
	                terms.termsSelection = 1;
	            }
	                break;
	            case R.id.terms_agree: {
	                terms.termsSelection = 0;
	            }
	                break;
	            default:
	                break;
	        }
	        // Any other view id keeps the previous termsSelection, yet the result is still
	        // RESULT_OK and the screen still finishes.
	        Intent intent = new Intent();
	        intent.putExtra("user_choose_result", Integer.valueOf(terms.termsSelection));
	        terms.setResult(Activity.RESULT_OK, intent);
	        terms.finish();
	    }
}
