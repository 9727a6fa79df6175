package com.game.platform;

/**
 * The game's settings that PlatformDianhun sends with its calls.
 */
public class PlatformConfig {
	/** the game's currency, sent with each payment and charge event */
	public static String currency = "CNY";
}
