/*
 * Writes device contacts to a vCard 2.1 file for backup, and also reports a contact count, a
 * change fingerprint and a size estimate. Contacts are picked in one of three ways, in priority
 * order: a phone number list resolved to raw contact ids, a contact id list, or all contacts with
 * an optional SimContactsBackup selection. exportToFile counts first and stops on zero. It then
 * builds a VCardComposer on the target path, initialises it with the matching SQL selection and
 * composes entries one by one, reporting progress and checking cancellation through the shared
 * backup Composer. Once created, the composer is terminated in finally whatever the result.
 */
package com.talletia.backup.format.vxx.vcard;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.pim.vcard.VCardComposer;
import com.pim.vcard.VCardConfig;
import com.talletia.backup.cloudbackup.archive.Md5Util;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.data.SimContactsBackup;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PhoneBookExporter {

    private Context context;
    private Composer composer = null;
    /**
     * When not null, these lists decide what is exported, with phone numbers taking priority over
     * contact ids; when both are null every contact is exported, subject to the SimContactsBackup
     * filter.
     */
    private List phoneNumbers = null;
    private List contactIds = null;
    private static final String TAG = "PhoneBookExport";
    /**
     * Byte sizes for the export estimate: one header when any contact exists, plus a fixed amount
     * per contact, the same values getEstimatedSize applies.
     */
    private static final int HEADER_SIZE = 512;
    private static final int BYTES_PER_CONTACT = 6144;

    public PhoneBookExporter(Composer composer, List phones, List ids) {
        this.context = composer.getContext();
        this.composer = composer;
        this.phoneNumbers = phones;
        this.contactIds = ids;
    }

    /**
     * Checks the count after init, because the selection can match no rows even when
     * getContactCount was non-zero.
     */
    private int getCountStatus(VCardComposer vcardcomposer) {
        if (vcardcomposer.getCount() == 0) {
            return CommDefine.OKB_TASK_NODATA;
        }
        return CommDefine.OKB_TASK_SUCCESS;
    }

    /**
     * Resolves each number to a raw contact id with one query per number and skips numbers with no
     * match. The list starts with 0 so the IN clause is never empty: numbers resolving to 12 and
     * to nothing give "name_raw_contact_id IN ( 0,12)".
     */
    private String buildRawContactIdSelection(List phones) {
        String rawContactIds = "name_raw_contact_id";
        String ids = "0";

        for (int i = 0; i < phones.size(); i++) {
            String rawContactId = queryRawContactId((String) phones.get(i));
            if (rawContactId != null && !rawContactId.equals("")) {
                StringBuilder sb = new StringBuilder();
                sb = sb.append(ids).append(',').append(rawContactId);
                ids = sb.toString();
            }
        }

        return rawContactIds + " IN ( " + ids + ")";
    }

    /**
     * The parameter is the vCard composer, while this.composer is the backup Composer that tracks
     * progress and cancellation. Cancellation is checked before each entry. The first entry that
     * fails to compose ends the loop with FAIL, and entries already written stay in the file.
     */
    private int composeAll(VCardComposer composer) {
        while (true) {
            if (!composer.isAfterLast()) {
                if (this.composer.isCancel()) {
                    return CommDefine.OKB_TASK_CANCEL;
                }

                if (composer.createOneEntry()) {
                    this.composer.increaseComposed();
                    continue;
                }

                return CommDefine.OKB_TASK_FAIL;
            }
            return CommDefine.OKB_TASK_SUCCESS;
        }
    }

    /**
     * Opening the stream creates or truncates the file at path, and the composer writes vCard 2.1
     * through a handler bound to that stream.
     */
    private VCardComposer createComposer(String path) throws FileNotFoundException {
        FileOutputStream os = new FileOutputStream(path);
        VCardComposer composer = new VCardComposer(context, VCardConfig.VCARD_TYPE_V21_GENERIC, true);
        composer.addHandler(composer.new HandlerForOutputStream(os));
        return composer;
    }

    /**
     * Matches Phone.NUMBER exactly, so a number only matches when it is stored in the same form,
     * and takes raw_contact_id from the first matching row. Returns an empty string when nothing
     * matches or the query throws; the cursor is closed in every case.
     */
    private String queryRawContactId(String phoneNumber) {
        Cursor phoneCursor = null;
        String rawContactId = "";

        try {
            String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?";
            phoneCursor = context.getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection,
                            new String[] { phoneNumber }, null);
            if (phoneCursor != null) {
                if (phoneCursor.moveToFirst()) {
                    rawContactId = phoneCursor
                            .getString(phoneCursor.getColumnIndex("raw_contact_id"));
                }
            }

            return rawContactId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }

        }
    }

    /**
     * Each id is appended as given, so ids "3" and "7" give "_id IN ( 0,3,7)" and an empty list
     * gives "_id IN ( 0)".
     */
    private String buildContactIdSelection() {
        String contactIdsStr = ContactsContract.Contacts._ID;
        String ids = "0";

        for (Iterator iter = contactIds.iterator(); iter.hasNext();) {
            String id = (String) iter.next();
            StringBuilder sb = new StringBuilder();
            sb.append(ids).append(',').append(id);
            ids = sb.toString();
        }

        return contactIdsStr + " IN ( " + ids + ")";
    }

    /**
     * Counts the numbers that resolve to a raw contact, so two numbers belonging to one contact
     * count twice.
     */
    private int countValidPhones() {
        int count = 0;
        String phones;

        for (int i = 0; i < phoneNumbers.size(); i++) {
            phones = (String) phoneNumbers.get(i);
            String rawContactId = queryRawContactId(phones);
            if (rawContactId != null && !rawContactId.equals("")) {
                count++;
            }
        }

        return count;
    }

    /**
     * Uses the same three-way choice as exportToFile so the count matches what would be exported.
     * In the all-contacts case the SimContactsBackup selection applies only when its item is
     * disabled, and any query error gives 0.
     */
    public int getContactCount() {
        int count;
        if (phoneNumbers != null) {
            count = countValidPhones();
        } else if (contactIds != null) {
            count = contactIds.size();
        } else {
            count = 0;
            String selection = null;
            if (!SimContactsBackup.isItemEnabled()) {
                selection = SimContactsBackup.getContactsFile();
            }

            Cursor contactsCurosr = null;

            try {
                contactsCurosr = context.getContentResolver()
                        .query(ContactsContract.Contacts.CONTENT_URI, null, selection, null, null);
                if (contactsCurosr != null) {
                    count = contactsCurosr.getCount();
                    contactsCurosr.close();
                }
            } catch (Exception e) {
                Log.d("PhoneBookExport", "" + e.getMessage());
                if (contactsCurosr != null) {
                    contactsCurosr.close();
                    count = 0;
                } else {
                    count = 0;
                }
            } finally {
                if (contactsCurosr != null) {
                    contactsCurosr.close();
                }

            }
        }

        return count;
    }

    /**
     * Returns NODATA when the count is zero before or after init and CANCEL when cancelled while
     * composing. Open, init and compose errors give FAIL; anything else gives SUCCESS.
     */
    public int exportToFile(String path) {
        int status = CommDefine.OKB_TASK_FAIL;
        int count = getContactCount();
        if (count == 0) {
            return CommDefine.OKB_TASK_NODATA;
        }

        VCardComposer vcardcomposer = null;
        try {
            vcardcomposer = this.createComposer(path);

            boolean initialized;
            String contactsFile;
            if (this.phoneNumbers != null) {
                contactsFile = this.buildRawContactIdSelection(this.phoneNumbers);
                initialized = vcardcomposer.init(contactsFile, null);
            } else if (this.contactIds != null) {
                contactsFile = this.buildContactIdSelection();
                initialized = vcardcomposer.init(contactsFile, null);
            } else {
                contactsFile = null;
                if (!SimContactsBackup.isItemEnabled()) {
                    contactsFile = SimContactsBackup.getContactsFile();
                }

                initialized = vcardcomposer.init(contactsFile, null);
            }

            if (!initialized) {
                Log.e("PhoneBookExport", "initialization of vCard composer failed: " + vcardcomposer.getErrorReason());
                return status;
            }

            int countStatus = this.getCountStatus(vcardcomposer);
            if (CommDefine.OKB_TASK_SUCCESS != countStatus) {
                return countStatus;
            }

            status = this.composeAll(vcardcomposer);
            return status;
        } catch (FileNotFoundException e) {
            Log.e("PhoneBookExport", "could_not_open_file");
            return status;
        } catch (Exception e) {
            Log.d("PhoneBookExport", "" + e.getMessage());
            return status;
        } finally {
            if (vcardcomposer != null) {
                vcardcomposer.terminate();
            }
        }
    }

    /**
     * Fingerprints the contact set for change detection. "contact_count" holds the number of
     * non-deleted raw contacts that have a contact id. "contact_changelog" holds the MD5 hex of
     * their "id|version|" pairs in id order, or "0" when there are none. Rows (5,2) and (9,1) hash
     * "5|2|9|1|", so adding, removing or editing a raw contact changes the value. After a query
     * error the map may be empty or hold only the count.
     */
    public HashMap getContactChangeInfo() {
        HashMap changeinfo = new HashMap();
        String[] columnName = { ContactsContract.RawContacts._ID, ContactsContract.RawContacts.VERSION };

        StringBuilder sb = new StringBuilder();

        Cursor cur = null;

        try {
            cur = context.getContentResolver()
                    .query(ContactsContract.RawContacts.CONTENT_URI, columnName,
                            "contact_id is not null And deleted = '0' ", null,
                            "_id asc");

            if (cur != null) {
                changeinfo.put("contact_count", Integer.valueOf(cur.getCount()));
                if (cur.moveToFirst()) {
                    do {
                        sb.append(cur.getString(0)).append("|").append(cur.getString(1));
                        sb.append("|");
                    } while (cur.moveToNext());

                    String md5Code = Md5Util.md5Hex(sb.toString().getBytes(Charset.defaultCharset()));
                    changeinfo.put("contact_changelog", md5Code);
                } else {
                    changeinfo.put("contact_changelog", String.valueOf(0));
                }
            }
        } catch (Exception e) {
            Log.d("PhoneBookExport", "" + e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return changeinfo;
    }

    /**
     * Adds the header only when at least one contact exists: 10 contacts give 512 + 10 × 6144 =
     * 61952 bytes, and zero contacts give 0.
     */
    public long getEstimatedSize() {
        int number = getContactCount();
        Log.d("backup","GetPhoneBookItemNum " + number);
        return (number > 0 ? 512 : 0) + number * 6144;
    }
}
