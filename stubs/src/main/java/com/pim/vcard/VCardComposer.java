// Stand-in for the vendor vCard library's VCardComposer (com.pim.vcard): writes the phone's contacts as vCards, through ez-vcard.
package com.pim.vcard;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;

import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.io.text.VCardWriter;
import ezvcard.property.Address;
import ezvcard.property.Birthday;
import ezvcard.property.Categories;
import ezvcard.property.Email;
import ezvcard.property.Nickname;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.RawProperty;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.VCardProperty;
import ezvcard.parameter.ImageType;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class VCardComposer {
    /** Gets each contact's vCard text. */
    public interface OneEntryHandler {
        boolean onInit(Context context);

        boolean onEntryCreated(String vcard);

        void onTerminate();
    }

    /** Writes the vCards to a stream in UTF-8. */
    public class HandlerForOutputStream implements OneEntryHandler {
        private final Writer writer;

        public HandlerForOutputStream(OutputStream os) {
            writer = new OutputStreamWriter(os, java.nio.charset.StandardCharsets.UTF_8);
        }

        public boolean onInit(Context context) {
            return true;
        }

        public boolean onEntryCreated(String vcard) {
            try {
                writer.write(vcard);
                return true;
            } catch (IOException e) {
                errorReason = e.getMessage();
                return false;
            }
        }

        public void onTerminate() {
            try {
                writer.close();
            } catch (IOException e) {
                errorReason = e.getMessage();
            }
        }
    }

    private final Context context;
    private final ContentResolver resolver;
    private final VCardVersion version;
    private final List<OneEntryHandler> handlers = new ArrayList<OneEntryHandler>();
    private Cursor cursor;
    private String errorReason = "";

    public VCardComposer(Context context, int vcardType, boolean careHandlerErrors) {
        this.context = context;
        this.resolver = context.getContentResolver();
        this.version = vcardType == VCardConfig.VCARD_TYPE_V30_GENERIC ? VCardVersion.V3_0 : VCardVersion.V2_1;
    }

    public void addHandler(OneEntryHandler handler) {
        handlers.add(handler);
    }

    /** Selects the contacts to write (a where clause on the contacts table). */
    public boolean init(String selection, String[] selectionArgs) {
        for (OneEntryHandler h : handlers) {
            if (!h.onInit(context)) return false;
        }
        try {
            cursor = resolver.query(Contacts.CONTENT_URI, new String[]{Contacts._ID}, selection, selectionArgs, Contacts._ID);
        } catch (RuntimeException e) {
            errorReason = e.getMessage();
            return false;
        }
        if (cursor == null) {
            errorReason = "contacts cannot be read";
            return false;
        }
        cursor.moveToFirst();
        return true;
    }

    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public boolean isAfterLast() {
        return cursor == null || cursor.isAfterLast();
    }

    public String getErrorReason() {
        return errorReason;
    }

    /** Writes the contact under the cursor and moves on to the next. */
    public boolean createOneEntry() {
        if (isAfterLast()) return false;
        String text;
        try {
            text = toText(build(cursor.getLong(0)));
        } catch (RuntimeException e) {
            errorReason = e.getMessage();
            return false;
        } finally {
            cursor.moveToNext();
        }
        for (OneEntryHandler h : handlers) {
            if (!h.onEntryCreated(text)) return false;
        }
        return true;
    }

    public void terminate() {
        for (OneEntryHandler h : handlers) h.onTerminate();
        if (cursor != null) cursor.close();
        cursor = null;
    }

    private String toText(VCard card) {
        StringWriter out = new StringWriter();
        VCardWriter writer = new VCardWriter(out, version);
        writer.setAddProdId(false);
        try {
            writer.write(card);
            writer.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    private static void types(VCardProperty p, String[] table, int type, String label) {
        if (type == 0 && !TextUtils.isEmpty(label)) {
            p.getParameters().addType("X-" + label);
        } else if (type > 0 && type < table.length && !TextUtils.isEmpty(table[type])) {
            for (String t : table[type].split(",")) p.getParameters().addType(t);
        }
    }

    private String groupTitle(String id) {
        Cursor c = resolver.query(Groups.CONTENT_URI, new String[]{Groups.TITLE}, Groups._ID + " = ?", new String[]{id}, null);
        try {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } finally {
            if (c != null) c.close();
        }
    }

    private VCard build(long contactId) {
        VCard card = new VCard();
        Cursor c = resolver.query(Data.CONTENT_URI, null, Data.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, Data._ID);
        List<String> groups = new ArrayList<String>();
        try {
            while (c != null && c.moveToNext()) {
                String mime = str(c, Data.MIMETYPE);
                String d1 = str(c, "data1");
                int t = num(c, "data2");
                boolean primary = num(c, Data.IS_PRIMARY) != 0;
                VCardProperty p = null;
                if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                    StructuredName n = new StructuredName();
                    n.setGiven(str(c, "data2"));
                    n.setFamily(str(c, "data3"));
                    if (str(c, "data4") != null) n.getPrefixes().add(str(c, "data4"));
                    if (str(c, "data5") != null) n.getAdditionalNames().add(str(c, "data5"));
                    if (str(c, "data6") != null) n.getSuffixes().add(str(c, "data6"));
                    card.setStructuredName(n);
                    if (d1 != null) card.setFormattedName(d1);
                    extended(card, "X-PHONETIC-FIRST-NAME", str(c, "data7"));
                    extended(card, "X-PHONETIC-MIDDLE-NAME", str(c, "data8"));
                    extended(card, "X-PHONETIC-LAST-NAME", str(c, "data9"));
                } else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    p = new Telephone(d1);
                    card.addTelephoneNumber((Telephone) p);
                    types(p, VCardEntry.PHONE_TYPES, t, str(c, "data3"));
                } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
                    p = new Email(d1);
                    card.addEmail((Email) p);
                    types(p, VCardEntry.EMAIL_TYPES, t, str(c, "data3"));
                } else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
                    Address a = new Address();
                    a.setPoBox(str(c, "data5"));
                    a.setExtendedAddress(str(c, "data6"));
                    a.setStreetAddress(str(c, "data4"));
                    a.setLocality(str(c, "data7"));
                    a.setRegion(str(c, "data8"));
                    a.setPostalCode(str(c, "data9"));
                    a.setCountry(str(c, "data10"));
                    if (a.getStreetAddress() == null && a.getLocality() == null) a.setStreetAddress(d1);
                    card.addAddress(a);
                    p = a;
                    types(p, VCardEntry.POSTAL_TYPES, t, str(c, "data3"));
                } else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
                    Organization o = new Organization();
                    if (d1 != null) o.getValues().add(d1);
                    if (str(c, "data5") != null) o.getValues().add(str(c, "data5"));
                    card.addOrganization(o);
                    if (str(c, "data4") != null) card.addTitle(str(c, "data4"));
                } else if (CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mime)) {
                    int protocol = num(c, "data5");
                    boolean known = protocol >= 0 && protocol < VCardEntry.IM_PROPERTIES.length;
                    RawProperty r = card.addExtendedProperty(known ? VCardEntry.IM_PROPERTIES[protocol] : VCardEntry.CUSTOM_IM, d1);
                    if (!known && str(c, "data6") != null) r.setParameter("X-PROTOCOL", str(c, "data6"));
                    p = r;
                } else if (CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mime)) {
                    byte[] bytes = c.getBlob(c.getColumnIndex("data15"));
                    if (bytes != null) card.addPhoto(new Photo(bytes, ImageType.JPEG));
                } else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mime)) {
                    if (d1 != null) card.addNote(d1);
                } else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mime)) {
                    if (d1 != null) card.addUrl(d1);
                } else if (CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mime)) {
                    if (d1 != null) {
                        Nickname nick = new Nickname();
                        nick.getValues().add(d1);
                        card.addNickname(nick);
                    }
                } else if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mime)
                        && t == CommonDataKinds.Event.TYPE_BIRTHDAY && d1 != null) {
                    card.setBirthday(birthday(d1));
                } else if (CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE.equals(mime)) {
                    extended(card, "X-SIP", d1);
                } else if (CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE.equals(mime)) {
                    String title = d1 == null ? null : groupTitle(d1);
                    if (title != null) groups.add(title);
                } else if (mime != null) {
                    StringBuilder sb = new StringBuilder(mime);
                    for (int i = 1; i <= 15; i++) {
                        String v = i == 15 ? null : str(c, "data" + i);
                        sb.append(';').append(v == null ? "" : v);
                    }
                    card.addExtendedProperty("X-ANDROID-CUSTOM", sb.toString());
                }
                if (p != null && primary) p.getParameters().addType("PREF");
            }
        } finally {
            if (c != null) c.close();
        }
        if (!groups.isEmpty()) {
            Categories cat = new Categories();
            cat.getValues().addAll(groups);
            card.setCategories(cat);
        }
        if (card.getStructuredName() == null) card.setStructuredName(new StructuredName());
        return card;
    }

    private static Birthday birthday(String text) {
        try {
            return new Birthday(java.time.LocalDate.parse(text));
        } catch (RuntimeException e) {
            return new Birthday(text);
        }
    }

    private static void extended(VCard card, String name, String value) {
        if (!TextUtils.isEmpty(value)) card.addExtendedProperty(name, value);
    }

    private static String str(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? null : c.getString(i);
    }

    private static int num(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getInt(i);
    }
}
