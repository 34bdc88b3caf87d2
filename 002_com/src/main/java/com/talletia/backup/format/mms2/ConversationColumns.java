/*
 * Holds string column keys for conversation rows as public constants, on top of the _ID and _COUNT
 * names inherited from BaseColumns.
 */
package com.talletia.backup.format.mms2;

import android.provider.BaseColumns;

public interface ConversationColumns extends BaseColumns{
	
	/**
	 * DATE, READ and TYPE repeat names that SmsColumns also declares, so a class implementing both
	 * interfaces must qualify them, because an unqualified use would be ambiguous.
	 */
	public static final String DATE = "date";//$NON-NLS-1$
	
	public static final String RECIPIENT_IDS = "recipient_ids";//$NON-NLS-1$

	public static final String MESSAGE_COUNT = "message_count";//$NON-NLS-1$

	public static final String READ = "read";//$NON-NLS-1$
	
	public static final String SNIPPET = "snippet";//$NON-NLS-1$

	public static final String SNIPPET_CHARSET = "snippet_cs";//$NON-NLS-1$

	public static final String TYPE = "type";//$NON-NLS-1$

	public static final String ERROR = "error";//$NON-NLS-1$

	public static final String HAS_ATTACHMENT = "has_attachment";//$NON-NLS-1$

	public static final String RECIPIENT_CC_IDS = "recipient_cc_ids";//$NON-NLS-1$

	public static final String RECIPIENT_BCC_IDS = "recipient_bcc_ids";//$NON-NLS-1$

}
