/*
 * Holds one SMS as strings, filled either through setters or by readFields from a DOM node, and
 * writes it to the SMS content provider. The constructor reads the provider's column names once
 * per record. toContentValues copies fourteen fields and passes them with those names to
 * DataTypeUtils.filterContentValues. saveToProvider inserts that result and maps the outcome to a
 * CommDefine code.
 */
package com.talletia.backup.format.records;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.DataTypeUtils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SmsRecord extends RecordBase {
    public static int insertCount = 0;
    public static int errorCount = 0;

    private String address = "";
    private String date = "";
    private String protocol = "";
    private String read = "";
    private String status = "";
    private String type = "";
    private String replyPathPresent = "";
    private String body = "";
    private String serviceCenter = "";
    private String serviceDate = "";
    /**
     * These fields default to numeric strings rather than empty ones, so a record whose input
     * lacks them still carries a value.
     */
    private String destPort = "0";
    private String locked = "0";
    private String errorCode = "0";
    private String seen = "1";
    private String security = "0";
    /**
     * The reserved fields are only stored and read back through their accessors; toContentValues
     * does not include them.
     */
    private String reserved = "";
    private String reserved2 = "";
    
    private String[] columns = null;
    private Context context;
    
    public SmsRecord(Context context) {
        this.context = context;
        // Runs on every construction, so building many records repeats this lookup each time.
        columns = DataTypeUtils.getColumnNames(this.context, "content://sms/");
        // Resets each field to the same default as its declaration.
        address = "";
        date = "";
        protocol = "";
        read = "";
        status = "";
        type = "";
        replyPathPresent = "";
        body = "";
        serviceCenter = "";
        serviceDate = "";
        destPort = "0";
        locked = "0";
        errorCode = "0";
        seen = "1";
        security = "0";
        reserved = "";
        reserved2 = "";
    }
    
    /**
     * Every value goes in as a String under its provider column name. security and the reserved
     * fields are not copied, so setting them does not change what is inserted.
     */
    private ContentValues toContentValues() {
        ContentValues cv = new ContentValues();     
        cv.put("address", address);
        cv.put("date", date);
        cv.put("protocol", protocol);
        cv.put("read", read);
        cv.put("status", status);
        cv.put("type", type);
        cv.put("reply_path_present", replyPathPresent);
        cv.put("body", body);
        cv.put("service_center", serviceCenter);
        cv.put("service_date", serviceDate);
        cv.put("dest_port", destPort);
        cv.put("locked", locked);
        cv.put("error_code", errorCode);
        cv.put("seen", seen);

        // The set returned here, built from the column names read in the constructor, is exactly
        // what saveToProvider inserts.
        return DataTypeUtils.filterContentValues(columns, cv);
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    
    /**
     * Matches child node names exactly and case-sensitively. Text nodes and unknown names fall
     * through every branch and are skipped. When a name repeats, the later value wins: two address
     * children holding x and then y leave address as y.
     */
    public void readFields(Node node, int nodesize) {
        NodeList childs = node.getChildNodes();
        int len = childs.getLength();
        for (int i = 0; i < len; i++) {
            Node child = childs.item(i);
            String nodeName = child.getNodeName();
            // getTextContent joins all descendant text, so markup nested inside a field is
            // flattened into one value.
            String nodeVal = child.getTextContent();
            if (nodeName.equals("address")) {
                setAddress(nodeVal);
            } else if (nodeName.equals("date")) {
                setDate(nodeVal);
            } else if (nodeName.equals("protocol")) {
                setProtocol(nodeVal);
            } else if (nodeName.equals("read")) {
                setRead(nodeVal);
            } else if (nodeName.equals("status")) {
                setStatus(nodeVal);
            } else if (nodeName.equals("type")) {
                setType(nodeVal);
            } else if (nodeName.equals("reply_path_present")) {
                setReplyPathPresent(nodeVal);
            } else if (nodeName.equals("body")) {
                setBody(nodeVal);
            } else if (nodeName.equals("service_center")) {
                setServiceCenter(nodeVal);
            } else if (nodeName.equals("service_date")) {
                setServiceDate(nodeVal);
            } else if (nodeName.equals("dest_port")) {
                setDestPort(nodeVal);
            } else if (nodeName.equals("locked")) {
                setLocked(nodeVal);
            } else if (nodeName.equals("error_code")) {
                setErrorCode(nodeVal);
            } else if (nodeName.equals("seen")) {
                setSeen(nodeVal);
            } else if (nodeName.equals("security")) {
                setSecurity(nodeVal);
            }
        }        
    }
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public String getProtocol() {
        return protocol;
    }
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
    public String getRead() {
        return read;
    }
    public void setRead(String read) {
        this.read = read;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getReplyPathPresent() {
        return replyPathPresent;
    }
    public void setReplyPathPresent(String replyPathPresent) {
        this.replyPathPresent = replyPathPresent;
    }
    public String getBody() {
        return body;
    }
    public void setBody(String body) {
        this.body = body;
    }
    public String getServiceCenter() {
        return serviceCenter;
    }
    public void setServiceCenter(String serviceCenter) {
        this.serviceCenter = serviceCenter;
    }
    public String getServiceDate() {
        return serviceDate;
    }
    public void setServiceDate(String serviceDate) {
        this.serviceDate = serviceDate;
    }
    public String getDestPort() {
        return destPort;
    }
    public void setDestPort(String destPort) {
        this.destPort = destPort;
    }
    public String getLocked() {
        return locked;
    }
    public void setLocked(String locked) {
        this.locked = locked;
    }
    public String getErrorCode() {
        return errorCode;
    }
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
    public String getSeen() {
        return seen;
    }
    public void setSeen(String seen) {
        this.seen = seen;
    }
    public String getSecurity() {
        return security;
    }
    public void setSecurity(String security) {
        this.security = security;
    }
    public String getReserved() {
        return reserved;
    }
    public void setReserved(String reserved) {
        this.reserved = reserved;
    }
    public String getReserved2() {
        return reserved2;
    }
    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }
    
    // 8193 = inserted, 8194 = failed, 8196 = storage full
    public int saveToProvider() {
        // Stays OKB_TASK_FAIL unless insert returns a Uri.
        int ret = CommDefine.OKB_TASK_FAIL;
        try {
            Uri uri =context.getContentResolver().insert(
                    Uri.parse("content://sms/"), toContentValues());
            // A null Uri from insert is reported as failure.
            if (uri == null) {
               ret = CommDefine.OKB_TASK_FAIL;
            } else {
               ret = CommDefine.OKB_TASK_SUCCESS;
            }      
        } catch(SQLiteFullException e){
            // Caught before the general handler, so full storage gets its own code; Java requires
            // the narrower exception type to come first.
            ret = CommDefine.OKB_TASK_DBFULL;
        }catch (Exception e) {
            // Any other exception thrown by the resolver or provider becomes failure rather than
            // propagating to the caller.
            ret = CommDefine.OKB_TASK_FAIL;
        }
        return ret;
    }



}
