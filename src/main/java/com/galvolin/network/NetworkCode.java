/*
 * Result codes shared by the request classes. Handlers compare the server's ret value against
 * them, and GetDeviceOpenStatusRequest also uses several of them for failures it detects itself.
 */
package com.galvolin.network;

import com.galvolin.utils.NotProguard;

/**
 * 
 * 网络错误码
 * 
 */
public class NetworkCode implements NotProguard {

	/**
	 * Each response handler in this package treats this value as success and every other code as
	 * failure.
	 */
	public static final int NO_ERROR = 0;
	public static final int NETWORK_NOT_AVAILABLE = -1;// 网络异常
	/**
	 * GetDeviceOpenStatusRequest reports a socket timeout with this code and passes the same
	 * literal 2 to getCommonErrorMessage, so the two must change together.
	 */
	public static final int NETWORK_TIMED_OUT = 2;// 网络连接超时
	public static final int NETWORK_INTERRUPTED = 3;
	/**
	 * Used with the literal 4 when the reply status is not 200 or 302 or its body cannot be
	 * parsed.
	 */
	public static final int UNKNOWN_SERVER_ERROR = 4;// 服务器未知异常
	/**
	 * Used with the literal 5 for protocol and other I/O failures, including HTTP error statuses.
	 */
	public static final int UNKNOWN_HOST_ERROR = 5;// 未知host异常

	public static final int PARSE_JSON_ERROR = 6;// 解析json的时候发生异常
	public static final int PARAMS_ERROR = -5;// 接口参数有问题
	public static final int INVALID_APP = -6;// 无效app id和app key
	public static final int CHANNEL_OFFLINE = -22;// 渠道号不对
	/**
	 * Reported, with the literal -10, for any exception not caught more specifically.
	 */
	public static final int SERVER_ERROR = -10;
	public static final int TOKEN_INVALID = -16;// 登陆凭证失效
	public static final int BIND_ACCOUNT = -251;//bind_account_with_guest_account
	public static final int USERNAME_ERROR = -100;// 用户名错误
	public static final int PASSWORD_ERROR = -101;
	public static final int ERROR_ACCOUNT_NOT_EXIST = -103;// 账号不存在

	public static final int USERNAME_PASSWORD_ERROR = -104;// 用户名或者密码错误
	public static final int USERNAME_EXISTS = -107;// 用户名已存在
	public static final int USERNAME_INVALID = -113;// 用户名不合法
	public static final int EMAIL_FORMAT_INCORRECT = -116;// Email格式错误
	public static final int EMAIL_HAS_BEEN_BOUND = -117;// 该Email已经被绑定过
	public static final int EMAIL_NOT_REGISTERED = -118;// Email未注册
	public static final int MOBILE_HAS_BIND = -120;// 手机号已经被绑定
	public static final int MOBILE_INVALID = -121;// 手机号非法
	public static final int CODE_ERROR = -122;// 验证码错误
	public static final int INFORMATION_ALREADY_EXISTS = -210;// 已经存在登录信息


	/* 余额相关的 */
	public static final int PAY_PASSWORD_INVALID = -401;// 支付密码非法
	public static final int PAY_ASK_INVALID = -403;// 密保问题非法
	public static final int PAY_ANSWER_ERROR = -404;// 密保答案错误
	public static final int PAY_PASSWORD_ERROR = -405;// 支付密码错误

	public static final int PAY_VERIFY_ORDER_FAILED = -19033;// 验证订单失败
	public static final int PAY_VERIFY_ORDER_TIMED_OUT = -19034;// 验证订单超时
	public static final int PAY_ORDERID_NOT_EXISTS = -19032;// 验证订单的时候，传送过来的order_id并不存在

	/* 防沉迷 */

	public static final int INVALID_INFORMATION_SUBMITTED = -211;// 提交了无效的信息，请重试
	public static final int INFORMATION_NOT_STORED = -212;
	public static final int ANTI_ADDICTION_ERROR = -213;

	public static final int USER_HAS_BIND_MOBILE = -163;// 已与手机号绑定
	/* 防沉迷相关 */
	public static final int OPEN_FUNCTION = -214;// 需要提示用户，所在区域信息
	public static final int CLOSE_CHECK_USER_STATUS = -214;// 不要提示用户，所在区域信息

	public static final int TOAST_ANTI_ADDICTION = -252;// 强制关闭防沉迷的时候，提示用户信息
	public static final int ONLINE_TIMEOUT = -253;// 防沉迷时，处理一段时间提醒用户离线，用户需要重新登陆
	public static final int FORBID_LOGIN = -254;// 提示离线时间内，用户再次尝试登陆后，提示用户

	public static final int ERROR_GUEST_PAY_REFUSED = -226; //游客拒绝支付
}
