/*
 * Thread that runs the activity's doBackup on its backupFileList, off the thread that starts it.
 */
package com.talletia.backup.view_blueBG;

class PrivacyProcess$1 extends Thread
{
	PrivacyProcess$1(PrivacyProcess privacyprocess)
	{
		super();

		activity = privacyprocess;
	}

	public void run()
	{
		activity.doBackup(activity.backupFileList);
	}

	final PrivacyProcess activity;
}
