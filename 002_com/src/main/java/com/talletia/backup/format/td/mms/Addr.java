package com.talletia.backup.format.td.mms;

/**
 * One address row of an MMS message in a TD phone's MMS backup.
 */
public class Addr {
	private String address = "";
	private String charset = "";
	private String type = "";

	public String getAddress() {
		return address;
	}

	public void setAddress(String value) {
		address = value;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String value) {
		charset = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		type = value;
	}
}
