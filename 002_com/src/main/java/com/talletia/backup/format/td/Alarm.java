/*
 * Holds one alarm's settings as strings and fills a fresh instance from a list of XML DOM nodes.
 * getAlarmList reads each node's name and text content and sends the text to the matching setter,
 * so any setting missing from the list keeps the field default set below. Values stay as raw
 * strings; nothing here parses or checks them.
 */
package com.talletia.backup.format.td;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Alarm extends SuperNode{

	/**
	 * An alarm keeps these defaults when the node list lacks that name, e.g. enabled stays "0" and
	 * snooze stays "10"; an empty string is used where a field has no default value.
	 */
	private String hour = "";
	private String minutes = "";
	private String daysofweek = "";
	private String alarmtime = "";
	private String enabled = "0";
	private String vibrate = "0";
	private String message = "";
	private String alert = "";
	private String snooze = "10";
	private String duration = "5";
	private String delay = "0";
	private String vibrate_only = "";
	private String volume = "100";
	private String crescendo = "0";
	private String name = "";
	
	public String getHour() {
		return hour;
	}
	public void setHour(String hour) {
		this.hour = hour;
	}
	public String getMinutes() {
		return minutes;
	}
	public void setMinutes(String minutes) {
		this.minutes = minutes;
	}
	public String getDaysofweek() {
		return daysofweek;
	}
	public void setDaysofweek(String daysofweek) {
		this.daysofweek = daysofweek;
	}
	public String getAlarmtime() {
		return alarmtime;
	}
	public void setAlarmtime(String alarmtime) {
		this.alarmtime = alarmtime;
	}
	public String getEnabled() {
		return enabled;
	}
	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}
	public String getVibrate() {
		return vibrate;
	}
	public void setVibrate(String vibrate) {
		this.vibrate = vibrate;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getAlert() {
		return alert;
	}
	public void setAlert(String alert) {
		this.alert = alert;
	}
	public String getSnooze() {
		return snooze;
	}
	public void setSnooze(String snooze) {
		this.snooze = snooze;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getDelay() {
		return delay;
	}
	public void setDelay(String delay) {
		this.delay = delay;
	}
	public String getVibrate_only() {
		return vibrate_only;
	}
	public void setVibrate_only(String vibrate_only) {
		this.vibrate_only = vibrate_only;
	}
	public String getVolume() {
		return volume;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}
	public String getCrescendo() {
		return crescendo;
	}
	public void setCrescendo(String crescendo) {
		this.crescendo = crescendo;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Builds and returns a new Alarm instead of changing this one, so the receiver's own fields
	 * are never read or written. Node names are matched case-sensitively against fifteen fixed
	 * names, and a node with any other name is skipped. If a name appears twice the later node
	 * wins, since each match just overwrites the field. An empty list gives an alarm holding only
	 * defaults.
	 */
	public Alarm getAlarmList(NodeList ItemAttr){
		Alarm alarmNode = new Alarm();
		int leng = ItemAttr.getLength();
		for(int v=0; v<leng; v++){
			Node nodeAttr = ItemAttr.item(v);
			String nodeNameAttr = nodeAttr.getNodeName();
			// getTextContent joins the text of the node and all its descendants, so a node with
			// nested elements yields their concatenated text.
			String nodeValAttr = nodeAttr.getTextContent();
			if(nodeNameAttr.equals("hour")){
				alarmNode.setHour(nodeValAttr);
			}else if(nodeNameAttr.equals("minutes")){
				alarmNode.setMinutes(nodeValAttr);
			}else if(nodeNameAttr.equals("daysofweek")){
				alarmNode.setDaysofweek(nodeValAttr);
			}else if(nodeNameAttr.equals("alarmtime")){
				alarmNode.setAlarmtime(nodeValAttr);
			}else if(nodeNameAttr.equals("enabled")){
				alarmNode.setEnabled(nodeValAttr);
			}else if(nodeNameAttr.equals("vibrate")){
				alarmNode.setVibrate(nodeValAttr);
			}else if(nodeNameAttr.equals("message")){
				alarmNode.setMessage(nodeValAttr);
			}else if(nodeNameAttr.equals("alert")){
				alarmNode.setAlert(nodeValAttr);
			}else if(nodeNameAttr.equals("snooze")){
				alarmNode.setSnooze(nodeValAttr);
			}else if(nodeNameAttr.equals("duration")){
				alarmNode.setDuration(nodeValAttr);
			}else if(nodeNameAttr.equals("delay")){
				alarmNode.setDelay(nodeValAttr);
			}else if(nodeNameAttr.equals("vibrate_only")){
				alarmNode.setVibrate_only(nodeValAttr);
			}else if(nodeNameAttr.equals("volume")){
				alarmNode.setVolume(nodeValAttr);
			}else if(nodeNameAttr.equals("crescendo")){
				alarmNode.setCrescendo(nodeValAttr);
			}else if(nodeNameAttr.equals("name")){
				alarmNode.setName(nodeValAttr);
			}
		}
		
		return alarmNode;
	}
	
}
