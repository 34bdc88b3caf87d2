/*
 * Holds content URI strings for the SMS provider's base, folder and conversation paths, plus one
 * path under the mms-sms authority for all threads.
 */
package com.talletia.backup.composer.sms;

public class SmsUriConstants
{
    public static final String baseUri = "content://sms/";
    
    public static final String inboxUri = "content://sms/inbox";

    public static final String sentUri = "content://sms/sent";

    public static final String draftUri = "content://sms/draft";

    public static final String outboxUri = "content://sms/outbox";

    public static final String failedUri = "content://sms/failed";

    public static final String queuedUri = "content://sms/queued";
    
    /**
     * Like baseUri, this ends in a slash, while the folder URIs above do not.
     */
    public static final String conversationsUri = "content://sms/conversations/";
    
    public static final String allThreadsUri = "content://mms-sms/updateAllThreads";
}
