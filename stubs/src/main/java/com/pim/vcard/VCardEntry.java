// Stand-in for the vendor vCard library's VCardEntry (com.pim.vcard): one contact as read from a vCard, in Android's terms.
package com.pim.vcard;

import android.text.TextUtils;

import ezvcard.VCard;
import ezvcard.property.Address;
import ezvcard.property.Birthday;
import ezvcard.property.Categories;
import ezvcard.property.Email;
import ezvcard.property.Nickname;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.RawProperty;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;
import ezvcard.property.VCardProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class VCardEntry {
    /** Android's type numbers (CommonDataKinds) against vCard TYPE words, shared with VCardComposer. */
    static final String[] PHONE_TYPES = {null, "HOME", "CELL", "WORK", "WORK,FAX", "HOME,FAX", "PAGER", ""};
    static final String[] EMAIL_TYPES = {null, "HOME", "WORK", "", "CELL"};
    static final String[] POSTAL_TYPES = {null, "HOME", "WORK", ""};
    /** Im.PROTOCOL_AIM (0) .. PROTOCOL_NETMEETING (8). */
    static final String[] IM_PROPERTIES = {"X-AIM", "X-MSN", "X-YAHOO", "X-SKYPE-USERNAME", "X-QQ",
            "X-GOOGLE-TALK", "X-ICQ", "X-JABBER", "X-NETMEETING"};
    static final String CUSTOM_IM = "X-CUSTOM-IM";

    public static class PhoneData {
        public int type;
        public String data;
        public String label;
        public boolean isPrimary;
    }

    public static class EmailData {
        public int type;
        public String data;
        public String label;
        public boolean isPrimary;
    }

    public static class PostalData {
        public int type;
        public String label;
        public String pobox;
        public String extendedAddress;
        public String street;
        public String localty;
        public String region;
        public String postalCode;
        public String country;
        public boolean isPrimary;

        public String getFormattedAddress(int vcardType) {
            List<String> parts = new ArrayList<String>();
            for (String s : new String[]{pobox, extendedAddress, street, localty, region, postalCode, country}) {
                if (!TextUtils.isEmpty(s)) parts.add(s);
            }
            return TextUtils.join(" ", parts);
        }
    }

    public static class OrganizationData {
        public int type = 1;
        public String companyName;
        public String departmentName;
        public String titleName;
        public boolean isPrimary;
    }

    public static class ImData {
        public int protocol;
        public String customProtocol;
        public int type;
        public String data;
        public boolean isPrimary;
    }

    public static class PhotoData {
        public String formatName;
        public byte[] photoBytes;
        public boolean isPrimary;
    }

    private String familyName, givenName, middleName, prefix, suffix, fullName;
    private String phoneticFamilyName, phoneticGivenName, phoneticMiddleName;
    private String birthday, internetCall;
    private final List<String> nickNames = new ArrayList<String>();
    private final List<PhoneData> phones = new ArrayList<PhoneData>();
    private final List<EmailData> emails = new ArrayList<EmailData>();
    private final List<PostalData> postals = new ArrayList<PostalData>();
    private final List<OrganizationData> organizations = new ArrayList<OrganizationData>();
    private final List<ImData> ims = new ArrayList<ImData>();
    private final List<PhotoData> photos = new ArrayList<PhotoData>();
    private final List<String> notes = new ArrayList<String>();
    private final List<String> websites = new ArrayList<String>();
    private final List<String> groups = new ArrayList<String>();
    private final List<List<String>> customProperties = new ArrayList<List<String>>();

    /** Index in table of the TYPE words given; the last index when none; 0 (custom) for an X- word. */
    static int typeOf(String[] table, List<String> words, String[] label) {
        List<String> upper = new ArrayList<String>();
        for (String w : words) upper.add(w.toUpperCase(Locale.US));
        for (String w : words) {
            if (w.toUpperCase(Locale.US).startsWith("X-")) {
                label[0] = w.substring(2);
                return 0;
            }
        }
        int best = table.length - 1;
        int bestSize = 0;
        for (int i = 1; i < table.length; i++) {
            if (TextUtils.isEmpty(table[i])) continue;
            List<String> need = Arrays.asList(table[i].split(","));
            if (upper.containsAll(need) && need.size() > bestSize) {
                best = i;
                bestSize = need.size();
            }
        }
        return best;
    }

    private static boolean pref(VCardProperty p) {
        for (String t : p.getParameters().getTypes()) {
            if ("PREF".equalsIgnoreCase(t)) return true;
        }
        return p.getParameters().getPref() != null;
    }

    public VCardEntry(VCard card, int vcardType) {
        StructuredName n = card.getStructuredName();
        if (n != null) {
            familyName = n.getFamily();
            givenName = n.getGiven();
            middleName = n.getAdditionalNames().isEmpty() ? null : n.getAdditionalNames().get(0);
            prefix = n.getPrefixes().isEmpty() ? null : n.getPrefixes().get(0);
            suffix = n.getSuffixes().isEmpty() ? null : n.getSuffixes().get(0);
        }
        if (card.getFormattedName() != null) fullName = card.getFormattedName().getValue();
        String[] label = new String[1];
        for (Telephone t : card.getTelephoneNumbers()) {
            PhoneData d = new PhoneData();
            d.data = t.getText();
            d.type = typeOf(PHONE_TYPES, t.getParameters().getTypes(), label);
            d.label = d.type == 0 ? label[0] : null;
            d.isPrimary = pref(t);
            phones.add(d);
        }
        for (Email e : card.getEmails()) {
            EmailData d = new EmailData();
            d.data = e.getValue();
            d.type = typeOf(EMAIL_TYPES, e.getParameters().getTypes(), label);
            d.label = d.type == 0 ? label[0] : null;
            d.isPrimary = pref(e);
            emails.add(d);
        }
        for (Address a : card.getAddresses()) {
            PostalData d = new PostalData();
            d.pobox = a.getPoBox();
            d.extendedAddress = a.getExtendedAddress();
            d.street = a.getStreetAddress();
            d.localty = a.getLocality();
            d.region = a.getRegion();
            d.postalCode = a.getPostalCode();
            d.country = a.getCountry();
            d.type = typeOf(POSTAL_TYPES, a.getParameters().getTypes(), label);
            d.label = d.type == 0 ? label[0] : null;
            d.isPrimary = pref(a);
            postals.add(d);
        }
        List<Title> titles = card.getTitles();
        for (Organization o : card.getOrganizations()) {
            OrganizationData d = new OrganizationData();
            List<String> v = o.getValues();
            d.companyName = v.isEmpty() ? null : v.get(0);
            d.departmentName = v.size() > 1 ? v.get(1) : null;
            d.titleName = titles.size() > organizations.size() ? titles.get(organizations.size()).getValue() : null;
            organizations.add(d);
        }
        for (Photo p : card.getPhotos()) {
            PhotoData d = new PhotoData();
            d.photoBytes = p.getData();
            d.formatName = p.getContentType() == null ? null : p.getContentType().getValue();
            d.isPrimary = pref(p);
            photos.add(d);
        }
        for (Note note : card.getNotes()) notes.add(note.getValue());
        for (Url url : card.getUrls()) websites.add(url.getValue());
        for (Nickname nick : card.getNicknames()) nickNames.addAll(nick.getValues());
        for (Categories c : card.getCategoriesList()) groups.addAll(c.getValues());
        Birthday b = card.getBirthday();
        if (b != null) birthday = b.getText() != null ? b.getText() : b.getDate() != null ? b.getDate().toString()
                : b.getPartialDate() != null ? b.getPartialDate().toISO8601(true) : null;
        for (RawProperty p : card.getExtendedProperties()) {
            String name = p.getPropertyName().toUpperCase(Locale.US);
            int protocol = Arrays.asList(IM_PROPERTIES).indexOf(name);
            if (protocol >= 0 || CUSTOM_IM.equals(name)) {
                ImData d = new ImData();
                d.protocol = protocol >= 0 ? protocol : -1;
                d.customProtocol = protocol >= 0 ? null : p.getParameter("X-PROTOCOL");
                d.data = p.getValue();
                d.type = typeOf(POSTAL_TYPES, p.getParameters().getTypes(), label);
                d.isPrimary = pref(p);
                ims.add(d);
            } else if ("X-PHONETIC-FIRST-NAME".equals(name)) {
                phoneticGivenName = p.getValue();
            } else if ("X-PHONETIC-MIDDLE-NAME".equals(name)) {
                phoneticMiddleName = p.getValue();
            } else if ("X-PHONETIC-LAST-NAME".equals(name)) {
                phoneticFamilyName = p.getValue();
            } else if ("X-SIP".equals(name)) {
                internetCall = p.getValue();
            } else if ("X-ANDROID-CUSTOM".equals(name)) {
                customProperties.add(new ArrayList<String>(Arrays.asList(p.getValue().split(";", -1))));
            }
        }
    }

    public String getFamilyName() { return familyName; }
    public String getGivenName() { return givenName; }
    public String getMiddleName() { return middleName; }
    public String getPrefix() { return prefix; }
    public String getSuffix() { return suffix; }
    public String getFullName() { return fullName; }
    public String getPhoneticFamilyName() { return phoneticFamilyName; }
    public String getPhoneticGivenName() { return phoneticGivenName; }
    public String getPhoneticMiddleName() { return phoneticMiddleName; }
    public String getBirthday() { return birthday; }
    public String getInternetCall() { return internetCall; }
    public List<String> getNickNameList() { return nickNames; }
    public List<PhoneData> getPhoneList() { return phones; }
    public List<EmailData> getEmailList() { return emails; }
    public List<PostalData> getPostalList() { return postals; }
    public List<OrganizationData> getOrganizationList() { return organizations; }
    public List<ImData> getImList() { return ims; }
    public List<PhotoData> getPhotoList() { return photos; }
    public List<String> getNotes() { return notes; }
    public List<String> getWebsiteList() { return websites; }
    public List<String> getContactGroupsList() { return groups; }
    public List<List<String>> getmAndroidCustomPropertyList() { return customProperties; }

    public String getPhoneticFullName() {
        return join(phoneticFamilyName, phoneticMiddleName, phoneticGivenName);
    }

    /** The formatted name, else the name parts, else the first phone number or e-mail. */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(fullName)) return fullName;
        String name = join(prefix, givenName, middleName, familyName, suffix);
        if (!TextUtils.isEmpty(name)) return name;
        if (!phones.isEmpty()) return phones.get(0).data;
        if (!emails.isEmpty()) return emails.get(0).data;
        return "";
    }

    private static String join(String... parts) {
        List<String> l = new ArrayList<String>();
        for (String s : parts) if (!TextUtils.isEmpty(s)) l.add(s);
        return l.isEmpty() ? null : TextUtils.join(" ", l);
    }
}
