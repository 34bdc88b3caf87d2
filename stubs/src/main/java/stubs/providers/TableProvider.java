// Stand-in for the phone's system data providers (contacts, SMS/MMS, call log, calendar, bookmarks, media, maker's notes/alarms): SQLite tables per authority.
package stubs.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One provider class for every authority it is registered under. The table is taken from the uri
 * (by authority and path). Tables of the Android providers start with their contract's columns and
 * refuse a query on any other column, as those providers do; other tables (the phone maker's) get a
 * column on first use. A contract column written name=value is an INTEGER with that default, as there.
 * Inserted values add their columns, so rows keep whatever the caller puts.
 * A trailing number in the path selects that _id. Box paths of sms/mms (inbox, sent...) filter
 * and set the box column. A message without a thread gets the thread of its address.
 */
public class TableProvider extends ContentProvider {
    private static final Pattern NO_COLUMN = Pattern.compile("no such column: ([A-Za-z0-9_.]+)");
    private static final String[] SMS_BOXES = {"all", "inbox", "sent", "draft", "outbox", "failed", "queued"};
    private static final String DATA_COLUMNS = "raw_contact_id contact_id mimetype is_primary is_super_primary"
            + " data_version data1 data2 data3 data4 data5 data6 data7 data8 data9 data10 data11 data12 data13"
            + " data14 data15 account_name account_type display_name";
    private static final java.util.Map<String, String> SCHEMA = new java.util.HashMap<String, String>();
    static {
        SCHEMA.put("sms", "thread_id address person date date_sent=0 protocol read=0 status=-1 type reply_path_present"
                + " subject body service_center locked=0 sub_id=-1 error_code=0 creator seen=0");
        SCHEMA.put("pdu", "thread_id date date_sent=0 msg_box read=0 m_id sub sub_cs ct_t ct_l exp m_cls m_type v"
                + " m_size pri rr rpt_a resp_st st tr_id retr_st retr_txt retr_txt_cs read_status ct_cls resp_txt"
                + " d_tm d_rpt locked=0 sub_id=-1 seen=0 creator text_only=0");
        SCHEMA.put("part", "mid seq ct name chset cd fn cid cl ctt_s ctt_t _data text");
        SCHEMA.put("addr", "msg_id contact_id address type charset");
        SCHEMA.put("threads", "date message_count recipient_ids snippet snippet_cs read archived type error"
                + " has_attachment");
        SCHEMA.put("calls", "number date duration type new name numbertype numberlabel countryiso voicemail_uri"
                + " is_read geocoded_location lookup_uri matched_number normalized_number photo_id"
                + " formatted_number presentation subscription_id features data_usage transcription");
        SCHEMA.put("events", "calendar_id title eventLocation description eventColor eventStatus"
                + " selfAttendeeStatus=0 dtstart dtend eventTimezone eventEndTimezone duration allDay=0 accessLevel=0"
                + " availability=0 hasAlarm=0 hasExtendedProperties=0 rrule rdate exrule exdate original_id"
                + " original_sync_id originalInstanceTime originalAllDay lastDate hasAttendeeData guestsCanModify"
                + " guestsCanInviteOthers guestsCanSeeGuests organizer deleted=0 account_name account_type"
                + " calendar_displayName _sync_id dirty");
        SCHEMA.put("calendars", "account_name account_type name calendar_displayName calendar_color"
                + " calendar_access_level visible sync_events ownerAccount calendar_timezone deleted _sync_id dirty");
        SCHEMA.put("reminders", "event_id minutes method");
        SCHEMA.put("attendees", "event_id attendeeName attendeeEmail attendeeRelationship attendeeType"
                + " attendeeStatus");
        SCHEMA.put("bookmarks", "title url visits date created description bookmark=0 favicon thumbnail"
                + " touch_icon user_entered folder parent");
        SCHEMA.put("raw_contacts", "contact_id name_raw_contact_id account_name account_type deleted=0 version"
                + " display_name display_name_alt sort_key starred times_contacted last_time_contacted"
                + " custom_ringtone send_to_voicemail sourceid dirty sync1 sync2 sync3 sync4 aggregation_mode"
                + " has_phone_number in_visible_group lookup photo_id");
        SCHEMA.put("data", DATA_COLUMNS);
        SCHEMA.put("groups", "title account_name account_type deleted group_visible system_id notes sourceid"
                + " auto_add favorites group_is_read_only");
    }
    /** A system provider's database stays open while the process lives: none is finalized unclosed. */
    private static final List<SQLiteDatabase> OPEN = new java.util.ArrayList<SQLiteDatabase>();
    private SQLiteDatabase db;
    private final Set<String> tables = new HashSet<String>();

    @Override
    public boolean onCreate() {
        // The database is an in-memory SQLite one, so every row is gone when the process ends,
        // while the Android system providers keep their rows in database files on the device.
        db = SQLiteDatabase.create(null);
        synchronized (OPEN) {
            OPEN.add(db);
        }
        return true;
    }

    /** Table, filter and values implied by a uri. */
    private static final class Target {
        String table;
        String where;
        String[] whereArgs = new String[0];
        ContentValues implied = new ContentValues();

        void filter(String column, String value) {
            where = where == null ? column + " = ?" : where + " AND " + column + " = ?";
            String[] a = new String[whereArgs.length + 1];
            System.arraycopy(whereArgs, 0, a, 0, whereArgs.length);
            a[whereArgs.length] = value;
            whereArgs = a;
            implied.put(column, value);
        }
    }

    private Target target(Uri uri) {
        Target t = new Target();
        String auth = uri.getAuthority();
        List<String> seg = uri.getPathSegments();
        String first = seg.isEmpty() ? "" : seg.get(0);
        String last = seg.isEmpty() ? "" : seg.get(seg.size() - 1);
        if ("sms".equals(auth) || "mms".equals(auth)) {
            boolean sms = "sms".equals(auth);
            t.table = sms ? "sms" : "pdu";
            int box = java.util.Arrays.asList(SMS_BOXES).indexOf("drafts".equals(first) ? "draft" : first);
            if (box > 0) {
                t.filter(sms ? "type" : "msg_box", String.valueOf(box));
            } else if (!sms && seg.size() >= 2 && ("part".equals(last) || "addr".equals(last))) {
                t.table = last;
                t.filter("part".equals(last) ? "mid" : "msg_id", seg.get(seg.size() - 2));
                ensureTable(t.table);
                return t;
            } else if (!sms && "part".equals(first)) {
                t.table = "part";
            }
        } else if ("com.android.contacts".equals(auth) || "contacts".equals(auth)) {
            // A contacts uri reads raw_contacts itself, while the Android contacts provider serves
            // contacts as aggregates of raw contacts, kept in a table of their own with ids of
            // their own.
            t.table = "contacts".equals(first) ? "raw_contacts" : first;
            if ("contacts".equals(first) && "photo".equals(last) && seg.size() == 3) {
                // A contact's photo is the photo row of its data.
                t.table = "data";
                t.filter("raw_contact_id", seg.get(1));
                t.filter("mimetype", "vnd.android.cursor.item/photo");
                ensureTable(t.table);
                return t;
            }
            if ("data".equals(first) && seg.size() > 1 && !TextUtils.isDigitsOnly(seg.get(1))) {
                t.filter("mimetype", "vnd.android.cursor.item/" + mimeOf(seg.get(1)));
            }
        } else if ("call_log".equals(auth)) {
            t.table = "calls";
        } else if ("mms-sms".equals(auth)) {
            t.table = "threads";
        } else if ("settings".equals(auth)) {
            t.table = first;
        } else if ("media".equals(auth) && seg.size() > 1) {
            t.table = seg.get(1);
        } else {
            t.table = first.length() > 0 ? first : "items";
        }
        boolean message = "sms".equals(auth) || "mms".equals(auth);
        if ((seg.size() > 1 || message && seg.size() == 1) && TextUtils.isDigitsOnly(last)) {
            t.filter("_id", last);
        }
        t.table = t.table.replaceAll("[^A-Za-z0-9_]", "_");
        ensureTable(t.table);
        return t;
    }

    private static String mimeOf(String path) {
        if ("phones".equals(path)) return "phone_v2";
        if ("emails".equals(path)) return "email_v2";
        if ("postals".equals(path)) return "postal-address_v2";
        return path;
    }

    private void ensureTable(String table) {
        if (tables.add(table)) {
            String columns = SCHEMA.containsKey(table)
                    ? ", " + SCHEMA.get(table).replace(" ", ", ").replace("=", " INTEGER DEFAULT ") : "";
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT" + columns + ")");
        }
    }

    /** Adds the column a statement missed, on the phone maker's tables only. */
    private boolean addMissingColumn(String table, SQLiteException e) {
        if (SCHEMA.containsKey(table)) return false;
        Matcher m = NO_COLUMN.matcher(String.valueOf(e.getMessage()));
        if (!m.find()) return false;
        String column = m.group(1);
        if (column.contains(".")) column = column.substring(column.indexOf('.') + 1);
        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
        return true;
    }

    private void ensureColumns(String table, ContentValues values) {
        // table_info, not a cached "SELECT *" statement, whose column names stay those before an ALTER
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        Set<String> have = new HashSet<String>();
        while (c.moveToNext()) have.add(c.getString(1));
        c.close();
        for (String key : values.keySet()) {
            if (!have.contains(key)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + key);
            }
        }
    }

    private static String and(String a, String b) {
        if (TextUtils.isEmpty(a)) return b;
        if (TextUtils.isEmpty(b)) return a;
        return "(" + a + ") AND (" + b + ")";
    }

    private static String[] concat(String[] a, String[] b) {
        if (b == null) return a;
        String[] r = new String[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("mms-sms".equals(uri.getAuthority()) && uri.getPath().startsWith("/threadID")) {
            return threadId(uri.getQueryParameters("recipient"));
        }
        Target t = target(uri);
        String where = and(selection, t.where);
        String[] args = concat(selectionArgs == null ? new String[0] : selectionArgs, t.whereArgs);
        if ("raw_contacts".equals(t.table) && "contacts".equals(uri.getPathSegments().get(0))) {
            where = and(where, "deleted = 0");
        }
        for (int i = 0; ; i++) {
            try {
                return db.query(t.table, projection, where, args.length == 0 ? null : args, null, null, sortOrder);
            } catch (SQLiteException e) {
                if (i > 40 || !addMissingColumn(t.table, e)) throw e;
            }
        }
    }

    /** Gives each recipient set one thread id, as the telephony provider does. */
    private Cursor threadId(List<String> recipients) {
        ensureTable("threads");
        ContentValues v = new ContentValues();
        // recipient_ids holds the recipient strings themselves, joined by spaces, while the
        // Android telephony provider stores there the ids of its canonical address rows. Here the
        // same recipients given in another order get a second thread.
        v.put("recipient_ids", TextUtils.join(" ", recipients));
        ensureColumns("threads", v);
        Cursor c = db.query("threads", new String[]{"_id"}, "recipient_ids = ?", new String[]{v.getAsString("recipient_ids")}, null, null, null);
        long id = c.moveToFirst() ? c.getLong(0) : db.insert("threads", null, v);
        c.close();
        MatrixCursor r = new MatrixCursor(new String[]{"_id"});
        r.addRow(new Object[]{id});
        return r;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri gets null here, while the Android providers return a MIME type for each uri
        // they serve.
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri);
        ContentValues v = new ContentValues(t.implied);
        v.remove("_id");
        if (values != null) v.putAll(values);
        Long givenId = v.getAsLong("_id");
        if (givenId != null && givenId <= 0) v.remove("_id"); // a row the caller leaves to the provider to number
        if (("sms".equals(t.table) || "pdu".equals(t.table)) && v.get("thread_id") == null) {
            Cursor c = threadId(java.util.Collections.singletonList(String.valueOf(v.getAsString("address"))));
            c.moveToFirst();
            v.put("thread_id", c.getLong(0));
            c.close();
        }
        if ("events".equals(t.table) && v.get("calendar_id") != null && v.get("account_type") == null) {
            ensureTable("calendars");
            Cursor c = db.query("calendars", new String[]{"account_name", "account_type"}, "_id = ?",
                    new String[]{v.getAsString("calendar_id")}, null, null, null);
            if (c.moveToFirst()) {
                v.put("account_name", c.getString(0));
                v.put("account_type", c.getString(1));
            }
            c.close();
        }
        if ("data".equals(t.table) && v.containsKey("raw_contact_id")) {
            v.put("contact_id", v.getAsString("raw_contact_id"));
        }
        // Any key the table lacks becomes a new column, on the Android providers' tables too,
        // while those providers fail an insert or update that names a column they do not have.
        ensureColumns(t.table, v);
        long id = db.insert(t.table, v.size() == 0 ? "_id" : null, v);
        if (id < 0) return null;
        // Each raw contact is its own contact here, with contact_id equal to its _id, while the
        // Android contacts provider aggregates raw contacts into contacts that have separate ids.
        if ("raw_contacts".equals(t.table)) {
            ContentValues c = new ContentValues();
            c.put("contact_id", id);
            c.put("name_raw_contact_id", id);
            if (v.get("deleted") == null) c.put("deleted", 0);
            db.update(t.table, c, "_id = ?", new String[]{String.valueOf(id)});
        }
        if ("data".equals(t.table) && v.containsKey("data1")
                && "vnd.android.cursor.item/name".equals(v.getAsString("mimetype"))) {
            ContentValues c = new ContentValues();
            c.put("display_name", v.getAsString("data1"));
            ensureTable("raw_contacts");
            db.update("raw_contacts", c, "_id = ?", new String[]{v.getAsString("raw_contact_id")});
        }
        getContext().getContentResolver().notifyChange(uri, null);
        if ("com.android.contacts".equals(uri.getAuthority())) {
            // the phone's contacts provider notifies its whole authority, the contacts list included
            getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        }
        Uri base = uri;
        if (t.implied.containsKey("_id")) base = Uri.parse(uri.toString().substring(0, uri.toString().lastIndexOf('/')));
        return Uri.withAppendedPath(base, String.valueOf(id));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri);
        String[] args = concat(selectionArgs == null ? new String[0] : selectionArgs, t.whereArgs);
        for (int i = 0; ; i++) {
            try {
                int n = db.delete(t.table, and(selection, t.where), args.length == 0 ? null : args);
                // Raw contact rows are removed at once, together with their data rows, while the
                // Android contacts provider, for a caller that is not a sync adapter, only sets
                // deleted = 1 on them.
                if ("raw_contacts".equals(t.table)) {
                    ensureTable("data");
                    db.delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
                }
                return n;
            } catch (SQLiteException e) {
                if (i > 40 || !addMissingColumn(t.table, e)) throw e;
            }
        }
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // An update on mms-sms changes nothing and reports 0 rows, while the Android telephony
        // provider accepts some updates under that authority.
        if ("mms-sms".equals(uri.getAuthority())) return 0;
        Target t = target(uri);
        ensureColumns(t.table, values);
        String[] args = concat(selectionArgs == null ? new String[0] : selectionArgs, t.whereArgs);
        for (int i = 0; ; i++) {
            try {
                return db.update(t.table, values, and(selection, t.where), args.length == 0 ? null : args);
            } catch (SQLiteException e) {
                if (i > 40 || !addMissingColumn(t.table, e)) throw e;
            }
        }
    }

    /** MMS parts keep their bytes in a file named by the row, as _data. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A uri of any authority opens a file in the cache folder that is named from the uri
        // alone. The row's _data column is neither read nor set here, while the Android MMS
        // provider opens the path stored in a part's _data.
        File dir = new File(getContext().getCacheDir(), "provider_files");
        dir.mkdirs();
        File f = new File(dir, uri.getAuthority() + "_" + uri.getPath().replaceAll("[^A-Za-z0-9]", "_"));
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
    }
}
