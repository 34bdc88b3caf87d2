/*
 * Fetches the most recent cloud backup description from the server through CBTransModule and turns
 * the XML reply into either one text value or a structured item list. Each public method sends the
 * same last-backup request, copies the body into a byte array, parses it with
 * BackupInfoXmlCodecHelper and clears the HttpResult in a finally block. Every exception is
 * printed and swallowed. getLastBackupDateFromRemote then falls back to a localized no-data
 * string, while getLastBackupInfo returns null. The private parsers walk DOM child nodes and keep
 * only those that CommonFunctions.nodelistHaveChildren accepts.
 */
package com.talletia.backup.common;

import android.content.Context;

import com.talletia.backup.cloudbackup.CBTransModule;
import com.talletia.backup.cloudbackup.backupinfo.BackupInfoXmlCodecHelper;
import com.talletia.backup.cloudbackup.backupinfo.exception.CBHttpServerIsBusyException;
import com.talletia.backup.cloudbackup.backupinfo.exception.CBHttpUnauthorizedException;
import com.talletia.backup.cloudbackup.backupinfo.exception.CBRestoreNoDataException;
import com.talletia.backup.cloudbackup.backupinfo.exception.CBTransModuleException;
import com.talletia.backup.cloudbackup.utils.http.HttpResult;
import com.talletia.backup.data.BackUpItemListFromRemote;
import com.talletia.backup.data.BackUpItemNodeFromRemote;
import com.talletia.backup.mmi.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CBGetInfoFromRemote {
	/**
	 * Used to build CBTransModule, to load the fallback string and to build
	 * BackUpItemListFromRemote; it is held for the instance's lifetime.
	 */
	private Context mContext = null;

	public CBGetInfoFromRemote(Context context) {
		mContext = context;
	}

	/**
	 * 解析XML文档，返回RestoreInfo节点下最后一个有内容的子节点的文本
	 * 
	 * @param respData
	 * @return
	 */
	private String getNodeInfoByXML(byte[] respData)
			throws ParserConfigurationException, IOException, SAXException {
		String retString = null;

		// Bytes are decoded with the platform default charset, so how non-ASCII text comes out
		// depends on the device setting.
		String xmlInString = new String(respData, Charset.defaultCharset());

		Document doc = BackupInfoXmlCodecHelper
				.getXmlDocFromStringExport(xmlInString);

		NodeList statusList = CommonFunctions.getNodeListByName(doc,
				"RestoreInfo");

		if (statusList.getLength() == 0) {
			return retString;
		}

		NodeList statusChlidList = statusList.item(0).getChildNodes();

		int len = statusChlidList.getLength();

		if (len == 0) {
			return retString;
		} else {
			// Each accepted child overwrites retString, so the last one wins. Children A then B,
			// both accepted, yield B's text; if none is accepted the result stays null.
			for (int chlidIndex = 0; chlidIndex < len; chlidIndex++) {
				Node node = statusChlidList.item(chlidIndex);

				if (CommonFunctions.nodelistHaveChildren(node)) {

					node.getNodeName();
					String nValue = node.getTextContent();

					retString = nValue;
				}
			}
		}

		return retString;
	}

	/**
	 * 取backupInfor
	 * 
	 * @return
	 */
	public String getLastBackupDateFromRemote() {
		HttpResult httpResult = null;
		String retString = null;
		CBTransModule cb = new CBTransModule(mContext);

		// Reaching the end of this try block is the only way retString gets set; any exception
		// leaves it null for the fallback below.
		try {
			httpResult = cb.sendGetLastBackupInforRequest();
			byte[] respData = getContentFromHttpResult(httpResult);
			retString = this.getNodeInfoByXML(respData);
		} catch (CBRestoreNoDataException e) {
			e.printStackTrace();
		} catch (CBHttpUnauthorizedException e) {
			e.printStackTrace();
		} catch (CBHttpServerIsBusyException e) {
			e.printStackTrace();
		} catch (CBTransModuleException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after both success and failure; httpResult is still null when the request threw
			// before assignment.
			if (httpResult != null) {
				httpResult.clear();
			}
		}

		if (retString == null) {
			retString = mContext.getString(R.string.CloudBackupRestoreNoData);
		}

		return retString;
	}

	/**
	 * get http response into bytes array
	 * 
	 * @param result
	 *            http response
	 * @return the response content
	 */
	private byte[] getContentFromHttpResult(HttpResult result)
			throws IOException {
		InputStream is = result.getContent();

		// The buffer is sized from the reported length, cast to int.
		byte[] buffer = new byte[(int) result.getLength()];

		// a single read may return fewer bytes than available, so read until full
		int iRet = 0;
		// Stops when the buffer is full or the stream ends. With a length of 10, reads of 6 and
		// then 4 fill it. Reads of 6 and then -1 stop at 6, leaving bytes 6 to 9 as zeros, and the
		// full 10-byte array is still returned.
		while (iRet < buffer.length) {
			int count = is.read(buffer, iRet, buffer.length - iRet);
			if (count < 0) {
				break;
			}
			iRet += count;
		}

		Logging.d("the number of bytes is " + iRet);

		return buffer;
	}
	
	/**
	 * 解析XML文档，返回指定内容
	 * 
	 * @param backupListChildren
	 * @return
	 */
	private BackUpItemNodeFromRemote backUpItemDetail(NodeList backupListChildren) {
		// Always returns a new node object, even for an empty list. Only Type, Size and Number
		// children are copied and others are ignored; a repeated name keeps its last value.
		int listDetailCnt = backupListChildren.getLength();

		BackUpItemNodeFromRemote backUpItemNodeFromRemote = new BackUpItemNodeFromRemote();

		if (listDetailCnt != 0) {
			for (int detailIndex = 0; detailIndex < listDetailCnt; detailIndex++) {
				Node node = backupListChildren.item(detailIndex);

				if (CommonFunctions.nodelistHaveChildren(node)) {

					String nName = node.getNodeName();
					String nValue = node.getTextContent();

					if (nName.equals("Type")) {
						backUpItemNodeFromRemote.setType(nValue);
					} else if (nName.equals("Size")) {
						backUpItemNodeFromRemote.setSize(nValue);
					} else if (nName.equals("Number")) {
						backUpItemNodeFromRemote.setNumber(nValue);
					}
				}
			}
		}

		return backUpItemNodeFromRemote;
	}

	/**
	 * 解析XML文档，返回指定内容
	 * 
	 * @param backupListChildren
	 * @return
	 */
	private ArrayList<BackUpItemNodeFromRemote> backUpListDetail(NodeList backupListChildren) {
		int listDetailCnt = backupListChildren.getLength();

		ArrayList<BackUpItemNodeFromRemote> backupItemList = new ArrayList<BackUpItemNodeFromRemote>();

		// No children at all gives null, but children without any BackUpItem element give an empty
		// list, so callers can receive either.
		if (listDetailCnt == 0) {
			backupItemList = null;
		} else {
			for (int detailIndex = 0; detailIndex < listDetailCnt; detailIndex++) {
				Node node = backupListChildren.item(detailIndex);

				if (CommonFunctions.nodelistHaveChildren(node)) {
					String nName = node.getNodeName();
					
					if (!nName
							.equals("BackUpItem")) {
						continue;
					}
					NodeList backUpItemChildren = node.getChildNodes();
					backupItemList.add(backUpItemDetail(backUpItemChildren));
				}
			}
		}

		return backupItemList;
	}

	/**
	 * 解析XML文档，返回BackUpItemList节点内容
	 * 
	 * @param respData
	 * @return
	 */
	private BackUpItemListFromRemote getNodeInfoByXMLex(byte[] respData)
			throws ParserConfigurationException, IOException, SAXException {
		BackUpItemListFromRemote backUpItemListFromRemote = null;

		String infoString = new String(respData, Charset.defaultCharset());

		Document doc = BackupInfoXmlCodecHelper
				.getXmlDocFromStringExport(infoString);
		
		String date = null;
		
		NodeList dateList = CommonFunctions.getNodeListByName(doc,
				"Date");
		
		// A reply without a Date element yields null even if a BackUpList is present. The first
		// Date found anywhere in the document is used.
		if (dateList.getLength() == 0) {
			return backUpItemListFromRemote;
		} 
		
		Node dateNode =  dateList.item(0);
		
		String nName = dateNode.getNodeName();
		String nValue = dateNode.getTextContent();
		
		if (nName.equals("Date")) {
			date = nValue;
		}

		// parse the xml info to get the BackUpItem info
		NodeList statusList = CommonFunctions.getNodeListByName(doc,
				"BackUpList");

		// Without BackUpList the result is null. A non-null result therefore always carries the
		// list from backUpListDetail, which itself may be null or empty.
		if (statusList.getLength() == 0) {
			return backUpItemListFromRemote;
		}

		NodeList statusChlidList = statusList.item(0).getChildNodes();

		ArrayList<BackUpItemNodeFromRemote> backupItemList = backUpListDetail(statusChlidList);

		backUpItemListFromRemote = new BackUpItemListFromRemote(mContext);
		backUpItemListFromRemote.setBackupItemList(backupItemList);
		
		if (date != null) {
			backUpItemListFromRemote.setDate(date);
		}
		return backUpItemListFromRemote;
	}

	/**
	 * 取backupList
	 * 
	 * @return
	 */
	public BackUpItemListFromRemote getLastBackupInfo() {
		// Stays null on any exception, or when the parser finds no Date or no BackUpList, so
		// callers must handle null.
		BackUpItemListFromRemote backUpItemListFromRemote = null;
		CBTransModule cb = new CBTransModule(mContext);

		HttpResult httpResult = null;

		try {
			httpResult = cb.sendGetLastBackupInforRequest();
			byte[] respData = getContentFromHttpResult(httpResult);

			backUpItemListFromRemote = this.getNodeInfoByXMLex(respData);
		} catch (CBRestoreNoDataException e) {
			e.printStackTrace();
		} catch (CBHttpUnauthorizedException e) {
			e.printStackTrace();
		} catch (CBHttpServerIsBusyException e) {
			e.printStackTrace();
		} catch (CBTransModuleException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpResult != null) {
				httpResult.clear();
			}
		}

		return backUpItemListFromRemote;
	}

}
