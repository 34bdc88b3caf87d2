/*
 * Holds the columns of one MMS pdu row as plain strings, one field per column with a getter and a
 * setter each. A reader of the backup fills it through the setters and a writer reads it through
 * the getters. No value is parsed, converted or checked here.
 */
package com.talletia.backup.format.td.mms;

/**
 * One pdu row (an MMS message header) of a TD phone's MMS backup; fields are the pdu columns.
 */
public class Pdu {
	/**
	 * Every field starts as an empty string, so a column missing from the backup reads back as ""
	 * rather than null. A setter stores whatever it is given, null included.
	 */
	private String ct_l = "";
	private String ct_t = "";
	private String d_rpt = "";
	/**
	 * date and sent_date stay as text; no time parsing or unit conversion happens here.
	 */
	private String date = "";
	private String exp = "";
	/**
	 * Flag-like columns such as locked, read and seen are strings as well, so a caller comparing
	 * them must compare text, not numbers.
	 */
	private String locked = "";
	private String m_cls = "";
	private String m_id = "";
	/**
	 * m_size is text too, so a missing size reads as "" and must be handled before any numeric
	 * parse.
	 */
	private String m_size = "";
	private String m_type = "";
	private String msg_box = "";
	private String pri = "";
	private String read = "";
	private String rr = "";
	private String security = "";
	private String seen = "";
	private String sent_date = "";
	/**
	 * sub and sub_cs are stored separately; nothing here decodes the subject with its charset.
	 */
	private String sub = "";
	private String sub_cs = "";
	private String tr_id = "";
	private String v = "";

	public String getCt_l() {
		return ct_l;
	}

	public void setCt_l(String value) {
		ct_l = value;
	}

	public String getCt_t() {
		return ct_t;
	}

	public void setCt_t(String value) {
		ct_t = value;
	}

	public String getD_rpt() {
		return d_rpt;
	}

	public void setD_rpt(String value) {
		d_rpt = value;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String value) {
		date = value;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String value) {
		exp = value;
	}

	public String getLocked() {
		return locked;
	}

	public void setLocked(String value) {
		locked = value;
	}

	public String getM_cls() {
		return m_cls;
	}

	public void setM_cls(String value) {
		m_cls = value;
	}

	public String getM_id() {
		return m_id;
	}

	public void setM_id(String value) {
		m_id = value;
	}

	public String getM_size() {
		return m_size;
	}

	public void setM_size(String value) {
		m_size = value;
	}

	public String getM_type() {
		return m_type;
	}

	public void setM_type(String value) {
		m_type = value;
	}

	public String getMsg_box() {
		return msg_box;
	}

	public void setMsg_box(String value) {
		msg_box = value;
	}

	public String getPri() {
		return pri;
	}

	public void setPri(String value) {
		pri = value;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String value) {
		read = value;
	}

	public String getRr() {
		return rr;
	}

	public void setRr(String value) {
		rr = value;
	}

	public String getSecurity() {
		return security;
	}

	public void setSecurity(String value) {
		security = value;
	}

	public String getSeen() {
		return seen;
	}

	public void setSeen(String value) {
		seen = value;
	}

	public String getSent_date() {
		return sent_date;
	}

	public void setSent_date(String value) {
		sent_date = value;
	}

	public String getSub() {
		return sub;
	}

	public void setSub(String value) {
		sub = value;
	}

	public String getSub_cs() {
		return sub_cs;
	}

	public void setSub_cs(String value) {
		sub_cs = value;
	}

	public String getTr_id() {
		return tr_id;
	}

	public void setTr_id(String value) {
		tr_id = value;
	}

	public String getV() {
		return v;
	}

	public void setV(String value) {
		v = value;
	}
}
