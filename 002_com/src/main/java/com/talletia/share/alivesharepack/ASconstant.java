/*
 * Shared constants for the share feature: Wi-Fi hotspot and connection state codes, handler
 * message codes, network ports and timings, storage folder names, and the key and value strings
 * for command and handshake messages. ASdataClient uses TCP_PORT_DATA, MTU and the cmd_TSFile keys
 * and values when it sends files. The other values are plain ints and strings. Code that compares
 * against them must use the same numbers and spellings.
 */
package com.talletia.share.alivesharepack;

public final class ASconstant {
	/**
	 * Each _4 constant is its plain counterpart plus 10. FAILED has no _4 form.
	 */
	public final static int WIFI_AP_STATE_DISABLING = 0x0;
	public final static int WIFI_AP_STATE_DISABLING_4 = 10;
	public final static int WIFI_AP_STATE_DISABLED = 1;
	public final static int WIFI_AP_STATE_DISABLED_4 = 11;
	public final static int WIFI_AP_STATE_ENABLING = 2;
	public final static int WIFI_AP_STATE_ENABLING_4 = 12;
	public final static int WIFI_AP_STATE_ENABLED = 3;
	public final static int WIFI_AP_STATE_ENABLED_4 = 13;
	public final static int WIFI_AP_STATE_FAILED = 4;
	public final static int ACTIVITY_RESULT_CODE_OK = 100;
	public final static int ACTIVITY_RESULT_CODE_CANCEL = 101;
	/**
	 * ALIVESHARE_PATH begins and ends with '/' and each subfolder name ends with '/', so paths are
	 * built by plain concatenation. For example, ALIVESHARE_PATH + ALIVESHARE_IMAGE_PATH gives
	 * "/AliveShare_New/photo/".
	 */
	public final static String ALIVESHARE_PATH = "/AliveShare_New/";
	public final static String ALIVESHARE_IMAGE_PATH = "photo/";
	public final static String ALIVESHARE_VIDEO_PATH = "video/";
	public final static String ALIVESHARE_MUSIC_PATH = "music/";
	public final static String ALIVESHARE_APP_PATH = "app/";
	public final static String ALIVESHARE_FOLDER_PATH = "folder/";
	public final static String ALIVESHARE_OTHER_PATH = "other/";
	public final static String ALIVESHARE_BACKUP_PATH = "backup/";
	public final static int MAX_MEMBER_OF_SHARE_MODE = 3;
	public final static int MAX_MEMBER_OF_GAME_MODE = 3;
	
	/**
	 * This is the IPv4 limited broadcast address, which reaches every host on the local segment.
	 */
	public static final String BORADCAST_IPADDRESS = "255.255.255.255";
	/**
	 * No value here is a prefix of another. "aliveshare_" starts with 'a' but not with "a_", so a
	 * startsWith test matches at most one of them.
	 */
	public static final String SSID_AP_NAME_FILTER = "z_";
	public static final String SSID_AP_GROUP_NAME_FILTER = "g_";
	public static final String SSID_AP_GAME_NAME_FILTER = "a_";
	public static final String SSID_AP_PHONE_CHANGE_NAME_FILTER = "p_";
	public static final String SSID_AP_ZERO_SHARE_NAME_FILTER = "aliveshare_";

	
	public static final int WIFI_TYPE_NO_PASSWD = 17;
	public static final int WIFI_TYPE_WEP = 18;
	public static final int WIFI_TYPE_WPA = 19;

	public static final int WIFI_CONNECTED = 1;
	public static final int WIFI_CONNECT_FAILED = 2;
	public static final int WIFI_CONNECTING = 3;

	/**
	 * These ints run from 1 to 5 with no gaps. They share their numbers with
	 * WIFI_CONNECTED..WIFI_CONNECTING and the mode codes, so a value is only meaningful alongside
	 * the field it was read from.
	 */
	public static final int WIFI_AP_TYPE_TWO_PERSON = 1;
	public static final int WIFI_AP_TYPE_GROUP = 2;
	public static final int WIFI_AP_TYPE_GAME = 3;
	public static final int WIFI_AP_TYPE_PHONE_CHANGE = 4;
	public static final int WIFI_AP_TYPE_ZERO_SHARE = 5;

	
	/**
	 * MSC_CONNECTION_FAIL is MSG_CONNECTION_BASE + 3. The connection codes 512–515 and the Wi-Fi
	 * codes 256–261 are separate ranges, so one handler can switch on both without a clash.
	 */
	public static final int MSC_CONNECTION_FAIL = 515;
	public static final int MSG_CONNECTION_BASE = 512;
	public static final int MSG_CONNECTION_USER_ONLINE = 513;
	public static final int MSG_CONNECTION_USER_OFFLINE = 514;

	public static final int MSG_WIFI_BASE = 256;
	public static final int MSG_WIFI_SCAN_RESULT_REDAY = 257;
	public static final int MSG_WIFI_DISCONNECTED = 258;
	public static final int MSG_WIFI_CONNECTED = 259;
	public static final int MSG_WIFI_AP_ESTABLISHED = 260;
	public static final int MSG_WIFI_AP_DISCONNCETED = 261;

	public static final int MSG_CONNECT_TIMEOVER = 12345;
	public static final int MSG_SPEAK_TIMEOVER = 12346;
	public static final int WAIT_TIME_BEFORE_CONNECTED = 30000;
	public static final int WAIT_TIME_BEFORE_SPEAK = 1000;

	/**
	 * The role codes use separate ranges per mode: 11–12 for two-person and 21–25 for group and
	 * game. A single int can therefore hold any role without ambiguity.
	 */
	public static final int GROUP_SHARE_MODE = 2;
	public static final int GROUP_MASTER = 21;
	public static final int GROUP_MEMBER = 22;
	public static final int GROUP_MEMBER_IN_SAME_WIFI = 23;

	public static final int GAME_GROUP_MASTER = 24;
	public static final int GAME_GROUP_MEMBER = 25;
	
	/**
	 * ASdataClient opens a new connection to TCP_PORT_DATA for every file or folder it sends.
	 */
	public static final int TCP_PORT_COMMAND = 25678;
	public static final int TCP_PORT_DATA = 25679;
	public static final int UDP_PORT_ALIVESHARE = 14567;
	public static final int NFSHARE_PORT = 5766;
	public static final int SOCKET_TIMEOUT = 3000;
	public static final int HEARTBEAT_SEND_PERIOD = 1000;
	/**
	 * This is derived as 3 × 1000 = 3000, so it always spans three send periods and follows
	 * HEARTBEAT_SEND_PERIOD if that value changes.
	 */
	public static final int HEARTBEAT_CHECK_PERIOD = 3 * HEARTBEAT_SEND_PERIOD;
	public static final int CONNECTION_FULL = 1;
	public static final int CONNECTION_REFUSE = 2;

	/**
	 * Both markers are wrapped in CRLF pairs. A command body therefore sits on lines of its own
	 * between them.
	 */
	public static final String cmdHead = "\r\nASCMDSTART\r\n";
	public static final String cmdEnd = "\r\nASCMDEND\r\n";
	/**
	 * ASdataClient.makeFileInfoJson uses these as the JSON keys of every file and folder head it
	 * sends.
	 */
	public static final String cmd_TSFile_id = "id";
	public static final String cmd_TSFile_filename = "filename";
	public static final String cmd_TSFile_mimeType = "mimeType";
	public static final String cmd_TSFile_fileType = "fileType";
	public static final String cmd_TSFile_size = "size";
	public static final String cmd_TSFile_icon = "icon";

	public static final String cmd_TSFile_filepath = "filePath";
	public static final String cmd_TSFile_md5 = "md5";
	public static final String cmd_TSFile_nickName = "nickName";
	public static final String cmd_TSFile_nickImage = "nickImage";

	public static final String cmd_TSFile_function = "function";

	/**
	 * cmd_TSFile_fileType_value_folder and cmd_TSFile_fileType_value_onlyfolder are both "folder",
	 * so a string comparison cannot tell them apart.
	 */
	public static final String cmd_TSFile_fileType_value_file = "file";
	public static final String cmd_TSFile_fileType_value_folder = "folder";
	public static final String cmd_TSFile_fileType_value_talk = "talk";

	public static final String cmd_TSFile_direction_out = "out";
	public static final String cmd_TSFile_direction_in = "in";
	public static final String cmd_TSFile_accept = "accept";
	public static final String cmd_TSFile_accept_reason = "reason";

	public static final String cmd_TSFile_accept_value_yes = "yes";
	public static final String cmd_TSFile_accept_value_no = "no";
	public static final String cmd_TSFile_fileType_value_onlyfolder = "folder";

	public static final String cmd_handshake_nickName = "nickName";
	public static final String cmd_handshake_nodeType = "nodeType";
	public static final String cmd_handshake_nodeType_value_pc = "pc";
	public static final String cmd_handshake_nodeType_value_android = "android";
	public static final String cmd_handshake_nodeType_value_ios = "ios";
	public static final String cmd_handshake_imei = "imei";
	public static final String cmd_handshake_model = "model";
	public static final String cmd_handshake_appVersion = "appVersion";
	public static final String cmd_handshake_appVersionCode = "appVersionCode";
	public static final String cmd_handshake_iconIndex = "iconIndex";
	public static final String cmd_connection_fail_reson = "reason";

	public static final int ASDATA_TS_FILE_HEAD = 1000;
	public static final String AUDIO_MODE = "audio_mode";

	/**
	 * ASdataClient allocates its read buffer with this size. Each chunk it sends is therefore at
	 * most 20,480 bytes.
	 */
	public static final int MTU = 20480;// 20k

	public static final int TWO_PERSON_SHARE_MODE = 1;
	public final static int TWO_PERSON_RECEIVER = 11;
	public final static int TWO_PERSON_SENDER = 12;

	public static final String EXTRA_WIFI_AP_STATE = "wifi_state";
	
	public static final String RECEIVE_HELP = "receive_help";
	public static final String SEND_HELP = "send_help";
	public static final String FIRST_HELP = "first_help";

	public static final String USE_MODE = "UseMode";
	public static final String RECEIVE_MODE = "receive_mode";
    public static final String SAVE_PATH = "save_path";
    
    public static final String SHARE_MODE = "ShareMode";
    public static final String SHARE_MEMBERSHIP = "ShareMembership";
    public static final String GAME_MEMBERSHIP = "GameMembership";
    public static final String GAME_MODE = "GameMode";

}
