/*
 * Maps numeric error codes to user-facing messages kept in one shared SparseArray. The static
 * block fills the table once, when the class loads, reading each message from a string resource,
 * and getCodeMsg is a plain lookup into it. Only some of the declared constants are put into the
 * table; the rest, such as the later 400 and 500 codes and the named ERR_CODE values, are plain
 * constants for callers to compare against. isCreateExtGroup tests a single code that has no
 * constant here.
 */
package com.melvenix.android.exception;

import android.util.SparseArray;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

public class ExceptionCodeMessage {
	/**
	 * Keyed by code; it is public and mutable, so entries put here from elsewhere also show up in
	 * getCodeMsg.
	 */
	public static SparseArray<String> CODE_TO_MESSAGE = new SparseArray<String>();
	/**
	 * Codes in the 400 group read as 400xx, e.g. CODE_400_07 is 40007; the fields are static but
	 * not final, so reassigning one would not change keys already in the table.
	 */
	public static int 
		CODE_400_00 = 40000,
		CODE_400_01 = 40001,
		CODE_400_02 = 40002,
		CODE_400_03 = 40003,
		CODE_400_04 = 40004,
		CODE_400_05 = 40005,
		CODE_400_06 = 40006,
		CODE_400_07 = 40007,
		CODE_400_08 = 40008,
		CODE_400_09 = 40009,
		CODE_400_10 = 40010,
		CODE_400_11 = 40011,
		CODE_400_12 = 40012,
		CODE_400_13 = 40013,
		CODE_400_14 = 40014,
		CODE_400_15 = 40015,
		CODE_400_16 = 40016,
		CODE_400_17 = 40017,
		CODE_400_18 = 40018,
		CODE_400_19 = 40019,
		CODE_400_20 = 40020,
		CODE_400_21 = 40021,
		CODE_400_22 = 40022,
		CODE_400_23 = 40023;
	
	/**
	 * The 401 group runs from 40101 to 40118 with no 40100, and every one of these codes gets a
	 * message in the table.
	 */
	public static int 
		CODE_401_01 = 40101,
		CODE_401_02 = 40102,
		CODE_401_03 = 40103,
		CODE_401_04 = 40104,
		CODE_401_05 = 40105,
		CODE_401_06 = 40106,
		CODE_401_07 = 40107,
		CODE_401_08 = 40108,
		CODE_401_09 = 40109,
		CODE_401_10 = 40110,
		CODE_401_11 = 40111,
		CODE_401_12 = 40112,
		CODE_401_13 = 40113,
		CODE_401_14 = 40114,
		CODE_401_15 = 40115,
		CODE_401_16 = 40116,
		CODE_401_17 = 40117,
		CODE_401_18 = 40118;
	
	/**
	 * Not all follow the 403xx pattern: CODE_403_601 is 403601, six digits.
	 */
	public static int
		CODE_403_01 = 40301,
		CODE_403_601 = 403601,
		CODE_403_62 = 40362;
	
	public static int
		CODE_500_01 = 50001,
		CODE_500_02 = 50002,
		CODE_500_03 = 50003,
		CODE_500_04 = 50004,
		CODE_500_05 = 50005;
	
	/**
	 * Named codes whose values are not in one range; some values repeat across constants, e.g.
	 * ERR_CODE_FREECALL_ACCOUNT_NOTEXIST and ERR_CODE_FILE_MOVE are both 1001, so comparing a code
	 * cannot tell which one was meant.
	 */
	public static int
		CODE_NON_CERTIFIED_ENTERPRISES = 130101001,
		CODE_NON_TRUSTED_DEVICE = 130101002,
		//事件异常 用含义来定义吧
		CODE_EVENT_ERROR = 100201001,
        ERR_CODE_ENTERPRISE_EXISTED_YZJ = 900010,
        ERR_CODE_ENTERPRISE_EXISTED = 100016,
        //账号存在但是未激活
        ERR_CODE_ACCOUNT_NOTACTIVATED = 1010,
        //账号不存在
        ERR_CODE_ACCOUNT_NOTEXIST = 100004,
        //无效密码
        ERR_CODE_INVALID_PWD = 1004,
        //企业不存在
        ERR_CODE_NO_ENTERPRISE = 2025,
        //第三方登录手机号码已绑定
        ERR_CODE_THIRD_BIND_PHONE = 2020,
        //JDY平台第三方授权登录，手机号未绑定
        ERR_CODE_JDY_PHONE_NOT_BIND = 100031,
        //JDY平台第三方授权登录，手机号未验证
        ERR_CODE_JDY_PHONE_NOT_VERIFY = 100032,
        //域名授权登录，手机号码已绑定
        ERR_CODE_DOMAIN_AUTHENTICATION_BIND_PHONE = 1020,
        // Token failed
        ERR_CODE_FREECALL_TOKEN_FAILED = 1000,
        // Account does not exit
        ERR_CODE_FREECALL_ACCOUNT_NOTEXIST = 1001,
        // have no binding phone for anync call
        ERR_CODE_FREECALL_NO_BINDED_PHONE = 1002,
        //call failed
        ERR_CODE_FREECALL_CALL_FAILED = 1003,
        //have no time for calling
        ERR_CODE_FREECALL_NO_TIME = 1004,
        //apply freecall account failed
        ERR_CODE_FREECALLL_APPLY_ACCOUNT_FAILED = 1005,
        //special caller showing number is disabled
        ERR_CODE_FREECALLL_CALLER_DISPLAYNUM_STATE_ERROR = 1006,
        //error area or phone number
        ERR_CODE_FREECALL_AREA_ERROR = 1007,
        //call failed, only one call can make at a time
        ERR_CODE_FREECALL_MAX_CALLING = 2002,

        //additional error when create usercode
        ERR_CODE_NAME_EXISTED = 30023,
        // name shouble chech,Do you use it？
        ERR_CODE_NAME_SHOULD_CHECK = 20001,
        //文件操作失败
        ERR_CODE_FILE_MOVE = 1001;
        ;

	static {
		// Runs once at class load, so messages are read from resources at that moment and kept as
		// fixed strings; CODE_400_00, CODE_400_13 through CODE_400_23 and CODE_500_03 through
		// CODE_500_05 get no entry.
		CODE_TO_MESSAGE.put(CODE_400_01, CursorUtils.getStringById(R.string.ext_17));
		CODE_TO_MESSAGE.put(CODE_400_02, CursorUtils.getStringById(R.string.ext_18));
		CODE_TO_MESSAGE.put(CODE_400_03, CursorUtils.getStringById(R.string.ext_19));
		CODE_TO_MESSAGE.put(CODE_400_04, CursorUtils.getStringById(R.string.ext_20));
		CODE_TO_MESSAGE.put(CODE_400_05, CursorUtils.getStringById(R.string.ext_21));
		CODE_TO_MESSAGE.put(CODE_400_06, CursorUtils.getStringById(R.string.ext_22));
		CODE_TO_MESSAGE.put(CODE_400_07, CursorUtils.getStringById(R.string.ext_23));
		CODE_TO_MESSAGE.put(CODE_400_08, CursorUtils.getStringById(R.string.ext_24));
		CODE_TO_MESSAGE.put(CODE_400_09, CursorUtils.getStringById(R.string.ext_25));
		CODE_TO_MESSAGE.put(CODE_400_10, CursorUtils.getStringById(R.string.ext_26));
		CODE_TO_MESSAGE.put(CODE_400_11, CursorUtils.getStringById(R.string.ext_27));
		CODE_TO_MESSAGE.put(CODE_400_12, CursorUtils.getStringById(R.string.ext_28));
		
		CODE_TO_MESSAGE.put(CODE_401_01, CursorUtils.getStringById(R.string.ext_29));
		CODE_TO_MESSAGE.put(CODE_401_02, CursorUtils.getStringById(R.string.ext_30));
		CODE_TO_MESSAGE.put(CODE_401_03, CursorUtils.getStringById(R.string.ext_31));
		CODE_TO_MESSAGE.put(CODE_401_04, CursorUtils.getStringById(R.string.ext_32));
		CODE_TO_MESSAGE.put(CODE_401_05, CursorUtils.getStringById(R.string.ext_33));
		CODE_TO_MESSAGE.put(CODE_401_06, CursorUtils.getStringById(R.string.ext_34));
		CODE_TO_MESSAGE.put(CODE_401_07, CursorUtils.getStringById(R.string.ext_35));
		CODE_TO_MESSAGE.put(CODE_401_08, CursorUtils.getStringById(R.string.ext_36));
		CODE_TO_MESSAGE.put(CODE_401_09, CursorUtils.getStringById(R.string.ext_37));
		CODE_TO_MESSAGE.put(CODE_401_10, CursorUtils.getStringById(R.string.ext_38));
		CODE_TO_MESSAGE.put(CODE_401_11, CursorUtils.getStringById(R.string.ext_39));
		CODE_TO_MESSAGE.put(CODE_401_12, CursorUtils.getStringById(R.string.ext_40));
		CODE_TO_MESSAGE.put(CODE_401_13, CursorUtils.getStringById(R.string.ext_41));
		CODE_TO_MESSAGE.put(CODE_401_14, CursorUtils.getStringById(R.string.ext_42));
		CODE_TO_MESSAGE.put(CODE_401_15, CursorUtils.getStringById(R.string.ext_43));
		CODE_TO_MESSAGE.put(CODE_401_16, CursorUtils.getStringById(R.string.ext_44));
		CODE_TO_MESSAGE.put(CODE_401_17, CursorUtils.getStringById(R.string.ext_45));
		CODE_TO_MESSAGE.put(CODE_401_18, CursorUtils.getStringById(R.string.ext_46));
		
		// All three 403 codes get messages, including the six-digit 403601.
		CODE_TO_MESSAGE.put(CODE_403_01, CursorUtils.getStringById(R.string.ext_47));
		CODE_TO_MESSAGE.put(CODE_403_601, CursorUtils.getStringById(R.string.ext_48));
		CODE_TO_MESSAGE.put(CODE_403_62, CursorUtils.getStringById(R.string.ext_49));
		
		CODE_TO_MESSAGE.put(CODE_500_01, CursorUtils.getStringById(R.string.ext_50));
		CODE_TO_MESSAGE.put(CODE_500_02, CursorUtils.getStringById(R.string.ext_51));
		
	}
	
	/**
	 * Returns null for any code without an entry, e.g. CODE_400_13 (40013) or an unknown value;
	 * ExceptionUtil then falls back to the server's own message.
	 */
	public static String getCodeMsg(int code) {
		return CODE_TO_MESSAGE.get(code);
	}
	
	/**
	 * True for 40300 only; CODE_403_01 (40301) and the other 403 constants give false.
	 */
	public static boolean isCreateExtGroup(int code) {
		return code == 40300;
	}
}
