/*
 * Global settings read by the request builders and the upload client.
 */
package com.belredor.baihui.config;

public class Config {

	/**
	 * 服务器地址（系统属性 baihui.server 可改）
	 */
	public static String namesPace = System.getProperty("baihui.server", "http://localhost:8088/");

	/**
	 * Built once at class load from namesPace; changing namesPace later leaves this value
	 * unchanged.
	 */
	public static String serviceURL = namesPace + "hzfwh-web/services/AppService";

	/**
	 * 签名密钥
	 */
	public static String key = "b8e1d2c7a3f94e6d";

	/**
	 * 超时，毫秒
	 */
	public static int timeout = 30000;

	/**
	 * 挂号列表是否需要刷新
	 */
	public static boolean refresh;
}
