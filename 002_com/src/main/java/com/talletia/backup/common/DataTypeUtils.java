package com.talletia.backup.common;

import android.content.ContentValues;
import android.content.Context;

import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.ApkInfo;
import com.talletia.backup.format.records.AlarmRecord;
import com.talletia.backup.format.records.CallLogRecord;
import com.talletia.backup.format.records.RecordBase;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * The TD-compatible data helpers of {@link TDCompatibleTools} under the names the flavour-B
 * composers use; the records they read are the format.records types.
 */
public class DataTypeUtils extends TDCompatibleTools {

    public DataTypeUtils(Context context) {
        super(context);
    }

    public static String getFolderName(DataType type) {
        return getFolderFileByDataType(type);
    }

    public static String getDirName(DataType type) {
        return getFolderFileByDataType(type);
    }

    public static String getFileName(DataType type) {
        return getFileNameByDataType(type);
    }

    /** The record nodes of the type's TD file under path, or null. */
    public static NodeList getNodeList(String path, DataType type) {
        return getStatusChildNodeList(path, type);
    }

    public static String[] getColumnNames(Context context, String uri) {
        return getUriColumnNames(context, uri);
    }

    /** Only the columns the provider has, with their String values. */
    public static ContentValues filterContentValues(String[] columns, ContentValues values) {
        return getContentValuesForDB(columns, values);
    }

    public static ContentValues filterValues(String[] columns, ContentValues values) {
        return getContentValuesForDB(columns, values);
    }

    public static boolean hasBackupDataInPath(DataType type, String path) {
        return checkCompatibleData(type, path);
    }

    /** Gives the renamed TD app backups in the list their normal names. */
    public void sortApkList(List<ApkInfo> apkList) {
        updataListWithTDAPK(apkList);
    }

    public static List<RecordBase> loadRecords(String path, DataType type) {
        return parseRecords(path, type);
    }

    public static List<RecordBase> parseItems(String path, DataType type) {
        return parseRecords(path, type);
    }

    /**
     * The records of the type's TD file, as createSuperNodeList reads them: null when the file is
     * missing or empty, childless nodes skipped, a node of another kind added as null.
     */
    public static List<RecordBase> parseRecords(String path, DataType type) {
        NodeList nodes = getStatusChildNodeList(path, type);
        if (nodes == null) {
            return null;
        }
        List<RecordBase> list = new ArrayList<RecordBase>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (!CommonFunctions.nodelistHaveChildren(node)) {
                continue;
            }
            list.add(parseRecord(node));
        }
        return list;
    }

    private static RecordBase parseRecord(Node node) {
        String name = node.getNodeName();
        if (name.equals("Alarm")) {
            return new AlarmRecord().parseAlarm(node.getChildNodes());
        } else if (name.equals("CallLog")) {
            return new CallLogRecord().parseCallLog(node.getChildNodes());
        }
        return null;
    }
}
