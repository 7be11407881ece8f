package com.bravovio.wm.client;

/**
 * Server environment. "release" top-ups send the real amount (WalletFillActivity) and TNG uses
 * its production host; any other value is a test set-up. A setting: system property wm.socket_type.
 */
public class ServerConfig {
	public static String SOCKET_TYPE = System.getProperty("wm.socket_type", "release");
}
