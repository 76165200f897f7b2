/*
 * Fixed settings for third-party login and sharing: the app keys, a Tencent Weibo secret, a WeChat
 * app id and the redirect URL, plus a switch that offers Tencent Weibo.
 */
package com.obrinor.common.utils;

/**
 * 第三方登录与分享的应用配置
 */
public class CommonShareConfig {
	public static final String SINA_KEY = "1000000001";
	public static final String QQ_KEY = "100000001";
	/** 腾讯微博的key为数字 */
	public static final String TENCENT_WEIBO_KEY = "801000001";
	public static final String TENCENT_WEIBO_SECRET = "0123456789abcdef0123456789abcdef";
	public static final String WEIXIN_APP_ID = "wx0000000000000001";
	public static final String REDIRECT_URL = "http://sportsapp.example";
	/** 是否提供腾讯微博登录与绑定 */
	public static final boolean isUseTencentWeibo = true;
}
