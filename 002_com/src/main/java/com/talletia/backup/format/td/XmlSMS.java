/*
 * Parses an SMS backup XML stream with SAX and restores each message as soon as it has been read.
 * importSmsByXml builds a listener tree through getRootElement. The start of each SMS element
 * creates a fresh SmsRecord in the shared sms field, and each child element's text goes to a
 * matching setter on that record. The end of the SMS element saves the record through
 * saveToProvider and reports progress to the composer. The running status lives in the result
 * field, which the end listener both reads and updates and which importSmsByXml returns once
 * parsing stops.
 */
package com.talletia.backup.format.td;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.format.records.SmsRecord;
import com.talletia.backup.composer.sms.SmsXmlRestoreComposer;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Maps a "NewDataSet" XML stream of "SMS" elements onto SmsRecord objects and inserts each one
 * through SmsRecord.saveToProvider as soon as its element closes.
 */
public class XmlSMS {

    /**
     * Root tag name; listeners are bound only to paths under a root element with this name.
     */
    public static final String ROOT_NEW_DATA_SET = "NewDataSet";

    public static final String ELEMENT_SMS = "SMS";

    /**
     * Record being filled. It is replaced at each SMS start, so child listeners always write into
     * the message that is currently open, and it stays null until the first SMS element starts.
     */
    private SmsRecord sms = null;

    /**
     * The end listener polls this for cancellation and reports each saved message to it.
     */
    private SmsXmlRestoreComposer smsComposer = null;

    /**
     * Overall status: it stays OKB_TASK_NODATA if no SMS element closes, otherwise it holds the
     * latest saveToProvider status, or CANCEL or FAIL when parsing is cut short.
     */
    private int result = CommDefine.OKB_TASK_NODATA;

    /**
     * Runs the whole import synchronously on the caller's thread and returns the final result.
     */
    public int importSmsByXml(InputStream is, SmsXmlRestoreComposer composer) {

        try {

            // Must be stored before parse starts, because the SMS end listener calls isCancel and
            // reportImport1Sms on it.
            smsComposer = composer;

            SAXParserFactory sf = SAXParserFactory.newInstance();

            // 从parserFactory获得一个SAX解析器对象
            SAXParser sp = sf.newSAXParser();

            // 根据解析器创建一个XMLReader对象读取器
            XMLReader xr = sp.getXMLReader();

            // 不加载外部实体
            xr.setEntityResolver(new EntityResolver() {

                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Every external entity or DTD reference resolves to empty input, so the
                    // parser reads nothing from outside the given stream.
                    return new InputSource(new StringReader(""));
                }
            });

            // SAX events go to the android.sax tree, whose listeners fire only for the declared
            // paths NewDataSet/SMS and the children of SMS.
            xr.setContentHandler(getRootElement().getContentHandler());

            // 用解析器来解析输入流的内容
            xr.parse(new InputSource(is));
        } catch (final ArithmeticException e) {
            // Reached when the end listener divides by zero after a cancel request; the exception
            // escapes parse, no further messages are read, and CANCEL is returned.
            result = CommDefine.OKB_TASK_CANCEL;
        } catch (Exception e1) {
            // Any other exception, such as a malformed stream or a read error, ends the import
            // with FAIL.
            result = CommDefine.OKB_TASK_FAIL;
        }
        return result;
    }

    /**
     * Only children directly under SMS are matched, so a tag with the same name elsewhere in the
     * document is ignored.
     */
    private RootElement getRootElement() {
        RootElement rootel = new RootElement(ROOT_NEW_DATA_SET);

        Element smsElement = rootel.getChild(ELEMENT_SMS);

        // This listener pair creates and saves the record; the field listeners registered after it
        // only fill in values.
        setSmsListener(smsElement);
        setAddressListener(smsElement);
        setDateLinstener(smsElement);
        setProtocolLinstener(smsElement);
        setReadLinstener(smsElement);
        setStatusLinstener(smsElement);
        setTypeLinstener(smsElement);
        setReplayPathPresentLinstener(smsElement);
        setBodyLinstener(smsElement);
        setServiceCenterLinstener(smsElement);
        setServiceDateLinstener(smsElement);
        setDestPortLinstener(smsElement);
        setLockedLinstener(smsElement);
        setErrorCodeLinstener(smsElement);
        setSeenLinstener(smsElement);
        setSecurityLinstener(smsElement);

        return rootel;
    }

    private void setSecurityLinstener(Element smsElement) {
        // Like every field listener here, this passes the element's text unchanged to the record
        // opened by the current SMS start; a field absent from an SMS element leaves its setter
        // uncalled for that message.
        Element element = smsElement.getChild("security");
        element.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                sms.setSecurity(body);
            }
        });
    }

    private void setSeenLinstener(Element smsElement) {
        Element element = smsElement.getChild("seen");
        element.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                sms.setSeen(body);
            }
        });
    }

    private void setErrorCodeLinstener(Element smsElement) {
        Element element = smsElement.getChild("error_code");
        element.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                sms.setErrorCode(body);
            }
        });
    }

    private void setLockedLinstener(Element smsElement) {
        Element element = smsElement.getChild("locked");
        element.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                sms.setLocked(body);
            }
        });
    }

    private void setDestPortLinstener(Element smsElement) {
        Element element = smsElement.getChild("dest_port");
        element.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                sms.setDestPort(body);
            }
        });
    }

    private void setServiceDateLinstener(Element smsElement) {
        Element element = smsElement.getChild("service_date");
        element.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                sms.setServiceDate(body);
            }
        });
    }

    private void setServiceCenterLinstener(Element smsElement) {
        Element element = smsElement.getChild("service_center");
        element.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                sms.setServiceCenter(body);
            }
        });
    }

    private void setBodyLinstener(Element smsElement) {
        Element element = smsElement.getChild("body");
        element.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // The end-text listener receives the element's full text, so a message body
                // spanning several lines arrives as a single string.
                sms.setBody(body);
            }
        });
    }

    private void setReplayPathPresentLinstener(Element smsElement) {
        Element element = smsElement.getChild("reply_path_present");
        element.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                sms.setReplyPathPresent(body);
            }
        });
    }

    private void setTypeLinstener(Element smsElement) {
        Element element = smsElement.getChild("type");
        element.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                sms.setType(body);
            }
        });
    }

    private void setStatusLinstener(Element smsElement) {
        Element element = smsElement.getChild("status");
        element.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                sms.setStatus(body);
            }
        });
    }

    private void setReadLinstener(Element smsElement) {
        Element element = smsElement.getChild("read");
        element.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                sms.setRead(body);
            }
        });
    }

    private void setProtocolLinstener(Element smsElement) {
        Element element = smsElement.getChild("protocol");
        element.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                sms.setProtocol(body);
            }
        });
    }

    private void setDateLinstener(Element smsElement) {
        Element element = smsElement.getChild("date");
        element.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                sms.setDate(body);
            }
        });
    }

    private void setAddressListener(Element smsElement) {
        Element element = smsElement.getChild("address");
        element.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                sms.setAddress(body);
            }
        });
    }

    private void setSmsListener(Element smsElement) {
        smsElement.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                // A new record per SMS element keeps values from one message out of the next; it
                // is built with the application context.
                sms = new SmsRecord(BackupApplication.getContext());
            }
        });
        smsElement.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                // Saving happens only while nothing has failed. Once saveToProvider returns
                // anything other than SUCCESS, later SMS elements are still parsed but are neither
                // saved nor reported.
                if (result == CommDefine.OKB_TASK_NODATA || result == CommDefine.OKB_TASK_SUCCESS) {
                    // The check runs once per closing SMS element, so a cancel takes effect
                    // between messages, never partway through a record.
                    if (smsComposer.isCancel()) {
                        // 用ArithmeticException中断解析，表示已取消
                        int i = 1;
                        int j = 0;
                        // The division by zero throws ArithmeticException, which importSmsByXml
                        // maps to OKB_TASK_CANCEL.
                        System.out.println(i / j);
                    } else {
                        // result takes the provider's status, which decides reporting here and
                        // also gates every following message.
                        result = sms.saveToProvider();
                        if (result == CommDefine.OKB_TASK_SUCCESS) {
                            // Progress is reported only for messages whose save returned SUCCESS.
                            smsComposer.reportImport1Sms();
                        } else {
                            // The non-success status stays in result, and importSmsByXml returns
                            // it when parsing finishes.
                            String str = null;
                            System.out.println(str);
                        }
                    }
                }
            }
        });
    }
}
