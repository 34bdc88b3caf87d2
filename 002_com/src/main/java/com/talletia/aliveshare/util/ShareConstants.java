package com.talletia.aliveshare.util;

/**
 * 常量定义
 * 
 */
public final class ShareConstants {

	// 应用版本管理模块
	public static final int USE_MODE_ID = 3;

	public static final String USE_MODE_KEY = "UseMode";

	public static final String SHARE_MODE_KEY = "ShareMode";

	public static final String GAME_MODE_KEY = "GameMode";

	public static final int SHARE_MODE_ID = 1;

	public static final int GAME_MODE_ID = 2;

	public static final String SHARE_MEMBERSHIP_KEY = "ShareMembership";

	public static final int SHARE_MEMBERSHIP_TIER_11 = 11;

	public static final int SHARE_MEMBERSHIP_TIER_12 = 12;

	public static final int SHARE_MEMBERSHIP_TIER_21 = 21;

	public static final int SHARE_MEMBERSHIP_TIER_22 = 22;

	public static final int SHARE_MEMBERSHIP_TIER_23 = 23;

	public static final int GAME_MEMBERSHIP_ID = 3;

	public static final String GAME_MEMBERSHIP_KEY = "GameMembership";

	public static final int GAME_MEMBERSHIP_TIER_24 = 24;

	public static final int GAME_MEMBERSHIP_TIER_25 = 25;

	/**
	 * 对应PIC-ROOT
	 */
	public static final int CODE_100 = 100;

	/**
	 * 对应PIC-FOLDER
	 */
	public static final int CODE_101 = 101;

	/**
	 * 常量表示,普通手机游戏模式传输
	 */
	public static final String ASCMD_START_MARKER = "\r\nASCMDSTART\r\n";

	/**
	 * 常量表示,普通手机游戏模式传输
	 */
	public static final String ASCMD_END_MARKER = "\r\nASCMDEND\r\n";

	/** WIFI notice nickName Key */
	public static final String NICK_NAME_KEY = "nickName";

	/** WIFI notice iconIndex Key */
	public static final String ICON_INDEX_KEY = "iconIndex";

	/** WIFI notice imei Key */
	public static final String IMEI_KEY = "imei";

	/** WIFI notice model Key */
	public static final String MODEL_KEY = "model";

	/** WIFI notice appVersion Key */
	public static final String APP_VERSION_KEY = "appVersion";

	/** WIFI notice appVersionCode Key */
	public static final String APP_VERSION_CODE_KEY = "appVersionCode";

	/** WIFI group receive mode Key */
	public static final String RECEIVE_MODE_KEY = "receive_mode";

	/** TCP server time out value */
	public static final int TIMEOUT_MS_1000_C = 1000;

	/** TCP client send state, sending */
	public static final int SEND_STATE_1 = 1;

	/** TCP client send state, sent over */
	public static final int SEND_STATE_2 = 2;

	/** TCP server recv state, authentication successful */
	public static final int RECV_STATE_1 = 1;

	/** TCP server recv state, receiving */
	public static final int RECV_STATE_2 = 2;

	public static final int RECV_STATE_3 = 3;

	/** TCP server recv state, receive over, */
	public static final int RECV_STATE_4 = 4;

	public static final int RECV_STATE_5 = 5;

	/** contains files prefix */
	public static final String Z_FILE_PREFIX = "z_";

	/** gif files prefix */
	public static final String G_FILE_PREFIX = "g_";

	/** apk files prefix */
	public static final String A_FILE_PREFIX = "a_";

	/** jpg jpeg png bmp prefix */
	public static final String P_FILE_PREFIX = "p_";

	/** other files prefix */
	public static final String ALIVESHARE_PREFIX = "aliveshare_";

	/**
	 * Means the msg to send is a hello pack.
	 */
	public static final int KIND_0 = 0;

	/**
	 * Means the msg to send or to receive is a text message.
	 */
	public static final int KIND_1 = 1;

	/**
	 * Means the msg to send or to receive is a video,music.
	 */
	public static final int KIND_2 = 2;

	/**
	 * Means the msg to send or receive is a exchange key to key.
	 */
	public static final int KIND_3 = 3;

	/** 应用接收策略选择文件类型的回复消息 */
	public static final int CODE_10 = 10;

	/** 传送文件从数据库拆出来的文件列表数据的消息 */
	public static final int CODE_11 = 11;
	/** 接入点受到控制端控制后给接入点发的消息 */
	public static final int CODE_12 = 12;
	/** 广播消息打开省点模式 */
	public static final int CODE_13 = 13;

	/** 消息表示连接省点模式设备尝试连接接入点,主要针对rac */
	public static final int CODE_4 = 4;

	/** wifi_state */
	public static final String WIFI_STATE_KEY = "wifi_state";

	/**
	 * 共享服务器端对后台广洗省电模式是非的判断值
	 */
	public static final int CODE_17 = 17;

	/**
	 * 共享服务器端对后台广洗省电模式是非的判断值
	 */
	public static final int CODE_18 = 18;

	/**
	 * 为了广播发结点类型而留的标识符
	 */
	public static final int CODE_19 = 19;

	/** setting key for node type */
	public static final String NODE_TYPE_KEY = "nodeType";

	/** ICON_KEY, deviceType android */
	public static final String DEVICE_ANDROID = "android";

	/** ICON_KEY, deviceType ios */
	public static final String DEVICE_IOS = "ios";

	/** ICON_KEY, deviceType pc */
	public static final String DEVICE_PC = "pc";

	/** 用户请求共享主体所带的信息 */
	public static final String ID_KEY = "id";

	/** 用户请求共享主体所带的信息 */
	public static final String FILENAME_KEY = "filename";

	/** 用户请求共享主体所带的信息 */
	public static final String FILE_PATH_KEY = "filePath";

	/** 用户请求共享主体所带的信息 */
	public static final String FILE_TYPE_KEY = "fileType";

	/** 用户请求共享主体所带的信息 */
	public static final String MIME_TYPE_KEY = "mimeType";

	/** 用户请求共享主体所带的信息 */
	public static final String SIZE_KEY = "size";

	/** 用户请求共享主体所带的信息 */
	public static final String ICON_KEY = "icon";

	/** 用户请求共享主体所带的信息 */
	public static final String MD5_KEY = "md5";

	/** 共享响应消息主体所带的信息 */
	public static final String ACCEPT_KEY = "accept";

	/** 共享响应消息主体所带的信息 */
	public static final String REASON_KEY = "reason";

	/** 共享响应消息主体所带的信息 */
	public static final String NICK_NAME_JSON_KEY = "nickName";

	/** 连续共享中昵称消息中NICK_IMAGE_KEY字符串 */
	public static final String NICK_IMAGE_KEY = "nickImage";

	/** in */
	public static final String DIRECTION_IN = "in";

	/** out */
	public static final String DIRECTION_OUT = "out";

	/** talk */
	public static final String TALK_KEY = "talk";

	/** file */
	public static final String TYPE_FILE = "file";

	/** folder */
	public static final String TYPE_FOLDER = "folder";

	/** folder */
	public static final String TYPE_FOLDER_ALT = "folder";

	/** yes, confirm */
	public static final String ANSWER_YES = "yes";

	/** no, cancel */
	public static final String ANSWER_NO = "no";

	/** talk state */
	public static final String FUNCTION_KEY = "function";

	/** send talk */
	public static final String REASON_KEY2 = "reason";

	/** UDP server receive audio mode */
	public static final String AUDIO_MODE_KEY = "audio_mode";

	/** hello packets */
	public static final int CODE_1 = 1;

	/** text messages */
	public static final int CODE_2 = 2;

	/** video,music. */
	public static final int CODE_3 = 3;

	/** transfer the file that the client receiving successfully. */
	public static final int CODE_256 = 256;

	/** transfer the file information . */
	public static final int CODE_257 = 257;

	/** transfer the file information that the client refuse to receive. */
	public static final int CODE_258 = 258;

	/** transfer the file information that the canceled by user. */
	public static final int CODE_259 = 259;

	/** transfer the file information that WIFI connect ,the handshake message */
	public static final int CODE_260 = 260;

	/** transfer the file information that WIFI connect ,the handshake message */
	public static final int CODE_261 = 261;

	/** talk the file that the client receiving successfully. */
	public static final int CODE_512 = 512;

	/** talk the file information. */
	public static final int CODE_513 = 513;

	/** talk the file information that the client refuse to receive. */
	public static final int CODE_514 = 514;

	/** talk the file information that the canceled by user. */
	public static final int CODE_515 = 515;

	/** port of UDP server, it's an old value. */
	public static final int PORT_5766 = 5766;

	/** save file path, InternalSdcardPath/AliveShare_New/ */
	public static final String SAVE_PATH_KEY = "save_path";

	public static final String SEND_HELP_KEY = "send_help";

	public static final String FIRST_HELP_KEY = "first_help";

	public static final String RECEIVE_HELP_KEY = "receive_help";

	/** port of UDP server, it's a new value. */
	public static final int PORT_14567 = 14567;

	/** port of tcp server, it's an old value. */
	public static final int PORT_25678 = 25678;

	/** port of tcp server, it's an new value. */
	public static final int PORT_25679 = 25679;

	/**
	 * the data port that the receiver listens on and the sender connects to; settable, so that two
	 * instances on one machine can share a free one.
	 */
	public static int dataPort = PORT_25679;

	/** UDP broadcast address. */
	public static final String BROADCAST_ADDRESS = "255.255.255.255";

	/** UDP/TCP transfer file buffer size. */
	public static final int BUFFER_SIZE_20480 = 20 * 1024;

	/** AliveShare_New/ */
	public static final String ROOT_DIR_NAME = "/AliveShare_New/";

	/** app/ */
	public static final String APP_DIR = "app/";

	/** photo/ */
	public static final String PHOTO_DIR = "photo/";

	/** music/ */
	public static final String MUSIC_DIR = "music/";

	/** video/ */
	public static final String VIDEO_DIR = "video/";

	/** other/ */
	public static final String OTHER_DIR = "other/";

	/** backup/ */
	public static final String BACKUP_DIR = "backup/";

	/** folder/ */
	public static final String FOLDER_DIR = "folder/";

	public static final int TIMEOUT_MS_1000_A = 1000;

	public static final int TIMEOUT_MS_3000_A = 3000;

	/** 等待 【数据通道】 连接成功超时时间 */
	public static final int TIMEOUT_MS_3000_B = 3000;

	public static final int PORT_12345 = 12345;

	public static final int PORT_12346 = 12346;

	/**
	 * 接收消息队列超时间隔值
	 */
	public static final int TIMEOUT_MS_1000_B = 1000;

	/** tcp client connect time out value. */
	public static final int TIMEOUT_MS_30000 = 30000;
}
