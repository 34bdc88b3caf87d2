/*
 * Displays the terms page and attaches one click listener, which receives this activity, to both
 * the agree and disagree buttons.
 */
package org.zx.AuthActivity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import org.zx.AuthComp.R;

public class AccountTerms extends Activity {

	Button disagreeButton ;
	Button agreeButton ;
	
	int termsSelection = 1 ;
	/**
	 * Requires page_terms to be set as content first.
	 */
	private void bindTermsButtons() {
		
		AccountTermsClickListener listener = new AccountTermsClickListener(this);
		
		disagreeButton = (Button) findViewById(R.id.terms_disagree);
		disagreeButton.setOnClickListener(listener);
		
		agreeButton = (Button) findViewById(R.id.terms_agree);
		agreeButton.setOnClickListener(listener);

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_terms);
		
		bindTermsButtons();
		
		
	}
	
}
