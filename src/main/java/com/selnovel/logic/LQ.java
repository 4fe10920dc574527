package com.selnovel.logic;

/**
 * The app's settings and the device facts that the screens share.
 */
public class LQ {
	/** The game brands that share this code base. */
	public enum Game { c3, c3kh, c3lao }

	public static Game gameApp = Game.c3;
	public static final String HOTLINE = "0900000000";
	/** The language of the texts: "vi", "en_US", "kh" or "la"; kept in the preference appLanguage. */
	public static String languages = "vi";
	/** The device's account name and ANDROID_ID, filled when a screen starts. */
	public static String email, devID;
	/** Where the game server listens: this machine. */
	public static String gameServerHost = "localhost";
	public static int gameServerPort = 4477;
}
