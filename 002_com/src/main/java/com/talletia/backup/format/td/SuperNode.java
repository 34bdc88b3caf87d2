package com.talletia.backup.format.td;

/**
 * Base of the records read from a TD phone's XML backup (Alarm, CallLog, Notepad).
 */
public class SuperNode {
}
