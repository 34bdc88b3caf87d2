/*
 * Holds one call log entry as strings and fills it from a DOM node list. parseCallLog reads the
 * child nodes of a call log element, matches six tag names, and sends each node's text to the
 * matching setter on a new record, which it returns, leaving the receiver unchanged. Parsing never
 * sets the cached name, cached label or count flag, so they keep their initial values.
 */
package com.talletia.backup.format.records;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CallLogRecord extends RecordBase{
	private String  numberType = "";
	private String  isNew = "";
	private String  duration="";
	private String  cachedName = "";
	private String  cachedLabel = "";
	/**
	 * Stays "1" after parseCallLog, since no tag maps to it; only setCountFlag changes it.
	 */
	private String  countFlag = "1";
	private String  number = "";
	private String  type = "";
	private String  date = "";
	
	/**
	 * Names are matched exactly, and other nodes, including whitespace text nodes, are skipped; a
	 * repeated tag keeps the last node's text.
	 */
	public CallLogRecord parseCallLog(NodeList nodelist){
		int length = nodelist.getLength();
		CallLogRecord callLog = new CallLogRecord();
		for(int i = 0; i < length; i++) {
			Node node = nodelist.item(i);
			String nodename = node.getNodeName();
			String nodevalue = node.getTextContent();
			if(nodename.equals("number")) {
				callLog.setNumber(nodevalue);
			}else if(nodename.equals("date")){
				callLog.setDate(nodevalue);
			}else if(nodename.equals("duration")){
				callLog.setDuration(nodevalue);
			}else if(nodename.equals("type")){
				callLog.setType(nodevalue);
			}else if(nodename.equals("new")){
				callLog.setIsNew(nodevalue);
			}else if(nodename.equals("numbertype")){
				callLog.setNumberType(nodevalue);
			}
		}
		return callLog;
	}
	
	public String getNumberType() {
		return this.numberType;
	}
	
	public void setNumberType(String numberType) {
		this.numberType = numberType;
	}
	
	public String getIsNew() {
		return this.isNew;
	}
	
	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}
	
	public String getDuration() {
		return this.duration;
	}
	
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	public String getCachedName() {
		return this.cachedName;
	}
	
	public void setCachedName(String cachedName) {
		this.cachedName = cachedName;
	}
	
	public String getCachedLabel() {
		return this.cachedLabel;
	}
	
	public void setCachedLabel(String cachedLabel) {
		this.cachedLabel = cachedLabel;
	}
	
	public String getCountFlag() {
		return this.countFlag;
	}
	
	public void setCountFlag(String countFlag) {
		this.countFlag = countFlag;
	}
	
	public String getNumber() {
		return this.number;
	}
	
	public void setNumber(String number) {
		this.number = number;
	}
	
	public String getType() {
		return this.type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getDate() {
		return this.date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
}
