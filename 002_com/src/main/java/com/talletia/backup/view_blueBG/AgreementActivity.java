/*
 * Displays the agreement layout, whose back button simply finishes the activity; the title theme
 * is applied only when the device lacks ZTE theme support.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.UtilThemeZte;

public class AgreementActivity extends Activity
{
	private Button backButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
		// The theme is set before super.onCreate and setContentView so the inflated views use it.
		if ( !supportZteTheme)
		{
			setTheme(R.style.TitleTheme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreementlayout);

		backButton = (Button) findViewById(R.id.backButton);
		// The listener field is initialised at construction, so it is non-null here.
		backButton.setOnClickListener(mBackListener);
	}

	private View.OnClickListener mBackListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			finish();
		}
	};
}
