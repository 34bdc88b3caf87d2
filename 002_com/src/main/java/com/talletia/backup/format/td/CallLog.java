/*
 * Holds one call log entry as strings and fills a fresh instance from a list of XML DOM nodes,
 * keyed by each node's name. getCallLogList reads six names; numberLabel, name and modeId are
 * never set by it, so they keep their defaults, such as modeId "1".
 */
package com.talletia.backup.format.td;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CallLog extends SuperNode{
	private String numberType = "";
	private String tnew = "";
	private String duration = "";
	private String numberLabel = "";
	private String name = "";
	private String modeId = "1";
	private String number = "";
	private String type = "";
	private String data = "";
	
	public void setNumberType(String NumberType) {
		numberType = NumberType;
	}
	public String getNumberType() {
		return numberType;
	}
	public void setNew(String New) {
		tnew = New;
	}
	public String getNew() {
		return tnew;
	}
	public void setDuration(String Duration) {
		duration = Duration;
	}
	public String getDuration() {
		return duration;
	}
	public void setNumberLabel(String NumberLabel) {
		numberLabel = NumberLabel;
	}
	public String getNumberLabel() {
		return numberLabel;
	}
	public void setName(String Name) {
		name = Name;
	}
	public String getName() {
		return name;
	}
	public void setModeId(String ModeId) {
		modeId = ModeId;
	}
	public String getModeId() {
		return modeId;
	}
	public void setNumber(String Number) {
		number = Number;
	}
	public String getNumber() {
		return number;
	}
	public void setType(String Type) {
		type = Type;
	}
	public String getType() {
		return type;
	}
	public void setData(String Data) {
		data = Data;
	}
	public String getData() {
		return data;
	}
	

	/**
	 * Returns a new CallLog and leaves this one untouched. Names match case-sensitively, so
	 * "numbertype" must be lower case, and the "date" node goes into the data field through
	 * setData. Unknown names are skipped, and a repeated name overwrites the earlier value.
	 */
	public CallLog getCallLogList(NodeList ItemAttr){
		CallLog callLogNode = new CallLog();
		int leng = ItemAttr.getLength();
		for(int v=0; v<leng; v++){
			Node nodeAttr = ItemAttr.item(v);
			String nodeNameAttr = nodeAttr.getNodeName();
			String nodeValAttr = nodeAttr.getTextContent();
			if(nodeNameAttr.equals("number")){
				callLogNode.setNumber(nodeValAttr);
			}else if(nodeNameAttr.equals("date")){
				callLogNode.setData(nodeValAttr);
			}else if(nodeNameAttr.equals("duration")){
				callLogNode.setDuration(nodeValAttr);
			}else if(nodeNameAttr.equals("type")){
				callLogNode.setType(nodeValAttr);
			}else if(nodeNameAttr.equals("new")){
				callLogNode.setNew(nodeValAttr);
			}else if(nodeNameAttr.equals("numbertype")){
				callLogNode.setNumberType(nodeValAttr);
			}
		}
		return callLogNode;
	}
}
