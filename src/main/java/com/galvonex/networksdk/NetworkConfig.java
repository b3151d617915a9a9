package com.galvonex.networksdk;

import java.io.File;

/**
 * Supplied by the host app through SdkConfig.setConfig. SdkConfig falls back to it for values not
 * set directly.
 */
public interface NetworkConfig {

	/**
	 * 获取AppId
	 * 
	 * @return AppId
	 */
	String getAppId();

	/**
	 * 获取ConsumerKey
	 * 
	 * @return ConsumerKey
	 */
	String getConsumerKey();

	/**
	 * 获取ConsumerSecret
	 * 
	 * @return ConsumerSecret
	 */
	String getConsumerSecret();

	/**
	 * 获取OpenToken
	 * 
	 * @return OpenToken
	 */
	String getOpenToken();

	/**
	 * 获取http 网络请求的User-Agent
	 * 
	 * @return 返回给http 网络请求 使用的User-Agent
	 */
	String getUserAgent();

	/**
	 * 是否是调试模式，调试模式允许输出调试信息
	 * 
	 * @return true为调试模式
	 */
	boolean isDebug();

	File getExternalCacheDir();
}
