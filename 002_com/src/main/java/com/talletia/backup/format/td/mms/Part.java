/*
 * Holds the columns of one MMS part row as plain strings, filled through the setters while a
 * backup is read and read back through the getters. No value is parsed or checked here, so any
 * conversion is up to the caller.
 */
package com.talletia.backup.format.td.mms;

/**
 * One part row of an MMS message in a TD phone's MMS backup; fields are the part columns.
 */
public class Part {
	/**
	 * Every field starts as an empty string, so a getter returns "" for a column that was never
	 * set, and null only if a setter stored null.
	 */
	private String cd = "";
	private String chset = "";
	private String cid = "";
	private String cl = "";
	private String ct = "";
	private String ctt_s = "";
	private String ctt_t = "";
	private String fn = "";
	/**
	 * mid is kept as text like the other columns; nothing here links a part to its pdu row.
	 */
	private String mid = "";
	private String name = "";
	private String seq = "";
	private String text = "";
	/**
	 * The leading underscore is kept in the accessor names too (get_data, set_data).
	 */
	private String _data = "";

	public String getCd() {
		return cd;
	}

	public void setCd(String value) {
		cd = value;
	}

	public String getChset() {
		return chset;
	}

	public void setChset(String value) {
		chset = value;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String value) {
		cid = value;
	}

	public String getCl() {
		return cl;
	}

	public void setCl(String value) {
		cl = value;
	}

	public String getCt() {
		return ct;
	}

	public void setCt(String value) {
		ct = value;
	}

	public String getCtt_s() {
		return ctt_s;
	}

	public void setCtt_s(String value) {
		ctt_s = value;
	}

	public String getCtt_t() {
		return ctt_t;
	}

	public void setCtt_t(String value) {
		ctt_t = value;
	}

	public String getFn() {
		return fn;
	}

	public void setFn(String value) {
		fn = value;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String value) {
		mid = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public String getSeq() {
		return seq;
	}

	public void setSeq(String value) {
		seq = value;
	}

	public String getText() {
		return text;
	}

	public void setText(String value) {
		text = value;
	}

	public String get_data() {
		return _data;
	}

	public void set_data(String value) {
		_data = value;
	}
}
