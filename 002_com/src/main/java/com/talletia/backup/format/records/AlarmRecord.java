/*
 * Holds the fields of one alarm as strings and fills them from a DOM node list. parseAlarm walks
 * the child nodes of an alarm element, matches each node name against fixed tag names, and passes
 * the node's text to the matching setter on a fresh record, which it returns. Fields with no
 * matching node keep their initial values, such as enabled "0", snooze "10", duration "5" and
 * volume "100". The getters and setters only read and write the fields, with no checks or
 * conversions.
 */
package com.talletia.backup.format.records;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AlarmRecord extends RecordBase{
	private String  hour = "";
	private String  minutes = "";
	private String  daysOfWeek = "";
	private String  alarmTime = "";
	/**
	 * Fields that start with a value other than "" keep it when the parsed list has no matching
	 * tag; for example, a list without a "volume" node yields volume "100".
	 */
	private String  enabled = "0";
	private String  vibrate = "0";
	private String  message = "";
	private String  alert = "";
	private String  snooze = "10";
	private String  duration = "5";
	private String  delay = "0";
	private String  vibrateOnly = "";
	private String  volume = "100";
	private String  crescendo = "0";
	private String  name = "";
	
	/**
	 * Builds and returns a new record rather than filling this one, so the receiver's fields stay
	 * as they were. Names are compared exactly and case-sensitively, and nodes with any other name
	 * are skipped, such as the "#text" whitespace nodes DOM places between elements. If a tag
	 * appears twice, the later node's text wins. An empty list returns a record holding only the
	 * defaults.
	 */
	public AlarmRecord parseAlarm(NodeList nodelist){
		int length = nodelist.getLength();
		AlarmRecord alarm = new AlarmRecord();
		for(int i = 0; i < length; i++) {
			Node node = nodelist.item(i);
			String nodename = node.getNodeName();
			// getTextContent joins the text of the node and all its descendants, so any markup
			// nested inside a tag ends up in the field as plain text.
			String nodevalue = node.getTextContent();
			if(nodename.equals("hour")) {
				alarm.setHour(nodevalue);
			}else if(nodename.equals("minutes")){
				alarm.setMinutes(nodevalue);
			}else if(nodename.equals("daysofweek")){
				alarm.setDaysOfWeek(nodevalue);
			}else if(nodename.equals("alarmtime")){
				alarm.setAlarmTime(nodevalue);
			}else if(nodename.equals("enabled")){
				alarm.setEnabled(nodevalue);
			}else if(nodename.equals("vibrate")){
				alarm.setVibrate(nodevalue);
			}else if(nodename.equals("message")){
				alarm.setMessage(nodevalue);
			}else if(nodename.equals("alert")){
				alarm.setAlert(nodevalue);
			}else if(nodename.equals("snooze")){
				alarm.setSnooze(nodevalue);
			}else if(nodename.equals("duration")){
				alarm.setDuration(nodevalue);
			}else if(nodename.equals("delay")){
				alarm.setDelay(nodevalue);
			}else if(nodename.equals("vibrate_only")){
				alarm.setVibrateOnly(nodevalue);
			}else if(nodename.equals("volume")){
				alarm.setVolume(nodevalue);
			}else if(nodename.equals("crescendo")){
				alarm.setCrescendo(nodevalue);
			}else if(nodename.equals("name")){
				alarm.setName(nodevalue);
			}
		}
		return alarm;
	}
	
	public String getHour() {
		return this.hour;
	}
	
	public void setHour(String hour) {
		this.hour = hour;
	}
	
	public String getMinutes() {
		return this.minutes;
	}
	
	public void setMinutes(String minutes) {
		this.minutes = minutes;
	}
	
	public String getDaysOfWeek() {
		return this.daysOfWeek;
	}
	
	public void setDaysOfWeek(String daysOfWeek) {
		this.daysOfWeek = daysOfWeek;
	}
	
	public String getAlarmTime() {
		return this.alarmTime;
	}
	
	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}
	
	public String getEnabled() {
		return this.enabled;
	}
	
	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}
	
	public String getVibrate() {
		return this.vibrate;
	}
	
	public void setVibrate(String vibrate) {
		this.vibrate = vibrate;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getAlert() {
		return this.alert;
	}
	
	public void setAlert(String alert) {
		this.alert = alert;
	}
	
	public String getSnooze() {
		return this.snooze;
	}
	
	public void setSnooze(String snooze) {
		this.snooze = snooze;
	}
	
	public String getDuration() {
		return this.duration;
	}
	
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	public String getDelay() {
		return this.delay;
	}
	
	public void setDelay(String delay) {
		this.delay = delay;
	}
	
	public String getVibrateOnly() {
		return this.vibrateOnly;
	}
	
	public void setVibrateOnly(String vibrateOnly) {
		this.vibrateOnly = vibrateOnly;
	}
	
	public String getVolume() {
		return this.volume;
	}
	
	public void setVolume(String volume) {
		this.volume = volume;
	}
	
	public String getCrescendo() {
		return this.crescendo;
	}
	
	public void setCrescendo(String crescendo) {
		this.crescendo = crescendo;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
}
