package com.Pelnotix.Music.Radio.Online;

/**
 * The cache settings. The app has no preference for them, so they are fixed: caching is allowed,
 * a downloaded item stays retained while its screen keeps it, and queued items are not downloaded
 * again by the screens' sync passes.
 */
public final class SettingsFlags {
	/**
	 * Each method returns a constant. No stored preference or setter stands behind them.
	 */
	public static boolean canUseCache() {
		return true;
	}

	public static boolean isKeepCache() {
		return true;
	}

	public static boolean isAutoDownloadEnabled() {
		return false;
	}
}
