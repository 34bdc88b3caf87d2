/*
 * Reads the version XML in a backup directory into a VersionData holder, using android.sax
 * listeners under a SAX parser, and exposes the parsed SMS and MMS counts and the TD flag. A read
 * resets the holder and then picks the file, which decides the expected root tag, before parsing.
 * Platform traits come from exact Build.MODEL matches and from reflective probes. Two of these are
 * computed once in static initializers when the class loads, while getIsMTKDouble probes again on
 * each call.
 */
package com.talletia.backup.utils;

import android.os.Build;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;

import com.talletia.backup.common.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class VersionInfo {

    private static final String PHONE_MANUFACTURER = "Phone_Manufacturer";
    private static final String HARDWARE_MODEL = "Hardware_Version";
    private static final String SOFTWARE_VERSION = "Phone_Version";
    private static final String ANDROID_VERSION = "Android_Version";
    private static final String SMS_COUNT = "SMS_NUMBER";
    private static final String MMS_COUNT = "MMS_NUMBER";
    /**
     * Feature name that an XmlPull serializer accepts to turn on indented output.
     */
    protected static final String INDENT_OUTPUT =
            "http://xmlpull.org/v1/doc/features.html#indent-output";

    /**
     * Root tag and file pairs: eBackup is the root of eBackup.xml, and NewDataSet is the root of
     * the TD-format version.xml.
     */
    private static final String Version_Info_Title = "eBackup";
    private static final String TD_Version_Info_Title = "NewDataSet";
    private static final String VerInfo_FILE = "eBackup.xml";
    private static final String TD_VerInfo_FILE = "version.xml";

    protected VersionInfo() {}
    
    /**
     * Delegates to VersionInfo3G.getInstance_2, so callers get whatever instance that subclass
     * supplies.
     */
    public static VersionInfo getInstance() {
        return VersionInfo3G.getInstance_2();
    }

    private static class VersionData {
        public String PHONE_MANUFACTURER = "";
        public String HARDWARE_MODEL = "";
        public String ANDROID_VERSION = "";
        public String SOFTWARE_VERSION = "";

        public boolean isTDdata = false;
        public int smsCount = 0;
        public int mmsCount = 0;
    }

    // Version data read from the backup's version file
    private VersionData mData = new VersionData();

    /**
     * Restores the same defaults VersionData starts with. This must run before each read, because
     * getXmlFile only ever sets isTDdata to true, and fields the new file lacks would otherwise
     * keep values from an earlier backup.
     */
    protected void resetData() {
        mData.isTDdata = false;
        mData.smsCount = 0;
        mData.mmsCount = 0;
        mData.ANDROID_VERSION = "";
        mData.HARDWARE_MODEL = "";
        mData.PHONE_MANUFACTURER = "";
        mData.SOFTWARE_VERSION = "";
    }

    /**
     * Writes one namespace-free element holding value as its text, so the caller must already have
     * started the document on serializer.
     */
    protected void setXmlElement(XmlSerializer serializer, String element, String value)
            throws IOException {
        serializer.startTag(null, element);
        serializer.text(value);
        serializer.endTag(null, element);
    }

    /**
     * Returns false when neither version file exists. It returns true only when the whole parse
     * completes, and a failed parse can leave the fields set before the error.
     */
    public boolean readVerInfoFromXml(String path) {
        resetData();

        File verInfoXml = getXmlFile(path);

        if (!verInfoXml.exists())
            return false;

        return readXml(verInfoXml);
    }

    /**
     * Any exception from the parser setup or the parse itself makes this return false, including a
     * NumberFormatException thrown by a count listener. The finally block closes the stream on
     * both paths.
     */
    private boolean readXml(File verInfoXml) {
        InputStream verInfoDataStream = null;
        try {
            verInfoDataStream =new FileInputStream(verInfoXml);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader reader = sp.getXMLReader();
            // getRootElement must run after getXmlFile has set isTDdata, so that the root tag it
            // listens for matches the chosen file.
            reader.setContentHandler(getRootElement().getContentHandler());
            reader.parse(new InputSource(verInfoDataStream));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (verInfoDataStream != null) {
                try {
                    verInfoDataStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Prefers eBackup.xml and falls back to version.xml, setting the TD flag only when that file
     * exists. For example, a directory holding only version.xml gives isTDdata true and the root
     * tag NewDataSet. If neither file exists it returns the version.xml path, which the caller's
     * exists check rejects.
     */
    private File getXmlFile(String destDir) {
        File verInfoXml = new File(destDir, VerInfo_FILE);
        if (!verInfoXml.exists()) {
            // Fall back to the TD-format version file
            verInfoXml = new File(destDir, TD_VerInfo_FILE);
            if (verInfoXml.exists()) {
                mData.isTDdata = true;
            }
        }
        return verInfoXml;
    }

    /**
     * Listeners fire only for elements that are direct children of the root, and each one stores
     * its text into mData of this instance. Elements with other names, or at deeper levels, are
     * ignored.
     */
    private RootElement getRootElement() {
        RootElement verInfo = null;
        if (mData.isTDdata) {
            verInfo = new RootElement(TD_Version_Info_Title);
        } else {
            verInfo = new RootElement(Version_Info_Title);
        }

        Element phone_manufacturer = verInfo.getChild(PHONE_MANUFACTURER);
        phone_manufacturer.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mData.PHONE_MANUFACTURER = body;
                Log.d("VersionInfo", "VersionInfo " + PHONE_MANUFACTURER + ": " + body);
            }
        });

        Element hardware_version = verInfo.getChild(HARDWARE_MODEL);
        hardware_version.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mData.HARDWARE_MODEL = body;
                Log.d("VersionInfo", "VersionInfo " + HARDWARE_MODEL + ": " + body);
            }
        });

        Element android_version = verInfo.getChild(ANDROID_VERSION);
        android_version.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mData.ANDROID_VERSION = body;
                Log.d("VersionInfo", "VersionInfo " + ANDROID_VERSION + ": " + body);
            }
        });

        Element software_version = verInfo.getChild(SOFTWARE_VERSION);
        software_version.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mData.SOFTWARE_VERSION = body;
                Log.d("VersionInfo", "VersionInfo " + SOFTWARE_VERSION + ": " + body);
            }
        });

        Element sms_number = verInfo.getChild(SMS_COUNT);
        sms_number.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // A body of "120" sets smsCount to 120. An empty or non-numeric body throws out of
                // the parse, and readXml then returns false.
                mData.smsCount = Integer.parseInt(body);
                Log.d("VersionInfo", "VersionInfo " + SMS_COUNT + ": " + body);
            }
        });

        Element mms_number = verInfo.getChild(MMS_COUNT);
        mms_number.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // Uses the same parsing as the SMS count, so a bad MMS value fails the whole read.
                mData.mmsCount = Integer.parseInt(body);
                Log.d("VersionInfo", "VersionInfo " + MMS_COUNT + ": " + body);
            }
        });

        return verInfo;
    }

    public boolean isTDdata() {
        return mData.isTDdata;
    }

    public int getSmsCount() {
        return mData.smsCount;
    }

    public int getMmsCount() {
        return mData.mmsCount;
    }

    private static final String[] SPRD_MODEL_SET = new String[] {
        "ZTE U788+",
        };

    /**
     * Uses an exact, case-sensitive comparison of Build.MODEL against each listed name.
     */
    public boolean isSprdPlatform() {
        boolean isSprd = false;

        for (int i = 0; i < SPRD_MODEL_SET.length; i++) {
            if (Build.MODEL.equals(SPRD_MODEL_SET[i])) {
                isSprd = true;
                break;
            }
        }

        return isSprd;
    }

    private static final String[] MTK_MODEL_DOUBLE_SET = new String[] {
            "ZTE N983", "ZTE U819", "ZTE U807N",
                                                "ZTE U960E", "ZTE N986",
                                                "ZTE U818", "ZTE U5S", "N986+","ZTE N5S", "ZTE V818" };
    /**
     * Filled once at class load by the static block below. getIsMTKDouble falls back to it when
     * the reflective probe does not report true.
     */
    private static boolean isMTKDouble = false;
    static {
        for (int i = 0; i < MTK_MODEL_DOUBLE_SET.length; i++) {
            if (Build.MODEL.equals(MTK_MODEL_DOUBLE_SET[i])) {
                isMTKDouble = true;
                break;
            }
        }
    }

    private static boolean isMTKPlatform = false;
    static {
        isMTKPlatformByReflection();
    }

    /**
     * Calls the hidden SystemProperties.get(String) through reflection. Any non-empty value for
     * the property sets the flag, and any failure leaves it false. It runs once, from the static
     * initializer.
     */
    private static void isMTKPlatformByReflection() {
        // use SystemProperties class.
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperties
                    .getMethod("get", new Class[] {
                    String.class
            });

            String mtkStr = (String)getMethod.invoke(null, "ro.mediatek.platform");
            if (mtkStr != null && mtkStr.length() != 0) {
                isMTKPlatform = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isMTKPlatform = false;
        }
    }

    public boolean isMTKPlatform() {
        return isMTKPlatform;
    }

    /**
     * Requires an exact match of the model string.
     */
    public boolean isTabletP60() {
        return Build.MODEL.equals("P60");
    }

    /**
     * Returns true only when the feature field exists and reads true. A field reading false, or a
     * caught reflection exception, falls back to the model-list result.
     */
    public boolean getIsMTKDouble() {
        // MTK dual card support is read by reflection, falling back to the model list
        try {
            Class<?> cls = Class.forName("com.mediatek.common.featureoption.FeatureOption");
            Field fld = cls.getDeclaredField("MTK_GEMINI_SUPPORT");
            // Passing cls is harmless here, because Field.get ignores its object argument for a
            // static field.
            boolean bFlag = (boolean)(Boolean)fld.get(cls);
            if (bFlag == true) {
                Logging.i("this is mtk dual card platform");
                return true;
            }
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        } catch (NoSuchFieldException e) {
            Logging.i("mtk NoSuchFieldException");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Logging.i("mtk IllegalArgumentException");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Logging.i("mtk IllegalAccessException");
            e.printStackTrace();
        }
        return isMTKDouble;
    }
}
