/*
 * Downloads the backup list for a token and turns the server's XML reply into BackUpDataInfo
 * objects, which it appends to a list the caller supplies. fetchBackupList builds the restore-list
 * URL from the token and the app version code, runs the request through HttpClient2, and hands the
 * response to parseResponse. parseResponse builds a DOM and passes its root to parseItems. The
 * result is true only when at least one BackUpItem element was found and every item parsed without
 * an exception. Failures are logged and reported as false rather than thrown.
 */
package com.talletia.backup.cloudbackup.config;

import android.content.Context;

import com.talletia.backup.cloudbackup.http.HttpClient2;
import com.talletia.backup.cloudbackup.http.HttpRequestParams;
import com.talletia.backup.cloudbackup.http.HttpResponse2;
import com.talletia.backup.cloudbackup.backupinfo.BackUpDataInfo;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupNetworkException;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.Logger;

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
 * Fills the caller's list in place with one BackUpDataInfo per BackUpItem element of the response.
 */
public class BackupItemParser {
	private static final String ITEM_TAG = "BackUpItem";
	private static final String TYPE_TAG = "Type";
	private static final String SIZE_TAG = "Size";
	private static final String NUMBER_TAG = "Number";
	private static final String TIME_TAG = "Time";
	private static final String AVAILABLE_TAG = "Available";
	private static final String URL_TAG = "Url";

	/**
	 * The caller's list is filled in place and never cleared here, so calling fetchBackupList
	 * twice on the same parser appends the items a second time.
	 */
	private List items = null;

	public BackupItemParser(List list) {
		items = list;
	}

	/**
	 * Rejects a reply whose length is exactly 0; an unknown length, commonly reported as -1,
	 * passes and the stream is parsed. Any exception while building or walking the DOM, including
	 * one caused by bad item content, is printed and yields false, while items added before the
	 * failure stay in the list. The stream is closed here in every case, and an IOException from
	 * that close reaches the caller.
	 */
	private boolean parseResponse(HttpResponse2 httpResponse) throws IOException {
		boolean ret = false;

		if (httpResponse.getContentLength() == 0) {
			throw new IOException("receive data lenght is 0");
		}

		InputStream input = httpResponse.getInputStream();

		if (input == null) {
			throw new IOException("InputStream is null");

		}
		try {
			DocumentBuilderFactory domBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// refuse DOCTYPE declarations so no external entities are resolved
			try {
				// If the parser does not support this feature, the exception is swallowed and
				// parsing continues without the restriction.
				domBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// the parser does not support this feature
			}
			DocumentBuilder domBuilder = null;
			Document doc = null;
			domBuilder = domBuilderFactory.newDocumentBuilder();
			doc = domBuilder.parse(input);
			doc.normalize();
			Element docElem = doc.getDocumentElement();
			ret = parseItems(docElem);

		} catch (Exception e) {
            e.printStackTrace();
		} finally {
			if (input != null) {
				input.close();
			}
		}

		return ret;
	}

	/**
	 * parse all of BackupItem items.
	 * @param docElem
	 * @return
	 */
	private boolean parseItems(Element docElem) {
		boolean ret = false;

		// getElementsByTagName searches all descendants, so BackUpItem elements at any depth are
		// collected in document order. The per-field lookups below likewise take the first
		// matching descendant of each item.
		NodeList itemList = docElem.getElementsByTagName(ITEM_TAG);
		if (itemList != null && itemList.getLength() > 0) {
			ret = true;
			for (int i = 0; i < itemList.getLength(); i++) {
				BackUpDataInfo item = new BackUpDataInfo();

				Element itemElem = (Element) itemList.item(i);
				
				//get Url value
				Element urlElem = (Element)itemElem.getElementsByTagName(URL_TAG).item(0);
				if(urlElem != null){
				    // An element with no child node makes getFirstChild() return null and throws
				    // NullPointerException, which parseResponse catches, turning the whole result
				    // into false.
				    String urlText = urlElem.getFirstChild().getNodeValue();
					item.setUrl(urlText);
				}
				//get Number value
				Element numElem = (Element)itemElem.getElementsByTagName(NUMBER_TAG).item(0);
				if(numElem != null){
				    String numText = numElem.getFirstChild().getNodeValue();
					// Non-numeric text throws NumberFormatException here. Example:
					// <Number>12</Number> gives num 12, and a missing Number element leaves the
					// field as the new BackUpDataInfo had it.
					item.setNum(Integer.valueOf(numText).intValue());
				}
				//get Time value
				Element timeElem = (Element)itemElem.getElementsByTagName(TIME_TAG).item(0);
				if(timeElem != null){
				    String timeText = timeElem.getFirstChild().getNodeValue();
					item.setTime(timeText);
				}
				//get Type value
				Element typeElem = (Element)itemElem.getElementsByTagName(TYPE_TAG).item(0);
				if(typeElem != null){
				    String typeText = typeElem.getFirstChild().getNodeValue(); 
					item.setType(Integer.valueOf(typeText).intValue());
				}
				//get Size value			
				Element sizeElem = (Element)itemElem.getElementsByTagName(SIZE_TAG).item(0);
				if(sizeElem != null){
				    String sizeText = sizeElem.getFirstChild().getNodeValue();
					// Size is read as a long, so values beyond the int range, such as 3000000000,
					// are kept.
					item.setSize(Long.valueOf(sizeText).longValue());
				}
				//get Available value
				Element availableElem = (Element)itemElem.getElementsByTagName(AVAILABLE_TAG).item(0);
				if(availableElem != null){
				    String availableText = availableElem.getFirstChild().getNodeValue();
					item.setAvailable(availableText);
				}
				
				// The item is added even when some fields were absent; only an exception stops it
				// from being added.
				this.items.add(item);
			}
		}

		return ret;
	}

	
	/**
	 * fetch backup list
	 * 
	 * @param token
	 * @return
	 */
	public boolean fetchBackupList(String token) {
		boolean ret = false;
		// 1、Request Url
		Context context = BackupApplication.getContext();
		// The app version code is passed as the third argument, so the URL carries Token=<encoded
		// token>&Ver=<version code>.
		String url = CloudBackUpUrlBuilder.getInstance().buildRestoreListPrefixUrl(context, token, BackupCommonUtils.getAppVersionCode());

		// 2、Get HttpRequestParams
		HttpRequestParams httpRequest = new HttpRequestParams(url, null,
				0, 2, false, null, 0);

		// 3、Create the http client
		HttpClient2 httpClient = new HttpClient2(
				BackupApplication.getContext());
		// Only IOException and CloudBackupNetworkException are caught and logged, and both leave
		// ret false; any unchecked exception from the request propagates.
		try {
			// 4、Execute request
			HttpResponse2 httpResponse = httpClient.execute(httpRequest);

			// 5、parse response into backup items
			ret = parseResponse(httpResponse);
		} catch (IOException e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
		} catch (CloudBackupNetworkException e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
		}
		return ret;
	}

}
