/*
 * Mutable record describing one receiver device: identity, host address, a set of service ports,
 * screen size, refresh rate, version and timestamps. Every field starts with a default (the listed
 * ports, 1280x720 at 60, empty name and host) and changes only through its setter. AppManager and
 * DownloadTask read the host and remote port to build the HTTP requests sent to the device.
 */
package com.hpplay.model;

/**
 * 设备信息类
 */
public class DeviceInfo2 {

	/**
	 * Starts empty rather than null, so getDeviceName returns an empty string until a name is set.
	 */
	private String deviceName = "";

	private String domain;

	private String channel;

	private String deviceId;

	private String title;

	/**
	 * 设备的Ip地址
	 */
	private String host = "";

	/**
	 * 控制通道的端口
	 */
	private int controlPort = 52244;

	/**
	 * 远程服务的端口
	 */
	private int remotePort = 8080;

	/**
	 * 流端口
	 */
	private int streamPort = 7000;

	/**
	 * 会话端口
	 */
	private int sessionPort = 7100;

	/**
	 * 协议
	 */
	private int protocol;

	/**
	 * 事件端口
	 */
	private int eventPort = 7010;

	/**
	 * 屏幕宽度
	 */
	private int width = 1280;

	/**
	 * 屏幕高度
	 */
	private int height = 720;

	/**
	 * 屏幕刷新率
	 */
	private float refreshRate = 60;

	/**
	 * 版本号
	 */
	private int version = 0;

	private long timestamp = 0;

	private long lastUpdate = 0;

	public DeviceInfo2() {
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceName(String name) {
		deviceName = name;
	}

	public void setHost(String ip) {
		host = ip;
	}

	public void setProtocol(int i) {
		protocol = i;
	}

	/**
	 * AppManager.loadRemoteApps skips a device whose remote port is below 1, so a zero or negative
	 * value here turns off the installed-app query.
	 */
	public void setRemotePort(int i) {
		remotePort = i;
	}

	public void setControlPort(int i) {
		controlPort = i;
	}

	public void setStreamPort(int i) {
		streamPort = i;
	}

	public void setSessionPort(int i) {
		sessionPort = i;
	}


	public int getHeight() {
		return height;
	}

	public float getRefreshRate() {
		return refreshRate;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public int getVersion() {
		return version;
	}

	public int getWidth() {
		return width;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getChannel() {
		return channel;
	}

	public int getProtocol() {
		return protocol;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getHost() {
		return host;
	}

	public int getControlPort() {
		return controlPort;
	}

	public int getStreamPort() {
		return streamPort;
	}

	public int getSessionPort() {
		return sessionPort;
	}

	public long getTimestamp() {
		return timestamp;
	}


	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
