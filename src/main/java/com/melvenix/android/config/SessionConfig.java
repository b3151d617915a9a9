/*
 * Holds the process-wide login session as static state: user, tokens, network domain, message
 * counts and network flags, shared by every caller. init() loads the user and network from
 * UserPrefs and zeroes the sync and load times, and reset() clears identity and tokens on logout.
 * Credentials can be staged in the pending fields through their setters and then made active by
 * commitPendingSession(). Between reset() and the next commit, callers read empty tokens.
 */
package com.melvenix.android.config;

import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.MessageCount;
import com.melvenix.android.domain.User;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.ChatGroup;

public class SessionConfig {

	private static MessageCount session;
	private static User user;
	private static String companyName;
	private static String defaultNetworkType;
	private static String sessionKey;
	/**
	 * Evaluated once when the class loads, from the system's Wi-Fi state at that moment;
	 * afterwards only setWifiConnected and setNetworkType change it.
	 */
	private static boolean wifiConnected = SystemUtils
			.isWifiConnected(SystemUtils.getContext());

	private static boolean networkAvailable = true;
	/**
	 * Holds the literal "unknow" until setNetworkType is called.
	 */
	private static String networkType = "unknow";
	private static boolean networkChanged = false;
	// 登录的network
	private static String network = "";
	private static long lastSyncTime = 0;
	private static long lastLoadTime = 0;
	private static long sharepublicstatuses = 0;
	/** 登录的token */
	private static String token = "";
	/** 登录的tokenSecret */
	private static String tokenSecret = "";
	/** 等待验证的token */
	private static String pendingToken = "";
	/** 等待验证的tokenSecret */
	private static String pendingTokenSecret = "";
	/** 等待验证的network */
	private static String pendingNetwork = "";

	public static boolean isLocalRefresh = false;

	public static long syncTimestamp;
	public static boolean isSyncing = false;
	public static boolean isLoading = false;

	public static boolean isUpdating;
	public static boolean isPending = false;
	public static int retryCount = 0;
	public static int pageSize = DensityUtils.PAGE_SIZE;
	/** True while an activity of the app is visible (set by the application's visibility hooks). */
	public static boolean isFlagJ = false;
	/** True once the X5 web view kernel has loaded. */
	public static boolean isReady = false;
	/** Asks the home screen to rebuild its footer menu on its next refresh. */
	public static boolean resetFooterMenu = false;

	public static void setLastSyncTime(long lst) {
		lastSyncTime = lst;
	}

	public static void setLastLoadTime(long llt) {
		lastLoadTime = llt;
	}

	public static void setWifiConnected(boolean boo) {
		wifiConnected = boo;
	}

	public static void setNetworkChanged(boolean boo) {
		networkChanged = boo;
	}

	public static boolean isNetworkChanged() {
		return networkChanged;
	}

	public static void setUser(User u) {
		user = u;
	}

	public static void setSession(MessageCount s) {
		session = s;
	}

	/**
	 * 设置当前网络状态
	 */
	public static void setNetworkType(String networkT) {
		networkType = networkT;
		// Only "wifi" sets the Wi-Fi flag and other values leave it as it was, so
		// setNetworkType("wifi") then setNetworkType("4g") still leaves wifiConnected true.
		if ("wifi".equals(networkT))
			setWifiConnected(true);
	}

	public static void setPendingToken(String pt) {
		pendingToken = pt;
	}

	public static void setPendingTokenSecret(String pts) {
		pendingTokenSecret = pts;
	}

	public static void setPendingNetwork(String pn) {
		pendingNetwork = pn;
	}

	public static String getNetwork() {
		return network;
	}

	public static String getToken() {
		return token;
	}

	public static String getTokenSecret() {
		return tokenSecret;
	}

	public static User getUser() {
		return user;
	}

	public static void init() {
		init(false);
	}

	public static void init(boolean isAutomaticLogin) {
		user = UserPrefs.getUser();
		sessionKey = UserPrefs.getCurrentTimeline();
		companyName = user != null ? user.getCompanyName() : null;
		defaultNetworkType = user != null ? user.getDefaultNetworkType() : null;
		// Prefers the stored network when it is non-null and not empty; otherwise falls back to
		// the user's domain, or "" when no user is stored.
		if (UserPrefs.getNetwork() != null
				&& !DensityUtils.isEmpty(UserPrefs.getNetwork())) {
			network = UserPrefs.getNetwork();
		} else {
			network = user != null ? user.getUserDomain() : "";
		}
		// A fresh MessageCount replaces any counts from an earlier session.
		session = new MessageCount();

		setNetworkAvailable(SystemUtils.isNetworkConnected(SystemUtils
				.getContext()));
		// The group cache and the sync, load and share timestamps are zeroed so the new session
		// starts from nothing.
		ChatGroup.clearGroupCache();
		setLastSyncTime(0);
		setLastLoadTime(0);
		setSharePublicStatuses(0);

	}

	/**
	 * Called from logout; clears user, network and active tokens and the syncing and loading
	 * flags, but keeps the pending token fields, timestamps and network flags.
	 */
	public static void reset() {
		user = null;
		sessionKey = null;
		companyName = null;
		defaultNetworkType = null;
		network = "";
		session = new MessageCount();

		token = "";
		tokenSecret = "";
		isSyncing = false;
		isLoading = false;
		retryCount = 0;
	}

	public static long getLastSyncTime() {
		return lastSyncTime;
	}

	public static long getLastLoadTime() {
		return lastLoadTime;
	}

	public static String getPendingToken() {
		return pendingToken;
	}

	public static String getPendingTokenSecret() {
		return pendingTokenSecret;
	}

	/**
	 * Makes the staged token, secret and network the active ones and persists the network to
	 * UserPrefs; the pending values stay set afterwards.
	 */
	public static void commitPendingSession() {
		token = pendingToken;
		tokenSecret = pendingTokenSecret;
		network = pendingNetwork;
		UserPrefs.setNetwork(network);
	}

	public static String getPendingNetwork() {
		return pendingNetwork;
	}

	public static void setNetworkAvailable(boolean networkAvailable) {
		SessionConfig.networkAvailable = networkAvailable;
	}

	public static MessageCount getSession() {
		// Lazily creates the counts object so callers never receive null, even before init() has
		// run.
		if (session == null) {
			session = new MessageCount();
		}
		return session;
	}

	public static void setSharePublicStatuses(long sharepublic) {
		sharepublicstatuses = sharepublic;
	}

	public static boolean isNetworkAvailable() {
		return networkAvailable;
	}

	public static void setToken(String token) {
		SessionConfig.token = token;
	}

	public static void setTokenSecret(String tokenSecret) {
		SessionConfig.tokenSecret = tokenSecret;
	}
}
