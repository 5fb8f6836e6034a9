package com.belrivia.net;

/**
 * http 的网址
 */
public class HttpURL {
	
	public static final String URL_CESHI = "http://203.0.113.10:8080/media/md/20170503/20170503161344323563.mp4";
	public static final String URL_NOSCREEN = "http://203.0.113.10:8080/media/interface_noScreen/mediaList.html";
	/**
	 * 登录的url
	 */
	public static final String URL_LOGIN = "http://s1.service-host.example/login-v1/login";
	
	/**
	 * 注册检查手机号的url
	 */
	public static final String URL_CHECKPHONE = "http://s1.service-host.example/register-v1/check-phone";

	/**
	 * 注册的url
	 */
	public static final String URL_REGISTER = "http://s1.service-host.example/register-v1/register";
	
	/**
	 *	获取验证码的url
	 */
	public static final String URL_GETCODE = "http://s1.service-host.example/code-v1/get-code";
	
	/**
	 * 	忘记密码(找回密码)的url
	 */
	public static final String URL_VERIFY = "http://s1.service-host.example/user-v1/forget-pwd";
	
	/**
	 * 绑定用户的url
	 */
	public static final String URL_BINDUSER = "http://s1.service-host.example/bind-v1/bind-client";

	private static String MEDIA_GET_BY_NAME = "http://203.0.113.10:8080/media/interface/media.html";

	public static final String URL_GETLIST = "http://s1.service-host.example/music-list-v1/get-list";

	public static final String URL_GERMSG = "http://s1.service-host.example/config";
}
