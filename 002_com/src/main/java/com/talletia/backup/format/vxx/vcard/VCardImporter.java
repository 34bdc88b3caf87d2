/*
 * Restores contacts from a vCard file at a content Uri into the contacts provider. importVCard can
 * first delete all existing contacts. It then makes a counting pass with an entry counter and a
 * source detector, and an entry pass with a VCardEntryConstructor whose handlers commit entries
 * and show progress. Each pass tries the v2.1 parser first and reopens the file for the v3.0
 * parser on a version error. cancel stops whichever parsers exist and sets a flag that importVCard
 * reads and clears, and ImportFlags.aborted is read and cleared the same way.
 */
package com.talletia.backup.format.vxx.vcard;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.pim.vcard.VCardConfig;
import com.pim.vcard.VCardEntryConstructor;
import com.pim.vcard.VCardEntryCounter;
import com.pim.vcard.VCardInterpreter;
import com.pim.vcard.VCardInterpreterCollection;
import com.pim.vcard.VCardParser_V21;
import com.pim.vcard.VCardParser_V30;
import com.pim.vcard.VCardSourceDetector;
import com.pim.vcard.exception.VCardException;
import com.pim.vcard.exception.VCardNestedException;
import com.pim.vcard.exception.VCardNotSupportedException;
import com.pim.vcard.exception.VCardVersionException;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.reporter.IProgressReporter;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.view_blueBG.ProcessingActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class VCardImporter {

    /**
     * Set from the "default" type name before each entry pass.
     */
    private int vCardType = 0;
    private Composer composer = null;
    private Context context;
    private ContentResolver contentResolver;
    /**
     * Set by cancel, passed to each parser when parsing starts, and cleared by importVCard when it
     * reports CANCEL.
     */
    private boolean cancelled;
    private ProcessingActivity activity = null;
    /**
     * Kept in fields so cancel can reach whichever parser has been created.
     */
    private VCardParser_V21 parserV21;
    private VCardParser_V30 parserV30;
    /**
     * Entry total from the counting pass, handed to VCardEntryCommitter.
     */
    private int entryCount = 0;
    private Account account;
    String logTag = "ImportVCardActivity";

    public VCardImporter(Composer composer, ProcessingActivity activity) {
        this.composer = composer;
        this.context = composer.getContext();
        this.activity = activity;
        this.contentResolver = this.context.getContentResolver();
    }

    /**
     * Fallback for files the v2.1 parser rejects by version. A VCardEntryConstructor is cleared
     * before this second attempt, and a fresh stream is opened. On success the stream is returned
     * still open for the caller to close; on failure it is closed here, and a version error
     * becomes a VCardException.
     */
    private InputStream parseWithV30(Uri uri, String charset, VCardInterpreter entryConstructor)
            throws VCardException, IOException {
        if (entryConstructor instanceof VCardEntryConstructor) {
            ((VCardEntryConstructor) entryConstructor).clear();
        }

        InputStream is = contentResolver.openInputStream(uri);

        boolean parsed = false;
        try {
            parserV30 = new VCardParser_V30();
            parserV30.parse(is, charset, entryConstructor, cancelled, composer);
            parsed = true;
        } catch (VCardVersionException e) {
            throw new VCardException("vCard with unspported version.");
        } finally {
            if (!parsed && is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {

                }
            }
        }

        return is;
    }

    /**
     * A null list skips recording.
     */
    private void recordFailedUri(Uri failedUri, List failedFileList) {
        if (failedFileList != null) {
            failedFileList.add(failedUri.toString());
        }
    }

    /**
     * Second pass, which builds entries and hands them on. The committer gets the account field
     * and the counted total, and a ProgressShower is added when showProgress is set. With no
     * detected charset the constructor gets none, and the parse reads the file as iso-8859-1.
     * Nested-vCard errors are not rethrown here, so they count as a failed parse.
     */
    private boolean importWithConstructor(Uri uri, Account account, String charset,
                                          boolean showProgress, VCardSourceDetector detector)
            throws VCardNestedException {
        VCardEntryConstructor constructor;
        vCardType = VCardConfig
                .getVCardTypeFromString("default");

        if (charset != null) {
            constructor = new VCardEntryConstructor(charset, charset,
                    false, vCardType,
                    this.account);
        } else {
            constructor = new VCardEntryConstructor(null, null, false,
                    vCardType, this.account);
            charset = "iso-8859-1";
        }

        List failedFileList = null;
        constructor.addEntryHandler(new VCardEntryCommitter(contentResolver,this.account, vCardType, entryCount));
        if (showProgress) {
            constructor.addEntryHandler(new ProgressShower(composer));
        }

        boolean result;
        try {
            result = parseSafely(uri, charset, constructor, detector, false,
                    failedFileList);
        } catch (Exception ex) {
            throw ex;
        }

        return result;
    }

    private boolean parseWithV21(Uri uri, String charset, VCardInterpreter entryConstructor,
                                 VCardSourceDetector detector, InputStream is) throws VCardException, IOException {
        // A new parser is made on each call and stored so cancel can stop it.
        parserV21 = new VCardParser_V21(detector);

        boolean successFull = false;

        try {
            try {
                parserV21.parse(is, charset, entryConstructor, cancelled, composer);
            } catch (VCardVersionException e) {
                try {
                    is.close();
                } catch (IOException ignored) {

                }

                is = parseWithV30(uri, charset, entryConstructor);
            }
            successFull = true;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // a stream that fails to close counts as a failed import, also when parsing threw
                    return false;
                }
            }
        }

        return successFull;
    }

    /**
     * Opens the stream and runs the v2.1-then-v3.0 parse. Read and vCard errors become false,
     * while SQLiteFullException escapes so importVCard can report DBFULL. The local boolean only
     * carries the result.
     */
    private boolean parseSafely(Uri uri, String charset, VCardInterpreter entryConstructor,
                                VCardSourceDetector detector, boolean ignoreNestedException, List failedFileList)
            throws VCardNestedException {

        boolean parserV21;
        try {
            InputStream is = contentResolver.openInputStream(uri);
            parserV21 = parseWithV21(uri, charset, entryConstructor, detector, is);
        } catch (SQLiteFullException e) {
            throw e;
        } catch (IOException e) {
            Log.e(logTag, "IOException was emitted: " + e.getMessage());
            recordFailedUri(uri, failedFileList);
            parserV21 = false;
        } catch (VCardNotSupportedException e) {
            // With ignoreNestedException set, a nested-vCard error is rethrown so the caller can
            // parse again another way; otherwise it is a failure.
            if (e instanceof VCardNestedException && ignoreNestedException) {
                throw (VCardNestedException) e;
            }
            recordFailedUri(uri, failedFileList);
            parserV21 = false;
        } catch (VCardException e) {
            recordFailedUri(uri, failedFileList);
            parserV21 = false;
        }

        return parserV21;
    }

    /**
     * Mode 1 replaces the address book by deleting all contacts before parsing, and a null uri
     * gives FAIL. Two passes follow: the first counts entries and detects the charset, the second
     * commits entries.
     */
    public int importVCard(Uri uri, int mode) {
        int status = CommDefine.OKB_TASK_SUCCESS;
        if (uri == null) {
            status = CommDefine.OKB_TASK_FAIL;
        } else {
            int opAction;
            try {
                if (mode == 1) {
                    status = deleteAllContacts();
                    if (CommDefine.OKB_TASK_FAIL == status || CommDefine.OKB_TASK_CANCEL == status) {
                        return status;
                    }
                }

                // The counter and detector listen to one parse through a collection. On a
                // nested-vCard error the file is parsed again with only the counter as
                // interpreter, and the detector goes to the v2.1 parser.
                VCardEntryCounter counter = new VCardEntryCounter();
                VCardSourceDetector detector = new VCardSourceDetector();
                List tmpList = Arrays.asList(new VCardInterpreter[] { counter, detector});
                VCardInterpreterCollection interpreters = new VCardInterpreterCollection(tmpList);
                boolean nested;
                try {
                    nested = parseSafely(uri, "iso-8859-1", interpreters, null, true, null);
                } catch (VCardNestedException e) {
                    nested = parseSafely(uri, "iso-8859-1", counter, detector, false, null);
                }

                // False when the counting pass could not read or parse the file.
                if (!nested) {
                    if (ApplicationConfig.getInstance().isPatchInsertContacts()) {
                        activity.sendMsg(IProgressReporter.SHOW_RESTORE_CONTACT_FAILED_DIALOG);
                    }

                    return CommDefine.OKB_TASK_FAIL;
                }

                // A file with no entries gives NODATA before any entry is committed.
                if (counter.getCount() <= 0) {
                    return CommDefine.OKB_TASK_NODATA;
                }

                entryCount = counter.getCount();
                boolean success = importWithConstructor(uri, null,
                        detector.getEstimatedCharset(), true, detector);
                // Cancellation is reported before an abort, and an abort before a parse failure;
                // each flag is cleared so the next import starts unset.
                if (cancelled) {
                    cancelled = false;
                    status = CommDefine.OKB_TASK_CANCEL;
                } else if (ImportFlags.aborted) {
                    ImportFlags.aborted = false;
                    if (ApplicationConfig.getInstance().isPatchInsertContacts()) {
                        activity.sendMsg(IProgressReporter.SHOW_RESTORE_CONTACT_FAILED_DIALOG);
                    }

                    status = CommDefine.OKB_TASK_FAIL;
                } else if (!success) {
                    if (ApplicationConfig.getInstance().isPatchInsertContacts()) {
                        activity.sendMsg(IProgressReporter.SHOW_RESTORE_CONTACT_FAILED_DIALOG);
                    }

                    status = CommDefine.OKB_TASK_FAIL;
                } else {
                    status = CommDefine.OKB_TASK_SUCCESS;
                }

                return status;
            } catch (SQLiteFullException e) {
                Log.d(logTag, "" + e.getMessage());
                opAction = CommDefine.OKB_TASK_DBFULL;
            } catch (Exception e) {
                Log.d(logTag, "" + e.getMessage());
                if (ApplicationConfig.getInstance().isPatchInsertContacts()) {
                    activity.sendMsg(IProgressReporter.SHOW_RESTORE_CONTACT_FAILED_DIALOG);
                }

                opAction = CommDefine.OKB_TASK_FAIL;
            }

            return opAction;
        }

        return status;
    }

    /**
     * Stops every parser created so far; before any parser exists the call does nothing, not even
     * setting cancelled.
     */
    public void cancel() {
        if (parserV21 != null) {
            parserV21.cancel();
            cancelled = true;
        }

        if (parserV30 != null) {
            parserV30.cancel();
            cancelled = true;
        }

    }

    /**
     * Deletes raw contacts one contact id at a time and checks the backup Composer for
     * cancellation before each. Deletions made before a cancel or an error stay made. Cancel gives
     * CANCEL, any exception gives FAIL, and an empty address book gives SUCCESS.
     */
    public int deleteAllContacts() {
        int status = CommDefine.OKB_TASK_SUCCESS;

        Cursor cursor = null;

        int errorStatus;
        try {
            cursor = context.getContentResolver()
                    .query(ContactsContract.Contacts.CONTENT_URI, new String[] { "_id"},
                            null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        if (composer.isCancel()) {
                            if (cursor != null) {
                                cursor.close();
                            }

                            Log.d(logTag, "DeleteAllContact  cancle");
                            status = CommDefine.OKB_TASK_CANCEL;
                            return status;
                        }

                        String id = cursor
                                .getString(cursor.getColumnIndex("_id"));

                        context.getContentResolver().delete(
                                ContactsContract.RawContacts.CONTENT_URI,
                                ContactsContract.RawContacts.CONTACT_ID + " = " + id,
                                null);
                    } while (cursor.moveToNext());
                }
            }


        } catch (Exception e) {
            Log.d(logTag, "" + e.getMessage());
            errorStatus = CommDefine.OKB_TASK_FAIL;
            return errorStatus;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return status;
    }
}
