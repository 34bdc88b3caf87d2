/*
 * Fetches the cloud backup item list for a token over HTTP, parses the XML reply, and appends one
 * BackUpDataInfo per BackUpItem element to the list passed to the constructor. getCloudDataInfo
 * builds the URL and runs the request, then hands the result to parseHttpResultAndSetNumber. That
 * method parses the stream into a DOM and calls getDataTypeAndNumber to read each item's child
 * fields. Network, cancel and parse failures all end as false. The caller's list is filled in
 * place and is not cleared first.
 */
package com.talletia.backup.cloudbackup.utils;

import com.talletia.backup.cloudbackup.backupinfo.BackUpDataInfo;
import com.talletia.backup.cloudbackup.backupinfo.exception.CancelException;
import com.talletia.backup.cloudbackup.utils.http.HttpResult;
import com.talletia.backup.cloudbackup.utils.http.HttpUtils;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 解析信息，获得类别和数量
 */
public class CloudDataInfoWaiter {
    /**
     * Owned by the caller and appended to in place, so items from earlier calls or partial
     * failures stay in it.
     */
    private List<BackUpDataInfo> dataInfoList = null;
    private static final String BACKUPITEM = "BackUpItem";
    private static final String URL = "Url";
    private static final String NUM = "Number";
    private static final String TIME = "Time";
    private static final String TYPE = "Type";
    private static final String SIZE = "Size";
    private static final String AVAILABLE = "Available";

    public CloudDataInfoWaiter(List<BackUpDataInfo> mDataInfoList) {
        dataInfoList = mDataInfoList;
    }

    public boolean getCloudDataInfo(String token) {
        String url = CBBackupUrl.getInstance().getBackupDataItemListUrlToken(BackupApplication.getContext(), token,
                CommonFunctions.getSoftVersion());
        HttpUtils.HttpUtilsParameter httpParameter = new HttpUtils.HttpUtilsParameter(url, null, 0, 2, false, null,
                0);
        HttpUtils mHttpUtils = new HttpUtils(BackupApplication.getContext());
        HttpResult httpResult = null;
        try {
            httpResult = mHttpUtils.httpConnection(httpParameter);
            // An empty reply or a null stream makes the parse method throw IOException, which the
            // catch below turns into false.
            return parseHttpResultAndSetNumber(httpResult);
        } catch (IOException e) {
            e.printStackTrace();
            Logging.d(e.getMessage());
        } catch (CancelException e) {
            e.printStackTrace();
            Logging.d(e.getMessage());
        }
        return false;
    }

    @SuppressWarnings("resource")
    private boolean parseHttpResultAndSetNumber(HttpResult httpResult) throws IOException {
        // A zero length is rejected before the stream is even opened.
        if (httpResult.getLength() == 0) {
            throw new IOException("receive data lenght is 0");
        }
        InputStream inputStream = httpResult.getContent();
        if (inputStream == null) {
            throw new IOException("InputStream is null");
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // 禁止 DOCTYPE 与实体展开，防止外部实体注入
        try {
            // With this feature on, any document carrying a DOCTYPE fails to parse. If the parser
            // lacks the feature, the exception is swallowed and only the entity-expansion setting
            // below applies.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // 当前解析器不支持该特性
        }
        factory.setExpandEntityReferences(false);
        try {
            Document doc;
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(inputStream);
            doc.normalize();
            Element docEle;
            docEle = doc.getDocumentElement();
            return getDataTypeAndNumber(docEle);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing in finally releases the stream on success and failure alike. An IOException
            // from close propagates to getCloudDataInfo.
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    private boolean getDataTypeAndNumber(Element docEle) {
        // getElementsByTagName searches all descendants, not just direct children, so nested
        // BackUpItem elements are matched too.
        NodeList nList = docEle.getElementsByTagName(BACKUPITEM);
        if (nList != null && nList.getLength() > 0) {
            for (int i = 0; i < nList.getLength(); i++) {
                BackUpDataInfo info = new BackUpDataInfo();
                Element eComponent = (Element) nList.item(i);
                // item(0) takes the first matching descendant, and a missing tag leaves that field
                // at its default. An empty element such as <Url/> has no first child, so reading
                // its value throws, and the parse method catches that.
                Element eUrl = (Element) eComponent.getElementsByTagName(URL).item(0);
                if (eUrl != null) {
                    info.setUrl(eUrl.getFirstChild().getNodeValue());
                }
                Element eNum = (Element) eComponent.getElementsByTagName(NUM).item(0);
                if (eNum != null) {
                    // Text such as "12" becomes 12; non-numeric text throws NumberFormatException,
                    // and the parse method turns that into false.
                    info.setNum(Integer.valueOf(eNum.getFirstChild().getNodeValue()));
                }
                Element eTime = (Element) eComponent.getElementsByTagName(TIME).item(0);
                if (eTime != null) {
                    info.setTime(eTime.getFirstChild().getNodeValue());
                }
                Element eType = (Element) eComponent.getElementsByTagName(TYPE).item(0);
                if (eType != null) {
                    info.setType(Integer.valueOf(eType.getFirstChild().getNodeValue()));
                }
                Element eSize = (Element) eComponent.getElementsByTagName(SIZE).item(0);
                if (eSize != null) {
                    info.setSize(Long.valueOf(eSize.getFirstChild().getNodeValue()));
                }
                Element eAvailable = (Element) eComponent.getElementsByTagName(AVAILABLE).item(0);
                if (eAvailable != null) {
                    info.setAvailable(eAvailable.getFirstChild().getNodeValue());
                }
                dataInfoList.add(info);
            }
            return true;
        }
        // With no BackUpItem elements the list is left unchanged and the result is false.
        return false;
    }
}
