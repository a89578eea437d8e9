/*
 * Collects the string constants shared by the attachment SDK's database and API code: server base
 * addresses for a release mode and two debug modes, a basic-authentication id and password pair,
 * request paths, JSON field keys, and keys used by the DB manager. Every member is protected
 * static final, so only subclasses and classes in this package can read them, and the class holds
 * no instance state. Each value is sent to or matched against the server literally, so any edit
 * has to keep the server's exact spelling.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB;

public class GPAttachmentDBStatic {

    //GPAttachmentApi関連

    protected static final String BASE_URL_MODE_RTM = "https://www.app-service.example";
    /**
     * The paths below start with a slash and carry no host, so a full URL needs one of these base
     * addresses in front.
     */
    protected static final String BASE_URL_MODE_DEBUG2 = "http://api-dev2.example";
    protected static final String BASE_URL_MODE_DEBUG1 = "http://api-dev1.example";
    /**
     * Holds only the host part, the same host as the first debug address, without a scheme.
     */
    protected static final String BASE_DOMAIN = "api-dev1.example";
    /**
     * Id and password for basic authentication, kept as plain constants beside the addresses.
     */
    protected static final String BASIC_ID = "YOUR_BASIC_ID";
    protected static final String BASIC_PASS = "YOUR_BASIC_PASS";

    /**
     * Each constant is a path only; the POST or GET word in its name is not part of the string.
     */
    protected static final String END_POINT_POST_GET_FIRMWARE = "/system/api/sdk/firmware/get";
    protected static final String END_POINT_POST_GET_APPLICATION = "/system/api/sdk/application/ver/get";
    protected static final String END_POINT_POST_OFFLINE_LOG = "/system/api/sdk/devicelog/post/offline";
    protected static final String END_POINT_POST_DEVICE_LOG = "/system/api/sdk/devicelog/post";
    protected static final String END_POINT_GET_LOGIN_TOKEN = "/system/api/sdk/signin/token/get";
    protected static final String END_POINT_GET_USER_INFO = "/system/api/sdk/user/more/get";
    protected static final String END_POINT_GET_BRUSH_REPLACE_INFO = "/system/api/sdk/toothbrush/get";
    protected static final String END_POINT_GET_NEWS_INFO = "/system/api/sdk/info/get";
    protected static final String END_POINT_GET_UNREAD_NEWS_COUNT = "/system/api/sdk/info/get/unread";
    protected static final String END_POINT_POST_SIGN_OUT = "/system/api/sdk/signout";

    /**
     * Generic keys for a result code and a message, separate from the version keys that follow.
     */
    protected static final String FIELD_RESULT_CODE = "result_code";
    protected static final String FIELD_MESSAGE = "message";
    protected static final String FIELD_VER_FIRMWARE = "ver_firmware";

    protected static final String FIELD_ID_APPLICATION = "id__application";
    protected static final String FIELD_ID_USER_FAMILY = "id__userFamily";
    protected static final String FIELD_ID_USER = "id__user";
    protected static final String FIELD_BRUSHING_TIME_VALUE = "brushing_time_value";
    protected static final String FIELD_BRUSHING_QUALITY_VALUE = "brushing_quality_value";
    protected static final String FIELD_BRUSHING_VALUE_TOTAL = "brushing_value_total";
    /**
     * These keys and the highlight area key end in an underscore, so they are prefixes that need a
     * suffix added before they name a whole field.
     */
    protected static final String FIELD_BRUSHING_TIME_VALUE_AREA = "brushing_time_value_area_";
    protected static final String FIELD_BRUSHING_QUALITY_VALUE_AREA = "brushing_quality_value_area_";
    protected static final String FIELD_BRUSHING_TIME_SECOND_AREA = "brushing_time_second_area_";
    protected static final String FIELD_LOGGING_PERCENTAGE = "loging_percentage";
    protected static final String FIELD_HIGHLIGHT_LOG = "highlight_log";
    protected static final String FIELD_HIGHLIGHT_LOG_AREA = "highlight_log_area_";
    protected static final String FIELD_OS = "os";
    protected static final String FIELD_VER_APPLICATION = "ver";
    protected static final String FIELD_GP_TOKEN = "gp_token";
    /**
     * ver_firm, ver_hard and ver_hardware are three distinct keys, and ver_firm also differs from
     * ver_firmware above, so pick the exact key each endpoint expects.
     */
    protected static final String FIELD_VER_FIRM = "ver_firm";
    protected static final String FIELD_VER_HARD = "ver_hard";
    protected static final String FIELD_VER_HARDWARE = "ver_hardware";

    protected static final String FIELD_END_AT = "end_at";
    protected static final String FIELD_POST_AT = "post_at";
    protected static final String FIELD_START_AT = "start_at";
    protected static final String FIELD_RESULTS = "results";
    protected static final String FIELD_URL = "url";
    protected static final String FIELD_INFOIMPORTANT_URL = "infoImportant_url";
    protected static final String FIELD_IS_NEWEST = "is_newest";
    protected static final String FIELD_LOG = "log";
    protected static final String FIELD_USERS = "users";


    //GPAttachmentDBManager関連

    protected static final String DBMANAGER_FIELD_USER_ACCESS_TOKEN="user_access_token";
    /**
     * Keys for the DB manager's own JSON: a families list, and per-user icon, name, devices,
     * exchange time and a count, next to the access token key.
     */
    protected static final String DBMANAGER_FIELD_FAMILIES="families";
    protected static final String DBMANAGER_FIELD_ICON="icon";
    protected static final String DBMANAGER_FIELD_NAME="name";
    protected static final String DBMANAGER_FIELD_DEVICES="devices";
    protected static final String DBMANAGER_FIELD_EXCHANGE_AT="exchange_at";
    protected static final String DBMANAGER_FIELD_COUNT="cnt";

}
