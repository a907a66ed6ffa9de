package com.gartelor.net;

/**
 * 
 *         功能描述:网络状态监听
 */
public interface OnNetworkListener {
	/**
	 * 连接成功的回调方法
	 * 
	 * @param connType
	 */
	public void onConnect(int connType);

	/**
	 * 连接失败回调方法
	 */
	public void onDisConnet();
}
