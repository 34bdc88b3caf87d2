/*
 * Keeps a single shared record of per-category item counts, a remark and a device model for one
 * backup folder, and moves it to and from a backup.xml file in that folder. Counts come either
 * from Composer results passed to addComponent before writeVerInfo2Xml serializes them, or from
 * readVerInfoFromXml. That method parses backup.xml through android.sax listeners or, when the
 * file is absent, falls back to the base class reader and to the key = value lines of
 * okbConfig.txt. Every method works on the one CmccData held by the singleton, so each read clears
 * it first and the getters report only the last read or the adds made since.
 */
package com.talletia.backup.utils;

import com.talletia.backup.composer.DataType;
import android.content.Context;
import android.os.Build;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.mmi.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

/**
 * All state lives in the instance fields, and getInstance hands every caller the same object, so a
 * read started by one screen replaces the counts another screen is showing.
 */
public class VersionInfo3G extends VersionInfo {
    public static final String CMCC_PAK_EDN = "zip";
    /**
     * component_list data type
     */
    public static final String Component_Block = "block";
    public static final String Component_Browse_ZTE = "zteBrowser";
    /**
     * Each Component_ value is written as the name, id and folder of a component element and is
     * matched back by name in setCurReadComponentNum, so renaming one stops packages written with
     * the old value from restoring that count.
     */
    public static final String Component_Contacts = "contacts";
    public static final String Component_Sms = "sms";
    public static final String Component_Mms = "mms";
    public static final String Component_CallHistry = "callHistory";
    public static final String Component_Browse = "browser";
    public static final String Component_Calendar = "calendar";
    public static final String Component_Settings = "settings";
    public static final String Component_Alarms = "alarms";
    public static final String Component_Notes = "notes";
    // files
    public static final String Component_Favorites = "desktop";
    public static final String Component_Gallery = "picture";
    private static final String TAG = "VersionCMCC";
    private static final String XML_FILE_3G = "backup.xml";
    // backup.xml component
    private static final String CMCC_Title = "root";
    private static final String BACKUP_REMARK = "reMark";
    private static final String CMCC_component_title = "component_list";
    private static final String Components_List = "component_list";
    private static final String Component = "component";
    private static final String Component_Folder = "folder";
    private static final String Component_Count = "count";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static VersionInfo3G mInstance = null;
    /**
     * Field holder overwritten in place by reads, adds and clearComponent; it is never replaced.
     */
    private CmccData mData = new CmccData();
    // for parse xml
    private String curReadComponentFolder = "";

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private VersionInfo3G() {

    }


    /** The same shared instance, under the name the backup and restore screens use. */
    public static VersionInfo3G getInstance_2() {
        return getInstance();
    }

    /**
     * Lazy creation: the first call builds the instance, and later calls return that same one.
     */
    public static VersionInfo3G getInstance() {
        if (mInstance == null) {
            mInstance = new VersionInfo3G();
        }

        return mInstance;
    }


    /**
     * read information from backup.xml or okbConfig.txt
     *
     * @param path
     * @return
     */
    @Override
    public boolean readVerInfoFromXml(String path) {
        // Clear info
        clearComponent();

        // backup.xml is looked for directly inside the given folder; clearComponent has already
        // zeroed every count, so a failed read leaves zeros rather than the previous package's
        // values.
        File xmlfile = new File(path, XML_FILE_3G);
        boolean ret;
        if (!xmlfile.exists()) {
            // take sms/mms counts from the base version info when available
            if (super.readVerInfoFromXml(path)) {
                mData.mmsNum = super.getMmsCount();
                mData.smsNum = super.getSmsCount();
            }
            // When okbConfig.txt exists, its SmsNum and MmsNum lines overwrite the counts just
            // copied from the base class, with 0 if a key is missing. Only when the file is absent
            // do those copied counts survive, and the method then still returns false.
            ret = readInfoFromOkbConfig(path);
        } else {
            // Returns true only when the whole document parsed; counts set by listeners before a
            // failure stay in mData.
            ret = readXml(xmlfile);
        }
        return ret;
    }

    /**
     * Writes information into XML.
     *
     * @param path
     * @return If write information into XML successfully, return true; otherwise return false.
     */
    public boolean writeVerInfo2Xml(String path) {
        boolean rst;
        // A null string means the serializer threw, and then nothing is written to disk.
        String xml = convertVerInfo2XmlStr();
        if (xml == null) {
            rst = false;
        } else {
            rst = writeXml(path, xml);
        }

        return rst;
    }

    public void clearComponent() {
        // Resets the base class data and every count written by addComponent or the readers;
        // wifiNum and zteNoteNum are left untouched.
        super.resetData();
        mData.contactsNum = 0;
        mData.smsNum = 0;
        mData.mmsNum = 0;
        mData.calendarNum = 0;
        mData.callHistryNum = 0;
        mData.browseNum = 0;
        mData.settingsNum = 0;
        mData.alarmsNum = 0;
        mData.notesNum = 0;
        mData.favoritesSize = 0;
        mData.galleryNum = 0;
        mData.blockNum = 0;
        mData.zteBrowseNum = 0;

        mData.reMark = "";
        mData.deviceType = "";
    }

    /**
     * The remark is cleared by clearComponent and by every readVerInfoFromXml, so it must be set
     * after any read and before writeVerInfo2Xml to reach the file.
     */
    public void setReMark(String rm) {
        mData.reMark = rm;
    }

    /**
     * get remark
     **/
    public String getRemark(Context cx, String srcPath) {
        // Re-reads the folder, replacing whatever is in memory. It returns null if neither source
        // could be read, the stored reMark if non-empty, and otherwise a label list built from the
        // counts. An okbConfig.txt read always takes that last path, because it never sets reMark.
        if (readVerInfoFromXml(srcPath)) {
            if (mData.reMark != null && mData.reMark.length() > 0) {
                return mData.reMark;
            } else {
                return getRemarkFromXmlInfo(cx);
            }
        } else {
            return null;
        }
    }

    /**
     * Each call overwrites the slot for the composer's type, so adding the same type twice keeps
     * the last total. SETTINGS and FAVORITES store getSize cast to int rather than an item count,
     * and types not listed are ignored.
     */
    public void addComponent(Composer coposer) {

        switch (coposer.getType()) {
            case PHONEBOOK:
                mData.contactsNum = coposer.getTotalNum();
                break;
            case SMS:
                mData.smsNum = coposer.getTotalNum();
                break;
            case MMS:
                mData.mmsNum = coposer.getTotalNum();
                break;
            case CALENDAR:
                mData.calendarNum = coposer.getTotalNum();
                break;
            case CALLHISTORY:
                mData.callHistryNum = coposer.getTotalNum();
                break;
            case BROWSER:
                mData.browseNum = coposer.getTotalNum();
                break;
            case SETTINGS:
                mData.settingsNum = (int) coposer.getSize();
                break;
            case ALARM:
                mData.alarmsNum = coposer.getTotalNum();
                break;
            case NOTES:
                mData.notesNum = coposer.getTotalNum();
                break;
            case FAVORITES:
                mData.favoritesSize = (int) coposer.getSize();
                break;
            case GALLERY:
                mData.galleryNum = coposer.getTotalNum();
                break;
            case BLOCK:
                mData.blockNum = coposer.getTotalNum();
                break;
            case ZTEBROWSER:
                mData.zteBrowseNum = coposer.getTotalNum();
                break;
            default:
                break;
        }
    }

    private String convertVerInfo2XmlStr() {
        String outStr = null;
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            // Layout written: a root element holding backupdate, devicetype, system and reMark
            // text elements, then a component_list holding one component element per non-zero
            // category.
            serializer.startTag(null, CMCC_Title);
            // set OKB version info
            setXmlElement(serializer, "backupdate", getDate());
            setXmlElement(serializer, "devicetype", Build.MODEL);
            setXmlElement(serializer, "system", Build.VERSION.RELEASE);
            setXmlElement(serializer, BACKUP_REMARK, mData.reMark);
            // set component info
            serializer.startTag(null, CMCC_component_title);
            // Example: contactsNum 12 and every other count 0 give one component with name and id
            // "contacts", folder "contacts" and count "12".
            setComponents(serializer);
            serializer.endTag(null, CMCC_component_title);

            serializer.endTag(null, CMCC_Title);
            serializer.endDocument();
            outStr = writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return outStr;
    }

    private String getDate() {
        // Produces a 14-digit local-time stamp made of year, month, day, 24-hour hour, minute and
        // second, with no separators.
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        StringBuffer strDate = new StringBuffer();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        strDate.append(formatter.format(date));
        return strDate.toString();
    }

    /**
     * The order here fixes the order of elements in the file only; reading matches components by
     * name, so order does not matter when parsing.
     */
    private void setComponents(XmlSerializer serializer) throws IOException {
        setContacts(serializer);
        setSms(serializer);
        setMms(serializer);
        setCalendar(serializer);
        setCallhistory(serializer);
        setBrowse(serializer);
        setSettings(serializer);
        setAlarms(serializer);
        setNotes(serializer);
        setFavorites(serializer);
        setGallery(serializer);
        setBlock(serializer);
        setZTEBrowse(serializer);
    }

    private void setBlock(XmlSerializer serializer) throws IOException {
        setElement(serializer, Component_Block, mData.blockNum);

    }

    private void setGallery(XmlSerializer serializer) throws IOException {
        setElement(serializer, Component_Gallery, mData.galleryNum);
    }

    private void setFavorites(XmlSerializer serializer) throws IOException {
        setElement(serializer, Component_Favorites, mData.favoritesSize);
    }

    private void setNotes(XmlSerializer serializer) throws IOException {
        setElement(serializer, Component_Notes, mData.notesNum);
    }

    private void setAlarms(XmlSerializer serializer) throws IOException {
        setElement(serializer, Component_Alarms, mData.alarmsNum);
    }

    private void setSettings(XmlSerializer serializer) throws IOException {
        setElement(serializer, Component_Settings, mData.settingsNum);
    }

    private void setBrowse(XmlSerializer serializer) throws IOException {
        setElement(serializer, Component_Browse, mData.browseNum);
    }

    private void setZTEBrowse(XmlSerializer serializer) throws IOException {
        setElement(serializer, Component_Browse_ZTE, mData.zteBrowseNum);
    }

    private void setCallhistory(XmlSerializer serializer) throws IOException {
        setElement(serializer, Component_CallHistry, mData.callHistryNum);
    }

    private void setCalendar(XmlSerializer serializer) throws IOException {
        setElement(serializer, Component_Calendar, mData.calendarNum);
    }

    private void setMms(XmlSerializer serializer) throws IOException {
        setElement(serializer, Component_Mms, mData.mmsNum);
    }

    private void setSms(XmlSerializer serializer) throws IOException {
        setElement(serializer, Component_Sms, mData.smsNum);
    }

    private void setContacts(XmlSerializer serializer) throws IOException {
        setElement(serializer, Component_Contacts, mData.contactsNum);
    }

    private void setElement(XmlSerializer serializer, String ele, int num) throws IllegalArgumentException, IllegalStateException,
            IOException {
        // Counts of zero or less produce no element at all, so on reading that category simply
        // stays at the 0 set by clearComponent.
        if (num > 0) {
            serializer.startTag(null, Component);
            serializer.attribute(null, "name", ele);
            // name and id carry the same value, and the reader looks only at name.
            serializer.attribute(null, "id", ele);
            setXmlElement(serializer, Component_Folder, ele);
            // The count is written as decimal text and read back with Integer.parseInt.
            setXmlElement(serializer, Component_Count, num + "");
            serializer.endTag(null, Component);
        }
    }

    private boolean writeXml(String path, String xml) {
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        boolean bOnlyFirst = true;
        try {
            // Creates or truncates backup.xml in the folder, so the previous file content is
            // replaced.
            fos = new FileOutputStream(new File(path, XML_FILE_3G));
            osw = new OutputStreamWriter(fos, "UTF-8");

            osw.write(xml);
            bOnlyFirst = true;

        } catch (IOException e) {
            e.printStackTrace();
            bOnlyFirst = false;
        } finally {
            try {
                if (osw != null) {
                    // Closing the writer flushes its buffered characters to the file before the
                    // stream is closed; failures while closing are only logged and do not change
                    // the returned value.
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bOnlyFirst;
    }

    /**
     * read information from okbConfig.txt
     *
     * @param path
     * @return
     */
    private boolean readInfoFromOkbConfig(String path) {
        // A missing or unreadable file yields a null reader, and the method then returns false
        // without touching any count.
        BufferedReader br = FileHelper.getFileReader(path + "/okbConfig.txt");
        if (br == null) {
            return false;
        }
        List<String> list = new LinkedList<String>();
        String readTxt = null;
        boolean ret = false;

        try {
            // All lines are collected first so that each key below can be searched over the whole
            // file independently of line order.
            readTxt = br.readLine();
            while (readTxt != null) {
                list.add(readTxt);
                readTxt = br.readLine();
            }

            // Each key must match the line start exactly, including the spaces around '='. For
            // example, the line "ContactNum = 25" sets contactsNum to 25. Gallery, block and
            // zteBrowse counts are not read from this file and stay 0.
            mData.contactsNum = getItemCount(list, "ContactNum = ");
            mData.smsNum = getItemCount(list, "SmsNum = ");
            mData.mmsNum = getItemCount(list, "MmsNum = ");
            mData.calendarNum = getItemCount(list, "CalendarNum = ");
            mData.callHistryNum = getItemCount(list, "CallHistory = ");
            mData.browseNum = getItemCount(list, "Browser = ");
            mData.settingsNum = getItemCount(list, "Settings = ");
            mData.alarmsNum = getItemCount(list, "Alarms = ");
            mData.notesNum = getItemCount(list, "NotePad = ");
            mData.favoritesSize = getItemCount(list, "Favorite = ");
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    private int getItemCount(List<String> list, String item) {
        // Only the first line starting with the key is used. If its remainder is not a plain
        // integer, for example "ContactNum = 7 " with a trailing space, the parse error is logged,
        // the search stops and 0 is returned.
        int ret = 0;
        for (String info : list) {
            if (info.startsWith(item)) {
                try {
                    ret = Integer.valueOf(info.substring(item.length()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return ret;
    }

    private boolean readXml(File xmlfile) {
        InputStream inputxml = null;
        boolean ret = false;
        try {
            inputxml = new FileInputStream(xmlfile);

            // Plain SAX parsing with the android.sax tree below supplying the content handler;
            // element names outside that tree are ignored.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlreader = parser.getXMLReader();
            // do not resolve external entities; ignore parsers that lack these features
            try {
                xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A fresh listener tree is built for every parse; its callbacks write straight into
            // mData and curReadComponentFolder.
            xmlreader.setContentHandler(getRootElement().getContentHandler());
            InputSource is = new InputSource(inputxml);
            xmlreader.parse(is);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputxml != null) {
                try {
                    inputxml.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Listens only for root/reMark, root/devicetype and root/component_list/component with its
     * count child; backupdate, system and folder are written but never read back.
     */
    private RootElement getRootElement() {
        RootElement root = new RootElement(CMCC_Title);

        // read information from "root/reMark"
        Element reMarkChild = root.getChild(BACKUP_REMARK);
        reMarkChild.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                mData.reMark = body;
                Log.d(TAG, TAG + "  contacts: " + body);
            }

        });

        root.getChild("devicetype").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                mData.deviceType = body;
            }
        });

        Element component_list = root.getChild(CMCC_component_title);
        Element items = component_list.getChild(Component);
        items.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                // The name attribute is remembered until the next component starts, so each count
                // below is credited to the component that encloses it.
                curReadComponentFolder = attributes.getValue("name");
                Logging.d("type:" + curReadComponentFolder);
            }
        });

        Element nums = items.getChild(Component_Count);
        nums.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // A non-numeric count throws out of the listener, which aborts the whole parse,
                // and readXml then returns false.
                int num = Integer.parseInt(body);
                setCurReadComponentNum(num);
                Log.d(TAG, TAG + " " + curReadComponentFolder + ": " + body);
            }
        });

        return root;
    }

    /**
     * Names that match no known component are ignored, so unknown categories in a newer file are
     * skipped rather than failing the read.
     */
    protected void setCurReadComponentNum(int num) {
        if (curReadComponentFolder.equals(Component_Contacts)) {
            mData.contactsNum = num;
        } else if (curReadComponentFolder.equals(Component_Sms)) {
            mData.smsNum = num;
        } else if (curReadComponentFolder.equals(Component_Mms)) {
            mData.mmsNum = num;
        } else if (curReadComponentFolder.equals(Component_Calendar)) {
            mData.calendarNum = num;
        } else if (curReadComponentFolder.equals(Component_CallHistry)) {
            mData.callHistryNum = num;
        } else if (curReadComponentFolder.equals(Component_Browse)) {
            mData.browseNum = num;
        } else if (curReadComponentFolder.equals(Component_Settings)) {
            mData.settingsNum = num;
        } else if (curReadComponentFolder.equals(Component_Alarms)) {
            mData.alarmsNum = num;
        } else if (curReadComponentFolder.equals(Component_Notes)) {
            mData.notesNum = num;
        } else if (curReadComponentFolder.equals(Component_Favorites)) {
            mData.favoritesSize = num;
        } else if (curReadComponentFolder.equals(Component_Gallery)) {
            mData.galleryNum = num;
        } else if (curReadComponentFolder.equals(Component_Block)) {
            mData.blockNum = num;
        } else if (curReadComponentFolder.equals(Component_Browse_ZTE)) {
            mData.zteBrowseNum = num;
        }
    }

    /**
     * get remark from xml information
     *
     * @param cx
     * @return
     */
    private String getRemarkFromXmlInfo(Context cx) {
        // Each label is appended with a leading dash, and the first dash is stripped at the end.
        // For example, 3 contacts, 2 SMS and 0 MMS with isSmsMms false give the Sel_Contacts text,
        // a dash, then the Sel_Messages text.
        String reMark = "";
        if (getContactsNum() > 0) {
            reMark = reMark + "-" + cx.getString(R.string.Sel_Contacts);
        }

        // In this mode SMS and MMS share one label, shown once if either count is positive.
        if (ApplicationConfig.getInstance().isSmsMms()) {
            // 可以对信息应用处理
            if (getSmsCount() > 0 || getMmsCount() > 0) {
                // 短信彩信统一显示名称
                reMark = reMark + "-" + cx.getString(R.string.Sel_SMSMMS);
            }
        } else {
            if (getSmsCount() > 0) {
                reMark = reMark + "-" + cx.getString(R.string.Sel_Messages);
            }
            if (getMmsCount() > 0) {
                reMark = reMark + "-" + cx.getString(R.string.Sel_MMS);
            }
        }
        if (getCalendarNum() > 0) {
            reMark = reMark + "-" + cx.getString(R.string.Sel_Calendar);
        }
        if (getCallHistryNum() > 0) {
            reMark = reMark + "-" + cx.getString(R.string.Sel_CallHistory);
        }

        if (getBrowseNum() > 0) {
            reMark = reMark + "-" + cx.getString(R.string.Sel_Browser);
        }
        // Settings, alarms, notes, gallery, block and zteBrowser labels also require the data type
        // to be supported on this device, while the other categories need only a positive count.
        if (getSettingsSize() > 0
                && CommonFunctions.isSupportDataType(DataType.SETTINGS)) {
            reMark = reMark + "-" + cx.getString(R.string.Sel_Settings);
        }
        if (getAlarmsNum() > 0 && CommonFunctions.isSupportDataType(DataType.ALARM)) {
            reMark = reMark + "-" + cx.getString(R.string.Sel_Alarms);
        }
        if (getNotesNum() > 0 && CommonFunctions.isSupportDataType(DataType.NOTES)) {
            reMark = reMark + "-" + cx.getString(R.string.Sel_Notes);
        }

        if (getFavoritesSize() > 0) {
            reMark = reMark + "-" + cx.getString(R.string.Sel_Favorites);
        }

        if (getGalleryNum() > 0 && CommonFunctions.isSupportDataType(DataType.GALLERY)) {
            reMark = reMark + "-" + cx.getString(R.string.Sel_Gallery);
        }
        if (getBlockNum() > 0 && CommonFunctions.isSupportDataType(DataType.BLOCK)) {
            reMark = reMark + "-" + cx.getString(R.string.Sel_Block);
        }
        if (getZTEBrowseNum() > 0
                && CommonFunctions.isSupportDataType(DataType.ZTEBROWSER)) {
            reMark = reMark + "-" + cx.getString(R.string.Sel_Browser_ZTE);
        }

        // Removes the dash added before the first label; when no count is positive the result is
        // an empty string.
        if (reMark.startsWith("-")) {
            reMark = reMark.substring(1);
        }

        return reMark;
    }

    /**
     * whether data package contains backup information
     *
     * @param path
     * @return
     */
    public boolean isDataPakContainsBackupInfo(String path) {
        // True when either backup.xml or okbConfig.txt exists in the folder; the file contents are
        // not checked.
        boolean ret = true;
        String filepath = path + "/" + XML_FILE_3G;
        File f = new File(filepath);
        if (!f.exists()) {
            filepath = path + "/" + "okbConfig.txt";
            f = new File(filepath);
            if (!f.exists()) {
                ret = false;
            }
        }
        return ret;
    }


    public int getWifiNum() {
        // No method of this class assigns wifiNum or zteNoteNum, so these getters return the 0 set
        // when CmccData was created.
        return mData.wifiNum;
    }

    public int getZteNoteNum() {
        return mData.zteNoteNum;
    }

    /** The model that made the backup read last ("devicetype"). */
    public String getDeviceType() {
        return mData.deviceType;
    }

    public int getContactsNum() {
        return mData.contactsNum;
    }

    @Override
    public int getSmsCount() {
        return mData.smsNum;
    }

    @Override
    public int getMmsCount() {
        return mData.mmsNum;
    }

    public int getSmsMmsCount() {
        // Plain sum of the two message counts, used where SMS and MMS are shown as one category.
        return mData.smsNum + mData.mmsNum;
    }

    public int getCalendarNum() {
        return mData.calendarNum;
    }

    public int getCallHistryNum() {
        return mData.callHistryNum;
    }

    public int getBrowseNum() {
        return mData.browseNum;
    }

    public int getZTEBrowseNum() {
        return mData.zteBrowseNum;
    }

    public int getSettingsSize() {
        // Holds the size passed in by addComponent or the count read from a file, not necessarily
        // a number of items.
        return mData.settingsNum;
    }

    public int getAlarmsNum() {
        return mData.alarmsNum;
    }

    public int getNotesNum() {
        return mData.notesNum;
    }

    public int getFavoritesSize() {
        // Like settings, this holds the composer's size after addComponent rather than an item
        // count.
        return mData.favoritesSize;
    }

    public int getGalleryNum() {
        return mData.galleryNum;
    }

    public int getBlockNum() {
        return mData.blockNum;
    }

    /**
     * Mutable holder whose fields start at 0 or an empty string; the enclosing class reads and
     * writes them directly without accessors.
     */
    private static class CmccData {
        public int contactsNum = 0;
        public int smsNum = 0;
        public int mmsNum = 0;
        public int calendarNum = 0;
        public int callHistryNum = 0;
        public int browseNum = 0;

        public int settingsNum = 0;
        public int alarmsNum = 0;
        public int notesNum = 0;

        public int favoritesSize = 0;
        public int galleryNum = 0;
        public int blockNum = 0;
        public int zteBrowseNum = 0;
        public int wifiNum = 0;
        public int zteNoteNum = 0;

        public String reMark = "";
        public String deviceType = "";
    }


}
