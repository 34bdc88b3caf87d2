/*
 * Restores contacts from a vCard file at a content Uri into the contacts provider, optionally
 * deleting every existing contact first. ReadVCF_Impr reads the file twice. The first pass counts
 * entries and estimates the charset. The second pass parses again with an entry constructor whose
 * handlers commit each entry to the provider and report progress. Each pass tries the 2.1 parser
 * and, on a version error, reopens the Uri and falls back to a 3.0 parser. The cancel flag set by
 * stopImport and the shared insert-error flag in VcardCommonDefine are read after the second pass
 * to choose the result code.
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

public class PhoneBookImport {
	private Context mContext;

	private VCardParser_V21 mVCardParser_V21;
	private VCardParser_V30 mVCardParser_V30;
	/**
	 * Not assigned anywhere in this class, so entries are built and committed with a null account.
	 */
	private Account mAccount;
	private ProcessingActivity activity = null;

	/**
	 * Set by stopImport and passed by value into each parse call; cleared again once reported as
	 * CANCEL.
	 */
	private boolean mCanceled;
	private ContentResolver mResolver;
	String LOG_TAG = "ImportVCardActivity";
	private int vcardType = 0;
	private Composer composer = null;
	/**
	 * Entry total taken from the counting pass.
	 */
	private int count = 0;
	public PhoneBookImport(Composer composer, ProcessingActivity activity) {
		this.composer = composer;
		this.mContext = composer.getContext();
		this.activity = activity;
		mResolver = mContext.getContentResolver();

	}

	/**
	 * @param isDelete 0保留当前联系人，1删除所有联系人 
	 */

	public int ReadVCF_Impr(Uri uri, int isDelete) {
		int iRet = CommDefine.OKB_TASK_FAIL;
		if (uri == null)
			return iRet;

		try {
			// Deletion runs before the file is opened, so a file that later fails to parse still
			// leaves the existing contacts removed.
			if (isDelete == 1) {
				iRet = deleteAllContact();
				if (iRet == CommDefine.OKB_TASK_FAIL
						|| iRet == CommDefine.OKB_TASK_CANCEL)
					return iRet;
			}

			VCardEntryCounter counter = new VCardEntryCounter();
			VCardSourceDetector detector = new VCardSourceDetector();
			// The collection passes every parsed element to both the counter and the charset
			// detector in a single pass.
			VCardInterpreterCollection builderCollection = new VCardInterpreterCollection(
					Arrays.asList(new VCardInterpreter[] { counter, detector }));
			boolean readSuccessful;
			try {
				// ISO-8859-1 maps every byte to a character, so the first pass can read the file
				// before its real charset is known.
				readSuccessful = readOneVCardFile(uri, "iso-8859-1",
						builderCollection, null, true, null);
			} catch (VCardNestedException e) {
				// On a nested vCard the pass is repeated with the counter alone as interpreter,
				// the detector handed to the parser, and nested exceptions no longer rethrown.
				readSuccessful = readOneVCardFile(uri, "iso-8859-1", counter, detector, false, null);
			}

			if (!readSuccessful) {
				iRet = CommDefine.OKB_TASK_FAIL;
				if (ApplicationConfig.getInstance().isPatchInsertContacts()) {
					activity.sendMsg(IProgressReporter.SHOW_RESTORE_CONTACT_FAILED_DIALOG);
				}
				return iRet;
			}
			if (counter.getCount() <= 0) {
				iRet = CommDefine.OKB_TASK_NODATA;
			} else {
				// success
				count = counter.getCount();
				String estimatedCharset = detector.getEstimatedCharset();
				// The second pass uses the estimated charset; a null estimate falls back to
				// iso-8859-1 inside doActuallyReadOneVCard.
				boolean bRet = doActuallyReadOneVCard(uri, null, estimatedCharset,
						true, detector);
				// Cancellation is checked before an insert error, and an insert error before a
				// parse failure; each flag is reset to false once it has been reported.
				if (mCanceled) {
					mCanceled = false;
					iRet = CommDefine.OKB_TASK_CANCEL;
				} else if (VcardCommonDefine.endRestoreIfInsertError) {
					VcardCommonDefine.endRestoreIfInsertError = false;
					iRet = CommDefine.OKB_TASK_FAIL;
					if (ApplicationConfig.getInstance().isPatchInsertContacts()) {
						activity.sendMsg(IProgressReporter.SHOW_RESTORE_CONTACT_FAILED_DIALOG);
					}
				}else if(!bRet){
					iRet = CommDefine.OKB_TASK_FAIL;
					if (ApplicationConfig.getInstance().isPatchInsertContacts()) {
						activity.sendMsg(IProgressReporter.SHOW_RESTORE_CONTACT_FAILED_DIALOG);
					}
				}else {
					iRet = CommDefine.OKB_TASK_SUCCESS;
				}
			}
		} catch (SQLiteFullException ex) {
			Log.d(LOG_TAG, String.valueOf(ex.getMessage()));
			iRet = CommDefine.OKB_TASK_DBFULL;
		} catch (Exception e) {
			Log.d(LOG_TAG, String.valueOf(e.getMessage()));
			if (ApplicationConfig.getInstance().isPatchInsertContacts()) {
				activity.sendMsg(IProgressReporter.SHOW_RESTORE_CONTACT_FAILED_DIALOG);
			}
			iRet = CommDefine.OKB_TASK_FAIL;
		}
		
		return iRet;
	}


	
	
	/**
	 * Returns false on I/O and vCard errors, adding the Uri to the error list when one is given;
	 * SQLiteFullException is rethrown, and VCardNestedException is rethrown only when
	 * throwNestedException is true.
	 */
	private boolean readOneVCardFile(Uri uri, String charset,
			VCardInterpreter builder, VCardSourceDetector detector,
			boolean throwNestedException, final List<String> errorFileNameList)
			throws VCardNestedException, SQLiteFullException {
		final boolean successful;
		InputStream is;
		try {
			is = mResolver.openInputStream(uri);
			successful = parseVCard(uri, charset, builder, detector, is);
		} catch (SQLiteFullException eq) {
			throw eq;
		} catch (IOException e) {
			Log.e(LOG_TAG, "IOException was emitted: " + e.getMessage());
			addErrorFileNameToList(uri, errorFileNameList);
			return false;
		} catch (VCardNotSupportedException e) {
			// The cast shows VCardNestedException is a subtype of VCardNotSupportedException,
			// which is why it is caught by this handler.
			if (e instanceof VCardNestedException && throwNestedException) {
				throw (VCardNestedException) e;
			}
			addErrorFileNameToList(uri, errorFileNameList);
			return false;
		} catch (VCardException e) {
			addErrorFileNameToList(uri, errorFileNameList);
			return false;
		}

		return successful;
	}

	private boolean parseVCard(Uri uri, String charset,
			VCardInterpreter builder, VCardSourceDetector detector,
			InputStream is) throws IOException, VCardException {
		// A new 2.1 parser is stored on each call, so stopImport cancels the parser that is
		// currently in use.
		mVCardParser_V21 = new VCardParser_V21(detector);

		try {
			// vCard 2.1
			mVCardParser_V21.parse(is, charset, builder, mCanceled, composer);

			return true;
		} catch (VCardVersionException e1) {
			try {
				// fallback to vCard 3.0
				is.close();
			} catch (IOException e) {
			}
			is = parseVCard_V30(uri, charset, builder);
			return true;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// A return inside finally replaces the earlier true, so a failed close makes
					// an otherwise complete parse report false.
					return false;
				}
			}
		}
	}

	private InputStream parseVCard_V30(Uri uri, String charset,
			VCardInterpreter builder) throws IOException, VCardException {
		InputStream is;
		// reset the builder before parsing the file a second time
		if (builder instanceof VCardEntryConstructor) {
			((VCardEntryConstructor) builder).clear();
		}
		is = mResolver.openInputStream(uri);
		boolean parsed = false;
		try {
			// vCard 3.0
			mVCardParser_V30 = new VCardParser_V30(); // get new instance
			mVCardParser_V30.parse(is, charset, builder, mCanceled, composer);
			parsed = true;
		} catch (VCardVersionException e) {
			// A file that is neither 2.1 nor 3.0 becomes a plain VCardException, which
			// readOneVCardFile turns into false.
			throw new VCardException("vCard with unspported version.");
		} finally {
			// On success the stream is left open and returned, so the caller closes it.
			if (!parsed && is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return is;
	}

	private void addErrorFileNameToList(Uri uri,
			final List<String> errorFileNameList) {
		// Every call in this class passes null, so nothing is recorded.
		if (errorFileNameList != null) {
			errorFileNameList.add(uri.toString());
		}
	}

	private boolean doActuallyReadOneVCard(Uri uri, Account account,
			String charset, boolean showEntryParseProgress,
			VCardSourceDetector detector) throws Exception {
		VCardEntryConstructor builder;
		final VCardEntryCommitterZte committer;

		// The "default" type is shared by the constructor and the committer so that entries are
		// built and inserted with the same vCard type.
		vcardType = VCardConfig.getVCardTypeFromString("default");
		// A null charset means the detector found no estimate; the constructor then gets null
		// charsets while the file is still read as iso-8859-1.
		if (charset != null) {
			builder = new VCardEntryConstructor(charset, charset, false,
					vcardType, mAccount);
		} else {
			charset = "iso-8859-1";
			builder = new VCardEntryConstructor(null, null, false, vcardType,
					mAccount);
		}

		// The committer inserts each finished entry into the provider; the progress reporter tied
		// to composer is registered after it when requested.
		committer = new VCardEntryCommitterZte(mResolver, mAccount,
				vcardType);
		builder.addEntryHandler(committer);

		if (showEntryParseProgress) {
			builder.addEntryHandler(new ProgressShower(composer));
		}
		boolean readSuccessful;
		try {
			readSuccessful = readOneVCardFile(uri, charset, builder, detector,
					false, null);
		} catch (Exception e) {
			throw e;
		}
		
		return readSuccessful;
	}

	/**
	 * mCanceled is set only when at least one parser has been created, that is, after a parse has
	 * started.
	 */
	public void stopImport() {
		if (mVCardParser_V21 != null) {
			mVCardParser_V21.cancel();
			mCanceled = true;
		}

		if (mVCardParser_V30 != null) {
			mVCardParser_V30.cancel();
			mCanceled = true;
		}
	}
	/**
	 * Deletes raw contacts one aggregate at a time and polls composer cancellation before each
	 * delete; a cancel returns CANCEL and keeps the deletions already made, and an exception
	 * returns FAIL.
	 */
	public int deleteAllContact() {
		int iRet = CommDefine.OKB_TASK_FAIL;

		String column = null;
		String columnID = null;
		Cursor contactIds = null;

		// ======================查询联系人=====================
		try {
			contactIds = mContext.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts._ID }, null, null,
					null);

			if ((contactIds != null) && contactIds.moveToFirst()) {
				do {
					if (composer.isCancel()) {
						if (contactIds != null)
							contactIds.close();
						Log.d(LOG_TAG, "DeleteAllContact  cancle");
						iRet = CommDefine.OKB_TASK_CANCEL;
						return iRet;
					}

					column = ContactsContract.Contacts._ID;

					columnID = contactIds.getString(contactIds
							.getColumnIndex(column));

					// Deleting by CONTACT_ID removes every raw contact aggregated under that
					// contact in one call.
					mContext.getContentResolver().delete(
							ContactsContract.RawContacts.CONTENT_URI,
							ContactsContract.RawContacts.CONTACT_ID + " = "
									+ columnID, null);
				} while (contactIds.moveToNext());

			}
			// An empty contacts table also reaches this point and counts as success.
			iRet = CommDefine.OKB_TASK_SUCCESS;
		} catch (Exception ex) {
			Log.d(LOG_TAG, String.valueOf(ex.getMessage()));
		} finally {
			if (contactIds != null) {
				contactIds.close();
			}
		}

		return iRet;
	}


	
	
}
