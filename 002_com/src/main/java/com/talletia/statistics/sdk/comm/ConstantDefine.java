package com.talletia.statistics.sdk.comm;

/**
 * The package is used for store the constant info which is used for commucating.
 * <p/>
 * The constants include the default url of the server, section type, the result of information sending.
 * <p/>
 */

public final class ConstantDefine {
	/**
	 * The default url of the server
	 */
	static public String defualtUrl = "http://collector.example/dcs3/";

	/**
	 * The sections that need to store data. Include:
	 * <li>DEVICE: the device info.</li>
	 * <li>PAGEVIEW: the time info of each tested Activity.</li>
	 * <li>LAUNCH: the launch info</li>
	 * <li>EVENT: the user action events</li>
	 */
	public enum RecordType {
		/**
		 * The string is each type's value from getTypeValue. For DEVICE and PAGEVIEW it equals the
		 * table name.
		 */
		DEVICE("device"), PAGEVIEW("pv"), LAUNCH("launch"), EVENT("event"), HOST_ACTION("host_action");

		private final String mTypeValue;

		private RecordType(String typeValue) {
			mTypeValue = typeValue;
		}

		public String getTypeValue() {
			return mTypeValue;
		}
	}

	/** How collected data is sent. */
	public enum SendMode {
		ONLYBYPROXY, ONLYBYSELF
	}

	/** The most launch or event times kept in one stored record; older ones are dropped. */
	public static final int maxUseTimes = 100;

	/** Seconds that must pass before another launch is counted. */
	public static final long interval = 30 * 60;

	/**the result of collecting info sending*/
	public enum RESULT {
		/**
		 * The int is the code returned by getResultValue. It does not depend on declaration order.
		 */
		OK(1), ERR(-1), EMP(0), BUSY(9);
		private final int result;

		private RESULT(int result) {
			this.result = result;
		}

		public int getResultValue() {
			return result;
		}
	}

}
