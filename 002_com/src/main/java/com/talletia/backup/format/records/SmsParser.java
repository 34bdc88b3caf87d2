/*
 * Reads an XML stream of NewDataSet/SMS elements with android.sax. It binds a start listener and
 * an end listener to each SMS element, and one text listener to each of its fifteen child
 * elements. The listeners share this parser's sms, callback and result fields. parse sets
 * callback, runs the reader on the calling thread and returns result, replacing it with a cancel
 * or fail code when an exception ends parsing.
 */
package com.talletia.backup.format.records;

import android.sax.Element;
import android.sax.RootElement;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.composer.sms.SmsFileComposer;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SmsParser {
    public static final String ROOT_TAG = "NewDataSet";
    public static final String SMS_TAG = "SMS";

    /**
     * Starts null. SecurityListener writes through it, so it must hold a record before any
     * security element closes. An SMS element's start listener fires before any of its child text
     * listeners, so that is the earliest point at which a record can be supplied.
     */
    SmsRecord sms = null;
    /**
     * Assigned first in parse, so it is in place before any listener runs.
     */
    SmsFileComposer callback = null;
    /**
     * Starts at OKB_TASK_NODATA and is not reset by parse; apart from the listeners, only parse's
     * catch blocks write it.
     */
    int result = CommDefine.OKB_TASK_NODATA;

    private RootElement buildRootElement() {
        RootElement root = new RootElement(ROOT_TAG);
        // Only SMS elements directly under the NewDataSet root receive listeners.
        Element smsEle = root.getChild(SMS_TAG);
        bindRootListeners(smsEle);
        // The order of these bind calls has no effect on event order; listeners always fire in
        // document order.
        bindAddress(smsEle);
        bindDate(smsEle);
        bindProtocol(smsEle);
        bindRead(smsEle);
        bindStatus(smsEle);
        bindType(smsEle);
        bindReplyPathPresent(smsEle);
        bindBody(smsEle);
        bindServiceCenter(smsEle);
        bindServiceDate(smsEle);
        bindDestPort(smsEle);
        bindLocked(smsEle);
        bindErrorCode(smsEle);
        bindSeen(smsEle);
        bindSecurity(smsEle);
        
        return root;
    }

    private void bindSecurity(Element smsEle) {
        Element mDtEnd = smsEle.getChild("security");
        // Each bind method hands this same parser to its listener, so every listener reaches the
        // same shared fields.
        mDtEnd.setEndTextElementListener(new SecurityListener(this));
        
    }

    private void bindSeen(Element smsEle) {
        Element mDtEnd = smsEle.getChild("seen");
        mDtEnd.setEndTextElementListener(new FieldNSetListener(this));
        
    }

    private void bindErrorCode(Element smsEle) {
        Element mDtEnd = smsEle.getChild("error_code");
        mDtEnd.setEndTextElementListener(new FieldMSetListener(this));
        
    }

    private void bindLocked(Element smsEle) {
        Element mDtEnd = smsEle.getChild("locked");
        mDtEnd.setEndTextElementListener(new FieldLSetListener(this));
        
    }

    private void bindDestPort(Element smsEle) {
        Element mDtEnd = smsEle.getChild("dest_port");
        mDtEnd.setEndTextElementListener(new FieldKSetListener(this));
        
    }

    private void bindServiceDate(Element smsEle) {
        Element mDtEnd = smsEle.getChild("service_date");
        mDtEnd.setEndTextElementListener(new FieldJSetListener(this));
        
    }

    private void bindServiceCenter(Element smsEle) {
        Element mDtEnd = smsEle.getChild("service_center");
        mDtEnd.setEndTextElementListener(new FieldISetListener(this));
        
    }

    private void bindBody(Element smsEle) {
        Element mDtEnd = smsEle.getChild("body");
        mDtEnd.setEndTextElementListener(new FieldHSetListener(this));
        
    }

    private void bindReplyPathPresent(Element smsEle) {
        Element mDtEnd = smsEle.getChild("reply_path_present");
        mDtEnd.setEndTextElementListener(new FieldGSetListener(this));
        
    }

    private void bindType(Element smsEle) {
        Element mDtEnd = smsEle.getChild("type");
        mDtEnd.setEndTextElementListener(new FieldFSetListener(this));
        
    }

    private void bindStatus(Element smsEle) {
        Element mDtEnd = smsEle.getChild("status");
        mDtEnd.setEndTextElementListener(new FieldESetListener(this));
        
    }

    private void bindRead(Element smsEle) {
        Element mDtEnd = smsEle.getChild("read");
        mDtEnd.setEndTextElementListener(new FieldDSetListener(this));
        
    }

    private void bindProtocol(Element smsEle) {
        Element mDtEnd = smsEle.getChild("protocol");
        mDtEnd.setEndTextElementListener(new FieldCSetListener(this));
        
    }

    private void bindDate(Element smsEle) {
        Element mDtEnd = smsEle.getChild("date");
        mDtEnd.setEndTextElementListener(new FieldBSetListener(this));
        
    }

    private void bindAddress(Element smsEle) {
        Element mDtEnd = smsEle.getChild("address");
        mDtEnd.setEndTextElementListener(new FieldASetListener(this));
        
    }

    private void bindRootListeners(Element smsEle) {
        // Both receive this parser. The start listener fires before, and the end listener after,
        // all child text listeners of one SMS element.
        smsEle.setStartElementListener(new StartCalendarListener(this));
        smsEle.setEndElementListener(new SmsCompletionListener(this));
    }

    /**
     * Returns OKB_TASK_CANCEL on ArithmeticException, OKB_TASK_FAIL on any other exception, and
     * otherwise whatever result holds when the document ends.
     */
    public int parse(InputStream is, SmsFileComposer composer) {
        try {
            this.callback = composer;
            SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
            XMLReader reader = sp.getXMLReader();
            reader.setContentHandler(buildRootElement().getContentHandler());
            reader.parse(new InputSource(is));
        } catch (ArithmeticException e) {
            // thrown on purpose by the end listener when the user cancels
            result = CommDefine.OKB_TASK_CANCEL;
        } catch (Exception e) {
            // Covers parser setup, IO and malformed-XML errors and any other exception escaping a
            // listener; it overwrites any code the listeners stored.
            result = CommDefine.OKB_TASK_FAIL;
        }
        return result;
    }
}
