/*
 * Base server addresses are picked once at class load from the product flag. Changing product
 * later does not update HOST, ETCURL or WebUrl.
 */
package com.garvimex.mobile.http;

public class URLUtils {
	public static boolean product=true;
	/**
	 * 协议+域名地址+端口+二级目录
	 */
	public static String HOST=product?"https://api.example/baseWeb":"http://203.0.113.10:7078/baseWeb";
	public static String ETCURL=product?"https://etc.example:8081/sdhwmcfe/":"http://etc-test.example:8080/sdhwmcfe/";
	/**
	 * HTML网页存放地址
	 */
	public static final String WebUrl=HOST+"/static/assets/";


}
