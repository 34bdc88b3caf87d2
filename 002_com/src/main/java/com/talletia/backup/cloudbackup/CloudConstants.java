/*
 * Holds shared constants for the cloud backup code and converts between DataType values and
 * integer type codes. The negative long result codes run from -1 to -11, and CODE_NEG_12 continues
 * the sequence at -12. CloudTransmitter's upload path returns four of these codes. toTypeCode and
 * fromTypeCode are inverses for the fourteen listed types. Every other type collapses to code 0,
 * which maps back to NONEAPP.
 */
package com.talletia.backup.cloudbackup;

import com.talletia.backup.composer.DataType;

public final class CloudConstants
{
    /**
     * NET_ERR_NO_NETWORK and NET_ERR_CANCELLED take -8 and -9, right after RESULT_UNAUTHORIZED's
     * -7, so no two negative long codes in this class share a value.
     */
    public static final long NET_ERR_NO_NETWORK = -8L;

    public static final long NET_ERR_CANCELLED = -9L;

    public static final long RESULT_NO_DATA = -10L;

    public static final long RESULT_SERVER_BUSY = -11L;

    public static final int CODE_NEG_12 = -12;

    public static final int CODE_13 = 13;

    public static final int OPT_FLAG_ENABLE = 1;

    public static final int OPT_FLAG_DISABLE = 2;

    public static final int NET_TYPE_WIFI = 1;

    public static final int NET_TYPE_MOBILE = 2;

    public static final int MSG_WHAT_CONNECT = 8193;

    public static final int MSG_WHAT_DISCONNECT = 8194;

    public static final String DEFAULT_URL_PREFIX = "Default Url ";

    /**
     * The operation codes are consecutive from 1 to 7, and none of them is 0.
     */
    public static final int OP_QUERY = 1;

    public static final int OP_UPLOAD = 2;

    public static final int OP_DOWNLOAD = 3;

    public static final int OP_DELETE = 4;

    public static final int OP_UPDATE = 5;

    public static final int OP_SYNC = 6;

    public static final int OP_STATUS = 7;

    public static final String RESULT_KEY = "result";

    public static final String NET_TYPE_KEY = "NetType";

    /**
     * NO_VALUE (-1) lies outside the MODE_ and STATE_ ranges, which both start at 0.
     */
    public static final int NO_VALUE = -1;

    public static final int MODE_NONE = 0;

    public static final int MODE_DEFAULT = 1;

    /**
     * toTypeCode returns these private IDs and fromTypeCode matches them. Each public
     * DATA_TYPE_CODE below repeats the ID of the same name for 1 to 12, and there is no public
     * code for 13 or 14.
     */
    private static final int DATA_TYPE_ID_PHONEBOOK = 1;

    private static final int DATA_TYPE_ID_SMS = 2;

    private static final int DATA_TYPE_ID_MMS = 3;

    private static final int DATA_TYPE_ID_CALENDAR = 4;

    private static final int DATA_TYPE_ID_CALLHISTORY = 5;

    private static final int DATA_TYPE_ID_BROWSER = 6;

    private static final int DATA_TYPE_ID_SETTINGS = 7;

    private static final int DATA_TYPE_ID_ALARM = 8;

    private static final int DATA_TYPE_ID_NOTES = 9;

    private static final int DATA_TYPE_ID_FAVORITES = 10;

    private static final int DATA_TYPE_ID_BLOCK = 11;

    private static final int DATA_TYPE_ID_ZTEBROWSER = 12;

    private static final int DATA_TYPE_ID_WIFI = 13;

    private static final int DATA_TYPE_ID_ZTENOTE = 14;

    public static final int DATA_TYPE_CODE_PHONEBOOK = 1;

    public static final int DATA_TYPE_CODE_SMS = 2;

    public static final int DATA_TYPE_CODE_MMS = 3;

    public static final int DATA_TYPE_CODE_CALENDAR = 4;

    public static final int DATA_TYPE_CODE_CALLHISTORY = 5;

    public static final int DATA_TYPE_CODE_BROWSER = 6;

    public static final int DATA_TYPE_CODE_SETTINGS = 7;

    public static final int DATA_TYPE_CODE_ALARM = 8;

    public static final int DATA_TYPE_CODE_NOTES = 9;

    public static final int DATA_TYPE_CODE_FAVORITES = 10;

    public static final int DATA_TYPE_CODE_BLOCK = 11;

    public static final int DATA_TYPE_CODE_ZTEBROWSER = 12;

    public static final String API_VERSION = "1.0";

    public static final String OPT_TYPE_KEY = "OptType";

    public static final String SET_URL_ACTION = "seturl";

    /**
     * The four STATE_ values are consecutive from 0, so an int field left at its default starts as
     * STATE_IDLE.
     */
    public static final int STATE_IDLE = 0;

    public static final int STATE_RUNNING = 1;

    public static final int STATE_PAUSED = 2;

    public static final int STATE_DONE = 3;

    /**
     * RESULT_OK is -1, not 0, so callers of CloudTransmitter.uploadStream test for -1 on success.
     * In that path a 200 status maps here, 401 maps to RESULT_UNAUTHORIZED (-7), 511 maps to
     * RESULT_SERVER_BUSY (-11), and a null response maps to RESULT_NULL_RESPONSE (-2).
     */
    public static final long RESULT_OK = -1L;

    public static final long RESULT_NULL_RESPONSE = -2L;

    public static final long RESULT_NOT_FOUND = -3L;

    public static final long RESULT_TIMEOUT = -4L;

    public static final long RESULT_IO_ERROR = -5L;

    public static final long RESULT_PARSE_ERROR = -6L;

    public static final long RESULT_UNAUTHORIZED = -7L;

    /**
     * Converts a data type to its wire code, one of the DATA_TYPE_ID values 1 to 14. A null
     * argument throws NullPointerException from the enum switch.
     */
    public static int toTypeCode(DataType dataType)
    {
        int code;
        // Every case ends in break, so exactly one code is assigned. NONEAPP and any other
        // unlisted constant reach the default and give 0, which fromTypeCode turns back into
        // NONEAPP.
        switch (dataType)
        {
        case PHONEBOOK:
            code = DATA_TYPE_ID_PHONEBOOK;
            break;
        case SMS:
            code = DATA_TYPE_ID_SMS;
            break;
        case MMS:
            code = DATA_TYPE_ID_MMS;
            break;
        case CALENDAR:
            code = DATA_TYPE_ID_CALENDAR;
            break;
        case CALLHISTORY:
            code = DATA_TYPE_ID_CALLHISTORY;
            break;
        case BROWSER:
            code = DATA_TYPE_ID_BROWSER;
            break;
        case SETTINGS:
            code = DATA_TYPE_ID_SETTINGS;
            break;
        case ALARM:
            code = DATA_TYPE_ID_ALARM;
            break;
        case NOTES:
            code = DATA_TYPE_ID_NOTES;
            break;
        case FAVORITES:
            code = DATA_TYPE_ID_FAVORITES;
            break;
        case BLOCK:
            code = DATA_TYPE_ID_BLOCK;
            break;
        case ZTEBROWSER:
            code = DATA_TYPE_ID_ZTEBROWSER;
            break;
        case WIFI:
            code = DATA_TYPE_ID_WIFI;
            break;
        case ZTENOTE:
            code = DATA_TYPE_ID_ZTENOTE;
            break;
        default:
            code = 0;
            break;
        }
        return code;
    }

    /**
     * Inverse of toTypeCode for codes 1 to 14. Any other int, such as 0, -1 or 15, returns
     * DataType.NONEAPP instead of throwing.
     */
    public static DataType fromTypeCode(int code)
    {
        DataType dataType;
        switch (code)
        {
        case DATA_TYPE_ID_PHONEBOOK:
            dataType = DataType.PHONEBOOK;
            break;
        case DATA_TYPE_ID_SMS:
            dataType = DataType.SMS;
            break;
        case DATA_TYPE_ID_MMS:
            dataType = DataType.MMS;
            break;
        case DATA_TYPE_ID_CALENDAR:
            dataType = DataType.CALENDAR;
            break;
        case DATA_TYPE_ID_CALLHISTORY:
            dataType = DataType.CALLHISTORY;
            break;
        case DATA_TYPE_ID_BROWSER:
            dataType = DataType.BROWSER;
            break;
        case DATA_TYPE_ID_SETTINGS:
            dataType = DataType.SETTINGS;
            break;
        case DATA_TYPE_ID_ALARM:
            dataType = DataType.ALARM;
            break;
        case DATA_TYPE_ID_NOTES:
            dataType = DataType.NOTES;
            break;
        case DATA_TYPE_ID_FAVORITES:
            dataType = DataType.FAVORITES;
            break;
        case DATA_TYPE_ID_BLOCK:
            dataType = DataType.BLOCK;
            break;
        case DATA_TYPE_ID_ZTEBROWSER:
            dataType = DataType.ZTEBROWSER;
            break;
        case DATA_TYPE_ID_WIFI:
            dataType = DataType.WIFI;
            break;
        case DATA_TYPE_ID_ZTENOTE:
            dataType = DataType.ZTENOTE;
            break;
        default:
            dataType = DataType.NONEAPP;
            break;
        }
        return dataType;
    }
}
