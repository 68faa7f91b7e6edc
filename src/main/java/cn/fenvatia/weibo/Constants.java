/*
 * Fixed strings: the Weibo base address, the client auth mode and the upload mode.
 */
package cn.fenvatia.weibo;

public class Constants {
	public static final String WEI_BO_ADDRESS="http://t.sina.com.cn/";
	public static final String X_AUTH_MODE="client_auth";
	public static final String UPLOAD_MODE="pic";
}
