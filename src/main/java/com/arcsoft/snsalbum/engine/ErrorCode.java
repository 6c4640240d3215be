/*
 * Integer result codes. The positive values are built from ERROR_BASE (100), so UNKNOWN_ERROR is
 * 100, SYSTEM_ERROR is 101 and NETWORK_ERROR is 200. The negative values form a second set grouped
 * by hundreds (-2xx, -3xx, -4xx).
 */
package com.arcsoft.snsalbum.engine;

public class ErrorCode {
	public static final int CANCEL = 0;
	/**
	 * NONE and OK are both 1, so they compare equal and cannot both appear as case labels in one
	 * switch.
	 */
	public static final int NONE = 1;
	public static final int OK = 1;
	public static final int ERROR_BASE = 100;
	public static final int UNKNOWN_ERROR = ERROR_BASE;
	public static final int SYSTEM_ERROR = ERROR_BASE + 1;
	public static final int INVALID_PARAMETER = ERROR_BASE + 2;
	public static final int NETWORK_ERROR = ERROR_BASE + 100;
	public static final int NETWORK_TIMEOUT = ERROR_BASE + 101;
	public static final int SERVER_EXCEPTION = ERROR_BASE + 102;
	/**
	 * These fixed values sit above ERROR_BASE + 102, and 302 is unused.
	 */
	public static final int REGISTER_ERROR = 300;
	public static final int INVALID_USER_NAME = 301;
	public static final int INVALID_PASSWORD = 303;
	public static final int PASSWORD_CONFIRM_ERROR = 304;
	public static final int INVALID_EMAIL = 305;
	
	public static final int INVALID_JSON_FORMAT = -201;
	public static final int INTERFACE_INTERNAL_ERROR = -202;
	public static final int INVALID_EMAIL_ADDRESS = -203;
	public static final int EMAIL_ADDRESS_ALREADY_EXIST = -204;
	public static final int PASSWORD_EMPTY = -205;
	public static final int INVALID_SIGNATURE = -206;
	public static final int INVALID_APPKEY = -207;
	public static final int EMAIL_ADDRESS_NOT_EXSIT = -208;
	/**
	 * This is not the same code as INVALID_PARAMETER (102). The sign keeps the two sets apart, as
	 * it does for 301 and -301.
	 */
	public static final int INVALID_PARAMETERS = -210;
	public static final int TARGET_RECORD_NOT_EXIST = -211;
	public static final int CONTENT_DUPLICATE = -212;
	public static final int USER_NOT_EXSIT = -213;
	public static final int EMAIL_ADDRESS_NOT_VERIFY = -214;
	public static final int OLD_PASSWORD_NOT_CORRECT = -215;
	public static final int EXECUTE_FAILED = -216;
	
	public static final int USER_NAME_EXIST = -230;
	public static final int USER_NAME_SENSITIVE = -231;
	
	public static final int OBTAIN_FACEBOOK_PROFILE_FAILED = -401;
	
	public static final int PACKAGE_CONTENT_MD5_NOT_MATCH = -300;
	public static final int FILE_UPLOAD_FAILED = -301;
	public static final int PACKAGE_CONTENT_EMPTY = -302;
	public static final int FILE_NOT_EXSIT = -303;
	public static final int FILE_STATUS_UPDATE_FAILED = -304;
	
	public static final int LOGIN_FACEBOOK_TO_OBTAIN_TOKEN_FAILED = -400;
	
	/**
	 * facebook接口返回异常
	 */
	public static final int FACEBOOK_NO_RESPONSE = -402;
	/**
	 * 无效的facebook token
	 */
	public static final int INVALID_FACEBOOK_TOKEN = -403;
}
