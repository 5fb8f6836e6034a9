/*
 * Holds the HTTP endpoint strings, built from two base addresses read from the system properties
 * belrivia.server and belrivia.media, with built-in defaults when a property is unset. Every
 * constant is fixed when the class is initialised, so the properties must be set before the class
 * is first used. Account, registration, binding, list and config endpoints build on the server
 * base, and media paths build on the media base.
 */
package com.belrivia.net;

/**
 * http 的网址
 */
public class HttpURL {

	/**
	 * 两个服务器地址，取自系统属性 belrivia.server 和 belrivia.media（运行或测试时可指向本机）
	 */
	private static final String SERVER = System.getProperty("belrivia.server", "http://s1.service-host.example");
	private static final String MEDIA = System.getProperty("belrivia.media", "http://203.0.113.10:8080");

	/**
	 * 媒体服务器地址，其返回的路径接在后面（VersionActivity 的 frist_half_ip）
	 */
	public static final String URL_MEDIA = MEDIA;

	public static final String URL_CESHI = MEDIA + "/media/md/20170503/20170503161344323563.mp4";
	public static final String URL_NOSCREEN = MEDIA + "/media/interface_noScreen/mediaList.html";
	/**
	 * 登录的url
	 */
	public static final String URL_LOGIN = SERVER + "/login-v1/login";
	
	/**
	 * 注册检查手机号的url
	 */
	public static final String URL_CHECKPHONE = SERVER + "/register-v1/check-phone";

	/**
	 * 注册的url
	 */
	public static final String URL_REGISTER = SERVER + "/register-v1/register";
	
	/**
	 *	获取验证码的url
	 */
	public static final String URL_GETCODE = SERVER + "/code-v1/get-code";
	
	/**
	 * 	忘记密码(找回密码)的url
	 */
	public static final String URL_VERIFY = SERVER + "/user-v1/forget-pwd";
	
	/**
	 * 绑定用户的url
	 */
	public static final String URL_BINDUSER = SERVER + "/bind-v1/bind-client";

	private static String MEDIA_GET_BY_NAME = MEDIA + "/media/interface/media.html";

	public static final String URL_GETLIST = SERVER + "/music-list-v1/get-list";

	public static final String URL_GERMSG = SERVER + "/config";
}
