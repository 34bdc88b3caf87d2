/*
 * Click handler for the bind failure dialog's button; it does nothing itself, and the dialog
 * closes on the click.
 */
package org.zx.qqlogin;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

		final BindTask owner;

		CancelClickListener(BindTask bindTask) {
			owner = bindTask;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}

	}
